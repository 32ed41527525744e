/*
 * Holds one table row, for either a parameter or an option, with its per-region state. Parameter
 * rows keep region types, thetas and one value per type, all indexed by position in the region
 * list, while option rows keep region options keyed by region id. initRegions must run before the
 * region getters and setters, since until then the theta array is null and the type list empty.
 */
package hec.rss.wq.client.wqParameters;

import hec.wqenginecore.parameter.ParameterSettingValue;
import hec.wqenginecore.parameter.WQParameterType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rma.lang.Modifiable;

class TableRow implements Modifiable {

    private TableParameter parameter;
    /**
     * One map per region, each holding a value for every type, so changing a region's type keeps
     * the values of the other types.
     */
    private final List<Map<WQParameterType, ParameterSettingValue<?>>> valueMaps = new ArrayList<>();
    private double[] thetas;
    private boolean modified;
    private TableParameterOption option;
    private final Map<Integer, TableParameterOption> optionsByRegion = new HashMap<>();
    private final java.util.List<WQParameterType> types = new ArrayList<>();

    public TableRow(TableParameter parameter){
        this.parameter = parameter;
    }

    public TableRow(TableParameterOption option){
        this.option = option;
    }

    /**
     * Resets all region state for regionCount regions: thetas to negative infinity, types to Value
     * and every type to a new default value; optionsByRegion is left as it is.
     */
    public void initRegions(int regionCount) {
        this.thetas = new double[regionCount];
        Arrays.fill(thetas, Double.NEGATIVE_INFINITY);
        types.clear();
        for (int i = 0; i < regionCount; i++) {
            types.add(WQParameterType.Value);
        }
        valueMaps.clear();
        for (int i = 0; i < regionCount; i++) {
            Map<WQParameterType, ParameterSettingValue<?>> valueMap = new EnumMap<>(WQParameterType.class);
            for (WQParameterType type : WQParameterType.values()) {
                valueMap.put(type, DefaultTypeValuesFactory.createDefaultValue(type));
            }
            valueMaps.add(valueMap);
        }
        TableParameter currentParameter = this.parameter;
    }

    /**
     * Stores the value under its own type, which need not be the region's current type.
     */
    public void putRegionValue(int region, ParameterSettingValue<?> settingValue){
        WQParameterType type = settingValue.getType();
        Map<WQParameterType, ParameterSettingValue<?>> valueMap = valueMaps.get(region);
        if (valueMap == null){
            valueMap = new EnumMap<>(WQParameterType.class);
            valueMaps.add(region, valueMap);
        }
        valueMap.put(type, settingValue);
    }

    public void setRegionTheta(int region, double theta){
        thetas[region] = theta;
    }

    /**
     * Returns the value held for the region's current type, or null past the end of the list.
     */
    public ParameterSettingValue<?> getRegionValue(int region){
        if (region < valueMaps.size()){
            Map<WQParameterType, ParameterSettingValue<?>> valueMap = valueMaps.get(region);
            WQParameterType currentType = getRegionType(region);
            if (valueMap != null){
                return valueMap.get(currentType);
            }
        }
        return null;
    }

    /**
     * Past the end it returns negative infinity, the same as an unset theta.
     */
    public double getRegionTheta(int region){
        if (region < thetas.length){
            return thetas[region];
        }
        return Double.NEGATIVE_INFINITY;
    }

    public WQParameterType getRegionType(int region) {
        // List.get throws IndexOutOfBoundsException for a region outside what initRegions set up.
        return types.get(region);
    }

    public TableParameter getParameter() { return parameter; }

    public TableParameterOption getOption() { return option; }

    public void putRegionOption(int regionId, TableParameterOption option) {
        optionsByRegion.put(regionId, option);
    }

    public TableParameterOption getRegionOption(int regionId) {
        return optionsByRegion.get(regionId);
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public void setRegionType(int region, WQParameterType type) {
        types.set(region, type);
    }
}
