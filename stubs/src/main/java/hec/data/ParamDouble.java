// Stand-in for the maker's hec.data.ParamDouble: a value of a parameter in a unit system, shown to a precision.
package hec.data;

import java.io.Serializable;

import rma.util.RMAConst;

/**
 * A double tagged with a parameter id, a unit system (1 English, 2 SI) and a number of decimals.
 * An invalid value (such as Double.NEGATIVE_INFINITY) shows as empty text.
 */
public class ParamDouble extends Number implements Serializable, Cloneable, Comparable<ParamDouble> {
    private double _value;
    private int _paramId;
    private int _unitSystem;
    private int _precision = 2;

    /** An undefined value of no parameter. */
    public ParamDouble() {
        this(Double.NEGATIVE_INFINITY, -1, 1);
    }

    public ParamDouble(double value, int paramId) {
        this(value, paramId, 1);
    }

    public ParamDouble(double value, int paramId, int unitSystem) {
        _value = value;
        _paramId = paramId;
        _unitSystem = unitSystem;
    }

    public ParamDouble(double value, int paramId, int unitSystem, int precision) {
        this(value, paramId, unitSystem);
        _precision = precision;
    }

    public ParamDouble(Double value, int paramId, int unitSystem, int precision) {
        this(value == null ? Double.NEGATIVE_INFINITY : value.doubleValue(), paramId, unitSystem, precision);
    }

    public ParamDouble(double value, int paramId, int unitSystem, Integer precision) {
        this(value, paramId, unitSystem, precision == null ? 2 : precision.intValue());
    }

    /** The decimals needed to show a value exactly, up to 10. */
    public static int findPrecision(double value) {
        if (!RMAConst.isValidValue(value)) {
            return 0;
        }
        String s = java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        int dot = s.indexOf('.');
        return dot < 0 ? 0 : Math.min(10, s.length() - dot - 1);
    }

    public double getValue() {
        return _value;
    }

    public void setValue(double value) {
        _value = value;
    }

    /** Reads the value from text; empty or unreadable text makes it undefined. */
    public void setValue(String text) {
        try {
            _value = text == null || text.trim().isEmpty() ? Double.NEGATIVE_INFINITY
                    : Double.parseDouble(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            _value = Double.NEGATIVE_INFINITY;
        }
    }

    /** Multiplies the value by a count. */
    public void scaleValue(int factor) {
        if (RMAConst.isValidValue(_value)) {
            _value *= factor;
        }
    }

    public int getParameterId() {
        return _paramId;
    }

    public void setParameterId(int paramId) {
        _paramId = paramId;
    }

    public int getUnitSystem() {
        return _unitSystem;
    }

    /** Tags the value with a unit system; the number is not changed. */
    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    public int getPrecision() {
        return _precision;
    }

    public void setPrecision(int precision) {
        _precision = precision;
    }

    /** The value in another unit system; unchanged when it cannot be converted. */
    public double convertToUnitSystem(int unitSystem) {
        double v = getValue();
        if (unitSystem == _unitSystem || !RMAConst.isValidValue(v) || !Units.isValidUnitsSystem(_unitSystem)
                || !Units.isValidUnitsSystem(unitSystem)) {
            return v;
        }
        try {
            return Units.convertUnits(v, _paramId, _unitSystem, unitSystem);
        } catch (UnitsConversionException e) {
            return v;
        }
    }

    @Override
    public double doubleValue() {
        return getValue();
    }

    @Override
    public float floatValue() {
        return (float) getValue();
    }

    @Override
    public int intValue() {
        return (int) getValue();
    }

    @Override
    public long longValue() {
        return (long) getValue();
    }

    @Override
    public int compareTo(ParamDouble other) {
        return Double.compare(getValue(), other.getValue());
    }

    @Override
    public ParamDouble clone() throws CloneNotSupportedException {
        return (ParamDouble) super.clone();
    }

    @Override
    public String toString() {
        double v = getValue();
        if (!RMAConst.isValidValue(v)) {
            return "";
        }
        return String.format("%." + Math.max(0, _precision) + "f", v);
    }
}
