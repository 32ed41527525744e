// Stand-in for the maker's hec.io.TimeSeriesContainer: a time series of a DSS record as times and values.
package hec.io;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import rma.util.RMAConst;

/**
 * Times are minutes since 31Dec1899 0000, the interval in minutes (0 for irregular data), type
 * "INST-VAL", "PER-AVER", etc.
 */
public class TimeSeriesContainer extends DataContainer {
    public int[] times;
    public double[] values;
    public int[] quality;
    public int numberValues;
    public int interval;
    public int startTime;
    public int endTime;
    public String units = "";
    public String type = "";
    public String timeZoneID;
    public int timeZoneRawOffset;
    public boolean storedAsdoubles;
    public boolean compressData;

    /** The values and times, in minutes. */
    public void set(double[] newValues, int[] newTimes) {
        values = newValues;
        times = newTimes;
        numberValues = newValues == null ? 0 : newValues.length;
        quality = null;
        setTimeBounds();
    }

    public void set(double[] newValues, long[] newTimes) {
        int[] t = new int[newTimes.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = (int) newTimes[i];
        }
        set(newValues, t);
    }

    public void set(double[] newValues, HecTimeArray newTimes) {
        set(newValues, minutes(newTimes));
    }

    private static int[] minutes(HecTimeArray a) {
        int[] t = new int[a.numberElements()];
        for (int i = 0; i < t.length; i++) {
            t[i] = a.element(i).getMinutes();
        }
        return t;
    }

    private void setTimeBounds() {
        if (times != null && times.length > 0) {
            startTime = times[0];
            endTime = times[times.length - 1];
        }
    }

    public void setValues(double[] newValues) {
        values = newValues;
        numberValues = newValues == null ? 0 : newValues.length;
    }

    public double[] getValues() {
        return values;
    }

    public double getValue(int index) {
        return values[index];
    }

    public void setTimes(HecTimeArray newTimes) {
        times = minutes(newTimes);
        setTimeBounds();
    }

    public HecTimeArray getTimes() {
        HecTimeArray a = new HecTimeArray(times == null ? 0 : times.length);
        for (int i = 0; i < a.numberElements(); i++) {
            a.element(i).set(times[i]);
        }
        return a;
    }

    public HecTime getStartTime() {
        return new HecTime(startTime, 1);
    }

    public HecTime getEndTime() {
        return new HecTime(endTime, 1);
    }

    public void setStartTime(HecTime t) {
        startTime = t.getMinutes();
    }

    public void setEndTime(HecTime t) {
        endTime = t.getMinutes();
    }

    public int getTimeIntervalSeconds() {
        return interval * 60;
    }

    public String getParameterName() {
        return parameter;
    }

    public String getUnits() {
        return units;
    }

    /** Names the series by its full pathname. */
    public void setName(String name) {
        fullName = name;
    }

    /** Whether the values may be stored compressed. */
    public void setCompressData(boolean compress) {
        compressData = compress;
    }

    public void setUnits(String newUnits) {
        units = newUnits;
    }

    public void setStoreAsDoubles(boolean asDoubles) {
        storedAsdoubles = asDoubles;
    }

    /** Keeps only the values from start to end, both included. */
    public void trimToTime(HecTime start, HecTime end) {
        int s = start.getMinutes();
        int e = end.getMinutes();
        keep(i -> times[i] >= s && times[i] <= e);
    }

    /** Drops the values that are not valid values. */
    public void removeAllMissing() {
        keep(i -> RMAConst.isValidValue(values[i]));
    }

    private void keep(java.util.function.IntPredicate test) {
        if (times == null || values == null) {
            return;
        }
        int n = Math.min(times.length, values.length);
        int[] t = new int[n];
        double[] v = new double[n];
        int[] q = quality == null ? null : new int[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (test.test(i)) {
                t[k] = times[i];
                v[k] = values[i];
                if (q != null) {
                    q[k] = quality[i];
                }
                k++;
            }
        }
        times = java.util.Arrays.copyOf(t, k);
        values = java.util.Arrays.copyOf(v, k);
        quality = q == null ? null : java.util.Arrays.copyOf(q, k);
        numberValues = k;
        setTimeBounds();
    }

    @Override
    public Object clone() {
        TimeSeriesContainer c = (TimeSeriesContainer) super.clone();
        c.times = times == null ? null : times.clone();
        c.values = values == null ? null : values.clone();
        c.quality = quality == null ? null : quality.clone();
        return c;
    }
}
