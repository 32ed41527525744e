/*
 * Gives a constituent's starting value for one subdomain, along with elevation and value arrays.
 */
package hec.wqenginecore;

public interface SimpleInitialCondition {

    int getConstituentId();

    int getSubdomainId();

    double getValue();

    double[] getElevs();

    double[] getElevValues();
}
