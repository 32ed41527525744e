// Stand-in for the maker's rma.lang.RmaMath numeric helpers: only the members this program calls.
package rma.lang;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.TimeZone;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

import rma.util.RMAConst;

/**
 * Dense matrix helpers on row-major arrays, root finders, interpolation, sunrise/sunset and the
 * bounded proportional distribution used by the reservoir compute.
 */
public final class RmaMath {
    private static final double EPS = 1e-12;

    private RmaMath() {
    }

    /**
     * Rank of a rows x cols row-major matrix by Gaussian elimination with partial pivoting; the
     * argument is left untouched.
     */
    public static int matRank(double[] a, int rows, int cols) {
        double[] m = a.clone();
        double scale = 0.0;
        for (double v : m) {
            scale = Math.max(scale, Math.abs(v));
        }
        double tol = EPS * Math.max(1.0, scale) * Math.max(rows, cols);
        int rank = 0;
        for (int c = 0; c < cols && rank < rows; c++) {
            int pivot = rank;
            for (int r = rank + 1; r < rows; r++) {
                if (Math.abs(m[r * cols + c]) > Math.abs(m[pivot * cols + c])) {
                    pivot = r;
                }
            }
            if (Math.abs(m[pivot * cols + c]) <= tol) {
                continue;
            }
            swapRows(m, cols, pivot, rank);
            for (int r = rank + 1; r < rows; r++) {
                double f = m[r * cols + c] / m[rank * cols + c];
                for (int k = c; k < cols; k++) {
                    m[r * cols + k] -= f * m[rank * cols + k];
                }
            }
            rank++;
        }
        return rank;
    }

