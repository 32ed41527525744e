// Stand-in for the maker's plot library: a seasonal curve (values at times within a year, in minutes
// from January 1), repeated over a number of years.
package hec.gfx2d;

import hec.model.SeasonalRecord;

public class SimpleSeasonalData extends G2dData {
    private static final int MINUTES_A_YEAR = 525600;
    private int[] _times = new int[0];
    private double[] _values = new double[0];
    private int _years = 1;
    private String _interpolation = "linear";
    private double[] _x = new double[0];
    private double[] _y = new double[0];

    public SimpleSeasonalData() {
        _xAxisType = 2;
    }

    public void setData(int[] times, double[] values) {
        _times = times == null ? new int[0] : times.clone();
        _values = values == null ? new double[0] : values.clone();
        calcPlotArrays();
    }

    public void setData(SeasonalRecord record) {
        if (record == null) {
            setData(new int[0], new double[0]);
        } else {
            setData(record.getTimeArray(), record.getDataArray());
        }
    }

    public void setPlotYears(int years) {
        _years = Math.max(1, years);
    }

    /** "linear" joins the points; "step" (or "previous") holds each value to the next time. */
    public void setInterpolationType(String type) {
        _interpolation = type == null ? "linear" : type;
    }

    public void resetData() {
        calcPlotArrays();
    }

    /** Builds the plotted points over the years, wrapping the last value round to the next year. */
    public boolean calcPlotArrays() {
        int n = Math.min(_times.length, _values.length);
        boolean step = _interpolation.toLowerCase().startsWith("step") || _interpolation.toLowerCase().startsWith("prev");
        java.util.List<double[]> pts = new java.util.ArrayList<>();
        for (int yr = 0; yr < _years && n > 0; yr++) {
            double base = (double) yr * MINUTES_A_YEAR;
            if (yr == 0 && _times[0] > 0) {
                pts.add(new double[] {0, _values[n - 1]});
            }
            for (int i = 0; i < n; i++) {
                if (step && !pts.isEmpty()) {
                    pts.add(new double[] {base + _times[i], pts.get(pts.size() - 1)[1]});
                }
                pts.add(new double[] {base + _times[i], _values[i]});
            }
        }
        if (n > 0) {
            pts.add(new double[] {(double) _years * MINUTES_A_YEAR, step ? _values[n - 1] : _values[0]});
        }
        _x = new double[pts.size()];
        _y = new double[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            _x[i] = pts.get(i)[0];
            _y[i] = pts.get(i)[1];
        }
        notifyChanged();
        return true;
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
