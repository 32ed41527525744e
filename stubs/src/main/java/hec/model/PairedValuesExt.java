// Stand-in for the maker's hec.model.PairedValuesExt: a family of curves sharing x values, one y value per curve.
package hec.model;

import hec.data.Parameter;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * x values with a y value on each curve. Each curve is labelled; labels that are numbers are the
 * z values the curves are interpolated across.
 */
public class PairedValuesExt implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private double[] _x = new double[0];
    /** _y[curve][i]. */
    private double[][] _y = new double[0][];
    private String[] _curveLabels = new String[0];
    private int _paramXId = -1;
    private int _paramYId = -1;
    private int _paramZId = -1;
    private int _unitSystem;
    private int _interpolationType;
    private DSSIdentifier _dssIdentifier;

    // ---- the values ----

    public void addPair(double x, double[] ys) {
        if (_y.length < ys.length) {
            setNumY(ys.length);
        }
        _x = Arrays.copyOf(_x, _x.length + 1);
        _x[_x.length - 1] = x;
        for (int c = 0; c < _y.length; c++) {
            _y[c] = Arrays.copyOf(_y[c], _x.length);
            _y[c][_x.length - 1] = c < ys.length ? ys[c] : Double.NEGATIVE_INFINITY;
        }
    }

    /** Sets the number of curves, keeping those that remain. */
    public void setNumY(int curves) {
        int old = _y.length;
        _y = Arrays.copyOf(_y, curves);
        _curveLabels = Arrays.copyOf(_curveLabels, curves);
        for (int c = old; c < curves; c++) {
            _y[c] = new double[_x.length];
            Arrays.fill(_y[c], Double.NEGATIVE_INFINITY);
            _curveLabels[c] = "";
        }
    }

    public void setArrays(double[] x, double[][] y) {
        _x = x.clone();
        _y = new double[y.length][];
        for (int c = 0; c < y.length; c++) {
            _y[c] = Arrays.copyOf(y[c], x.length);
        }
        _curveLabels = Arrays.copyOf(_curveLabels, y.length);
        for (int c = 0; c < _curveLabels.length; c++) {
            if (_curveLabels[c] == null) {
                _curveLabels[c] = "";
            }
        }
    }

    public void clearValues() {
        _x = new double[0];
        for (int c = 0; c < _y.length; c++) {
            _y[c] = new double[0];
        }
    }

    public int size() {
        return _x.length;
    }

    public int getNumberCurves() {
        return _y.length;
    }

    public double[] getXArray() {
        return _x.clone();
    }

    public double getXValue(int i) {
        return _x[i];
    }

    /** The values of the first curve. */
    public double[] getYArray() {
        return _y.length == 0 ? new double[0] : _y[0].clone();
    }

    public double[] getYArray(int curve) {
        return _y[curve].clone();
    }

    public double[][] getYData() {
        double[][] out = new double[_y.length][];
        for (int c = 0; c < _y.length; c++) {
            out[c] = _y[c].clone();
        }
        return out;
    }

    /** One curve as a table of its own. */
    public PairedValues getCurve(int curve) {
        PairedValues pv = new PairedValues();
        for (int i = 0; i < _x.length; i++) {
            pv.addPair(_x[i], _y[curve][i]);
        }
        pv.setParamXId(_paramXId);
        pv.setParamYId(_paramYId);
        pv.setUnitSystem(_unitSystem);
        pv.setInterpolationType(_interpolationType);
        return pv;
    }

    /** The rows as ValueSets. */
    public Vector getDataVector() {
        Vector v = new Vector();
        for (int i = 0; i < _x.length; i++) {
            double[] ys = new double[_y.length];
            for (int c = 0; c < _y.length; c++) {
                ys[c] = _y[c][i];
            }
            v.add(new ValueSet(_x[i], ys));
        }
        return v;
    }

    /** The largest y value of all curves. */
    public double getLargestValue() {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] curve : _y) {
            for (double d : curve) {
                max = Math.max(max, d);
            }
        }
        return max;
    }

    public boolean canInterpX() {
        return PairedValues.rises(_x);
    }

    /** Inserts an empty curve at an index, labelled with a number. */
    public void insertCurve(int index, double label) {
        insertCurve(index, RMAIO.toTable(label));
    }

    public void insertCurve(int index, int label) {
        insertCurve(index, Integer.toString(label));
    }

    private void insertCurve(int index, String label) {
        double[][] y = new double[_y.length + 1][];
        String[] labels = new String[_y.length + 1];
        for (int c = 0, k = 0; c < y.length; c++) {
            if (c == index) {
                y[c] = new double[_x.length];
                Arrays.fill(y[c], Double.NEGATIVE_INFINITY);
                labels[c] = label;
            } else {
                y[c] = _y[k];
                labels[c] = _curveLabels[k++];
            }
        }
        _y = y;
        _curveLabels = labels;
    }

    public void removeCurve(int index) {
        double[][] y = new double[_y.length - 1][];
        String[] labels = new String[_y.length - 1];
        for (int c = 0, k = 0; c < _y.length; c++) {
            if (c != index) {
                y[k] = _y[c];
                labels[k++] = _curveLabels[c];
            }
        }
        _y = y;
        _curveLabels = labels;
    }

    public String[] getCurveLabels() {
        return _curveLabels.clone();
    }

    public void setCurveLabels(String[] labels) {
        _curveLabels = Arrays.copyOf(labels, Math.max(labels.length, _y.length));
        for (int c = 0; c < _curveLabels.length; c++) {
            if (_curveLabels[c] == null) {
                _curveLabels[c] = "";
            }
        }
    }

    /** The curve labels as numbers (undefined where a label is not one). */
    public double[] getCurveLabelValues() {
        double[] z = new double[_curveLabels.length];
        for (int c = 0; c < z.length; c++) {
            z[c] = RMAIO.parseDouble(_curveLabels[c]);
        }
        return z;
    }

    public boolean isXValueOutOfRange(double x) {
        return _x.length == 0 || x < _x[0] || x > _x[_x.length - 1];
    }

    public boolean isZValueOutOfRange(double z) {
        double[] zs = getCurveLabelValues();
        return zs.length == 0 || z < zs[0] || z > zs[zs.length - 1];
    }

    // ---- interpolation ----

    /** y at x on a curve. */
    public double getYValue(double x, int curve) {
        return PairedValues.interpolate(_x, _y[curve], x, _interpolationType);
    }

    public double interpolateValue(double x, int curve) {
        return getYValue(x, curve);
    }

    /** y at x on the first curve. */
    public double interpolate(double x) {
        return _y.length == 0 ? Double.NEGATIVE_INFINITY : getYValue(x, 0);
    }

    /** y at x, interpolated linearly between the curves whose labels bracket z. */
    public double interpolate(double x, double z) {
        double[] zs = getCurveLabelValues();
        double[] ys = new double[zs.length];
        for (int c = 0; c < zs.length; c++) {
            ys[c] = getYValue(x, c);
        }
        return PairedValues.interpolate(zs, ys, z, 0);
    }

    /** x at y, inverted on each curve and interpolated between the curves whose labels bracket z. */
    public double interpolateY(double y, double z) {
        double[] zs = getCurveLabelValues();
        double[] xs = new double[zs.length];
        for (int c = 0; c < zs.length; c++) {
            xs[c] = PairedValues.interpolate(_y[c], _x, y, 0);
        }
        return PairedValues.interpolate(zs, xs, z, 0);
    }

    // ---- parameters ----

    public void setInterpolationType(int type) {
        _interpolationType = type;
    }

    public int getParamXId() {
        return _paramXId;
    }

    public void setParamXId(int id) {
        _paramXId = id;
    }

    public int getParamYId() {
        return _paramYId;
    }

    public void setParamYId(int id) {
        _paramYId = id;
    }

    public void setParamZId(int id) {
        _paramZId = id;
    }

    public String getParamXString() {
        return Parameter.getParamString(_paramXId);
    }

    public String getParamYString() {
        return Parameter.getParamString(_paramYId);
    }

    public String getParamXUnitsString() {
        return Parameter.getUnitsStringForSystem(_paramXId, _unitSystem);
    }

    public String getParamYUnitsString() {
        return Parameter.getUnitsStringForSystem(_paramYId, _unitSystem);
    }

    public int getUnitSystem() {
        return _unitSystem;
    }

    /** Tags the values with a unit system; they are not converted. */
    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    public void setDssIdentifier(DSSIdentifier id) {
        _dssIdentifier = id;
    }

    // ---- other forms ----

    /** The rows as text "x: y1, y2; ...". */
    public String getData() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _x.length; i++) {
            sb.append(_x[i]).append(':');
            for (int c = 0; c < _y.length; c++) {
                sb.append(c == 0 ? " " : ", ").append(_y[c][i]);
            }
            sb.append("; ");
        }
        return sb.toString();
    }

    public PairedDataContainer getPairedDataContainer() {
        PairedDataContainer pdc = new PairedDataContainer();
        pdc.setValues(getXArray(), getYData());
        pdc.xparameter = getParamXString();
        pdc.yparameter = getParamYString();
        pdc.xunits = getParamXUnitsString();
        pdc.yunits = getParamYUnitsString();
        pdc.labels = getCurveLabels();
        pdc.labelsUsed = true;
        if (_dssIdentifier != null) {
            pdc.fileName = _dssIdentifier.getFileName();
            pdc.fullName = _dssIdentifier.getDSSPath();
        }
        return pdc;
    }

    public void setData(PairedDataContainer pdc) {
        int n = pdc.numberOrdinates > 0 ? pdc.numberOrdinates : pdc.xOrdinates == null ? 0 : pdc.xOrdinates.length;
        int curves = pdc.numberCurves > 0 ? pdc.numberCurves : pdc.yOrdinates == null ? 0 : pdc.yOrdinates.length;
        double[][] y = new double[curves][];
        for (int c = 0; c < curves; c++) {
            y[c] = Arrays.copyOf(pdc.yOrdinates[c], n);
        }
        setArrays(Arrays.copyOf(pdc.xOrdinates == null ? new double[0] : pdc.xOrdinates, n), y);
        if (pdc.labels != null) {
            setCurveLabels(pdc.labels);
        }
    }

    /** The rows as columns 12 wide with the given decimals. */
    public String toTableForm(int decimals) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _x.length; i++) {
            sb.append(RMAIO.leftJustify(12, RMAIO.setPrecision(_x[i], decimals)));
            for (double[] curve : _y) {
                sb.append(' ').append(RMAIO.leftJustify(12, RMAIO.setPrecision(curve[i], decimals)));
            }
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }

    @Override
    public PairedValuesExt clone() {
        try {
            PairedValuesExt c = (PairedValuesExt) super.clone();
            c._x = _x.clone();
            c._y = getYData();
            c._curveLabels = _curveLabels.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
