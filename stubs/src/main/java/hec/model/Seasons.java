// Stand-in helper for the maker's hec.model seasonal tables: times of year and interpolation around the year.
package hec.model;

import hec.heclib.util.HecTime;

/**
 * Seasonal times are minutes in the year 1900, as HecTime values: 01Jan 2400 is 2880. Tables
 * wrap around the year: before the first time and after the last they are interpolated towards
 * the other end of the year.
 */
final class Seasons {
    static final int YEAR = 365 * 1440;

    private Seasons() {
    }

    /** The seasonal time of a date and time. */
    static int seasonalMinutes(HecTime t) {
        return HecTime.iymdjl(1900, t.month(), t.day()) * 1440 + t.minutesSinceMidnight();
    }

    /** The value at a seasonal time of values at rising seasonal times, by type (0 linear, 2 step). */
    static double interpolate(int[] times, double[] values, int n, double t, int type) {
        if (n <= 0) {
            return Double.NEGATIVE_INFINITY;
        }
        if (n == 1) {
            return values[0];
        }
        int first = times[0];
        double tt = t;
        while (tt < first) {
            tt += YEAR;
        }
        while (tt >= first + YEAR) {
            tt -= YEAR;
        }
        int i = n - 1;
        while (i > 0 && times[i] > tt) {
            i--;
        }
        double t0 = times[i];
        double t1 = i + 1 < n ? times[i + 1] : first + YEAR;
        double v0 = values[i];
        double v1 = i + 1 < n ? values[i + 1] : values[0];
        if (type == 2 || t1 == t0) {
            return v0;
        }
        return v0 + (tt - t0) * (v1 - v0) / (t1 - t0);
    }
}
