/*
 * Holds the bank elevations and stations of a cross section, each starting at negative infinity
 * until assigned.
 */
package hec.rss.model;

public class FlowCrossSection {

    double leftBankElevation = Double.NEGATIVE_INFINITY;
    double rightBankElevation = Double.NEGATIVE_INFINITY;
    double leftStation = Double.NEGATIVE_INFINITY;
    double rightStation = Double.NEGATIVE_INFINITY;
    
    public FlowCrossSection() {
        
    }
}
