// Stand-in for the maker's hec.model.Interpolate: table search and linear interpolation on arrays.
package hec.model;

public final class Interpolate {
    private Interpolate() {
    }

    /** The largest i below n with a[i] <= x (a rising), or 0 when x is below a[0]. */
    public static int bisearch(double[] a, double x, int n) {
        int lo = 0;
        int hi = n - 1;
        if (n <= 0 || x < a[0]) {
            return 0;
        }
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (a[mid] <= x) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    public static int bisearch(int[] a, int x, int n) {
        int lo = 0;
        int hi = n - 1;
        if (n <= 0 || x < a[0]) {
            return 0;
        }
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (a[mid] <= x) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    /**
     * y at v on the line through the points of the first n (x rising); beyond the ends the end
     * segments are extended. One point gives its y.
     */
    public static double linearInterpolate(double[] x, double[] y, double v, int n) {
        if (n <= 0) {
            return Double.NEGATIVE_INFINITY;
        }
        if (n == 1) {
            return y[0];
        }
        int i = Math.min(bisearch(x, v, n), n - 2);
        double dx = x[i + 1] - x[i];
        return dx == 0 ? y[i] : y[i] + (v - x[i]) * (y[i + 1] - y[i]) / dx;
    }

    public static double linearInterpolate(int[] x, double[] y, int v, int n) {
        double[] dx = new double[n];
        for (int i = 0; i < n; i++) {
            dx[i] = x[i];
        }
        return linearInterpolate(dx, y, v, n);
    }
}
