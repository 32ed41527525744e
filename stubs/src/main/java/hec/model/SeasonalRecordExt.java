// Stand-in for the maker's hec.model.SeasonalRecordExt: seasonal values on several curves, one per label value.
package hec.model;

import java.io.Serializable;

import rma.util.RMAIO;

/** Values at seasonal times for each curve; curves are interpolated across their numeric labels. */
public class SeasonalRecordExt implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int[] _times = new int[0];
    /** _values[time][curve]. */
    private double[][] _values = new double[0][];
    private String[] _curveLabels = new String[0];
    private int _interpolationType;
    private int _paramId = -1;
    private int _unitSystem;

    public void setArrays(int[] times, double[][] values) {
        _times = times;
        _values = values;
    }

    public int size() {
        return _times.length;
    }

    public int[] getTimeArray() {
        return _times;
    }

    /** The values indexed [time][curve]. */
    public double[][] getDataArray() {
        return _values;
    }

    public int getNumberCurves() {
        return _curveLabels.length;
    }

    public String[] getCurveLabels() {
        return _curveLabels;
    }

    public void setCurveLabels(String[] labels) {
        _curveLabels = labels.clone();
    }

    /** The value at the step's seasonal time, interpolated across the curves whose labels bracket x. */
    public double interpolate(RunTimeStep step, double x) {
        int t = Seasons.seasonalMinutes(step.getHecTime());
        int curves = getNumberCurves();
        double[] z = new double[curves];
        double[] v = new double[curves];
        for (int c = 0; c < curves; c++) {
            z[c] = RMAIO.parseDouble(_curveLabels[c]);
            double[] col = new double[_times.length];
            for (int i = 0; i < col.length; i++) {
                col[i] = _values[i][c];
            }
            v[c] = Seasons.interpolate(_times, col, col.length, t, _interpolationType);
        }
        return PairedValues.interpolate(z, v, x, 0);
    }

    public void setInterpolationType(int type) {
        _interpolationType = type;
    }

    int interpolationType() {
        return _interpolationType;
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

    @Override
    public Object clone() {
        try {
            SeasonalRecordExt c = (SeasonalRecordExt) super.clone();
            c._times = _times.clone();
            c._values = new double[_values.length][];
            for (int i = 0; i < _values.length; i++) {
                c._values[i] = _values[i].clone();
            }
            c._curveLabels = _curveLabels.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
