// Stand-in for the maker's plot library: time-series line.
package hec.gfx2d;

public class G2dTimeSeriesLine extends G2dLine {
}
