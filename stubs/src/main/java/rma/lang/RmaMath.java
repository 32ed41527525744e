// Stand-in for the maker's rma.lang.RmaMath numeric helpers: only the members this program calls.
package rma.lang;

/**
 * Dense matrix helpers on row-major arrays.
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
