// Stand-in for the maker's hec.model.PairedValues: a table of x-y pairs of two parameters, interpolated either way.
package hec.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Pairs in the order added. y is found from x by linear, cubic-spline or step interpolation (see
 * INTERP_STRINGS); x is found from y linearly. Outside the table the end values hold.
 */
public class PairedValues implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** The interpolation types by number: 0 linear, 1 cubic, 2 step. */
    public static final String[] INTERP_STRINGS = {"Linear", "Cubic", "Step"};

    private double[] _x = new double[0];
    private double[] _y = new double[0];
    private int _paramXId = -1;
    private int _paramYId = -1;
    private int _unitSystem;
    private int _interpolationType;
    private String _curveLabel = "";
    private ParamDouble _datum;
    private DSSIdentifier _dssIdentifier;
    private transient int _interval;

    // ---- the pairs ----

    public void addPair(double x, double y) {
        _x = Arrays.copyOf(_x, _x.length + 1);
        _y = Arrays.copyOf(_y, _y.length + 1);
        _x[_x.length - 1] = x;
        _y[_y.length - 1] = y;
    }

    public void clearValues() {
        _x = new double[0];
        _y = new double[0];
    }

    public int size() {
        return _x.length;
    }

    public int getPairCount() {
        return _x.length;
    }

    public double[] getXArray() {
        return _x.clone();
    }

    public double[] getYArray() {
        return _y.clone();
    }

    public double getXValue(int i) {
        return _x[i];
    }

    public double getYValue(int i) {
        return _y[i];
    }

    /** Puts the x value of pair i, with its parameter and unit system, in pd. */
    public void getXValue(int i, ParamDouble pd) {
        pd.setValue(_x[i]);
        pd.setParameterId(_paramXId);
        pd.setUnitSystem(_unitSystem);
    }

    public void getYValue(int i, ParamDouble pd) {
        pd.setValue(_y[i]);
        pd.setParameterId(_paramYId);
        pd.setUnitSystem(_unitSystem);
    }

    public ValuePair getValuePair(int i) {
        return new ValuePair(_x[i], _y[i]);
    }

    public ValuePair getLastValuePair() {
        return _x.length == 0 ? null : getValuePair(_x.length - 1);
    }

    /** The pairs as ValuePairs. */
    public Vector getDataVector() {
        Vector v = new Vector();
        for (int i = 0; i < _x.length; i++) {
            v.add(getValuePair(i));
        }
        return v;
    }

    public double getMaxY() {
        return Arrays.stream(_y).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public double getMinY() {
        return Arrays.stream(_y).min().orElse(Double.NEGATIVE_INFINITY);
    }

    /** Whether x rises strictly, so y can be found from x. */
    public boolean canInterpX() {
        return rises(_x);
    }

    /** Whether y rises strictly, so x can be found from y. */
    public boolean canInterpY() {
        return rises(_y);
    }

    static boolean rises(double[] a) {
        for (int i = 1; i < a.length; i++) {
            if (!(a[i] > a[i - 1])) {
                return false;
            }
        }
        return a.length > 0;
    }

    public boolean isXValueOutOfRange(double x) {
        return _x.length == 0 || x < _x[0] || x > _x[_x.length - 1];
    }

    public boolean isYValueOutOfRange(double y) {
        return _y.length == 0 || y < _y[0] || y > _y[_y.length - 1];
    }

    /** The index of the pair at or below x (-1 below the table), remembered for the next interpolation. */
    public int findInterval(double x) {
        _interval = Interpolate.bisearch(_x, x, _x.length);
        return _interval;
    }

    // ---- interpolation ----

    /** y at x by the interpolation type; NEGATIVE_INFINITY for an empty table. */
    public double interpolate(double x) {
        return interpolate(_x, _y, x, _interpolationType);
    }

    public double interpolateValue(double x) {
        return interpolate(x);
    }

    /** x at y: the inverse lookup, linear. */
    public double interpolateY(double y) {
        return getXValue(y);
    }

    public double getYValue(double x) {
        return interpolate(x);
    }

    /** x at y, linearly. */
    public double getXValue(double y) {
        return interpolate(_y, _x, y, 0);
    }

    public double interpolateValueCubicSpline(double x) {
        return interpolate(_x, _y, x, 1);
    }

    static double interpolate(double[] xs, double[] ys, double x, int type) {
        int n = Math.min(xs.length, ys.length);
        if (n == 0 || !RMAConst.isValidValue(x)) {
            return Double.NEGATIVE_INFINITY;
        }
        if (n == 1 || x <= xs[0]) {
            return ys[0];
        }
        if (x >= xs[n - 1]) {
            return ys[n - 1];
        }
        int i = Interpolate.bisearch(xs, x, n);
        if (type == 2) {
            return ys[i];
        }
        if (type == 1 && n >= 3) {
            return spline(xs, ys, n, x, i);
        }
        return ys[i] + (x - xs[i]) * (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]);
    }

    /** A natural cubic spline through the first n points, at x in interval i. */
    private static double spline(double[] x, double[] y, int n, double at, int i) {
        double[] m = new double[n];
        double[] u = new double[n];
        for (int k = 1; k < n - 1; k++) {
            double sig = (x[k] - x[k - 1]) / (x[k + 1] - x[k - 1]);
            double p = sig * m[k - 1] + 2.0;
            m[k] = (sig - 1.0) / p;
            double d = (y[k + 1] - y[k]) / (x[k + 1] - x[k]) - (y[k] - y[k - 1]) / (x[k] - x[k - 1]);
            u[k] = (6.0 * d / (x[k + 1] - x[k - 1]) - sig * u[k - 1]) / p;
        }
        m[n - 1] = 0.0;
        for (int k = n - 2; k >= 0; k--) {
            m[k] = m[k] * m[k + 1] + u[k];
        }
        double h = x[i + 1] - x[i];
        double a = (x[i + 1] - at) / h;
        double b = (at - x[i]) / h;
        return a * y[i] + b * y[i + 1] + ((a * a * a - a) * m[i] + (b * b * b - b) * m[i + 1]) * h * h / 6.0;
    }

    // ---- parameters and settings ----

    public int getInterpolationType() {
        return _interpolationType;
    }

    public void setInterpolationType(int type) {
        _interpolationType = type;
    }

    /** Sets the interpolation type by its name in INTERP_STRINGS. */
    public void setInterpolationType(String name) {
        for (int i = 0; i < INTERP_STRINGS.length; i++) {
            if (INTERP_STRINGS[i].equalsIgnoreCase(name)) {
                _interpolationType = i;
            }
        }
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

    public int[] getParametersIds() {
        return new int[] {_paramXId, _paramYId};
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

    /** Tags the values with a unit system (1 English, 2 SI); they are not converted. */
    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    public String getCurveLabel() {
        return _curveLabel;
    }

    /** The datum the x values are measured from; 0 when none is set. */
    public double getDatum() {
        return _datum == null ? 0.0 : _datum.getValue();
    }

    public void getDatum(ParamDouble pd) {
        pd.setValue(getDatum());
        pd.setParameterId(_datum == null ? _paramXId : _datum.getParameterId());
        pd.setUnitSystem(_unitSystem);
    }

    public void setDatum(ParamDouble datum) {
        try {
            _datum = datum == null ? null : datum.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The DSS record the table is kept in. */
    public void setDssIdentifer(DSSIdentifier id) {
        _dssIdentifier = id;
    }

    /** The pathname of the DSS record the table is kept in. */
    public void setDssPathName(String pathname) {
        if (_dssIdentifier == null) {
            _dssIdentifier = new DSSIdentifier();
        }
        _dssIdentifier.setDSSPath(pathname);
    }

    // ---- other forms ----

    /** The pairs as text "x,y;x,y;...". */
    public String getData() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _x.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(_x[i]).append(',').append(_y[i]);
        }
        return sb.toString();
    }

    /** Reads pairs written by getData. */
    public void setData(String data) {
        clearValues();
        if (data == null) {
            return;
        }
        for (String pair : data.split(";")) {
            String[] xy = pair.split(",");
            if (xy.length == 2) {
                addPair(RMAIO.parseDouble(xy[0]), RMAIO.parseDouble(xy[1]));
            }
        }
    }

    /** The table as paired data with one curve. */
    public PairedDataContainer getPairedDataContainer() {
        PairedDataContainer pdc = new PairedDataContainer();
        pdc.setValues(getXArray(), new double[][] {getYArray()});
        pdc.xparameter = getParamXString();
        pdc.yparameter = getParamYString();
        pdc.xunits = getParamXUnitsString();
        pdc.yunits = getParamYUnitsString();
        pdc.labels = new String[] {_curveLabel};
        if (_dssIdentifier != null) {
            pdc.fileName = _dssIdentifier.getFileName();
            pdc.fullName = _dssIdentifier.getDSSPath();
        }
        return pdc;
    }

    /** Takes the first curve of paired data. */
    public void setData(PairedDataContainer pdc) {
        clearValues();
        int n = pdc.numberOrdinates > 0 ? pdc.numberOrdinates : pdc.xOrdinates == null ? 0 : pdc.xOrdinates.length;
        for (int i = 0; i < n && pdc.yOrdinates != null && pdc.yOrdinates.length > 0; i++) {
            addPair(pdc.xOrdinates[i], pdc.yOrdinates[0][i]);
        }
        if (pdc.labels != null && pdc.labels.length > 0 && pdc.labels[0] != null) {
            _curveLabel = pdc.labels[0];
        }
    }

    /** The pairs as two columns, 12 wide, with the given decimals. */
    public String toTableForm(int decimals) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _x.length; i++) {
            sb.append(RMAIO.leftJustify(12, RMAIO.setPrecision(_x[i], decimals))).append(' ')
                    .append(RMAIO.leftJustify(12, RMAIO.setPrecision(_y[i], decimals)))
                    .append(System.lineSeparator());
        }
        return sb.toString();
    }

    @Override
    public PairedValues clone() {
        try {
            PairedValues c = (PairedValues) super.clone();
            c._x = _x.clone();
            c._y = _y.clone();
            c._datum = _datum == null ? null : _datum.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getData();
    }
}
