// Stand-in for the maker's hec.hecmath.TimeSeriesMath: resampling of a time series to a regular interval.
package hec.hecmath;

import hec.heclib.dss.HecTimeSeriesBase;
import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;

import java.util.Arrays;
import java.util.Locale;

import rma.util.RMAConst;

/**
 * Times are minutes. Instantaneous data ("INST-...") is taken as a straight line between its
 * points; period data ("PER-...") as the value at the end of each period holding over that
 * period. Results that need data outside the series, or a missing value, are missing.
 */
public class TimeSeriesMath extends HecMath {
    private static final double MISSING = -Float.MAX_VALUE;

    public TimeSeriesMath() {
    }

    public TimeSeriesMath(TimeSeriesContainer tsc) throws HecMathException {
        setData(tsc);
    }

    @Override
    public void setData(DataContainer data) throws HecMathException {
        if (!(data instanceof TimeSeriesContainer)) {
            throw new HecMathException("TimeSeriesMath.setData: not a time series");
        }
        super.setData(data);
    }

    @Override
    public HecMath copy() {
        TimeSeriesMath m = new TimeSeriesMath();
        m._data = getData();
        return m;
    }

    /** Throws when the series has no values, unequal arrays or times out of order. */
    public static void checkTimeSeries(TimeSeriesContainer tsc) throws HecMathException {
        if (tsc == null || tsc.times == null || tsc.values == null) {
            throw new HecMathException("TimeSeriesMath: no time series data");
        }
        if (tsc.numberValues < 1 || tsc.times.length < tsc.numberValues
                || tsc.values.length < tsc.numberValues) {
            throw new HecMathException("TimeSeriesMath: time series has " + tsc.numberValues
                    + " values for " + tsc.times.length + " times and " + tsc.values.length + " values");
        }
        for (int i = 1; i < tsc.numberValues; i++) {
            if (tsc.times[i] <= tsc.times[i - 1]) {
                throw new HecMathException("TimeSeriesMath: times are not in increasing order at value " + i);
            }
        }
    }

    /**
     * Values at every interval time (interval and offset such as "1HOUR" / "15Minute" / "60M")
     * from the first at or after the series start to the last at or before its end.
     */
    public HecMath interpolateDataAtRegularInterval(String interval, String offset) throws HecMathException {
        TimeSeriesContainer in = series();
        int step = minutes(interval);
        int[] grid = grid(in, step, offset == null ? 0 : minutes(offset));
        boolean inst = isInstantaneous(in);
        double[] v = new double[grid.length];
        for (int k = 0; k < grid.length; k++) {
            v[k] = inst ? linear(in, grid[k]) : periodValue(in, grid[k]);
        }
        return result(in, grid, v, step, in.type);
    }

    /**
     * The series brought to a regular interval by a function over each interval period ending
     * at an interval time. Only "AVE" (time-weighted period average, giving "PER-AVER" data) and
     * "INT" (interpolation) are served; the option flag has no effect here.
     */
    public HecMath transformTimeSeries(String interval, String offset, String function, boolean option)
            throws HecMathException {
        String f = function == null ? "" : function.trim().toUpperCase(Locale.ROOT);
        if (f.startsWith("INT")) {
            return interpolateDataAtRegularInterval(interval, offset);
        }
        if (!f.startsWith("AVE")) {
            throw new HecMathException("TimeSeriesMath.transformTimeSeries: function " + function
                    + " is not available");
        }
        TimeSeriesContainer in = series();
        int step = minutes(interval);
        int[] grid = grid(in, step, offset == null ? 0 : minutes(offset));
        boolean inst = isInstantaneous(in);
        double[] v = new double[grid.length];
        for (int k = 0; k < grid.length; k++) {
            v[k] = inst ? linearAverage(in, grid[k] - step, grid[k]) : stepAverage(in, grid[k] - step, grid[k]);
        }
        return result(in, grid, v, step, "PER-AVER");
    }

    private TimeSeriesContainer series() throws HecMathException {
        TimeSeriesContainer tsc = (TimeSeriesContainer) _data;
        checkTimeSeries(tsc);
        return tsc;
    }

    private static boolean isInstantaneous(TimeSeriesContainer tsc) {
        return tsc.type == null || !tsc.type.toUpperCase(Locale.ROOT).startsWith("PER");
    }

