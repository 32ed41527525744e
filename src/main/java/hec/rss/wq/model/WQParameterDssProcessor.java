/*
 * Turns a DSS-backed parameter setting into one Double for a run. processParameter casts the
 * setting value to the DSS value type and hands off to readParameterValue. That method asks the
 * engine run for the parameter's time-series array, keyed by parameter id, region and base flag,
 * then reads the element at useBase.
 */
package hec.rss.wq.model;

import hec.model.RunTimeWindow;
import hec.rss.model.RssRun;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQException;
import hec.wqenginecore.WQParamTimeVarData;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqenginecore.parameter.ParameterSettingValue;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;

import mil.army.usace.hec.metadata.constants.NumericalConstants;

import rma.services.annotations.ServiceProvider;

/**
 * Registered as a WQParameterProcessor service under the path for DSS time-series parameters.
 */
@ServiceProvider(service = WQParameterProcessor.class, path="wq/parameter/timeseries/dss")

/**
 * Reads the DSS parameter record of the run and returns its value at the requested index.
 * If there is no record or it has too few values, a WQException is thrown.
 * An invalid value gives a warning and a null result.
 */
public final class WQParameterDssProcessor implements WQParameterProcessor {

    @Override
    public final Double processParameter(ParameterSetting parameterSetting, ParameterSettingValue parameterSettingValue, RunTimeWindow window, int systemMode, int useBase, WQRun engineRun, WQParamTimeVarData paramTimeVar, String dssPathName) throws WQException {
        // The cast throws ClassCastException when the value is not a WQParameterSettingDSSValue.
        return readParameterValue(parameterSetting, (WQParameterSettingDSSValue)parameterSettingValue, window, systemMode, useBase, engineRun, paramTimeVar, dssPathName);
    }

    public final Double readParameterValue(ParameterSetting parameterSetting, WQParameterSettingDSSValue parameterValueDSS, RunTimeWindow runWindow, int systemMode, int useBase, WQRun engineRun, WQParamTimeVarData paramTimeVar, String dssPathName) throws WQException {
        Double value = null;
        RssRun rssRun = engineRun.getRssRun();
        // The lookup passes paramTimeVar.useBase as part of the key; the separate useBase argument
        // is only the index into the returned array.
        double[] variableParamData = engineRun.getWQParameterTSRecord(parameterSetting.getParameterId(),paramTimeVar.regionId, paramTimeVar.useBase,parameterValueDSS);
        if (variableParamData == null) {
            throw new WQException(WqI18n.create("WQRun.Param.DataSource.Error").format(new Object[]{paramTimeVar.paramName, dssPathName}));
        }
        // Guards the read: with 4 values, useBase 3 reads the last value and useBase 4 throws the
        // same data-source error as a missing record.
        if (variableParamData.length <=useBase) {
            throw new WQException(WqI18n.create("WQRun.Param.DataSource.Error").format(new Object[]{paramTimeVar.paramName, dssPathName}));
        }
        double dataValue = variableParamData[useBase];
        // An invalid value yields null rather than a number, so callers must treat null as no
        // value for this step.
        if (NumericalConstants.isValidValue(dataValue)) {
            value = Double.valueOf(dataValue);  
        } else {
            rssRun.printWarningMessage(WqI18n.create("WQRun.Param.Value.Warning").format(new Object[]{paramTimeVar.paramName, dssPathName}));
        }
        return value;
    }
}
