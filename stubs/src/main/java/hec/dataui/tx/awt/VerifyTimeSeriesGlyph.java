// Stand-in for the maker's plot library: drawn time series being verified.
package hec.dataui.tx.awt;

public class VerifyTimeSeriesGlyph extends hec.gfx2d.TimeSeriesGlyph {
}
