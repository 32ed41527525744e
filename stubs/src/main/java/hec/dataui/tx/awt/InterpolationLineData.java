// Stand-in for the maker's data editing library: a straight line drawn over a series being verified, to set the values it spans.
package hec.dataui.tx.awt;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;

public class InterpolationLineData extends G2dData {
    static {
        hec.gfx2d.G2dGlyphFactory.addMapping(InterpolationLineData.class.getName(), InterpolationLineGlyph.class.getName());
    }

    private final VerifyTimeSeriesDataSet _data;
    private double[] _x = new double[0];
    private double[] _y = new double[0];

    public InterpolationLineData(VerifyTimeSeriesDataSet data) {
        _data = data;
        name = "Interpolation Line";
        _xAxisType = 1;
    }

    public VerifyTimeSeriesDataSet getVerifyData() {
        return _data;
    }

    /** The line from (x0, y0) to (x1, y1) in data units; null ends clear it. */
    void setLine(double x0, double y0, double x1, double y1) {
        _x = new double[] {Math.min(x0, x1), Math.max(x0, x1)};
        _y = x0 <= x1 ? new double[] {y0, y1} : new double[] {y1, y0};
        notifyChanged();
    }

    void clearLine() {
        _x = new double[0];
        _y = new double[0];
        notifyChanged();
    }

    /** {x values, y values} of the line, or null when there is none. */
    double[][] line() {
        return _x.length < 2 ? null : new double[][] {_x.clone(), _y.clone()};
    }

    @Override
    public double[] getXValues() {
        return _x;
    }

    @Override
    public double[] getYValues(int curve) {
        return _y;
    }

    /** The line does not change the plot's extent. */
    @Override
    public WorldRect getBounds() {
        return null;
    }

    @Override
    public String getYAxisName() {
        return _data == null ? super.getYAxisName() : _data.getYAxisName();
    }
}
