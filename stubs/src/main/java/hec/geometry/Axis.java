// Stand-in for the maker's plot geometry: one plot axis, mapping a range of data values (scaled to "nice"
// limits, or fixed) onto a range of pixels; tells its observers when its range changes.
package hec.geometry;

import java.util.Observable;

import hec.data.Parameter;

public class Axis extends Observable {
    /** Axis types: linear values, times (minutes), times within a year (minutes from January 1), or times in seconds from 01Jan1970. */
    public static final int LINEAR = 0;
    public static final int TIME = 1;
    public static final int SEASONAL = 2;
    public static final int TIME_SECONDS = 3;

    private int _type;
    private String _label = "";
    private String _name = "";
    private int _parameterId = -1;
    private boolean _reversed;
    private boolean _autoMin = true;
    private boolean _autoMax = true;
    private double _minLimit = Double.NaN;
    private double _maxLimit = Double.NaN;
    private double _viewMin = 0;
    private double _viewMax = 1;
    private int _deviceLo = 0;
    private int _deviceHi = 100;
    private double _majorTic;
    private int _ticLabelLevels = 1;
    private AxisProp _prop = new AxisProp();

    public Axis(int type, String label) {
        _type = type;
        setLabel(label);
    }

    public int getType() {
        return _type;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label == null ? "" : label;
        _prop.name = _label;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name == null ? "" : name;
    }

    public int getParameterId() {
        return _parameterId;
    }

    public void setParameterId(int id) {
        _parameterId = id;
    }

    /** The units of the axis's parameter in the unit system, or "". */
    public String getDisplayUnitsString(int unitSystem) {
        return _parameterId < 0 ? "" : Parameter.getUnitsStringForSystem(_parameterId, unitSystem);
    }

    public boolean getReversed() {
        return _reversed;
    }

    public void setReversed(boolean reversed) {
        _reversed = reversed;
        _prop.isReversed = reversed;
        changed("REVERSED");
    }

    public AxisProp getAxisProp() {
        return _prop;
    }

    /** Takes the label, direction and fixed limits of the properties. */
    public void setAxisProp(AxisProp prop) {
        _prop = prop == null ? new AxisProp() : prop;
        if (_prop.name != null && !_prop.name.isEmpty()) {
            _label = _prop.name;
        }
        _reversed = _prop.isReversed;
        if (!Double.isNaN(_prop.minScaleValue)) {
            setMinimumLimit(_prop.minScaleValue);
            setAutomaticMinimumOff();
        }
        if (!Double.isNaN(_prop.maxScaleValue)) {
            setMaximumLimit(_prop.maxScaleValue);
            setAutomaticMaximumOff();
        }
        changed("PROPERTIES");
    }

    public void setAutomaticMinimumOff() {
        _autoMin = false;
    }

    public void setAutomaticMaximumOff() {
        _autoMax = false;
    }

    /** Lets the axis scale itself to the data again. */
    public void setAutomaticLimitsOn() {
        _autoMin = true;
        _autoMax = true;
    }

    public void setMinimumLimit(double min) {
        _minLimit = min;
    }

    public void setMaximumLimit(double max) {
        _maxLimit = max;
    }

    public double getViewMin() {
        return _viewMin;
    }

    public double getViewMax() {
        return _viewMax;
    }

    /** Shows exactly this range (a zoom). */
    public void setViewLimits(double min, double max) {
        if (max < min) {
            double t = min;
            min = max;
            max = t;
        }
        if (max == min) {
            max = min + 1;
        }
        _viewMin = min;
        _viewMax = max;
        changed("NEW_ZOOM");
    }