    /** Minutes of an interval or offset: an E part ("1HOUR") or a count and unit ("60M", "15Minute"). */
    static int minutes(String text) throws HecMathException {
        String s = text.trim();
        int fromEPart = HecTimeSeriesBase.getIntervalFromEPart(s);
        if (fromEPart > 0) {
            return fromEPart;
        }
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '-')) {
            i++;
        }
        if (i == 0) {
            throw new HecMathException("TimeSeriesMath: cannot read interval " + text);
        }
        int count = Integer.parseInt(s.substring(0, i));
        String unit = s.substring(i).trim().toUpperCase(Locale.ROOT);
        int per;
        if (unit.isEmpty() || unit.startsWith("MI") || unit.equals("M")) {
            per = 1;
        } else if (unit.startsWith("MO")) {
            per = 43200;
        } else if (unit.startsWith("H")) {
            per = 60;
        } else if (unit.startsWith("D")) {
            per = 1440;
        } else if (unit.startsWith("W")) {
            per = 10080;
        } else if (unit.startsWith("Y")) {
            per = 525600;
        } else {
            throw new HecMathException("TimeSeriesMath: cannot read interval " + text);
        }
        return count * per;
    }

    private static int[] grid(TimeSeriesContainer in, int step, int offset) throws HecMathException {
        if (step <= 0) {
            throw new HecMathException("TimeSeriesMath: interval must be positive");
        }
        int first = in.times[0];
        int last = in.times[in.numberValues - 1];
        int off = Math.floorMod(offset, step);
        int t0 = first + Math.floorMod(off - first, step);
        int n = t0 > last ? 0 : (last - t0) / step + 1;
        int[] grid = new int[n];
        for (int k = 0; k < n; k++) {
            grid[k] = t0 + k * step;
        }
        return grid;
    }

    /** Straight-line value at t, missing outside the series or next to a missing value. */
    private static double linear(TimeSeriesContainer in, int t) {
        int n = in.numberValues;
        int idx = Arrays.binarySearch(in.times, 0, n, t);
        if (idx >= 0) {
            return in.values[idx];
        }
        int hi = -idx - 1;
        if (hi == 0 || hi >= n) {
            return MISSING;
        }
        double v1 = in.values[hi - 1];
        double v2 = in.values[hi];
        if (!RMAConst.isValidValue(v1) || !RMAConst.isValidValue(v2)) {
            return MISSING;
        }
        int t1 = in.times[hi - 1];
        int t2 = in.times[hi];
        return v1 + (v2 - v1) * (t - t1) / (double) (t2 - t1);
    }

    /** The value of the period holding t: the first value at or after t. */
    private static double periodValue(TimeSeriesContainer in, int t) {
        int n = in.numberValues;
        int idx = Arrays.binarySearch(in.times, 0, n, t);
        int i = idx >= 0 ? idx : -idx - 1;
        if (i >= n || (idx < 0 && i == 0)) {
            return MISSING;
        }
        return in.values[i];
    }

    /** Mean of the straight-line series over [a, b]. */
    private static double linearAverage(TimeSeriesContainer in, int a, int b) {
        int n = in.numberValues;
        if (a < in.times[0] || b > in.times[n - 1] || b <= a) {
            return MISSING;
        }
        double area = 0.0;
        double prevT = a;
        double prevV = linear(in, a);
        if (!RMAConst.isValidValue(prevV)) {
            return MISSING;
        }
        for (int i = 0; i < n && in.times[i] <= b; i++) {
            if (in.times[i] <= a) {
                continue;
            }
            double v = in.values[i];
            if (!RMAConst.isValidValue(v)) {
                return MISSING;
            }
            area += 0.5 * (prevV + v) * (in.times[i] - prevT);
            prevT = in.times[i];
            prevV = v;
        }
        if (prevT < b) {
            double v = linear(in, b);
            if (!RMAConst.isValidValue(v)) {
                return MISSING;
            }
            area += 0.5 * (prevV + v) * (b - prevT);
        }
        return area / (b - a);
    }

    /** Time-weighted mean over [a, b] of period data (each value holds back to the previous time). */
    private static double stepAverage(TimeSeriesContainer in, int a, int b) {
        int n = in.numberValues;
        int first = in.times[0];
        if (n > 1) {
            first -= in.interval > 0 ? in.interval : in.times[1] - in.times[0];
        }
        if (a < first || b > in.times[n - 1] || b <= a) {
            return MISSING;
        }
        double area = 0.0;
        int from = a;
        for (int i = 0; i < n && from < b; i++) {
            int end = Math.min(in.times[i], b);
            if (end <= from) {
                continue;
            }
            if (!RMAConst.isValidValue(in.values[i])) {
                return MISSING;
            }
            area += in.values[i] * (end - from);
            from = end;
        }
        return area / (b - a);
    }

    private static HecMath result(TimeSeriesContainer in, int[] grid, double[] values, int step, String type) {
        TimeSeriesContainer out = (TimeSeriesContainer) in.clone();
        out.set(values, grid);
        out.interval = step;
        out.type = type;
        TimeSeriesMath m = new TimeSeriesMath();
        m._data = out;
        return m;
    }
}
