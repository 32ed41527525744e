// SKELETON
package hec.model;

public interface TimeSeriesConditionalComparable {
}
