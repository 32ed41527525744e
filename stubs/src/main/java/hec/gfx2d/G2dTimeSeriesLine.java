// Stand-in for the maker's plot library: a drawn time-series line (x values are times in minutes).
package hec.gfx2d;

public class G2dTimeSeriesLine extends G2dLine {
    public G2dTimeSeriesLine() {
    }

    public G2dTimeSeriesLine(G2dLineProperties props) {
        super(props);
    }

    /**
     * Replaces the line with the time series: times in minutes and their values; with quality
     * flags (may be null), values flagged missing (bit 0x5 set) are left out. Missing values
     * (rma.util.RMAConst) split the line.
     */
    public void setRawTimeSeriesData(int[] times, double[] values, int[] quality) {
        clearLineData();
        if (times == null || values == null) {
            return;
        }
        int n = Math.min(times.length, values.length);
        double[] x = new double[n];
        double[] y = new double[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            boolean missing = !rma.util.RMAConst.isValidValue(values[i])
                    || (quality != null && i < quality.length && (quality[i] & 0x5) == 0x5);
            if (missing) {
                if (k > 0) {
                    addLineData(x, y, k);
                }
                x = new double[n];
                y = new double[n];
                k = 0;
                continue;
            }
            x[k] = times[i];
            y[k] = values[i];
            k++;
        }
        if (k > 0) {
            addLineData(x, y, k);
        }
    }
}
