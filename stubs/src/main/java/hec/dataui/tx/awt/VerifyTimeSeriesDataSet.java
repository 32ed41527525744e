// Stand-in for the maker's plot library: time series being verified.
package hec.dataui.tx.awt;

public class VerifyTimeSeriesDataSet extends hec.gfx2d.TimeSeriesDataSet {
}
