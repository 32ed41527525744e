// Stand-in for the maker's plot library: plottable data with names, units and parameters; observers
// (the glyphs drawing it) hear of changes.
package hec.gfx2d;

import java.util.Observable;

import hec.geometry.WorldRect;

public abstract class G2dData extends Observable implements G2dObject, java.io.Serializable {
    public String name = "";
    public String xunits = "";
    public String yunits = "";
    public String lineStyleName;
    /** The extent, worked out once from the values (null until then). */
    public WorldRect bounds;
    protected int _xParameterId = -1;
    protected int _yParameterId = -1;
    protected int _unitSystem = 1;
    protected int _xAxisType;
    protected int _yAxisType;
    private String _xAxisName;
    private String _yAxisName;
    private int _gmtOffset;

    /** Whether axis names carry "%S" for the units, so axes show them in the display unit system. */
    public static boolean useDisplayUnits() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The axis name given, else the units. */
    @Override
    public String getXAxisName() {
        return _xAxisName != null ? _xAxisName : xunits;
    }

    @Override
    public String getYAxisName() {
        return _yAxisName != null ? _yAxisName : yunits;
    }

    public void setXAxisName(String name) {
        _xAxisName = name;
    }

    public void setYAxisName(String name) {
        _yAxisName = name;
    }

    /** Hours the data times are ahead of GMT. */
    @Override
    public int getGmtOffset() {
        return _gmtOffset;
    }

    public void setGmtOffset(int hours) {
        _gmtOffset = hours;
    }

    /** The line style name given, else the y axis name. */
    @Override
    public String getLineStyleName() {
        return lineStyleName != null ? lineStyleName : getYAxisName();
    }

    @Override
    public int getXAxisType() {
        return _xAxisType;
    }

    @Override
    public int getYAxisType() {
        return _yAxisType;
    }

    public void setXAxisType(int type) {
        _xAxisType = type;
    }

    public void setYAxisType(int type) {
        _yAxisType = type;
    }

    public int getXParameterId() {
        return _xParameterId;
    }

    public void setXParameterId(int id) {
        _xParameterId = id;
    }

    public int getYParameterId() {
        return _yParameterId;
    }

    public void setYParameterId(int id) {
        _yParameterId = id;
    }

    public int getUnitSystem() {
        return _unitSystem;
    }

    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    public int getCurveCount() {
        return 1;
    }

    public String getCurveName(int curve) {
        return name;
    }

    /** The x values the curves are drawn at. */
    public double[] getXValues() {
        return new double[0];
    }

    /** The y values of a curve. */
    public double[] getYValues(int curve) {
        return new double[0];
    }

    /** Whether the curve is drawn. */
    protected boolean isCurveDrawn(int curve) {
        return true;
    }

    /** The x and y values a curve is drawn with. */
    double[][] curveData(int curve) {
        return new double[][] {getXValues(), getYValues(curve)};
    }

    @Override
    public WorldRect getBounds() {
        if (bounds == null) {
            bounds = boundsOf(this);
        }
        return bounds;
    }

    static boolean ok(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && v > -3.0e38;
    }

    static WorldRect boundsOf(G2dData d) {
        WorldRect r = null;
        for (int c = 0; c < d.getCurveCount(); c++) {
            if (!d.isCurveDrawn(c)) {
                continue;
            }
            double[][] xy = d.curveData(c);
            double[] x = xy[0];
            double[] y = xy[1];
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                if (!ok(x[i]) || !ok(y[i])) {
                    continue;
                }
                if (r == null) {
                    r = new WorldRect(x[i], y[i], x[i], y[i]);
                } else {
                    r.w = Math.min(r.w, x[i]);
                    r.e = Math.max(r.e, x[i]);
                    r.s = Math.min(r.s, y[i]);
                    r.n = Math.max(r.n, y[i]);
                }
            }
        }
        return r;
    }

    /** The label without a trailing "(units)". */
    public String stripUnitsFromLabel(String label) {
        if (label == null) {
            return "";
        }
        int i = label.lastIndexOf('(');
        return i > 0 && label.trim().endsWith(")") ? label.substring(0, i).trim() : label;
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    /** The argument observers are told when the data is reset (its values replaced or cleared). */
    public static final String DATA_RESET = "reset data";

    /** The argument observers get when the data is reset. */
    public Object getDataResetType() {
        bounds = null;
        return DATA_RESET;
    }

    /** Tells the observers the data changed. */
    protected void notifyChanged() {
        bounds = null;
        setChanged();
        notifyObservers("update data");
    }
}
