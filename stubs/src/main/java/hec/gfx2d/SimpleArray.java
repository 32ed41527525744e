// Stand-in for the maker's plot library: one x-y curve from two arrays.
package hec.gfx2d;

public class SimpleArray extends G2dData {
    private double[] _x = new double[0];
    private double[] _y = new double[0];

    public void setData(double[] x, double[] y) {
        _x = x == null ? new double[0] : x;
        _y = y == null ? new double[0] : y;
        notifyChanged();
    }

    @Override
    public double[] getXValues() {
        return _x;
    }

    @Override
    public double[] getYValues(int curve) {
        return _y;
    }
}
