/*
 * Wraps a library WQParameter with the state a table row edits: the current setting value, theta
 * and group name. It starts from the parameter's default value as a double setting and from its
 * default theta. The current type comes from the setting value, so replacing the setting changes
 * the type, while the default type is always Value.
 */
package hec.rss.wq.client.wqParameters;

import hec.wqenginecore.parameter.ParameterSettingValue;
import hec.wqenginecore.parameter.WQParameterType;
import hec.wqengineimpl.parameter.WQParameter;
import hec.wqengineimpl.parameter.WQParameterSettingDoubleValue;

class TableParameter extends WQParameter {
    private ParameterSettingValue<?> settingValue;
    private double theta;
    private String groupName;

    TableParameter(WQParameter param, String groupName) {
        super(param);
        WQParameterSettingDoubleValue value = new WQParameterSettingDoubleValue();
        value.setValue(param.getDefaultValue());
        this.settingValue = value;
        this.theta = param.getDefaultTheta();
        this.groupName = groupName;
    }

    public void setSettingValue(ParameterSettingValue<?> settingValue) {
        this.settingValue = settingValue;
    }

    public void setTheta(double theta) { this.theta = theta; }

    public ParameterSettingValue<?> getSettingValue() { return settingValue; }
    public double getTheta() { return theta; }
    public String getGroupName() { return groupName; }

    public WQParameterType getDefaultType() {
        return WQParameterType.Value;
    }

    public WQParameterType getCurrentType(){
        return settingValue.getType();
    }
}
