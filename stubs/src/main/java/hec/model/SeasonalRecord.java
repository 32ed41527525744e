// Stand-in for the maker's hec.model.SeasonalRecord: values at times of the year, repeated every year.
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Values at seasonal times (minutes in 1900, see HecTime.iymdjl), interpolated around the year:
 * linear (0) or step (2); cubic (1) is taken as linear.
 */
public class SeasonalRecord implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String[] INTERP_STRINGS = PairedValues.INTERP_STRINGS;

    private int[] _times = new int[0];
    private double[] _values = new double[0];
    private int _interpolationType;
    private int _paramId = -1;
    private int _unitSystem;
    private int _gmtOffset;
    private String _curveLabel;

    public void setArrays(int[] times, double[] values) {
        _times = times;
        _values = values;
    }

    public void clear() {
        _times = new int[0];
        _values = new double[0];
    }

    public int size() {
        return _times == null ? 0 : Math.min(_times.length, _values.length);
    }

    public int[] getTimeArray() {
        return _times;
    }

    /** The values; changes to the array change the record. */
    public double[] getDataArray() {
        return _values;
    }

    public int getTime(int i) {
        return _times[i];
    }

    /** The i-th value; undefined (RMAConst.UNDEF_DOUBLE) past the end, as for a new, empty record. */
    public double getValue(int i) {
        return i >= 0 && i < size() ? _values[i] : rma.util.RMAConst.UNDEF_DOUBLE;
    }

    public double interpolate(HecTime time) {
        return interpolateValue(Seasons.seasonalMinutes(time));
    }

    public double interpolate(RunTimeStep step) {
        return interpolate(step.getHecTime());
    }

    /** The value at a seasonal time, by the interpolation type. */
    public double interpolateValue(int seasonalMinutes) {
        return Seasons.interpolate(_times, _values, size(), seasonalMinutes, _interpolationType);
    }

    /** The value in force at a seasonal time: that of the last time at or before it. */
    public double interpolateStepValue(int seasonalMinutes) {
        return Seasons.interpolate(_times, _values, size(), seasonalMinutes, 2);
    }

    /** The average over the year of the interpolated values, by day. */
    public double getAnnualAverage() {
        if (size() == 0) {
            return Double.NEGATIVE_INFINITY;
        }
        double sum = 0;
        for (int day = 1; day <= 365; day++) {
            sum += interpolateValue(day * 1440 + 720);
        }
        return sum / 365;
    }

    public double getLargestValue() {
        return Arrays.stream(_values, 0, size()).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public void scaleValues(double factor) {
        for (int i = 0; i < size(); i++) {
            _values[i] *= factor;
        }
    }

    public int getInterpolationType() {
        return _interpolationType;
    }

    public void setInterpolationType(int type) {
        _interpolationType = type;
    }

    public void setCurveLabel(String label) {
        _curveLabel = label;
    }

    public void setParameterId(int id) {
        _paramId = id;
    }

    int parameterId() {
        return _paramId;
    }

    public int getUnitSystem() {
        return _unitSystem;
    }

    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    /** Hours from GMT of the record's times. */
    public void setGmtOffset(int gmtOffset) {
        _gmtOffset = gmtOffset;
    }

    @Override
    public Object clone() {
        try {
            SeasonalRecord c = (SeasonalRecord) super.clone();
            c._times = _times == null ? null : _times.clone();
            c._values = _values == null ? null : _values.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
