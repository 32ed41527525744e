// Stand-in for the maker's plot library: a curve from two table columns drawn as steps.
package hec.gfx2d;

public class SimpleJTableStepData extends SimpleJTableData {
    @Override
    double[][] curveData(int curve) {
        double[] x = getXValues();
        double[] y = getYValues(curve);
        int n = Math.min(x.length, y.length);
        if (n < 2) {
            return new double[][] {x, y};
        }
        double[] sx = new double[2 * n - 1];
        double[] sy = new double[2 * n - 1];
        for (int i = 0; i < n; i++) {
            sx[2 * i] = x[i];
            sy[2 * i] = y[i];
            if (i + 1 < n) {
                sx[2 * i + 1] = x[i + 1];
                sy[2 * i + 1] = y[i];
            }
        }
        return new double[][] {sx, sy};
    }
}
