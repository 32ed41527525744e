// Stand-in for the maker's plot library: several paired-values curves over one set of x values.
package hec.gfx2d;

import hec.model.PairedValuesExt;
import hec.model.SeasonalPairedValues;

public class PairedValuesExtData extends G2dData {
    public double[] xdata = new double[0];
    public double[][] ydata = new double[0][];
    private boolean _plotXvsY;
    private Object _source;
    private String _interpolation = "linear";

    public PairedValuesExtData() {
        this(false);
    }

    public PairedValuesExtData(boolean timeSeries) {
        _xAxisType = timeSeries ? 2 : 0;
    }

    public void setData(PairedValuesExt pv) {
        _source = pv;
        resetData();
    }

    public void setData(SeasonalPairedValues spv) {
        _source = spv;
        resetData();
    }

    public void setPlotXvsY(boolean xVsY) {
        _plotXvsY = xVsY;
    }

    public void setInterpolationType(String type) {
        _interpolation = type == null ? "linear" : type;
    }

    public void resetData() {
        calcPlotArrays();
    }

    public boolean calcPlotArrays() {
        double[] x = new double[0];
        double[][] y = new double[0][];
        if (_source instanceof PairedValuesExt) {
            PairedValuesExt pv = (PairedValuesExt) _source;
            x = pv.getXArray();
            y = new double[pv.getNumberCurves()][];
            for (int c = 0; c < y.length; c++) {
                y[c] = pv.getYArray(c);
            }
        } else if (_source instanceof SeasonalPairedValues) {
            SeasonalPairedValues spv = (SeasonalPairedValues) _source;
            x = spv.getXArray();
            y = spv.getYData();
        }
        xdata = x == null ? new double[0] : x;
        ydata = y;
        notifyChanged();
        return true;
    }

    @Override
    public int getCurveCount() {
        return ydata.length;
    }

    @Override
    public double[] getXValues() {
        return xdata;
    }

    @Override
    public double[] getYValues(int curve) {
        return curve < ydata.length && ydata[curve] != null ? ydata[curve] : new double[0];
    }

    @Override
    public hec.geometry.WorldRect getBounds() {
        return boundsOf(this);
    }

    @Override
    double[][] curveData(int curve) {
        return _plotXvsY ? new double[][] {getYValues(curve), xdata} : super.curveData(curve);
    }
}
