// Stand-in for the maker's plot library: a drawn time-series line (x values are times in minutes).
package hec.gfx2d;

public class G2dTimeSeriesLine extends G2dLine {
    public G2dTimeSeriesLine() {
    }

    public G2dTimeSeriesLine(G2dLineProperties props) {
        super(props);
    }
}
