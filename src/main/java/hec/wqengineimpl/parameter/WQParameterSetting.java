package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqenginecore.parameter.WQParameterType;

import rma.services.annotations.ServiceProvider;

/**
 * WQParameterSetting represents a specific parameter and parameter value
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQParameterSetting implements ParameterSetting
{
    /**
     * Registers WQParameterSetting with TypeResolver so its serialized type property resolves back
     * to this class.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQParameterSetting.class);
        }
    }

    private final int _parameterId;
    /**
     * The declared type is abstract, so a custom deserializer is needed to build the concrete
     * value.
     */
    @JsonDeserialize(using = WQParameterValueDeserializer.class)
    private WQParameterSettingValue<?> _value;
    /**
     * A boxed Double, so that null can mean "no theta given".
     */
    private Double _theta;

    /**
     * Constructor
     * 
     * @param id parameter id
     */
    @JsonCreator
    public WQParameterSetting(@JsonProperty("parameterId") int id)
    {
        _parameterId = id;
    }

    /**
     * Get the Parameter Id associated with this parameter setting
     * 
     * @return parameter id for this setting
     */
    public int getParameterId()
    {
        return _parameterId;
    }

    /**
     * Returns parameter setting value
     * 
     * @return parameter value
     */
    @JsonProperty(value = "value")
    @Override
    public WQParameterSettingValue<?> getParameterValue()
    {
        return _value;
    }

    /**
     * Sets parameter setting value
     * 
     * @param value parameter setting value
     */
    @JsonIgnore
    public void setParameterValue(WQParameterSettingValue<?> value)
    {
        _value = value;
    }

    /**
     * Get the Theta value associated with this parameter setting
     * 
     * @return temperature correction value, or null if there was no theta value specified
     */
    public Double getTheta()
    {
        return _theta;
    }

    /**
     * Sets the Theta value associated with this parameter setting
     * 
     * @param theta temperature correction value, null indicates no theta value specified
     */
    public void setTheta(Double theta)
    {
        _theta = theta;
    }

    /**
     * Returns the WQParameterType of this parameter
     * 
     * @return parameter type
     */
    @JsonIgnore
    public WQParameterType getType()
    {
        // Null until a value is set.
        WQParameterType retVal = null;
        if (_value != null)
        {
            retVal = _value.getType();
        }
        return retVal;
    }
}
