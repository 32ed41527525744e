package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.parameter.WQParameterTimeSeriesType;
import hec.wqenginecore.parameter.WQParameterType;

/**
 * Base class for Dss and StateVariable Time Series for jackson encoding/decoding
 *
 * @param <T> type of data Dss or StateVariable
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class WQParameterSettingTimeSeriesValue<T> extends WQParameterSettingValue<T>
{
    /**
     * WQ parameter time series type
     */
    public static final String TIME_SERIES_TYPE = "timeSeriesType";


    /**
     * Returns the WQParameterType of this object type
     * 
     * @return time series
     */
    @Override
    public WQParameterType getType()
    {
        // Every time-series subclass reports TimeSeries. Subclasses differ only by
        // getTimeSeriesType, which is serialized under TIME_SERIES_TYPE.
        return WQParameterType.TimeSeries;
    }

    /**
     * @return the timeSeriesType
     */
    @JsonProperty(TIME_SERIES_TYPE)
    abstract public WQParameterTimeSeriesType getTimeSeriesType();
}
