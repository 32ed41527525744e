// Stand-in for the maker's plot library: one paired-values curve (x against y, or y against x).
package hec.gfx2d;

import hec.model.PairedValues;

public class SimplePairedValuesData extends G2dData {
    public double[] xdata = new double[0];
    public double[] ydata = new double[0];
    protected PairedValues _pairedValues;
    private boolean _plotXvsY;
    private String _interpolation = "linear";

    public SimplePairedValuesData() {
        this(false);
    }

    /** timeSeries: the x values are times within a year (minutes). */
    public SimplePairedValuesData(boolean timeSeries) {
        _xAxisType = timeSeries ? 2 : 0;
    }

    /** Plots the paired values (call calcPlotArrays, or resetData, after). */
    public void setData(PairedValues pv) {
        _pairedValues = pv;
        resetData();
    }

    /** Draws the x values up the y axis and the y values along the x axis. */
    public void setPlotXvsY(boolean xVsY) {
        _plotXvsY = xVsY;
    }

    public void setInterpolationType(String type) {
        _interpolation = type == null ? "linear" : type;
    }

    /** Rebuilds the plotted arrays from the paired values. */
    public void resetData() {
        calcPlotArrays();
    }

    public boolean calcPlotArrays() {
        if (_pairedValues == null) {
            xdata = new double[0];
            ydata = new double[0];
        } else {
            double[] x = _pairedValues.getXArray();
            double[] y = _pairedValues.getYArray();
            xdata = _plotXvsY ? y : x;
            ydata = _plotXvsY ? x : y;
            if (xdata == null) {
                xdata = new double[0];
            }
            if (ydata == null) {
                ydata = new double[0];
            }
        }
        notifyChanged();
        return true;
    }

    @Override
    public double[] getXValues() {
        return xdata == null ? new double[0] : xdata;
    }

    @Override
    public double[] getYValues(int curve) {
        return ydata == null ? new double[0] : ydata;
    }

    @Override
    public hec.geometry.WorldRect getBounds() {
        return boundsOf(this);
    }
}
