package hec.wqenginecore;

import hec.wqenginecore.parameter.ParameterSetting;

//// Data structure for time variable parameter data.
//// Essentially the information on time variable parameter data is saved in this structure.
public class WQParamTimeVarData {
    /**
     * One time-variable parameter for a region: its setting, name and default value. useBase is
     * stored exactly as given.
     */
    public WQParamTimeVarData(int _regionId, ParameterSetting _paramSetting,
                       String _paramName, double _defaultVal, boolean _useBase) {
        regionId = _regionId;
        paramSetting = _paramSetting;
        defaultVal = _defaultVal;
        useBase = _useBase;
        paramName = _paramName;
    }
    public int regionId;

    public ParameterSetting paramSetting;
    public double defaultVal;
    public boolean useBase;
    public String paramName;
}