    /**
     * Inverts a square row-major matrix in place by Gauss-Jordan elimination. Returns false, with
     * the argument unchanged, when the matrix is singular.
     */
    public static boolean invertMatrix(double[] a) {
        int n = (int) Math.round(Math.sqrt(a.length));
        double[] m = a.clone();
        double[] inv = new double[n * n];
        for (int i = 0; i < n; i++) {
            inv[i * n + i] = 1.0;
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(m[r * n + c]) > Math.abs(m[pivot * n + c])) {
                    pivot = r;
                }
            }
            if (Math.abs(m[pivot * n + c]) <= EPS) {
                return false;
            }
            swapRows(m, n, pivot, c);
            swapRows(inv, n, pivot, c);
            double p = m[c * n + c];
            for (int k = 0; k < n; k++) {
                m[c * n + k] /= p;
                inv[c * n + k] /= p;
            }
            for (int r = 0; r < n; r++) {
                double f = m[r * n + c];
                if (r == c || f == 0.0) {
                    continue;
                }
                for (int k = 0; k < n; k++) {
                    m[r * n + k] -= f * m[c * n + k];
                    inv[r * n + k] -= f * inv[c * n + k];
                }
            }
        }
        System.arraycopy(inv, 0, a, 0, a.length);
        return true;
    }

    /** b += a, element by element. */
    public static void matAddTo(double[] a, double[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            b[i] += a[i];
        }
    }

    /** b -= a, element by element. */
    public static void matSubtTo(double[] a, double[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            b[i] -= a[i];
        }
    }

    /** Scales the rows x cols matrix a by s in place. */
    public static void matMultAS(double[] a, double s, int rows, int cols) {
        int n = Math.min(a.length, rows * cols);
        for (int i = 0; i < n; i++) {
            a[i] *= s;
        }
    }

    /**
     * c = a * b with a n x p, b p x q and c n x q (row-major). Returns false when an array is too
     * small.
     */
    public static boolean matMultAB(double[] a, double[] b, double[] c, int n, int p, int q) {
        if (a == null || b == null || c == null || a.length < n * p || b.length < p * q
                || c.length < n * q) {
            return false;
        }
        double[] r = new double[n * q];
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < p; k++) {
                double aik = a[i * p + k];
                if (aik == 0.0) {
                    continue;
                }
                for (int j = 0; j < q; j++) {
                    r[i * q + j] += aik * b[k * q + j];
                }
            }
        }
        System.arraycopy(r, 0, c, 0, r.length);
        return true;
    }

    /**
     * c = transpose(a) * b with a m x n, b m x p and c n x p (row-major). Returns false when an
     * array is too small.
     */
    public static boolean matMultAtB(double[] a, double[] b, double[] c, int m, int n, int p) {
        if (a == null || b == null || c == null || a.length < m * n || b.length < m * p
                || c.length < n * p) {
            return false;
        }
        double[] r = new double[n * p];
        for (int k = 0; k < m; k++) {
            for (int i = 0; i < n; i++) {
                double aki = a[k * n + i];
                if (aki == 0.0) {
                    continue;
                }
                for (int j = 0; j < p; j++) {
                    r[i * p + j] += aki * b[k * p + j];
                }
            }
        }
        System.arraycopy(r, 0, c, 0, r.length);
        return true;
    }

    /**
     * Rank of a symmetric positive semi-definite n x n matrix: the number of eigenvalues above a
     * tolerance relative to the largest.
     */
    public static int matRankPSD(double[] a, int n) {
        if (n <= 0) {
            return 0;
        }
        double[][] m = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // symmetrise against round-off
                m[i][j] = 0.5 * (a[i * n + j] + a[j * n + i]);
            }
        }
        double[] ev = new EigenDecomposition(new Array2DRowRealMatrix(m, false)).getRealEigenvalues();
        double max = 0.0;
        for (double v : ev) {
            max = Math.max(max, Math.abs(v));
        }
        if (max == 0.0) {
            return 0;
        }
        double tol = max * n * 1e-10;
        int rank = 0;
        for (double v : ev) {
            if (v > tol) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * LU decomposition of the n x n row-major matrix a in place with partial pivoting (Crout).
     * The row permutation goes to pivots, the permutation parity (+1/-1) to sign[0]. Returns
     * false when the matrix is singular.
     */
    public static boolean luDComp(double[] a, int n, int[] pivots, int[] sign) {
        double[] vv = new double[n];
        int d = 1;
        for (int i = 0; i < n; i++) {
            double big = 0.0;
            for (int j = 0; j < n; j++) {
                big = Math.max(big, Math.abs(a[i * n + j]));
            }
            if (big == 0.0) {
                if (sign != null && sign.length > 0) {
                    sign[0] = 0;
                }
                return false;
            }
            vv[i] = 1.0 / big;
        }
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < j; i++) {
                double sum = a[i * n + j];
                for (int k = 0; k < i; k++) {
                    sum -= a[i * n + k] * a[k * n + j];
                }
                a[i * n + j] = sum;
            }
            double big = 0.0;
            int imax = j;
            for (int i = j; i < n; i++) {
                double sum = a[i * n + j];
                for (int k = 0; k < j; k++) {
                    sum -= a[i * n + k] * a[k * n + j];
                }
                a[i * n + j] = sum;
                double dum = vv[i] * Math.abs(sum);
                if (dum >= big) {
                    big = dum;
                    imax = i;
                }
            }
            if (j != imax) {
                swapRows(a, n, imax, j);
                d = -d;
                vv[imax] = vv[j];
            }
            pivots[j] = imax;
            if (a[j * n + j] == 0.0) {
                a[j * n + j] = 1e-20;
            }
            if (j != n - 1) {
                double dum = 1.0 / a[j * n + j];
                for (int i = j + 1; i < n; i++) {
                    a[i * n + j] *= dum;
                }
            }
        }
        if (sign != null && sign.length > 0) {
            sign[0] = d;
        }
        return true;
    }

    /** Solves A x = b in place in b, with A as left by {@link #luDComp}. */
    public static void luBackSub(double[] a, int n, int[] pivots, double[] b) {
        int ii = -1;
        for (int i = 0; i < n; i++) {
            int ip = pivots[i];
            double sum = b[ip];
            b[ip] = b[i];
            if (ii >= 0) {
                for (int j = ii; j < i; j++) {
                    sum -= a[i * n + j] * b[j];
                }
            } else if (sum != 0.0) {
                ii = i;
            }
            b[i] = sum;
        }
        for (int i = n - 1; i >= 0; i--) {
            double sum = b[i];
            for (int j = i + 1; j < n; j++) {
                sum -= a[i * n + j] * b[j];
            }
            b[i] = sum / a[i * n + i];
        }
    }

    /** Straight-line value at x through (x1,y1) and (x2,y2); y1 when x1 == x2. */
    public static double linearInterpolate(double x1, double y1, double x2, double y2, double x) {
        if (x2 == x1) {
            return y1;
        }
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }

    /** True when a and b differ by no more than tolerance. */
    public static boolean equals(double a, double b, double tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /** value rounded to the given number of significant digits (at least one). */
    public static double roundToSignificantDigits(double value, int digits) {
        if (value == 0.0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).round(new MathContext(Math.max(1, digits))).doubleValue();
    }

    /**
     * Bisection for a root of f between x1 and x2, at most maxIter halvings, until the bracket is
     * narrower than tolerance. Returns RMAConst.UNDEF_DOUBLE when f has the same sign at both
     * ends.
     */
    public static double bisectRoot(RootFunction f, double x1, double x2, int maxIter,
            double tolerance) {
        return bisect(f::function, null, x1, x2, maxIter, tolerance);
    }

    /** Bisection as above for an RmaSVFunction, which is told of a missing bracket. */
    public static double bisectRoot(RmaSVFunction f, double x1, double x2, int maxIter,
            double tolerance) {
        return bisect(f::evaluate, f, x1, x2, maxIter, tolerance);
    }

    private static double bisect(java.util.function.DoubleUnaryOperator f, RmaSVFunction report,
            double x1, double x2, int maxIter, double tolerance) {
        double f1 = f.applyAsDouble(x1);
        if (f1 == 0.0) {
            return x1;
        }
        double f2 = f.applyAsDouble(x2);
        if (f2 == 0.0) {
            return x2;
        }
        if (f1 * f2 > 0.0 || Double.isNaN(f1 * f2)) {
            if (report != null) {
                report.printWarning("bisectRoot: root is not bracketed");
            }
            return RMAConst.UNDEF_DOUBLE;
        }
        // orient so that f(lo) < 0
        double lo = f1 < 0.0 ? x1 : x2;
        double hi = f1 < 0.0 ? x2 : x1;
        double mid = 0.5 * (lo + hi);
        for (int i = 0; i < maxIter; i++) {
            mid = 0.5 * (lo + hi);
            double fm = f.applyAsDouble(mid);
            if (fm == 0.0 || Math.abs(hi - lo) < tolerance) {
                return mid;
            }
            if (fm < 0.0) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        if (report != null) {
            report.printWarning("bisectRoot: maximum number of iterations exceeded");
        }
        return mid;
    }

    /**
     * Brent's method for a root of f between x1 and x2. When the ends do not bracket a root the
     * function is warned and the end with the smaller |f| is returned; after maxIter iterations
     * it is warned and the best estimate returned.
     */
    public static double BrentsMethodSolve(RmaSVFunction f, double x1, double x2, int maxIter,
            double tolerance) {
        double a = x1;
        double b = x2;
        double fa = f.evaluate(a);
        double fb = f.evaluate(b);
        if ((fa > 0.0 && fb > 0.0) || (fa < 0.0 && fb < 0.0)) {
            f.printWarning("BrentsMethodSolve: root must be bracketed");
            return Math.abs(fa) <= Math.abs(fb) ? a : b;
        }
        double c = b;
        double fc = fb;
        double d = 0.0;
        double e = 0.0;
        for (int iter = 0; iter < maxIter; iter++) {
            if ((fb > 0.0 && fc > 0.0) || (fb < 0.0 && fc < 0.0)) {
                c = a;
                fc = fa;
                d = b - a;
                e = d;
            }
            if (Math.abs(fc) < Math.abs(fb)) {
                a = b;
                b = c;
                c = a;
                fa = fb;
                fb = fc;
                fc = fa;
            }
            double tol1 = 2.0 * 3.0e-16 * Math.abs(b) + 0.5 * tolerance;
            double xm = 0.5 * (c - b);
            if (Math.abs(xm) <= tol1 || fb == 0.0) {
                return b;
            }
            if (Math.abs(e) >= tol1 && Math.abs(fa) > Math.abs(fb)) {
                double s = fb / fa;
                double p;
                double q;
                if (a == c) {
                    p = 2.0 * xm * s;
                    q = 1.0 - s;
                } else {
                    double qq = fa / fc;
                    double r = fb / fc;
                    p = s * (2.0 * xm * qq * (qq - r) - (b - a) * (r - 1.0));
                    q = (qq - 1.0) * (r - 1.0) * (s - 1.0);
                }
                if (p > 0.0) {
                    q = -q;
                }
                p = Math.abs(p);
                double min1 = 3.0 * xm * q - Math.abs(tol1 * q);
                double min2 = Math.abs(e * q);
                if (2.0 * p < Math.min(min1, min2)) {
                    e = d;
                    d = p / q;
                } else {
                    d = xm;
                    e = d;
                }
            } else {
                d = xm;
                e = d;
            }
            a = b;
            fa = fb;
            b += Math.abs(d) > tol1 ? d : Math.copySign(tol1, xm);
            fb = f.evaluate(b);
        }
        f.printWarning("BrentsMethodSolve: maximum number of iterations exceeded");
        return b;
    }

    /**
     * Sunrise and sunset, in local standard hours of tz, for the day of the year at the given
     * latitude and longitude (degrees; east positive, and a positive longitude with a zone west
     * of Greenwich is taken as degrees west). Results go to sunrise[0] and sunset[0]; a polar
     * night gives 12/12, a midnight sun 0/24.
     */
    public static void computeSunriseSunset(int dayOfYear, double latitude, double longitude,
            TimeZone tz, double[] sunrise, double[] sunset) {
        double tzHours = tz == null ? 0.0 : tz.getRawOffset() / 3600000.0;
        double lon = longitude;
        if (lon > 0.0 && tzHours < 0.0) {
            lon = -lon;
        }
        double gamma = 2.0 * Math.PI / 365.0 * (dayOfYear - 1 + 0.5);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double lat = Math.toRadians(latitude);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl))
                - Math.tan(lat) * Math.tan(decl);
        double rise;
        double set;
        if (cosHa >= 1.0) {
            rise = 12.0;
            set = 12.0;
        } else if (cosHa <= -1.0) {
            rise = 0.0;
            set = 24.0;
        } else {
            double ha = Math.toDegrees(Math.acos(cosHa));
            double noonMin = 720.0 - 4.0 * lon - eqTime + tzHours * 60.0;
            rise = (noonMin - 4.0 * ha) / 60.0;
            set = (noonMin + 4.0 * ha) / 60.0;
        }
        if (sunrise != null && sunrise.length > 0) {
            sunrise[0] = rise;
        }
        if (sunset != null && sunset.length > 0) {
            sunset[0] = set;
        }
    }

    /**
     * Spreads total over the active entries in proportion to factors, keeping each result within
     * [min, max]: entries that would leave their range are pinned at the bound (flagged in
     * minLimited / maxLimited) and the rest is spread again over the others. Inactive entries
     * are left alone.
     */
    public static void balancedDistribution(double total, double[] result, double[] factors,
            double[] min, double[] max, double tolerance, boolean[] active, boolean[] minLimited,
            boolean[] maxLimited) {
        distribute(total, result, factors, min, max, tolerance, active, minLimited, maxLimited);
    }

    /**
     * As {@link #balancedDistribution} with weights that need not add up to one and without the
     * limit flags.
     */
    public static void redistributeWithConstraint(double total, double[] weights, double[] result,
            double[] min, double[] max, double tolerance, boolean[] active) {
        distribute(total, result, weights, min, max, tolerance, active, null, null);
    }

    private static void distribute(double total, double[] result, double[] weights, double[] min,
            double[] max, double tolerance, boolean[] active, boolean[] minLimited,
            boolean[] maxLimited) {
        int n = result.length;
        boolean[] free = new boolean[n];
        for (int i = 0; i < n; i++) {
            free[i] = active == null || active[i];
            if (minLimited != null && i < minLimited.length) {
                minLimited[i] = false;
            }
            if (maxLimited != null && i < maxLimited.length) {
                maxLimited[i] = false;
            }
        }
        double remaining = total;
        for (int pass = 0; pass <= n; pass++) {
            int nFree = 0;
            double wSum = 0.0;
            for (int i = 0; i < n; i++) {
                if (free[i]) {
                    nFree++;
                    wSum += weights[i];
                }
            }
            if (nFree == 0) {
                return;
            }
            double excess = 0.0;
            double deficit = 0.0;
            for (int i = 0; i < n; i++) {
                if (!free[i]) {
                    continue;
                }
                double v = wSum != 0.0 ? remaining * weights[i] / wSum : remaining / nFree;
                result[i] = v;
                if (v > max[i] + tolerance) {
                    excess += v - max[i];
                } else if (v < min[i] - tolerance) {
                    deficit += min[i] - v;
                }
            }
            if (excess == 0.0 && deficit == 0.0) {
                return;
            }
            boolean pinMax = excess >= deficit;
            for (int i = 0; i < n; i++) {
                if (!free[i]) {
                    continue;
                }
                if (pinMax && result[i] > max[i] + tolerance) {
                    result[i] = max[i];
                    free[i] = false;
                    remaining -= max[i];
                    if (maxLimited != null && i < maxLimited.length) {
                        maxLimited[i] = true;
                    }
                } else if (!pinMax && result[i] < min[i] - tolerance) {
                    result[i] = min[i];
                    free[i] = false;
                    remaining -= min[i];
                    if (minLimited != null && i < minLimited.length) {
                        minLimited[i] = true;
                    }
                }
            }
        }
    }

    private static void swapRows(double[] m, int cols, int r1, int r2) {
        if (r1 == r2) {
            return;
        }
        for (int k = 0; k < cols; k++) {
            double t = m[r1 * cols + k];
            m[r1 * cols + k] = m[r2 * cols + k];
            m[r2 * cols + k] = t;
        }
    }
}
