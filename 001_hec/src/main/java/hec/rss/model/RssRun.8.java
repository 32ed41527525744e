package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.io.Identifier;
import hec.lang.DSSPathString;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeWindow;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.GlobalVariableUtils;
import hec.rss.model.globalvariable.ScalarGlobalVariable;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import hec.rss.model.reports.AltInputReportInfc;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import rma.util.RMAIO;

/**
 * Provides details needed for running a RSS model.
 * It ties together an alternative (data) with a system (connectivity)
 * for a given time window, and specification of input and output streams.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants,
        AltInputReportInfc, Serializable, Runnable, Callable {

    // Attributes
    String _altPath = "";
    /**
     * Persisted relative to the workspace when possible. _outputDSSFilePath is transient and
     * rebuilt from this name.
     */
    String _outputDSSFileName = "rss/rssout.dss";
    transient String _outputDSSFilePath;
    transient String _outputFpart = null;
    RunTimeWindow _runTimeWindow = new RunTimeWindow();
    String _runId = null;

    transient ReleaseOverrides _releaseOverrides = null;
    transient ReleaseOverrides _elevationOverrides = null;
    transient ReleaseOverrides _gateOverrides = null;
    transient ReleaseOverrides _capacityOverrides = null;
    private ReleaseOverrides _storageOverrides;
    private ReleaseOverrides _elevStorageOverrides;
    transient ReleaseOverrides _diversionOverrides = null;

    /**
     * Number of leading Run ID characters used as the default output F part.
     */
    private int _modelPos = 3;

    transient RssAlt _alt;        // Data Alternative to be used (data)
    transient RssSystem _system;  // System containing network connectivity
    transient String _forecastDir;

    /**
     * Builds a six-part pathname whose A part is always empty. B comes from the system's key name
     * for the variable. C is the table values key, or the parameter for a time series. D is the
     * lookback date for a time series, otherwise the type name. E is the time step for a time
     * series, or the scalar type name. F is the run's output F part. Needs _system to be set.
     */
    public String constructGvDssPath(GlobalVariable gv, String DSS_f) {
      String[] pathname = new String[]{"", "", "", "", "", ""};
      Arrays.fill(pathname, "");

      pathname[1] = _system.getNameForKeyString(gv.getName());
      if (gv instanceof TableGlobalVariable) {
        pathname[2] = GlobalVariableUtils.tableValuesKey((TableGlobalVariable) gv);
      }

      if (gv.getType() == GlobalVariableType.TIME_SERIES) {
        // For a time series, this C part replaces any table key set above.
        pathname[2] = ((TimeSeriesGlobalVariable) gv).getParameter();
        pathname[3] = _runTimeWindow.getLookbackDateString();
        pathname[4] = _runTimeWindow.getTimeStepString(0);
      } else {
        pathname[3] = gv.getType().toString();
        if (gv instanceof ScalarGlobalVariable) {
          pathname[4] = GlobalVariableUtils.scalarTypeName((ScalarGlobalVariable) gv);
        }
      }
      pathname[5] = getOutputFPart();

      String aString = DSSPathString.getPathname(pathname);
      return aString;
    }

    /**
     * Method to return output F Part
     *
     * If not set, returns the portion of the Run ID to be used for model name,
     * or the run's name if there is no Run ID.
     *
     * @return	  - the output F Part for generated output DSS paths.
     **/
    @Scriptable
    public String getOutputFPart() {
        // The precedence is an explicit value first, then the run's name when there is no Run ID,
        // then a prefix of the Run ID.
        if (_outputFpart != null) {
            return _outputFpart;
        } else if (_runId == null) {
            return this.getName();
        } else {
            // Uses the first _modelPos characters of the Run ID, so "ABC123" gives "ABC". A Run ID
            // shorter than _modelPos makes substring throw.
            return _runId.substring(0, _modelPos);
        }
    }

    public void setOutputFPart(String outputFPart) {
        _outputFpart = outputFPart;
    }

    /**
     * Method to return path to DSS output file
     *
     * If not set, builds the full path from the workspace path and the
     * output file name.
     *
     *
     * @return    - the full path to DSS file for output.
     **/
    @Scriptable
    public String getDSSOutputFile() {

        // The precedence is an explicit full path first, then a stored name that is already a full
        // path, then the workspace path joined with the name.
        if (_outputDSSFilePath != null) {
            return _outputDSSFilePath;
        }

        if (RMAIO.isFullPath(_outputDSSFileName)) {
            return _outputDSSFileName;
        }

        try {
            RmiWorkspace rWS = (RmiWorkspace) _Workspace.getRemote();
            // Caches the joined path, so later calls skip the workspace lookup. With the default
            // name and a workspace at /ws, the result is "/ws/rss/rssout.dss".
            _outputDSSFilePath = rWS.getWorkspacePath() + "/" + _outputDSSFileName;

        } catch (Exception exWS) {
            // On failure, returns the stored name without caching it, so the next call tries the
            // workspace again.
            return _outputDSSFileName;
        }

        return _outputDSSFilePath;
    }

    public void setForecastDir(String rss_forecastDir) {
        _forecastDir = rss_forecastDir;
    }

    /**
     * Method to set path to DSS Output File
     *
     * @param   outputDSSFilePath	- Value to assign.
     **/
    public void setDSSOutputFile(String outputDSSFilePath) {
        _outputDSSFilePath = outputDSSFilePath;
        // A null argument clears the cached path and leaves the stored name alone, so the getter
        // rebuilds the path from it.
        if (outputDSSFilePath != null) {
            try {
                RmiWorkspace rWS = (RmiWorkspace) _Workspace.getRemote();

                // Keeps the stored name relative to the workspace. The name is the persisted
                // field, while the full path is transient.
                _outputDSSFileName =
                        RMAIO.getRelativePath(rWS.getWorkspacePath(),
                        outputDSSFilePath);
            } catch (Exception exWS) {
                // Without a workspace path, the full path given is stored as the name.
                _outputDSSFileName = outputDSSFilePath;
            }
        }
    }

    public void setRunId(String runId) {
        _runId = runId;
    }

    public String getRunId() {
        return _runId;
    }

    /**
     * Method to set time window
     *
     * Rounds the lookback, start and end times onto timestep boundaries.
     *
     * @param   runTimeWindow run time window to use
     **/
    public void setTimeWindow(RunTimeWindow runTimeWindow) {
        // Changes the caller's window as well as the copy taken on the next line.
        runTimeWindow.setShowTimeAsBeginningOfDay(false);
        _runTimeWindow = new RunTimeWindow(runTimeWindow);
        // Rounds start and end times to be on the first and last timesteps
        // inside the run time window.

        // Round up lookback time to timestep to be sure it is in lookback window
        int timeStep = _runTimeWindow.getTimeStepSeconds();
        HecTime lookback = _runTimeWindow.getLookbackTime();
        int secs = lookback.secondsSinceMidnight();
        long time = lookback.getTimeInMillis();
        if (secs % timeStep != 0) {
            int secOverTimestep = secs;
            // Rounds up to the next step boundary counted from midnight, so the lookback stays
            // inside the lookback window. With a 3600 s step and a lookback at 01:30 (5400 s),
            // ceil(1.5) * 3600 = 7200, so secDiff is 1800 and the lookback moves to 02:00.
            int secDiff = (int) Math.ceil((double) secOverTimestep / timeStep) * timeStep - secOverTimestep;
            time += (long) secDiff * 1000;
            lookback.setTimeInMillis(time);
            _runTimeWindow.setLookbackTime(lookback);
        }
        // Holds the lookback instant whether or not it was rounded, because the start check below
        // compares against it.
        long lookbackMillis = time;
        // Round down start time to timestep to be sure it is in sim window
        HecTime start = _runTimeWindow.getStartTime();
        secs = start.secondsSinceMidnight();
        time = start.getTimeInMillis();
        if (secs % timeStep != 0) {
            int secOverTimestep = secs;
            // Rounds down, so the start stays inside the simulation window. With a 3600 s step, a
            // start at 01:30 gives secDiff = -1800 and moves to 01:00.
            int secDiff = (int) Math.floor((double) secOverTimestep / timeStep) * timeStep - secOverTimestep;
            long millis = (long) (secDiff * 1000);
            time += millis;
            // If time is still <= lookback, add a timestep
            if (time <= lookbackMillis) {
                time += (long) (timeStep * 1000);
            }
            start.setTimeInMillis(time);
            _runTimeWindow.setStartTime(start);
        }
        // Round down end time to timestep to be sure it is in sim window
        HecTime end = _runTimeWindow.getEndTime();
        secs = end.secondsSinceMidnight();
        time = end.getTimeInMillis();
        if (secs % timeStep != 0) {
            int secOverTimestep = secs;
            
            // Rounds down to the last step boundary inside the window. With a 3600 s step, an end
            // at 23:45 (85500 s) becomes 82800 s, so the end moves back 2700 s to 23:00.
            secOverTimestep = (int) Math.floor((double) secOverTimestep / timeStep) * timeStep;
            
            int secDiff = secOverTimestep - secs;
            int millis = secDiff * 1000;
            time += millis;
            end.setTimeInMillis(time);
            _runTimeWindow.setEndTime(end);
        }

        // Any call marks the run modified, even when no time needed rounding.
        setModified(true);
    }

    public ReleaseOverrides getDiversionOverrides() {
        return _diversionOverrides;
    }

    public ReleaseOverrides getReleaseOverrides() {
        return _releaseOverrides;
    }

    public ReleaseOverrides getElevationOverrides() {
        return _elevationOverrides;
    }

    public ReleaseOverrides getGateOverrides() {
        return _gateOverrides;
    }

    public ReleaseOverrides getCapacityOverrides() {
        return _capacityOverrides;
    }

    public ReleaseOverrides getStorageOverrides() {
        return _storageOverrides;
    }

    public ReleaseOverrides getElevationStorageOverrides() {
        return _elevStorageOverrides;
    }

    /**
     * Reads each existing set in turn. Sets that were never created are skipped.
     */
    public void readReleaseOverrides() {
        if (_releaseOverrides != null) {
            readReleaseOverrides(_releaseOverrides);
        }
        if (_diversionOverrides != null) {
            readReleaseOverrides(_diversionOverrides);
        }
        if (_elevationOverrides != null) {
            readReleaseOverrides(_elevationOverrides);
        }
        if (_gateOverrides != null) {
            readReleaseOverrides(_gateOverrides);
        }
        if (_capacityOverrides != null) {
            readReleaseOverrides(_capacityOverrides);
        }
        if (_storageOverrides != null) {
            readReleaseOverrides(_storageOverrides);
        }
        if (_elevStorageOverrides != null) {
            readReleaseOverrides(_elevStorageOverrides);
        }
    }

    /**
     * Fetches values only for entries with no values loaded yet. Entries that already hold values
     * are kept.
     */
    private void readReleaseOverrides(ReleaseOverrides releaseOverrides) {
        // Non-override entries and null entries are skipped.
        Enumeration eList = releaseOverrides.releases.keys();
        while (eList.hasMoreElements()) {
            String key = (String) eList.nextElement();
            Object obj = releaseOverrides.releases.get(key);
            if (obj != null && (obj instanceof ReleaseOverrides.Overrides)) {
                ReleaseOverrides.Overrides override = (ReleaseOverrides.Overrides) obj;
                Hashtable values = override.values;
                if (values == null) {
                    releaseOverrides.getReleaseValues(key);
                }
            }
        }
    }

    public boolean updateReleaseOverrides() {

        RunTimeWindow runTimeWindow = getRunTimeWindow();

        int startTime = runTimeWindow.getStartTime().value();
        int endTime = runTimeWindow.getEndTime().value();
        int timeIntervalMin = runTimeWindow.getTimeStepMinutes();

        // Counts both end points. A span of 1440 with a step of 60 gives 25 steps. Integer
        // division drops any partial step at the end.
        int nNumberOfSteps = ((endTime - startTime) / timeIntervalMin) + 1;

        // Creates any missing sets first, so every setRun call below has a target.
        if (_releaseOverrides == null) {
            _releaseOverrides = new ReleaseOverrides();
        }

        if (_elevationOverrides == null) {
            _elevationOverrides = new ReleaseOverrides();
        }

        if (_gateOverrides == null) {
            _gateOverrides = new ReleaseOverrides();
        }

        if (_capacityOverrides == null) {
            _capacityOverrides = new ReleaseOverrides();
        }

        if (_storageOverrides == null) {
            _storageOverrides = new ReleaseOverrides();
        }

        if (_elevStorageOverrides == null) {
            _elevStorageOverrides = new ReleaseOverrides();
        }

        if (_diversionOverrides == null) {
            _diversionOverrides = new ReleaseOverrides();
        }

        // Loads the alternative and its system from _altPath on first use. Every override set
        // below depends on _system.
        if (_system == null) {
            try {
                Identifier id = new Identifier(_altPath);
                _alt = (RssAlt) _proxyList.loadManager(RssAlt.class.getName(), id);
                _system = _alt.getSystem();
            } catch (Exception ex) {
                System.out.println(ex);
                printErrorMessage("Failed to load system managers.");
                return false;
            }
            if (_system == null) {
                return false;
            }
        }

        _releaseOverrides.setRun(this);
        _releaseOverrides.storeOverrides();
        _releaseOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector contolTSRecordProxies = _system.getFlowContolTSRecordProxies();
        if (contolTSRecordProxies != null && contolTSRecordProxies.size() > 0) {
            int nSize = contolTSRecordProxies.size();
            String[] names = new String[nSize];
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) contolTSRecordProxies.elementAt(i);
                if (ts != null) {
                    names[i] = ts.getName();
                }
            }
            _releaseOverrides.updateReleases(names, 1);
            Hashtable dssPathTable = new Hashtable();
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) contolTSRecordProxies.elementAt(i);
                String dssPath = constructTSRecordProxyDssPath(ts, "-REG");
                dssPathTable.put(ts.getName(), dssPath);
            }
            _releaseOverrides.setDssPathTable(dssPathTable);
        }
        // A failure here returns before the diversion, elevation, gate, capacity and storage sets
        // are updated.
        if (!_releaseOverrides.updateAltData()) {
            return false;
        }


        _diversionOverrides.setRun(this);
        _diversionOverrides.storeOverrides();
        _diversionOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector divControlTSRecordProxies = _system.getDivContolTSRecordProxies();
        if (divControlTSRecordProxies != null && !divControlTSRecordProxies.isEmpty()) {
            int nSize = divControlTSRecordProxies.size();
            String[] names = new String[nSize];
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) divControlTSRecordProxies.elementAt(i);
                if (ts != null) {
                    names[i] = ts.getName();
                }
            }
            _diversionOverrides.updateReleases(names, 1);
            Hashtable dssPathTable = new Hashtable();
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) divControlTSRecordProxies.elementAt(i);
                String dssPath = constructTSRecordProxyDssPath(ts, "-REG");
                dssPathTable.put(ts.getName(), dssPath);
            }
            _diversionOverrides.setDssPathTable(dssPathTable);
        }
        if (_elevationOverrides == null) {
            _elevationOverrides = new ReleaseOverrides();
        }
        _elevationOverrides.setRun(this);
        _elevationOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        String reservoirNames[] = _system.getReservoirNames();
        Vector<ReservoirElement> reservoirList = new Vector<ReservoirElement>();
        if (reservoirNames != null && reservoirNames.length > 0) {
            Hashtable dssPathTable = new Hashtable();
            // Sized to the reservoir count but filled only for reservoirs with a record. Trailing
            // entries stay null when some reservoirs have none.
            String[] tsRecordNames = new String[reservoirNames.length];
            int tsRecIdx = 0;
            for (int i = 0; i < reservoirNames.length; i++) {
                ReservoirElement res = _system.findReservoir(reservoirNames[i]);
                reservoirList.addElement(res);
                RssTSLocationObject locObj = (RssTSLocationObject) res.getStorageFunction();
                TSRecordProxy ts = locObj.getTSRecordProxy(10);
                if (ts != null) {
                    tsRecordNames[tsRecIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    tsRecIdx++;
                }
            }
            _elevationOverrides.updateReleases(tsRecordNames, 2);
            _elevationOverrides.setDssPathTable(dssPathTable);
        }
        _gateOverrides.setRun(this);
        _gateOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector gateList = new Vector();
        if (!reservoirList.isEmpty()) {
            int nRes = reservoirList.size();

            try {
                ReservoirElement res = null;
                Class gateClass = Class.forName(AdjustableFlow.class.getName());
                for (int i = 0; i < nRes; i++) {
                    res = (ReservoirElement) reservoirList.elementAt(i);
                    Vector adjFlowElements = res.getElementsByClass(gateClass, null);
                    int nflows = adjFlowElements.size();
                for (int j = 0; j < nflows; j++) {
                    if (((Element) adjFlowElements.elementAt(j)).getFunction() instanceof AdjustableFlow) {
                        AdjustableFlow gFn = (AdjustableFlow) ( (Element)
                                adjFlowElements.elementAt(j)).getFunction();
                        if (gFn.hasMultipleGateSettings()) {
                            gateList.addElement(gFn);
                        }
                    }
                }
                }
            }
                catch (Exception ex) {}

            int nSize = gateList.size();
            String[] names = new String[nSize];
            Hashtable dssPathTable = new Hashtable();
            int gateIdx = 0;
            for (int i = 0; i < nSize; i++) {
                AdjustableFlow gate = (AdjustableFlow) gateList.elementAt(i);
                int paramId = 31;
                int gsParamId = gate.getGateSettingsParamId();
                // Gates whose settings are in percent use a different parameter id for their time
                // series.
                if (gsParamId == Parameter.PARAMID_PERCENT) {
                    paramId = 32;
                }
                TSRecordProxy ts = ((RssTSLocationObject) gate).getTSRecordProxy(paramId);
                if (ts != null) {
                    names[gateIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    gateIdx++;
                }
            }
            _gateOverrides.updateReleases(names, 3);
            _gateOverrides.setDssPathTable(dssPathTable);
        }
        _capacityOverrides.setRun(this);
        _capacityOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector capacityList = new Vector();
        if (!reservoirList.isEmpty()) {
            int nRes = reservoirList.size();

            try {
                ReservoirElement res = null;
                for (int i = 0; i < nRes; i++) {
                    res = (ReservoirElement) reservoirList.elementAt(i);
                    // Passing capacityList back in makes it collect adjustable flows and spillways
                    // across all reservoirs.
                    capacityList = res.getElementsByClass(AdjustableFlow.class, capacityList);
                    capacityList = res.getElementsByClass(Spillway.class, capacityList);
                }
            }
            catch (Exception ex) {
                System.out.println("updateReleaseOverrides: Exception " + ex);
            }

            int nSize = capacityList.size();
            String[] names = new String[nSize];
            Hashtable dssPathTable = new Hashtable();
            int capacIdx = 0;
            for (int i = 0; i < nSize; i++) {
                Element gate = ((Element) capacityList.get(i));
                int parmId = 127;
                TSRecordProxy ts = gate.getTSRecordProxy(parmId);
                if (ts != null) {
                    names[capacIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts,
                            "CAPACITY-FACTOR");
                    dssPathTable.put(ts.getName(), dssPath);
                    capacIdx++;
                }
            }
            _capacityOverrides.updateReleases(names, 4);
            _capacityOverrides.setDssPathTable(dssPathTable);
        }
        // Uses the same reservoir records as the elevation set, but with its own override type.
        _elevStorageOverrides.setRun(this);
        _elevStorageOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        if (reservoirNames != null && reservoirNames.length > 0) {
            Hashtable dssPathTable = new Hashtable();
            String[] tsRecordNames = new String[reservoirNames.length];
            int tsRecIdx = 0;
            for (int i = 0; i < reservoirNames.length; i++) {
                ReservoirElement res = _system.findReservoir(reservoirNames[i]);
                reservoirList.addElement(res);
                RssTSLocationObject locObj = (RssTSLocationObject) res.getStorageFunction();
                TSRecordProxy ts = locObj.getTSRecordProxy(10);
                if (ts != null) {
                    tsRecordNames[tsRecIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    tsRecIdx++;
                }
            }
            _elevStorageOverrides.updateReleases(tsRecordNames,
                    6);
            _elevStorageOverrides.setDssPathTable(dssPathTable);
        }

        _storageOverrides.setRun(this);
        _storageOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        if (reservoirNames != null && reservoirNames.length > 0) {
            Hashtable dssPathTable = new Hashtable();
            String[] tsRecordNames = new String[reservoirNames.length];
            int tsRecIdx = 0;
            for (int i = 0; i < reservoirNames.length; i++) {
                ReservoirElement res = _system.findReservoir(reservoirNames[i]);
                reservoirList.addElement(res);
                RssTSLocationObject locObj = (RssTSLocationObject) res.getStorageFunction();
                TSRecordProxy ts = locObj.getTSRecordProxy(11);
                if (ts != null) {
                    tsRecordNames[tsRecIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    tsRecIdx++;
                }
            }
            _storageOverrides.updateReleases(tsRecordNames,
                    5);
            _storageOverrides.setDssPathTable(dssPathTable);
        }
        return true;
    }

    /**
     * Copies each record of old into a new set and points records that name a file at this run's
     * output DSS file. Null records are skipped. Records without a pathname are copied but not
     * loaded.
     */
    protected GVDataSet createForecastInputGVData(GVDataSet old,
            String dssAlts, String dssParts) {

        String dssInName = getDSSOutputFile();

        printMessage("Creating Simulation Input GlobalData. Using DSSFile=" + dssInName);

        GVDataSet newGvs = new GVDataSet();
        newGvs.setWorkspace(getWorkspace());
        newGvs.setProxyList(old.getProxyList());
        newGvs.setName(old.getName());
        newGvs.setDescription(old.getDescription());
        newGvs.setIdentifier(old.getIdentifier());
        List oldRecords = old.getGVRecords();
        DSSPathname dssPath = new DSSPathname();
        String dssPathName;
        GlobalVariableData newRec;
        GlobalVariableData oldRec;
        for (int i = 0; i < oldRecords.size(); i++) {
            oldRec = ( (GlobalVariableData) oldRecords.get(i));
            if (oldRec == null) {
                continue;
            }
            newRec = newGvs.createGVRecord(oldRec.getType(), oldRec.getIndex());
            newRec.copyInto(oldRec);
            newRec.setName(oldRec.getName());
            newRec.setDescription(oldRec.getDescription());

            dssPathName = oldRec.getDSSPathname();
            if (dssPathName != null) {
                // The pathname is parsed and written back through DSSPathname, not copied as raw
                // text.
                dssPath.setPathname(dssPathName);
                newRec.setDSSPathname(dssPath.getPathname());
                String dssFilePath = newRec.getDSSFilename();
                // Only records that already name a file are redirected. Records with an empty file
                // name keep it.
                if (!dssFilePath.isEmpty()) {
                    newRec.setDSSFilename(dssInName);
                }

                // A failed load only warns, so the record stays in the set without its data.
                if (!newRec.loadData()) {
                    printWarningMessage("Failed to load data for Global Variable: " +
                            newRec.getName());
                }
            }

        }

        // Match the system's input global variables with the new data set
        List rssOnlyInputGvs = _system.getInputGlobalVariables();

        // Returns null when the system has no input global variables, and the data built above is
        // then discarded.
        if(rssOnlyInputGvs == null)
          return null;

        matchUpInputGvData(rssOnlyInputGvs, newGvs);
        printMessage("");
        return newGvs;
    }

}
