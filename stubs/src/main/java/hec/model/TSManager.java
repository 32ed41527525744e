// Stand-in for the maker's hec.model.TSManager: marks a manager that owns time series records.
package hec.model;

public interface TSManager {
    /** The time-series proxies the manager owns. */
    java.util.Vector getTSRecordProxies();

    /**
     * Adds the proxies of the time series the manager's active objects use to v (a new vector
     * when null) and returns it; useAllElements selects which objects count (as the manager
     * defines it). By default none are added.
     */
    default java.util.Vector getActiveTSProxies(java.util.Vector v, int useAllElements) {
        return v == null ? new java.util.Vector() : v;
    }

    /** Adds the proxies of observed-data time series to v and returns it; none by default. */
    default java.util.Vector getObservedDataTSProxies(java.util.Vector v) {
        return v == null ? new java.util.Vector() : v;
    }
}
