package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hec.wqenginecore.SeasonalVariationData;
import hec.wqenginecore.parameter.WQParameterType;

/**
 * Implementation of seasonal variation value for Jackson encoding/decoding
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class WQParameterSettingSeasonalVariationValue extends WQParameterSettingValue<SeasonalVariationData>
{
    /**
     * The lookup path for this resource
     */
    public static final String LOOKUP_PATH = "wq/parameter/table/seasonalVariation";

    /**
     * Returns the WQParameterType of this object type
     * 
     * @return table
     */
    @Override
    public WQParameterType getType()
    {
        // Reported as Table. There is no value constructor, so the SeasonalVariationData must be
        // supplied with setValue.
        return WQParameterType.Table;
    }

    /**
     * @return the LOOKUP_PATH
     */
    public String getLookupPath()
    {
        return LOOKUP_PATH;
    }
}
