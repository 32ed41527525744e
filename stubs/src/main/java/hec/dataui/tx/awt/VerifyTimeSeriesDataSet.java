// Stand-in for the maker's data editing library: a time series being checked and edited in a plot; it keeps the original (raw) values and the estimated and revised values with their quality.
package hec.dataui.tx.awt;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

public class VerifyTimeSeriesDataSet extends TimeSeriesDataSet {
    static {
        hec.gfx2d.G2dGlyphFactory.addMapping(VerifyTimeSeriesDataSet.class.getName(), VerifyTimeSeriesGlyph.class.getName());
    }

    /** Whether the plot's y range also covers the raw values. */
    protected boolean _scaleToRawData = true;
    private int[] _times = new int[0];
    private double[] _valueData = new double[0];
    private int[] _valueQuality;
    private double[] _estimateData = new double[0];
    private int[] _estimateQuality;
    private double[] _revisedData = new double[0];
    private int[] _revisedQuality;
    private double[] _rawData = new double[0];
    private boolean _directEdit;

    /**
     * The values of the series (or of the proxy when it is null) from startTime to endTime (minutes).
     */
    public VerifyTimeSeriesDataSet(int startTime, int endTime, TimeSeriesContainer tsc,
            TimeSeriesContainer proxyContainer) {
        TimeSeriesContainer c = tsc != null ? tsc : proxyContainer;
        _timeSeries = c;
        if (c != null && c.times != null && c.values != null) {
            int n = Math.min(c.times.length, c.values.length);
            int from = 0;
            while (from < n && c.times[from] < startTime) {
                from++;
            }
            int to = from;
            while (to < n && c.times[to] <= endTime) {
                to++;
            }
            _times = java.util.Arrays.copyOfRange(c.times, from, to);
            _valueData = java.util.Arrays.copyOfRange(c.values, from, to);
            _rawData = _valueData.clone();
            if (c.quality != null && c.quality.length >= to) {
                _valueQuality = java.util.Arrays.copyOfRange(c.quality, from, to);
            }
            yunits = c.units == null ? "" : c.units;
            name = c.fullName != null ? c.fullName : "";
        }
        _estimateData = _valueData.clone();
        _revisedData = _valueData.clone();
        times = _times;
        ydata = _revisedData;
        numberValues = _times.length;
    }

    public int size() {
        return _times.length;
    }

    public int[] getTimes() {
        return _times;
    }

    /** The place in the value arrays of the time's value, or -1 when there is none. */
    public int getValueIndex(int timeIndex) {
        return timeIndex >= 0 && timeIndex < _revisedData.length ? timeIndex : -1;
    }

    /** Whether a point can be edited by dragging it in the plot. */
    public void setDirectEdit(boolean directEdit) {
        _directEdit = directEdit;
    }

    public boolean isDirectEdit() {
        return _directEdit;
    }

    public double[] getValueData() {
        return _valueData;
    }

    public void setValueData(double[] values, int[] quality) {
        _valueData = values == null ? new double[0] : values;
        _valueQuality = quality;
        changed();
    }

    public double[] getEstimateData() {
        return _estimateData;
    }

    public int[] getEstimateQuality() {
        return _estimateQuality;
    }

    public void setEstimateData(double[] values, int[] quality) {
        _estimateData = values == null ? new double[0] : values;
        _estimateQuality = quality;
        changed();
    }

    public double[] getRevisedData() {
        return _revisedData;
    }

    public int[] getRevisedQuality() {
        return _revisedQuality;
    }

    public void setRevisedData(double[] values, int[] quality) {
        _revisedData = values == null ? new double[0] : values;
        _revisedQuality = quality;
        ydata = _revisedData;
        changed();
    }

    /** The values as they were read. */
    public double[] getRawData() {
        return _rawData;
    }

    /** Sets the revised value at a time (an edit in the plot). */
    void setRevisedValue(int timeIndex, double value) {
        int i = getValueIndex(timeIndex);
        if (i >= 0) {
            _revisedData[i] = value;
            changed();
        }
    }

    private void changed() {
        bounds = null;
        notifyChanged();
    }

    /** Curve 0 the revised values, curve 1 the estimates. */
    @Override
    public int getCurveCount() {
        return 2;
    }

    @Override
    public double[] getXValues() {
        double[] x = new double[_times.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = _times[i];
        }
        return x;
    }

    @Override
    public double[] getYValues(int curve) {
        double[] src = curve == 0 ? _revisedData : _estimateData;
        double[] y = new double[_times.length];
        for (int i = 0; i < y.length; i++) {
            int k = getValueIndex(i);
            y[i] = k >= 0 && k < src.length ? src[k] : rma.util.RMAConst.UNDEF_DOUBLE;
        }
        return y;
    }
}
