// Stand-in for the maker's hec.model.TSManager: marks a manager that owns time series records.
package hec.model;

public interface TSManager {
    /** The time-series proxies the manager owns. */
    java.util.Vector getTSRecordProxies();
}
