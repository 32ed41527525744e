package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.IVerticalDatum;
import hec.data.Parameter;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.lang.DSSPathString;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.wq.model.WQRun;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.metadata.VerticalDatumException;

/**
 * Transient fields are left out of Java serialization. Only the run window and the water-quality
 * run are written.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants, AltInputReportInfc, Serializable, Runnable, Callable {

    transient String _outputFpart = null;
    RunTimeWindow _runTimeWindow = new RunTimeWindow();
    transient RssAlt _alt;
    transient RssSystem _system;

    transient TSDataSet _regOutputTSData = null;
    transient TSDataSet _cumlocOutputTSData = null;
    transient TSDataSet _unregOutputTSData = null;

    transient TSDataSet _wqOutputTSData = null;

    transient Vector _timeBlockVec;

    private WQRun _wqRun;

    /**
     * A copy is returned, so callers cannot change the stored blocks. Without a split, the list
     * holds the current run window alone.
     */
    public List<RunTimeWindow> getTimeBlocks() {
        if (_timeBlockVec == null) {
            return new ArrayList<>(Arrays.asList(getRunTimeWindow()));
        }

        return new ArrayList<>(_timeBlockVec);
    }

    /**
     * Returns the number of lookback steps of the run time window.
     *
     * @return The number of lookback steps
     */
    public int getRoutingTimeSteps() {
        return _runTimeWindow.getNumLookbackSteps();
    }

    /**
     * Split a RunTimeWindow into smaller 'blocks' for the time block simulation.
     *
     * @param blockSize duration of each block in 'blockTimeType' units.
     * @param blockTimeType time type for blockSize: 2 for hours, 3 for days, any other non-zero value for minutes; 0 (seconds) is rejected.
     * @param routingSize overlap between consecutive blocks in 'routingTimeType' units.
     * @param routingTimeType time type for routingSize: 2 for hours, 3 for days, any other non-zero value for minutes; 0 (seconds) is rejected.
     * @return The vector of time windows.
     */
    private static Vector splitTimeWindow(RssRun run, RunTimeWindow runWindow, int blockSize, int blockTimeType, int routingSize, int routingTimeType) {
        int tsType;
        int tsOffset;

        if (blockTimeType == 0 || routingTimeType == 0) {
            throw new IllegalArgumentException("Time types cannot by of type second");
        }
        tsOffset = runWindow.getTimeStep();
        tsType = runWindow.getTimeIncrement();
        Vector newTimeWindowList;

        HecTime actualBlockSize;

        HecTime runStartTime;
        HecTime runEndTime;
        HecTime runLookback;
        int numRoutingSteps;

        int timeWinSize;
        int lookBackSize;

        // all sizes below are in minutes
        runStartTime = new HecTime(runWindow.getStartTime());
        runEndTime = new HecTime(runWindow.getEndTime());
        runLookback = new HecTime(runWindow.getLookbackTime());
        numRoutingSteps = runWindow.getNumRoutingSteps();

        runStartTime.setTimeGranularity(11);
        runEndTime.setTimeGranularity(11);
        runLookback.setTimeGranularity(11);

        timeWinSize = runEndTime.value() - runStartTime.value();
        lookBackSize = runStartTime.value() - runLookback.value();

        // Sizes are turned into minutes before they are compared with the window sizes, e.g. 2
        // days gives 2 * 24 * 60 = 2880. Any type other than 2 or 3 leaves the value as given.
        switch (blockTimeType) {
            case 2:
                blockSize = blockSize * 60;
                break;
            case 3:
                blockSize = blockSize * 24 * 60;
                break;
        }

        switch (routingTimeType) {
            case 2:
                routingSize = routingSize * 60;
                break;
            case 3:
                routingSize = routingSize * 24 * 60;
                break;
        }

        // Every block must hold its lookback and routing overlap, so a block smaller than their
        // sum is rejected before any splitting.
        if (blockSize < lookBackSize + routingSize) {
            throw new IllegalArgumentException("Time Window Block Size cannot be smaller than the sum of lookback and routing times!");
        }
        // When one block covers the whole window, the caller's own runWindow is returned as the
        // only element, unchanged.
        if (blockSize >= timeWinSize) // no need to split
        {
            newTimeWindowList = new Vector();
            newTimeWindowList.add(runWindow);
            return newTimeWindowList;
        }

        // Each block after the first advances the covered span by blockSize - routingSize, so that
        // is the divisor. For a 10-day window (14400), a 3-day block (4320) and a 1-day overlap
        // (1440), the step is 2880 and numBlocks = ceil(14400 / 2880) = 5. The earlier check keeps
        // the divisor at least lookBackSize.
        int numBlocks = (int) Math.ceil((double) timeWinSize / (double) (blockSize - routingSize));

        newTimeWindowList = new Vector();
        for (int i = 0; i < numBlocks; i++) {
            RunTimeWindow ranWin;
            if (i == 0) {
                actualBlockSize = new HecTime();
                actualBlockSize.set(runStartTime.value() + blockSize);
                ranWin = new RunTimeWindow(runStartTime, actualBlockSize, runLookback);
            } else {
                RunTimeWindow prevDate;
                HecTime date2;
                HecTime date4;

                prevDate = (RunTimeWindow) newTimeWindowList.get(i - 1);
                date2 = new HecTime();
                // A later block starts routingSize before the previous block's end, so neighbours
                // overlap by the routing time. Its lookback sits lookBackSize before that start,
                // the same length as in the original window. With run start T, a 1-day lookback,
                // blockSize 4320 and routingSize 1440, block 0 is T to T+4320, and block 1 starts
                // at T+2880 with lookback T+1440.
                date2.set(prevDate.getEndTime().value() - routingSize);
                ranWin = new RunTimeWindow();
                ranWin.setStartTime(date2);
                int lookbackNew = date2.value() - lookBackSize;
                HecTime date3 = new HecTime();
                date3.set(lookbackNew);
                ranWin.setLookbackTime(date3);
                date4 = new HecTime();
                // The end is clamped to the run end, and i is set to numBlocks, so the clamped
                // block is the last one added even if the ceil estimate allowed more.
                if ((prevDate.getEndTime().value() + blockSize - routingSize) >= runEndTime.value()) {
                    date4.set(runEndTime.value());
                    i = numBlocks;
                } else {
                    date4.set(prevDate.getEndTime().value() + blockSize - routingSize);
                }
                ranWin.setEndTime(date4);
            }
            ranWin.setNumRoutingSteps(numRoutingSteps);
            ranWin.setTimeStep(tsOffset, tsType);
            ranWin.setTimeBlockIndex(i);
            ranWin.setPeriodAvgTimeStep(runWindow.isPerAvgTimeStep());
            newTimeWindowList.add(ranWin);
        }

        Boolean.getBoolean("DEBUG_TIMEWINDOW_SPLIT");

        if (run != null && (run.getLogLevel() >= 3)) {
            run.printLogMessage("      Results of Splitting Time Window     ");
            run.printLogMessage("LookbackTime        StartTime       EndTime");
            run.printLogMessage("------------------------------------------------");
        }
        // The split table always goes to standard output. The log copy is written only at log
        // level 3 and above.
        System.out.println("      Results of Splitting Time Window     ");
        System.out.println("LookbackTime        StartTime       EndTime");
        System.out.println("------------------------------------------------");
        for (int i = 0; i < newTimeWindowList.size(); i++) {
            RunTimeWindow ranWin;
            ranWin = (RunTimeWindow) newTimeWindowList.get(i);
            System.out.println(ranWin.getLookbackTime().dateAndTime(4)
                    + "\t" + ranWin.getStartTime().dateAndTime(4)
                    + "\t" + ranWin.getEndTime().dateAndTime(4));
            if (run != null && (run.getLogLevel() >= 3)) {
                run.printLogMessage(ranWin.getLookbackTime().dateAndTime(4)
                        + "\t" + ranWin.getStartTime().dateAndTime(4)
                        + "\t" + ranWin.getEndTime().dateAndTime(4));
            }
        }
        return newTimeWindowList;
    }

    TSDataSet createOutputTSData(String runId) {
        return createOutputTSData(runId, "REG", 0);
    }

    public TSDataSet createOutputTSData(String runId, String outputSuffix, int outputDomain) {
        TSDataSet output;

        output = new TSDataSet();
        output.setName("OutputTS for " + runId);
        output.setWorkspace(getWorkspace());
        output.setProxyList(this.getProxyList());

        _system.updateTSProxyList();
        Vector activeProxies;
        if ((activeProxies = _system.getActiveTSProxies(null, 0, outputDomain)) == null) {
            return null;
        }

        updateOutputFPart();
        // The leading dash is needed for the "-REG" and "-UNREG" comparisons in
        // constructTSRecordProxyDssPath. The default "REG" leaves flow, stage and elevation names
        // without a suffix.
        outputSuffix = "-" + outputSuffix;

        String defaultUnitType = "INST-VAL";
        if (_alt.isPerAvgFlow()) {
            defaultUnitType = "PER-AVER";
        }

        WaterAccountSet activeWaterAccountSet = _alt.getWaterAccountSet();
        // Water accounts are added only for domain 0, and only when an account set index other
        // than Integer.MIN_VALUE is selected.
        if ((_alt.getWaterAccountSetIndex() != Integer.MIN_VALUE) && (activeWaterAccountSet != null) && (outputDomain == 0)) {
            // add active water accounts to ts data set
            for (int waIndex = 0; waIndex < activeWaterAccountSet.getWaterAccounts().size(); waIndex++) {
                WaterAccount wa = (WaterAccount) activeWaterAccountSet.getWaterAccounts().get(waIndex);
                wa.setSystem(_alt.getSystem());
                RssTSLocationObject tsLocObj = (RssTSLocationObject) wa;
                // The account's proxies are cleared before they are rebuilt, so repeated calls do
                // not pile up proxies.
                tsLocObj.clearTSProxyList();
                boolean updateDeficit = false;
                // Deficit series are produced only when the selected yield analysis, water account
                // or reverse water account, uses a rule that this account references.
                if (_alt.useYieldAnalysis()) {
                    List ruleComps = null;
                    if ((_alt.getSelectedYieldAnalysis() == YieldAnalysisType.WATER_ACCOUNT)
                            && _alt.getWaterAccountYieldAnalysis() != null) {
                        ruleComps = _alt.getWaterAccountYieldAnalysis().getYieldAnalysisRuleRefs(_system);
                        updateDeficit = wa.checkUsesRule(_system, ruleComps);
                    } else if ((_alt.getSelectedYieldAnalysis() == YieldAnalysisType.REVERSE_WATER_ACCOUNT)
                            && _alt.getReverseWaterAccountYieldAnalysis() != null) {
                        ruleComps = _alt.getReverseWaterAccountYieldAnalysis().getYieldAnalysisRuleRefs(_system);
                        updateDeficit = wa.checkUsesRule(_system, ruleComps);
                    }
                }
                wa.updateTSProxyList(updateDeficit);

                // The account proxies are appended to activeProxies so that the loop below creates
                // records for them too.
                wa.getActiveTSProxies(activeProxies, 0);
            }
            // check for default WA's too
            int numElems = _system._elementVector.size();
            for (int elemIndex = 0; elemIndex < numElems; elemIndex++) {
                Element cmp = (Element) _system._elementVector.elementAt(elemIndex);
                if (cmp != null) {
                    if (cmp instanceof ReservoirElement) {
                        ReservoirElement r = (ReservoirElement) cmp;
                        WaterAccount wa = r.getDefaultWaterAccount();
                        if (wa != null) {
                            wa.updateTSProxyList(false);
                            wa.getActiveTSProxies(activeProxies, 0);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < activeProxies.size(); i++) {
            TSRecord tsRec;
            TSRecordProxy proxy;
            proxy = (TSRecordProxy) activeProxies.elementAt(i);
            if (proxy == null) {
                continue;
            }

            tsRec = output.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
            if (tsRec == null) {
                continue;
            }

            tsRec.setDSSFilename(this.getDSSOutputFile());
            String path = constructTSRecordProxyDssPath(proxy, outputSuffix);
            if (path == null) {
                continue;
            }

            tsRec.setDSSPathname(path);

            // A datum that cannot be set is logged at INFO, and the record is kept without it.
            if ((tsRec instanceof IVerticalDatum) && proxy.hasVerticalDatum()) {
                try {
                    ((IVerticalDatum) tsRec).setVerticalDatumInfo(proxy.getVerticalDatumInfo());
                } catch (VerticalDatumException ex) {
                    Logger.getLogger(RssRun.class.getName()).log(Level.INFO, null, ex);
                }
            }

            // A non-negative id looks up a model variable. Its own unit string wins. After that
            // come the fixed units for the listed ids, then the parent state variable's parameter
            // for id 97, then the variable's parameter in the run's unit system. An unknown
            // variable with no fixed unit is skipped.
            int varId = proxy.getVariableId();
            if (varId >= 0) {
                ModelVariable mv = RssModelVariableSet.getModelVariable(varId);
                if ((mv == null) || (mv.getUnitString() == null)) {
                    if ((varId == 173) || (varId == 178)
                            || (varId == 180) || (varId == 181)) {
                        tsRec.setUnits("hours");
                    } else if ((varId == 174) || (varId == 179)) {
                        tsRec.setUnits("count");
                    } else if (varId == 97) {
                        StateVariable sv = (StateVariable) proxy.getParent();
                        tsRec.setUnits(Parameter.getUnitsStringForSystem(sv.getParamType(), this.getUnitSystem()));
                    } else {
                        if (mv == null) {
                            continue;
                        }

                        tsRec.setUnits(Parameter.getUnitsStringForSystem(mv.getParamId(), this.getUnitSystem()));
                    }
                } else {
                    tsRec.setUnits(mv.getUnitString());
                }

                // PER-CUM and PER-AVER are fixed per id. Flow, stage and power follow the
                // alternative's period-average setting, and everything else is instantaneous.
                if ((mv == null) || (mv.getUnitTypeString() == null)) {
                    if ((mv.getParamId() == Parameter.PARAMID_ENERGY)
                            || (varId == 170)
                            || (varId == 175)
                            || (varId == 173)
                            || (varId == 178)
                            || (varId == 180)
                            || (varId == 181)) {
                        tsRec.setUnitsType("PER-CUM");
                    } else if ((varId == 172)
                            || (varId == 177)
                            || (varId == 171)
                            || (varId == 176)
                            || (varId == 174)
                            || (varId == 179)) {
                        tsRec.setUnitsType("PER-AVER");
                    } else {
                        if ((mv.getParamId() == Parameter.PARAMID_FLOW)
                                || (mv.getParamId() == Parameter.PARAMID_STAGE)
                                || (mv.getParamId() == Parameter.PARAMID_POWER)) {
                            tsRec.setUnitsType(defaultUnitType);
                        } else {
                            tsRec.setUnitsType("INST-VAL");
                        }
                    }
                } else {
                    tsRec.setUnitsType(mv.getUnitTypeString());
                }
            } else {
                // Proxies without a variable id get English units guessed from the parameter name.
                // Anything unmatched is treated as flow.
                if (proxy.getParamName().indexOf("Stor") >= 0 || proxy.getParamName().indexOf("STOR") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_VOLUME_UNIT);
                } else if (proxy.getParamName().contains("Elev") || proxy.getParamName().contains("ELEV")) {
                    tsRec.setUnits(ModelConst.ENGLISH_LENGTH_UNIT);
                } else if (proxy.getParamName().indexOf("Area") >= 0 || proxy.getParamName().indexOf("AREA") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_AREA_UNIT);
                } else if (proxy.getParamName().equals(ModelConst.STAGE_TYPE_NAME)) {
                    tsRec.setUnits(ModelConst.ENGLISH_STAGE_UNIT);
                } else {
                    tsRec.setUnits(ModelConst.ENGLISH_FLOW_UNIT);
                }
            }
        }

        // The result is cached by domain: 0 regulated, 1 unregulated, 4 cumloc. Other domains are
        // returned but not kept.
        switch (outputDomain) {
            case 0:
                _regOutputTSData = output;
                break;
            case 1:
                _unregOutputTSData = output;
                break;
            case 4:
                _cumlocOutputTSData = output;
                break;
            default:
        }

        return output;
    }

    public TSDataSet createOutputWQTSData(String runId) {
        TSDataSet output;

        output = new TSDataSet();
        output.setName("WQ OutputTS for " + runId);
        output.setWorkspace(getWorkspace());
        output.setProxyList(this.getProxyList());

        _system.updateTSProxyList();
        // The proxy list is refreshed before this check, so it is refreshed even when the method
        // returns null.
        if (_wqRun == null) {
            return null;
        }
        List activeProxies;
        if ((activeProxies = _system.getActiveWaterQualityTSProxies(_wqRun)) == null) {
            return null;
        }

        updateOutputFPart();

        int varId;
        TSRecordProxy proxy;
        for (Iterator iterator = activeProxies.iterator(); iterator.hasNext(); ) {
            proxy = (TSRecordProxy) iterator.next();
            varId = proxy.getVariableId();
            TSRecord tsRec = output.createTSRecord(proxy.getName(), varId, proxy.getParamName());
            if (tsRec == null) {
                continue;
            }

            tsRec.setDSSFilename(this.getDSSOutputFile());
            // With an empty suffix only flow, stage and elevation names pass through unchanged.
            // Storage and elevation element names are still mapped, and an empty parameter stays
            // empty.
            String path = constructTSRecordProxyDssPath(proxy, "");
            if (path == null) {
                continue;
            }

            tsRec.setDSSPathname(path);

            ModelVariable mv = RssModelVariableSet.getModelVariable(varId);
            if ((mv != null) && (mv.getUnitString() != null)) {
                tsRec.setUnits(mv.getUnitString());
            }

            // Water-quality records are always instantaneous, and units are set only when the
            // model variable gives a unit string.
            tsRec.setUnitsType(DssDataType.INST_VAL.toString());
        }
        _wqOutputTSData = output;

        return output;
    }

    public GVDataSet createOutputGVData(String runId, String outputSuffix, int outputDomain) {
        GVDataSet gvDataSet = null;

        gvDataSet = new GVDataSet();
        gvDataSet.setName("OutputGV for " + runId);
        gvDataSet.setWorkspace(getWorkspace());
        gvDataSet.setProxyList(this.getProxyList());
        gvDataSet.setUserInterface(_uiWrapper);
        gvDataSet.setAltName(runId);

        List outputs;
        // A null list of output global variables makes the whole set null. Null entries and
        // records that fail to initialize are skipped one by one.
        if ((outputs = _system.getOutputGlobalVariables()) == null) {
            return null;
        }

        outputSuffix = "-" + outputSuffix;

        GlobalVariable globalVariable;
        GlobalVariableData data;
        String path;
        _alt.isPerAvgFlow();

        for (int i = 0; i < outputs.size(); i++) {
            globalVariable = (GlobalVariable) outputs.get(i);
            if (globalVariable == null) {
                continue;
            }

            data = gvDataSet.createGVRecord(globalVariable.getType(), globalVariable.getIndex());
            if (data == null) {
                printLogMessage("Failed to initialize GlobalVariable " + globalVariable);
                continue;
            }

            data.setDSSFilename(this.getDSSOutputFile());
            path = constructGvDssPath(globalVariable, outputSuffix);
            // When no path can be built, the failure is logged and the data is not linked to the
            // global variable or the data set.
            if (path != null) {
                data.setDSSPathname(path);
                globalVariable.setGlobalVariableData(data);
                data.setGVDataSet(gvDataSet);
            } else {
                printLogMessage("Failed to get DSS path for GlobalVariable " + data.getName());
            }
        }
        return gvDataSet;
    }

    TSDataSet createReleaseDecisionTSData(String runId, String outputSuffix, int outputDomain) {
        TSRecordProxy proxy;
        TSDataSet output = new TSDataSet();
        output.setWorkspace(getWorkspace());
        output.setProxyList(this.getProxyList());

        _system.updateTSProxyList();
        Vector activeProxies;
        if ((activeProxies = _system.getActiveTSProxies(null, 0, outputDomain)) == null) {
            return null;
        }

        updateOutputFPart();

        outputSuffix = "-" + outputSuffix;

        String defaultUnitType = "INST-VAL";
        if (_alt.isPerAvgFlow()) {
            defaultUnitType = "PER-AVER";
        }
        for (int i = 0; i < activeProxies.size(); i++) {
            TSRecord tsRec = null;
            proxy = (TSRecordProxy) activeProxies.elementAt(i);
            if (proxy == null) {
                continue;
            }

            int varId = proxy.getVariableId();
            // Only this fixed set of variable ids gets a release-decision record; every other
            // proxy is skipped.
            if ((varId == 13) || (varId == 10) || (varId == 71)
                    || (varId == 21) || (varId == 183) || (varId == 0)
                    || (varId == 73) || (varId == 72)) {
                tsRec = output.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
            }
            if (tsRec == null) {
                continue;
            }

            tsRec.setDSSFilename(this.getDSSOutputFile());
            tsRec.setDSSPathname(constructTSRecordProxyDssPath(proxy, outputSuffix));

            // Unlike createOutputTSData, the fixed units for these ids and the parameter-based
            // unit always apply, and a model variable's own unit or unit-type string is never
            // used.
            if (varId >= 0) {
                ModelVariable mv = RssModelVariableSet.getModelVariable(varId);
                if ((varId == 173) || (varId == 178)
                        || (varId == 180) || (varId == 181)) {
                    tsRec.setUnits("hours");
                } else if ((varId == 174) || (varId == 179)) {
                    tsRec.setUnits("count");
                } else if (varId == 97) {
                    StateVariable sv = (StateVariable) proxy.getParent();
                    tsRec.setUnits(Parameter.getUnitsStringForSystem(sv.getParamType(), this.getUnitSystem()));
                } else {

                    if (mv == null) {
                        continue;
                    }

                    tsRec.setUnits(Parameter.getUnitsStringForSystem(mv.getParamId(), this.getUnitSystem()));
                }
                if ((mv.getParamId() == Parameter.PARAMID_ENERGY)
                        || (varId == 170)
                        || (varId == 175)
                        || (varId == 173)
                        || (varId == 178)
                        || (varId == 180)
                        || (varId == 181)) {
                    tsRec.setUnitsType("PER-CUM");
                } else if ((varId == 172)
                        || (varId == 177)
                        || (varId == 171)
                        || (varId == 176)
                        || (varId == 174)
                        || (varId == 179)) {
                    tsRec.setUnitsType("PER-AVER");
                } else {
                    if ((mv.getParamId() == Parameter.PARAMID_FLOW)
                            || (mv.getParamId() == Parameter.PARAMID_STAGE)
                            || (mv.getParamId() == Parameter.PARAMID_POWER)) {
                        tsRec.setUnitsType(defaultUnitType);
                    } else {
                        tsRec.setUnitsType("INST-VAL");
                    }
                }
            } else {
                if (proxy.getParamName().indexOf("Stor") >= 0 || proxy.getParamName().indexOf("STOR") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_VOLUME_UNIT);
                } else if (proxy.getParamName().indexOf("Elev") >= 0 || proxy.getParamName().indexOf("ELEV") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_LENGTH_UNIT);
                } else if (proxy.getParamName().indexOf("Area") >= 0 || proxy.getParamName().indexOf("AREA") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_AREA_UNIT);
                } else if (proxy.getParamName().equals(ModelConst.STAGE_TYPE_NAME)) {
                    tsRec.setUnits(ModelConst.ENGLISH_STAGE_UNIT);
                } else {
                    tsRec.setUnits(ModelConst.ENGLISH_FLOW_UNIT);
                }
            }
        }
        return output;
    }

    /**
     * The cached F part is read by nothing shown here. The path builders call getOutputFPart
     * directly.
     */
    public void updateOutputFPart() {
        _outputFpart = getOutputFPart();
    }

    public String constructTSRecordProxyDssPath(TSRecordProxy proxy, String runId) {
        String tokens[] = new String[6];
        tokens[0] = "";
        tokens[1] = _system.getNameForKeyString(proxy.getName());
        tokens[2] = proxy.getParamName();

        // The suffix is added to FLOW, stage and elevation names for every domain but regulated,
        // so "FLOW" with "-UNREG" gives "FLOW-UNREG", while "-REG" keeps "FLOW". Flow-In gets it
        // only for the unregulated domain at a junction whose element is a JunctionElement.
        if ((tokens[2].equals("FLOW") || tokens[2].equals("Flow")) && (!runId.equals("-REG"))) {
            tokens[2] += runId;
        } else if (tokens[2].equalsIgnoreCase("Flow-In") && runId.equals("-UNREG") && ((proxy.getParent() instanceof Junction)
                && (((Junction) proxy.getParent()).getElement() instanceof JunctionElement))) {
            tokens[2] += runId;
        } else if (tokens[2].equals(ModelConst.STAGE_TYPE_NAME) && !runId.equals("-REG")) {
            tokens[2] += runId;
        } else if (tokens[2].equals(ModelConst.ELEV_TYPE_NAME) && !runId.equals("-REG")) {
            tokens[2] += runId;
        } else if (tokens[2].equals(ReservoirElement.STORAGE)) {
            tokens[2] = ModelConst.STORAGE_TYPE_NAME;
        } else if (tokens[2].equals(ReservoirElement.ELEVATION)) {
            tokens[2] = ModelConst.ELEV_TYPE_NAME;
        } else if (tokens[2].length() == 0) {
            // An empty parameter becomes the bare suffix. For the regulated suffix the result is
            // null, and the TS builders skip that proxy.
            if (runId.equalsIgnoreCase("-reg")) {
                return null;
            } else {
                tokens[2] = runId;
            }
        }
        // The D part is the lookback date, so output records begin at the lookback time. The
        // water-quality path uses the start date instead. The F part is read fresh here rather
        // than taken from _outputFpart.
        tokens[3] = _runTimeWindow.getLookbackDateString();
        tokens[4] = _runTimeWindow.getTimeStepString(0);
        tokens[5] = getOutputFPart();

        String path = DSSPathString.getPathname(tokens);
        return path;
    }

    public String constructWQTSRecordProxyDssPath(TSRecordProxy proxy) {
        String tokens[] = new String[6];
        tokens[0] = "";
        tokens[1] = _system.getNameForKeyString(proxy.getName());
        tokens[2] = proxy.getParamName();
        tokens[3] = _runTimeWindow.getStartDateString();
        int timestepMinutes = this._alt.getWaterQualityOptions().getTimestepMinutes();
        // The window is copied so that setting the water-quality time step does not change this
        // run's own window.
        RunTimeWindow wqRunTimeWindow = new RunTimeWindow(_runTimeWindow);
        wqRunTimeWindow.setTimeStep(timestepMinutes, 1);
        tokens[4] = wqRunTimeWindow.getTimeStepString(0);
        tokens[5] = getOutputFPart();
        String path = DSSPathString.getPathname(tokens);
        return path;
    }

}
