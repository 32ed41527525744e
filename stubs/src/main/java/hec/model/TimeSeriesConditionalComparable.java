// Stand-in for the maker's hec.model.TimeSeriesConditionalComparable: a time series value a conditional compares.
package hec.model;

public interface TimeSeriesConditionalComparable {
    /** -1, 0 or 1 as the series' value at the step is below, at or above the value. */
    int compare(RunTimeStep step, double value);

    int compare(RunTimeStep step, TimeSeriesConditionalComparable other);
}
