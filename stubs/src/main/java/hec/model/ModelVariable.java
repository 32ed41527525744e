// Stand-in for the maker's hec.model.ModelVariable: a kind of model time series (object type, name, parameter).
package hec.model;

import hec.data.Parameter;

import java.io.Serializable;

/**
 * A model variable: its type id, the object type it belongs to, its name and optional name
 * qualifier (used in the DSS C part), its parameter and the data set it comes from (0 output, 1
 * input), with the plot scale and viewport it is shown in.
 */
public class ModelVariable implements Serializable, Cloneable, Comparable<ModelVariable> {
    private final int _type;
    private final String _objectType;
    private final String _name;
    private final String _nameQualifier;
    private final int _paramId;
    private final int _dataSetId;
    private final boolean _required;
    private final String _units;
    private final String _unitsType;
    private int _scaleIndex;
    private int _viewportIndex;

    public ModelVariable(String objectType, String name, int type, int paramId) {
        this(type, objectType, name, null, paramId, 0);
    }

    public ModelVariable(int type, String objectType, String name, String nameQualifier, int paramId, int dataSetId) {
        this(type, objectType, name, nameQualifier, paramId, dataSetId, true);
    }

    public ModelVariable(int type, String objectType, String name, String nameQualifier, int paramId, int dataSetId,
            boolean required) {
        this(type, objectType, name, nameQualifier, paramId, dataSetId, required, null, null);
    }

    public ModelVariable(int type, String objectType, String name, String nameQualifier, int paramId, int dataSetId,
            boolean required, String units, String unitsType) {
        _type = type;
        _objectType = objectType;
        _name = name;
        _nameQualifier = nameQualifier;
        _paramId = paramId;
        _dataSetId = dataSetId;
        _required = required;
        _units = units;
        _unitsType = unitsType;
    }

    public int getType() {
        return _type;
    }

    public String getObjectType() {
        return _objectType;
    }

    public String getName() {
        return _name;
    }

    public String getNameQualifier() {
        return _nameQualifier;
    }

    public int getParamId() {
        return _paramId;
    }

    /** 0 for the output data set, 1 for the input data set. */
    public int getDataSetId() {
        return _dataSetId;
    }

    /** Whether a run fails without this time series. */
    public boolean isRequired() {
        return _required;
    }

    /** The units the variable is stored in, or null for the parameter's. */
    public String getUnitString() {
        return _units;
    }

    /** The data type (INST-VAL, PER-AVER, ...), or null for the default. */
    public String getUnitTypeString() {
        return _unitsType;
    }

    public int getScaleIndex() {
        return _scaleIndex;
    }

    public void setScaleIndex(int scaleIndex) {
        _scaleIndex = scaleIndex;
    }

    public int getViewportIndex() {
        return _viewportIndex;
    }

    public void setViewportIndex(int viewportIndex) {
        _viewportIndex = viewportIndex;
    }

    @Override
    public int compareTo(ModelVariable other) {
        return String.valueOf(_name).compareTo(String.valueOf(other._name));
    }

    @Override
    public String toString() {
        return _name == null ? Parameter.getParamString(_paramId) : _name;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
