package hec.rss.wq.model;

import hec.model.RunTimeWindow;
import hec.wqenginecore.WQException;
import hec.wqenginecore.WQParamTimeVarData;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqenginecore.parameter.ParameterSettingValue;

/**
 * Processors can convert a ParameterSettingValue type into a Double depending on its interior logic.
 * @param <T> ParameterSettingValue type
 */
public interface WQParameterProcessor<T extends ParameterSettingValue<?>> {

    /**
     * Processes a ParameterSettingValue object and converts it to a Double.
     * 
     * 
     * @param paramSetting ParameterSetting containing an ID and a AbstractParamSettingValue
     * @param parameterValue ParameterSettingValue of a particular subtype
     * @param runWindow RunTimeWindow containing computation and data window
     * @param systemMode type of run
     * @param useBase index of the value in the parameter time series
     * @param wqRun wqRun object containing enclosed rssRun
     * @param paramTimeVar WQParamTimeVarData containing run-time data
     * @param dssPath dss pathname to pull data from
     * @return interpreted Double value of a ParameterSettingValue object 
     * @throws WQException any encountered errors will be thrown as WQExceptions
     */
    public Double processParameter(ParameterSetting paramSetting, T parameterValue, RunTimeWindow runWindow, int systemMode, int useBase, WQRun wqRun, WQParamTimeVarData paramTimeVar, String dssPath) throws WQException;

    
    /**
     * A convenience method for removing whitespace from a string to make it a viable pathname.
     * @param path DSS path to be converted
     * @return DSS path stripped of whitespace
     */
    public static String getPathName(String path) {
        // Strips every whitespace character, including ones inside path parts: "/A B/C/" becomes
        // "/AB/C/". A null path throws NullPointerException.
        return path.replaceAll("\\s", "");
    }

    
}
