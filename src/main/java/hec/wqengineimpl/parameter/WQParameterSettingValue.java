package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import hec.wqenginecore.parameter.ParameterSettingValue;

/**
 * Generic value for jackson encoding/decoding
 *
 * @param <T> type of value to be stored
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class WQParameterSettingValue<T> implements ParameterSettingValue<T>
{

    /**
     * Because of NON_NULL on the class, a null value is left out of the JSON entirely.
     */
    private T _value;

    /**
     * Constructor
     * 
     * @param value - value initially stored in this setting
     */
    protected WQParameterSettingValue(T value)
    {
        _value = value;
    }

    /**
     * Default constructor for Jackson
     */
    protected WQParameterSettingValue()
    {
        // Leaves the value null so that Jackson can fill it through setValue.
        super();
    }

    /**
     * Returns the value for this parameter setting
     * 
     * @return the stored value
     */
    public T getValue()
    {
        return _value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(T value)
    {
        this._value = value;
    }


}
