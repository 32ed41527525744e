// Stands in for the maker's interval factory: the DSS interval (E part) names of regular and irregular time series.
package mil.army.usace.hec.metadata;

public final class IntervalFactory {
    private final String _interval;

    private IntervalFactory(String interval) {
        _interval = interval;
    }

    public static IntervalFactory regular1Minute() {
        return new IntervalFactory("1MIN");
    }

    public static IntervalFactory regular1Hour() {
        return new IntervalFactory("1HOUR");
    }

    public static IntervalFactory regular1Day() {
        return new IntervalFactory("1DAY");
    }

    public static IntervalFactory irregular() {
        return new IntervalFactory("IR-MONTH");
    }

    public String getInterval() {
        return _interval;
    }
}
