package hec.rss.model;

import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;

import rma.util.RMAIO;

/**
 * Hindcast data stores information on the way hindcast data is to be stored.
 */

public class HindcastData implements AsciiSerializable, Serializable, Cloneable {

    /**
     * Display labels returned by getTypeName, indexed by the type id constants below.
     */
    public static String timeSeriesTypeName = "Time-Series";
    public static String constantTypeName = "Constant";
    public static String computedTypeName = "Computed";
    public static String guideCurveTypeName = "Guide Curve";
    public static String elevationFunctionTypeName = "Fn of Elevation";
    public static String releaseStartConstantTypeName = "Fn of Release-Start w/ Constant";
    public static String releaseStartTimeSeriesTypeName = "Fn of Release-Start w/ Time Series";
    public static String releaseStartGuideCurveTypeName = "Fn of Release-Start w/ Guide Curve";

    /**
     * Valid type ids run from 0 to 7; setType rejects any other value.
     */
    public static final int TIME_SERIES_TYPE_ID = 0;
    public static final int CONSTANT_TYPE_ID = 1;
    public static final int COMPUTED_TYPE_ID = 2;
    public static final int GUIDE_CURVE_ID = 3;
    public static final int LOOKBACK_ELEV_ID = 4;
    public static final int LOOKBACK_RELEASE_CONST_ID = 5;
    public static final int LOOKBACK_RELEASE_TS_ID = 6;
    public static final int LOOKBACK_RELEASE_GC_ID = 7;

    String _objectKey;
    int _varId;
    int _typeId; // one of the type id constants above
    /**
     * Negative infinity marks an unset value; getValueString turns it into an empty string.
     */
    double _constValue = Double.NEGATIVE_INFINITY;

    public HindcastData() { }

    /**
     * Create a HindcastData instance,
     * identified by Object key and Variable Id
     *
     * @param objectKey  element key
     * @param variableId variable Id
     * @param typeId     hindcast type id
     */
    public HindcastData(String objectKey, int variableId, int typeId) {
        _objectKey = objectKey;
        _varId = variableId;
        // Unlike setType, this constructor does not range-check the type id.
        _typeId = typeId;
    }

    /**
     * Clone the hindcast element.
     *
     * @return Object
     */
    @Override
    public Object clone() {
        HindcastData f = null;
        try {
            // Every field is a primitive or a String, so the shallow copy shares no mutable state.
            f = (HindcastData) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            System.out.println(ex);
        }
        return f;
    }

    /**
     * Does this "match" the HindcastData passed in.
     *
     * @param hindcast
     * @return boolean
     */
    public boolean matchesKey(HindcastData hindcast) {
        // Only the key and the variable id take part; type and value are ignored. This object's
        // key must be non-null, or equals throws NullPointerException.
        if (_objectKey.equals(hindcast._objectKey) && (_varId == hindcast._varId))
            return true;
        return false;
    }

    /**
     * Set the object key
     *
     * @param key the key for the reservoir simulation element
     */
    public void setObjectKey(String key) {
        _objectKey = key;
    }

    /**
     * Get object key
     *
     * @return String Object
     */
    public String getObjectKey() {
        return _objectKey;
    }

    /**
     * Get the variable id.
     * @return int
     */
    public int getVariableId() {
        return _varId;
    }

    /**
     * Set the Variable id
     * @param varId int
     */
    public void setVariableId(int varId) {
        _varId = varId;
    }

    /**
     * Sets Hindcast Type
     *
     * @param type
     */
    public void setType(int type) {
        // Ids outside 0 to 7 are rejected here, so a stored type set this way is always a known
        // constant.
        switch (type) {
            case TIME_SERIES_TYPE_ID:
            case CONSTANT_TYPE_ID:
            case COMPUTED_TYPE_ID:
            case GUIDE_CURVE_ID:
            case LOOKBACK_ELEV_ID:
            case LOOKBACK_RELEASE_CONST_ID:
            case LOOKBACK_RELEASE_TS_ID:
            case LOOKBACK_RELEASE_GC_ID:
                _typeId = type;
                break;
            default:
                throw new IllegalArgumentException("Invalid Hindcast Type Passed to " + getClass().getName() + ".setType()");
        }
    }

    /**
     * Gets Hindcast Type
     *
     * @return int ID
     */
    public int getType() {
        return _typeId;
    }

    /**
     * Gets String Hindcast Type
     *
     * @return String name
     */
    public String getTypeName() {
        if (_typeId == TIME_SERIES_TYPE_ID) {
            return timeSeriesTypeName;
        }
        else if (_typeId == COMPUTED_TYPE_ID) {
            return computedTypeName;
        }
        else if (_typeId == GUIDE_CURVE_ID) {
            return guideCurveTypeName;
        }
        else if (_typeId == LOOKBACK_ELEV_ID) {
            return elevationFunctionTypeName;
        }
        else if (_typeId == LOOKBACK_RELEASE_CONST_ID) {
            return releaseStartConstantTypeName;
        }
        else if (_typeId == LOOKBACK_RELEASE_CONST_ID) {
            return releaseStartConstantTypeName;
        }
        else if (_typeId == LOOKBACK_RELEASE_TS_ID) {
            return releaseStartTimeSeriesTypeName;
        }
        else if (_typeId == LOOKBACK_RELEASE_GC_ID) {
            return releaseStartGuideCurveTypeName;
        }

        else {
            // CONSTANT_TYPE_ID and any unrecognised id both end up here and report "Constant".
            return constantTypeName;
        }
    }

    /**
     * Sets the constant value.
     *
     * @param value String
     */
    public void setValue(String value) {
        _constValue = RMAIO.parseDouble(value);
    }

    /**
     * Sets the constant value.
     *
     * @param value double
     */
    public void setValue(double value) {
        _constValue = value;
    }

    /**
     * Gets the constant value.
     *
     * @return double
     */
    public double getValue() {
        return _constValue;
    }

    /**
     * Gets the constant value as a String.
     * Return "" if the value hasn't been set, i.e. if it is -Infinity
     *
     * @return String
     */
    public String getValueString() {
        // Exact comparison with the unset marker; any other value, including NaN, is printed.
        if (_constValue == Double.NEGATIVE_INFINITY) {
            return "";
        }
        else {
            return Double.toString(_constValue);
        }
    }

    /*------------------------------------------------------------------------*/
    /* Methods to implement the AsciiSerializable interface.*/
    /*------------------------------------------------------------------------*/
    /**
     * Gets the field object, for this instance variable
     *
     * @param f
     * @return the object if was able to get the field, or null.
     */
    public Object getFieldObject(Field f) {
        try {
            // Reflective read used by ASCII serialization. Returns null when the field is
            // inaccessible.
            return f.get(this);
        }
        catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Sets the field object, for this instance
     *
     * @param f
     * @param value
     * @return true if was able to set the object.
     */
    public boolean setFieldObject(Field f, Object value) {
        try {
            f.set(this, value);
            return true;
        }
        catch (IllegalAccessException e) {
            return false;
        }
        catch (IllegalArgumentException e) {
            // A value of the wrong type for the field is reported as failure rather than thrown.
            return false;
        }

    }
}
