package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hec.wqenginecore.parameter.WQParameterType;

/**
 * Implementation of double value for Jackson encoding/decoding
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class WQParameterSettingDoubleValue extends WQParameterSettingValue<Double>
{
    /**
     * The lookup path for this resource
     */
    public static final String LOOKUP_PATH = "wq/parameter/doubleValue";

    /**
     * Default constructor for Jackson
     */
    public WQParameterSettingDoubleValue()
    {
        super();
    }

    /**
     * Constructor
     * 
     * @param value double value
     */
    public WQParameterSettingDoubleValue(Double value)
    {
        // The value may be null; NON_NULL on the base class then omits it from JSON.
        super(value);
    }


    /**
     * Returns the WQParameterType of this object type
     * 
     * @return parameter seting type
     */
    @Override
    public WQParameterType getType()
    {
        // Plain numbers report Value, and WQParameterSetting.getType passes that through.
        return WQParameterType.Value;
    }


    /**
     * @return the LOOKUP_PATH
     */
    public String getLookupPath()
    {
        return LOOKUP_PATH;
    }
}
