// Stand-in for the maker's plot library: time-series data set.
package hec.gfx2d;

public class TimeSeriesDataSet extends G2dData {
}
