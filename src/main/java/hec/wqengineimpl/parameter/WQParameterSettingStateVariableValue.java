package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hec.wqenginecore.StateVariableIdentifier;
import hec.wqenginecore.parameter.WQParameterTimeSeriesType;

/**
 * Implementation of state variable time series value for Jackson encoding/decoding
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class WQParameterSettingStateVariableValue extends WQParameterSettingTimeSeriesValue<StateVariableIdentifier>
{
    /**
     * The lookup path for this resource
     */
    public static final String LOOKUP_PATH = "wq/parameter/timeseries/stateVariable";

    /**
     * Constructor
     */
    public WQParameterSettingStateVariableValue()
    {
        // Leaves the state variable identifier null until it is set.
        super();
    }

    /**
     * Returns the WQParameterTimeSeriesType of this object type
     * 
     * @return time series type
     */
    @Override
    public WQParameterTimeSeriesType getTimeSeriesType()
    {
        // Written as timeSeriesType and separates this subclass from DSS series, since both report
        // TimeSeries as their type.
        return WQParameterTimeSeriesType.StateVariable;
    }


    /**
     * @return the LOOKUP_PATH
     */
    public String getLookupPath()
    {
        return LOOKUP_PATH;
    }
}
