/*
 * Checked exception for solar radiation compute failures; its package-private constructors mean it
 * can be created only within this package.
 */
package hec.rss.wq.model;

@SuppressWarnings("serial")
public final class SolarRadiationComputeException extends Exception {
    SolarRadiationComputeException(String msg) {
        super(msg);
    }
    
    SolarRadiationComputeException(String msg, Exception e) {
        super(e.getMessage(), e);
    }
}