    /** Sets the shown range to nice limits around the data range (data off the ends), or to the fixed limits. */
    public void computeScaling(double dataMin, double dataMax) {
        if (Double.isNaN(dataMin) || Double.isInfinite(dataMin) || Double.isNaN(dataMax)
                || Double.isInfinite(dataMax)) {
            dataMin = 0;
            dataMax = 1;
        }
        double lo = !_autoMin && !Double.isNaN(_minLimit) ? _minLimit : dataMin;
        double hi = !_autoMax && !Double.isNaN(_maxLimit) ? _maxLimit : dataMax;
        if (hi < lo) {
            double t = lo;
            lo = hi;
            hi = t;
        }
        if (hi == lo) {
            double pad = lo == 0 ? 1 : Math.abs(lo) * 0.1;
            lo -= _autoMin ? pad : 0;
            hi += pad;
        }
        if (_type == LINEAR) {
            double step = niceStep((hi - lo) / 5);
            // data at a rounded end would lie on the plot's frame (and be hidden): that end moves
            // out by a twentieth of the data range
            double margin = (hi - lo) / 20;
            if (_autoMin) {
                double nice = Math.floor(lo / step) * step;
                lo = lo - nice < margin ? lo - margin : nice;
            }
            if (_autoMax) {
                double nice = Math.ceil(hi / step) * step;
                hi = nice - hi < margin ? hi + margin : nice;
            }
        }
        _viewMin = lo;
        _viewMax = hi;
        changed("NEW_SCALE");
    }

    /** A 1, 2 or 5 times a power of ten near the step. */
    public static double niceStep(double rough) {
        if (rough <= 0 || Double.isNaN(rough) || Double.isInfinite(rough)) {
            return 1;
        }
        double p = Math.pow(10, Math.floor(Math.log10(rough)));
        double f = rough / p;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * p;
    }

    /** The pixel range the axis is drawn over (left to right, or top to bottom, as lo to hi). */
    public void setDeviceLimits(int lo, int hi) {
        _deviceLo = lo;
        _deviceHi = hi;
    }

    public int toDevice(double v) {
        double f = (v - _viewMin) / (_viewMax - _viewMin);
        if (_reversed) {
            f = 1 - f;
        }
        double d = _deviceLo + f * (_deviceHi - _deviceLo);
        return (int) Math.round(Math.max(-1e6, Math.min(1e6, d)));
    }

    public double fromDevice(int d) {
        double f = (d - _deviceLo) / (double) (_deviceHi - _deviceLo);
        if (_reversed) {
            f = 1 - f;
        }
        return _viewMin + f * (_viewMax - _viewMin);
    }

    /** The shown minimum. */
    public double getActMin() {
        return _viewMin;
    }

    public double getActMax() {
        return _viewMax;
    }

    public double getMin() {
        return Math.min(_viewMin, _viewMax);
    }

    public double getMax() {
        return Math.max(_viewMin, _viewMax);
    }

    /** Fixes the shown range to these limits. */
    public void setMinMax(double min, double max) {
        setMinimumLimit(min);
        setMaximumLimit(max);
        setAutomaticMinimumOff();
        setAutomaticMaximumOff();
        setViewLimits(min, max);
    }

    /** Shows this range (a zoom). */
    public void zoomIn(double min, double max) {
        setViewLimits(min, max);
    }

    /** Pixel to value. */
    public double l2w(int d) {
        return fromDevice(d);
    }

    /** Value to pixel. */
    public int w2l(double v) {
        return toDevice(v);
    }

    /** Fixes the distance between labelled tics (0 lets the axis choose). */
    public void setMajorTicInterval(int interval) {
        _majorTic = interval;
        changed("PROPERTIES");
    }

    /** Chooses the tic distance for the shown range again. */
    public void computeTicInterval() {
        if (_majorTic > 0 && (getMax() - getMin()) / _majorTic > 200) {
            _majorTic = 0;
        }
        changed("PROPERTIES");
    }

    /** The distance between labelled tics. */
    public double getTicStep() {
        return _majorTic > 0 ? _majorTic : niceStep((getMax() - getMin()) / 6);
    }

    public void setNumTicLabelLevels(int levels) {
        _ticLabelLevels = levels;
    }

    private void changed(String what) {
        setChanged();
        notifyObservers(what);
    }
}
