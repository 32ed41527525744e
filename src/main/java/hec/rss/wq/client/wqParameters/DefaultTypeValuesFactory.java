/*
 * Maps a parameter type to a new default setting value: Value and any other unlisted type get a
 * double setting holding negative infinity, TimeSeries gets a DSS setting and Table gets a
 * seasonal-variation setting.
 */
package hec.rss.wq.client.wqParameters;

import hec.wqenginecore.parameter.WQParameterType;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;
import hec.wqengineimpl.parameter.WQParameterSettingDoubleValue;
import hec.wqengineimpl.parameter.WQParameterSettingSeasonalVariationValue;
import hec.wqengineimpl.parameter.WQParameterSettingValue;

class DefaultTypeValuesFactory {

    // Private constructor to prevent instantiation of this utility class
    private DefaultTypeValuesFactory() {
        throw new AssertionError("TableRowFactory is a utility class that should not be instantiated.");
    }

    /**
     * Each call builds a new object, so callers such as TableRow.initRegions can give every region
     * and type its own value.
     */
    static WQParameterSettingValue<?> createDefaultValue(WQParameterType paramType) {
        switch (paramType) {
            case Value:
                return new WQParameterSettingDoubleValue(Double.NEGATIVE_INFINITY);
            case TimeSeries:
                return new WQParameterSettingDSSValue();
            case Table:
                return new WQParameterSettingSeasonalVariationValue();
            default:
                return new WQParameterSettingDoubleValue(Double.NEGATIVE_INFINITY);
        }
    }
}
