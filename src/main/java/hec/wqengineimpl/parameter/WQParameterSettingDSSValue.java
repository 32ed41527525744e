package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.parameter.WQParameterTimeSeriesType;

/**
 * Implementation of DSS time seres value for Jackson encoding/decoding
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class WQParameterSettingDSSValue extends WQParameterSettingTimeSeriesValue<DssData>
{
    /**
     * The lookup path for this resource
     */
    public static final String LOOKUP_PATH = "wq/parameter/timeseries/dss";

    /**
     * Constructor
     */
    public WQParameterSettingDSSValue()
    {
        // Leaves the DssData value null until it is set.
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
        // Written as timeSeriesType by the base class, and distinguishes DSS series from
        // state-variable series, which share the TimeSeries type.
        return WQParameterTimeSeriesType.DSS;
    }

    /**
     * @return the LOOKUP_PATH
     */
    public String getLookupPath()
    {
        return LOOKUP_PATH;
    }
}
