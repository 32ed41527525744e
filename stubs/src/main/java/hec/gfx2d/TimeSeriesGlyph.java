// Stand-in for the maker's plot library: drawn time series.
package hec.gfx2d;

public class TimeSeriesGlyph extends G2dGlyph {
}
