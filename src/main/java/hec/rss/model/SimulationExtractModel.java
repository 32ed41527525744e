/*
 * Copies the data a simulation run needs into the simulation's output DSS file: input, plugin and
 * observed time series records, global variable records, water-quality time series and paired
 * data, and the hotstart files. runExtract walks each simulation and trial run and opens each RSS
 * alternative. It lets extractAlternative gather that alternative's time series records into one
 * shared TSDataSet. Then, for each run, it writes that set, the global variables and the
 * water-quality data through copyTsDataSet, copyGVDataSet and copyPDCDataSet. Reads go through a
 * local DSSManager taken from the workspace, and writes go through the simulation's DSSManager.
 * Problems are collected in _errors and the _hasError flag rather than thrown, and the workspace
 * must be set before any copy because record file names are resolved against it.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationExtract;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;
import hec.io.TimeSeriesContainer;
import hec.lang.ClientAppCheck;
import hec.lang.DSSPathString;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.lang.WorkspaceNameFactory;
import hec.model.AltItem;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.globalvariable.AltTableGlobalData;
import hec.rss.model.globalvariable.AltTimeSeriesGlobalData;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.plugins.model.AltPluginData;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

/**
 * Used to copy all of the data specified for a simulation run to the
 * simulation's output DSS file.
 *
 */
public class SimulationExtractModel implements SimulationExtract, Serializable
{
    /**
     * Every message in this class, failures included, is logged at info level.
     */
    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
    /**
     * Name of the system property read through Boolean.getBoolean; the extra diagnostics for null
     * alternatives and for records with no file or pathname are logged only when this property is
     * set to true, case ignored.
     */
    private static final String DEBUG_FLAG = "Extract.Debug";
                                                                            /** Timestep for use when reading time series data */
    private int _timeStep = 1;                                              /** Timestep increment for use when reading time series data */
    private int _timeIncrement = 2;
    /**
     * Transient, so it is not serialized; after deserialization or the no-argument constructor it
     * must be supplied through setWorkspace before any copy method, because those methods resolve
     * record file names with makeAbsolutePath on it.
     */
    private transient ManagerProxyListContainer _wksp;
    /**
     * Optional pattern; when set, a record whose DSS F part matches it as a whole is skipped by
     * the time series, paired data and time-series global variable copies.
     */
    private Pattern _fpartExcludeFilter;
    /**
     * When non-null, the input time series and global variable data sets of this variant are used;
     * null selects the alternative's default data sets.
     */
    private String _variantName;
    /**
     * Set true by a failure during an extract and cleared only at the start of runExtract, so it
     * reports whether anything failed anywhere in the call.
     */
    private boolean _hasError;
    /**
     * Messages for the failures found during the current extract; cleared at the start of
     * runExtract and exposed through getErrors.
     */
    private List<String> _errors = new ArrayList<String>();

    /** 
     * Creates an empty new SimulationExtract
     */
    public SimulationExtractModel()
    {
    }

    /**
     * Creates a new SimulationExtract for the specified workspace
     * @param wksp the workspace
     */
    public SimulationExtractModel(ManagerProxyListContainer wksp)
    {
        _wksp = wksp;
    }

    /**
     * Set's the workspace for this SimulationExtract
     * @param wksp the workspace
     */
    public void setWorkspace(ManagerProxyListContainer wksp)
    {
        _wksp = wksp;
    }

    /**
     * Copies all of the data specified for a simulation run to the
     * simulation's output DSS file.<br><br>
     * Data that gets copied includes:
     * <ol>
     * <li> Input time series data, including plugin input data. </li>
     * <li> Observed time series data. </li>
     * <li> Global variable data. </li>
     * <li> Water quality data, if the alternative runs water quality. </li>
     * <li> Hotstart file. </li>
     * </ol>
     * Trial runs are extracted along with the simulation runs.
     * @param simulationPeriod The current SimulationPeriod
     * @return true if the last extracted alternative had no errors
     */
    @Override
    public boolean runExtract(SimulationPeriod simulationPeriod)
    {
        // Trial runs are appended to the list returned by getSimulationRuns, so they are processed
        // in the same loop after the simulation runs.
        Vector sim_runs = simulationPeriod.getSimulationRuns();

        sim_runs.addAll(simulationPeriod.getTrialRuns());

        // An empty combined list ends the extract with false before any error state is reset.
        if((sim_runs == null) || sim_runs.isEmpty())
        {
            LOGGER.atInfo().log("There are no Simulation Runs created.  Cannot Finish Extract");

            return false;
        }

        // The collected records and the list of alternatives are built once for the whole call, so
        // the copy at the end of each run also writes what earlier runs gathered.
        TSDataSet extractedTSData = new TSDataSet();
        boolean result = true;
        List<RssAlt> rssAlts = new ArrayList<RssAlt>();
        RssAlt resultsAlt = null;
        // Error state is reset here, so messages from a previous call are discarded.
        _hasError = false;
        _errors.clear();

        for(int i = 0; i < sim_runs.size(); i++)
        {
            SimulationRun simRun = (SimulationRun)sim_runs.elementAt(i);
            Vector altItems = simRun.getAltList();

            // A run with no alternatives returns false at once, and any later runs are not
            // processed.
            if((altItems == null) || altItems.isEmpty())
            {
                return false;
            }

            RunTimeWindow runTimeWindow = simulationPeriod.getRunTimeWindow();

            for(int j = 0; j < altItems.size(); j++)
            {
                AltItem altItem = (AltItem)altItems.elementAt(j);
                ModelAlt modelAlt = simRun.getModelAlt(altItem);

                // Items whose ModelAlt cannot be resolved are skipped; the banner is logged only
                // when the debug property is set.
                if(modelAlt == null)
                {
                    if(Boolean.getBoolean(DEBUG_FLAG))
                    {
                        LOGGER.atInfo().log("---------------------------------------------------------------------------");
                        LOGGER.atInfo().log("NULL ModelAlt in extract for %s",altItem);
                        LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    }
                    continue;
                }

                ModelReference modelRef = modelAlt.getModelRef();

                // Opens the alternative held by the simulation, using the reference's newId; the
                // lines below open the matching workspace alternative with the original id.
                Manager manager = simulationPeriod.openManager(modelRef.wkspName, modelRef.className, modelRef.newId);

                // If the factory returns no workspace name, the name supplemental is used for the
                // workspace lookup.
                String wksName = WorkspaceNameFactory.getWorkspaceName(modelRef.wkspName, true);
                if(wksName == null)
                {
                    wksName = "supplemental";
                }
                Manager workspaceManager = ClientApp.Workspace().openManager(wksName, modelRef.className, modelRef.id);

                RssAlt rssAlt;
                
                // Only RSS alternatives take part, and any other manager type is skipped. When the
                // workspace copy is also an RssAlt it becomes resultsAlt, so the last one found is
                // kept, and its system is passed to copyGlobalVariableTables on the simulation
                // alternative's system.
                if(manager instanceof RssAlt)
                {
                    if(workspaceManager instanceof RssAlt)
                    {
                        resultsAlt = (RssAlt)workspaceManager;
                        ((RssAlt)manager).getSystem().copyGlobalVariableTables(resultsAlt.getSystem());
                    }
                    
                    rssAlt = (RssAlt)manager;
                }
                else
                {
                    continue;
                }
                
                if(rssAlt == null)
                {
                    if(Boolean.getBoolean(DEBUG_FLAG))
                    {
                        LOGGER.atInfo().log("---------------------------------------------------------------------------");
                        LOGGER.atInfo().log("NULL RSS ALT IN EXTRACT");
                        LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    }
                    continue;
                }

                rssAlts.add(rssAlt);
                // prepareForExtract runs before the alternative's records are gathered; its
                // messages join the shared error list, and any message counts as a failure for
                // this alternative.
                List<String> errors = rssAlt.prepareForExtract(runTimeWindow, rssAlt, simulationPeriod.getDSSFileManager());
                _errors.addAll(errors);
                boolean noErrors = errors.isEmpty();

                boolean altExtractedSuccessfully = extractAlternative(rssAlt, extractedTSData, runTimeWindow.getStartTime());
                // Because this assignment replaces the earlier value, failures of earlier
                // alternatives survive only in _hasError and _errors.
                result = noErrors && altExtractedSuccessfully;
                if(!result)
                {
                    _hasError = true;
                }
            }

            // Every copy below writes to this path, which is the output file name under the
            // simulation path, through dssMgr.
            String outputPath = simulationPeriod.getSimulationPath() + "/" +simulationPeriod.getOutputDSSFileName();
            DSSManager dssMgr = simulationPeriod.getDSSFileManager();

            DSSManager localDssMgr = null;
            try
            {
                // A failure to mark the output file huge is logged and the extract continues.
                dssMgr.setDssFileSizeHuge(outputPath);
            } catch(RemoteException ex) {
                LOGGER.atInfo().log("runExtract:error(non-fatal) setting DSS file to size huge %s",ex.getMessage());
            }
  
            try
            {
                // The local manager reads source records from the workspace's DSS files; if
                // obtaining it fails, it stays null and is passed on as is.
                localDssMgr = (DSSManager)simulationPeriod.getProxyList().getWorkspace().getDSSFileManager().getRemote();
            } catch(RemoteException ex) {
                LOGGER.atInfo().log("runExtract: RemoteException getting DSSManager %s",ex.getMessage());
            }
            
            // The gathered input, plugin and observed records are written first, labelled
            // Alternative Input in their error messages.
            copyTsDataSet(runTimeWindow, outputPath, extractedTSData, dssMgr, localDssMgr, "Alternative Input");
            
            for(RssAlt anAlt: rssAlts)
            {
                // Global variables that no longer exist in the workspace alternative's system are
                // flagged before the copy so that copyGVDataSet skips them; without a workspace
                // alternative, nothing is flagged.
                if(resultsAlt != null)
                {
                    markDeletedGlobalVariables(anAlt, resultsAlt);
                }
                copyGVDataSet(runTimeWindow, outputPath, anAlt, dssMgr, localDssMgr);
                
                // Water-quality time series and paired data are copied only for alternatives whose
                // options say water quality runs.
                if(anAlt.getWaterQualityOptions().shouldRunWq())
                {
                    copyTsDataSet(runTimeWindow, outputPath, anAlt.getInputWQTSDataSet(), dssMgr, localDssMgr, "Water Quality Input");
                    copyTsDataSet(runTimeWindow, outputPath, anAlt.getObsWQTSDataSet(), dssMgr, localDssMgr, "Water Quality Obs");
                    PDCDataSet inputPdc = anAlt.getInputWQPDCDataSet(runTimeWindow);
                    copyPDCDataSet(runTimeWindow, outputPath,inputPdc, dssMgr, localDssMgr);
                    PDCDataSet obsPDCDataSet = anAlt.getObsWQPDCDataSet(runTimeWindow);
                    copyPDCDataSet(runTimeWindow, outputPath,obsPDCDataSet , dssMgr, localDssMgr);
                }
            }
        }

        return result;
    }

    /**
     * Flags each input global variable record whose index and type are unknown to resultsAlt's
     * system; copyGVDataSet checks this flag to skip the record. An alternative with no input data
     * set is left alone.
     */
    private void markDeletedGlobalVariables(RssAlt anAlt, RssAlt resultsAlt)
    {
        GVDataSet input = anAlt.getInputGVDataSet();
        if(input != null)
        {
            List<GlobalVariableData> inGvRecs = input.getGVRecords();
            for(GlobalVariableData gvr : inGvRecs)
            {
                if(resultsAlt.getSystem().globalVariableExists(gvr.getIndex(), gvr.getType()) == false)
                {
                    gvr.markForDelete(true);
                }
            }
        }        
    }
    
    /**
     * Reads each paired data record from its source file through localDssMgr and writes it under
     * the same pathname to dssFileName through dssMgr. A record with an invalid pathname, an
     * excluded F part, a failed read, no curves or ordinates, a nonzero write status or a
     * RemoteException is skipped. Apart from the F-part case, each of these is recorded as an
     * error, and the loop moves on to the next record.
     */
    public void copyPDCDataSet(RunTimeWindow runTimeWindow, String dssFileName, PDCDataSet inputPDCDataSet, DSSManager dssMgr, DSSManager localDssMgr)
    {
        List pdcRecords = inputPDCDataSet.getAll();

        for(Iterator iter = pdcRecords.iterator(); iter.hasNext();)
        {
            PDCRecord pdcRecord = (PDCRecord)iter.next();

            String dpath = pdcRecord.getDSSPathname();
            if(!DSSPathname.isValidPathname(dpath))
            {
                String str = "A Water Quality input PairedData record path is empty for " + pdcRecord.getName();
                LOGGER.atInfo().log(str);
                _errors.add(str);
                _hasError = true;
                continue;
            }
            DSSPathString parts = new DSSPathString();
            parts.setPathname(pdcRecord.getDSSPathname());
            if (filtersOutFPart(parts.getFPart()))
            {
                continue;
            }

            // The source file name is made absolute against the workspace before the read.
            DSSIdentifier id = new DSSIdentifier(_wksp.makeAbsolutePath(pdcRecord.getDSSFilename()), pdcRecord.getDSSPathname());

            try
            {
                //read all of the data
                PairedDataContainer pdc = localDssMgr.readPairedDataContainer(id);
                if(pdc == null)
                {
                    String msg = "WARNING: failed to read " + id;
                    LOGGER.atInfo().log("copyPDCDataSet: " + msg);
                    _errors.add(msg);
                    _hasError = true;
                    continue;
                }

                // A container with zero curves or zero ordinates is reported rather than written.
                if((pdc.getNumberCurves() == 0) || (pdc.getNumberOrdinates() == 0))
                {
                    String msg = "WARNING empty Paired Data Record. Read from " + pdc;
                    LOGGER.atInfo().log(msg);
                    _errors.add(msg);
                    _hasError = true;
                    continue;
                }

                // Only the file name changes, so the record keeps its pathname in the output file;
                // a write status other than 0 counts as a failure.
                pdc.fileName = dssFileName;
                int retVal = dssMgr.write(pdc);
                if(retVal != 0)
                {
                    String msg = "WARNING: failed to write " + pdc.fileName + ":" + pdc.fullName;
                    LOGGER.atInfo().log("copyPDCDataSet: " + msg);
                    _errors.add(msg);
                    _hasError = true;
                    continue;
                }
            } catch(RemoteException ez) {
                String msg = ez.getMessage();
                _errors.add(msg);
                LOGGER.atInfo().log(msg);
                msg = "Within the PDC data reading";
                _errors.add(msg);
                LOGGER.atInfo().log(msg);
                ez.printStackTrace();
                _hasError = true;
            }
        }
    }

    /**
     * Copies the default global variable data set and then, when a variant name is set, the
     * variant's data set too, both to the same output file. A missing default set is logged and
     * the variant is still tried; a missing variant set ends the call.
     */
    public void copyGVDataSet(RunTimeWindow runTimeWindow, String dssFileName, RssAlt rssAlt, DSSManager dssMgr, DSSManager localDssMgr)
     {
         GVDataSet input = rssAlt.getInputGVDataSet();
         if(input == null)
         {
             LOGGER.atInfo().log("copyGVDataSet:Null Global Data Data Set for Alternative %s",rssAlt);
         }
         else
         {
            copyGVDataSet(runTimeWindow, dssFileName, rssAlt, dssMgr, localDssMgr, input);
         }
         
         if(_variantName != null)
         {
             input = rssAlt.getInputGVDataSet(_variantName, false);
             if(input == null)
             {
                 LOGGER.atInfo().log("copyGVDataSet:Null Global Data Data Set for Alternative %s Variant=%s",rssAlt, _variantName);
                 return;
             }

             LOGGER.atInfo().log("copyGVDataSet:copying Global Variable Data for Variant %s", _variantName);

             copyGVDataSet(runTimeWindow, dssFileName, rssAlt, dssMgr, localDssMgr, input);
        }
     }
    
    /**
     * Writes each global variable of gvDataSet into dssFileName. Time series variables get the
     * same cushioned window as in copyTsDataSet, are loaded from the workspace file and are
     * written through a clone. DSS tables are written as paired data, and other types as text.
     * Afterwards the data set is marked modified, saved, reloaded and written to its own file,
     * which keeps changes made here such as normalized pathnames.
     */
    private void copyGVDataSet(RunTimeWindow runTimeWindow, String dssFileName, RssAlt rssAlt, DSSManager dssMgr, DSSManager localDssMgr, GVDataSet gvDataSet)
    {
        List gvRecords = gvDataSet.getGVRecords();

        // id and dssPathObj are reused for every record, so each branch sets the fields it needs
        // before using them.
        DSSIdentifier id = new DSSIdentifier();
        DSSPathname dssPathObj = new DSSPathname();

        for(int i = 0; i < gvRecords.size(); i++)
        {
            GlobalVariableData gvd = (GlobalVariableData)gvRecords.get(i);
            // Null entries and records flagged by markDeletedGlobalVariables are skipped.
            if(gvd == null) continue;
            
            if(gvd.isMarkedForDeletion() == true)
            {
                continue;
            }
            
            String gvFileName = gvd.getDSSFilename();
            String gvPathname = gvd.getDSSPathname();
            id.setFileName(gvFileName);
            // Table variables load their data first, so a DSS table has its paired data ready for
            // the write in the non-time-series branch.
            if(GlobalVariableType.TABLE == gvd.getType())
            {
                 ((AltTableGlobalData)gvd).loadData();
            }
            if(GlobalVariableType.TIME_SERIES == gvd.getType()) 
            {
                AltTimeSeriesGlobalData anIR = (AltTimeSeriesGlobalData)gvd;

                // Window handling mirrors copyTsDataSet: granularity comes from _timeIncrement,
                // then the cushion is 61 steps for run increment 1, 25 for increment 2 and 2
                // otherwise. For example, increment 2 moves the end forward and the lookback back
                // by 25 through HecTime add and subtract. The value read from _timeStep is always
                // replaced by one of these.
                RunTimeWindow rtw = new RunTimeWindow(runTimeWindow);
                HecTime endTime = rtw.getEndTime();
                HecTime startTime = rtw.getLookbackTime();

                //use the largest alternative time step increment for the window times
                endTime.setTimeGranularity(_timeIncrement);
                startTime.setTimeGranularity(_timeIncrement);

                // Add in cushioning time steps at the start and end of the DSSIdentifier so the
                // data is read in correctly.
                int timeStep = _timeStep;

                //set the number of time steps to read DSS data to buffer
                if(rtw.getTimeIncrement() == 1)
                {
                    timeStep = 61;
                }
                else if(rtw.getTimeIncrement() == 2)
                {
                    timeStep = 25;
                }
                else
                {
                    timeStep = 2;
                }

                // put in some time step cushion
                endTime.add(timeStep);
                startTime.subtract(timeStep);
                dssPathObj.setPathname(gvPathname);;
                String epart = dssPathObj.getEPart();
                // An excluded F part skips the variable before any file access.
                if (filtersOutFPart(dssPathObj.getFPart()))
                {
                    continue;
                }
                // The interval comes from the E part; when it is 0, the record is read once with
                // previous and subsequent values included, and the window moves to the first and
                // last times actually returned.
                int increment = HecTimeSeriesBase.getIntervalFromEPart(epart);
                rtw.setEndTime(endTime);
                rtw.setLookbackTime(startTime);

                String relativeDssFileName = rssAlt.getRelativePath(gvFileName);

                // The stored file name is made relative to the alternative and then absolute
                // against the workspace; an empty result skips the variable.
                String gvDssFileName = _wksp.makeAbsolutePath(relativeDssFileName);
                if(gvDssFileName.isEmpty())
                {
                    continue;
                }

                if(0 == increment)
                {
                    id.setFileName(gvDssFileName);
                    id.setDSSPath(gvPathname);
                    id.setTimeWindow(startTime, endTime);
                    id.setReadPrevious(true);
                    id.setReadSubsequent(true);

                    try
                    {
                        TimeSeriesContainer tsc = localDssMgr.readTS(id, false);
                        if((tsc != null) && (tsc.times != null) && (tsc.times.length != 0))
                        {
                            // Both the local start and end times and rtw are replaced, so the
                            // later load uses the record's own time span.
                            startTime = new HecTime(tsc.times[0], 1);
                            rtw.setLookbackTime(startTime);
                            endTime = new HecTime(tsc.times[tsc.times.length - 1], 1);
                            rtw.setEndTime(endTime);
                        }
                    } catch(RemoteException ez) {
                        // A read failure here is only logged and not added to _errors; the copy
                        // below goes on with the cushioned window.
                        LOGGER.atInfo().log(ez.getMessage());
                        LOGGER.atInfo().log("copyGVDataSet:Within the IR TS data reading for extra time steps");
                        ez.printStackTrace();
                    } catch(FileNotFoundException fnfe) {
                        LOGGER.atInfo().log("copyGVDataSet:DSSFile not found %s",id.getFileName());                        
                    }
                }

                //setup new runtime window for use between the source of the data and the copy
                anIR.initialize(rtw);

                // gvIR, not anIR, is pointed at the absolute source file and used for the load.
                AltTimeSeriesGlobalData gvIR = anIR.clone();
                gvIR.setDSSFilename(gvDssFileName);

                if((gvIR.getDSSFilename() == null) || gvIR.getDSSFilename().trim().length() == 0)
                {
                    if(Boolean.getBoolean(DEBUG_FLAG))
                    {
                        LOGGER.atInfo().log("copyGVDataSet: no filename defined for %s", gvIR.getName());
                    }
                    continue;
                }
        
                // A null pathname, or one made only of separators with every part empty, is
                // skipped.
                if((gvIR.getDSSPathname() == null) || "///////".equals(gvIR.getDSSPathname()))
                {
                    if(Boolean.getBoolean(DEBUG_FLAG))
                    {
                        LOGGER.atInfo().log("copyGVDataSet: no DSS pathname defined for %s", gvIR.getName());
                    }
                    continue;
                }

                // A failed load adds a message to _errors but, unlike copyTsDataSet, does not set
                // _hasError.
                boolean ok = gvIR.loadTSData(localDssMgr, startTime, endTime);
                if(!ok)
                {
                    String msg = "Could not load Time Series Data for Global Variable " + anIR + " " + anIR.getDSSPathname() + " \nfrom DSS file %s" + gvIR.getDSSFilename();
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    LOGGER.atInfo().log(msg);
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    _errors.add(msg);
                    continue;
                }

                // Units and unit type are set explicitly on the output record before a single
                // write attempt; unlike copyTsDataSet there is no delete-and-retry, and a failed
                // write is only logged.
                TSRecord outRecord = (TSRecord)((TSRecordImpl)gvIR).clone();
                outRecord.setDSSFilename(dssFileName);
                outRecord.setUnits(gvIR.getUnits());
                outRecord.setUnitsType(gvIR.getUnitsType());

                // The output record is a clone of gvIR, pointed at dssFileName.
                ok = ((TSRecordImpl)outRecord).writeTSData(dssMgr);
                if(!ok)
                {
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    LOGGER.atInfo().log("Could not write Time Series Data for Global Variable Record %s %s\n from DSS file %s",anIR, outRecord.getDSSPathname(),outRecord.getDSSFilename());
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    continue;
                }

                LOGGER.atInfo().log("Extracted record %s from file %s to file %s", outRecord.getDSSPathname(), gvIR.getDSSFilename(), outRecord.getDSSFilename());
            }
            else //table and other non time series data
            {
                // Non-time-series variables are written to the output file under their own
                // pathname.
                id.setDSSPath(gvPathname);
                String relativeDssFileName = rssAlt.getRelativePath(gvFileName);
                id.setFileName(_wksp.makeAbsolutePath(relativeDssFileName));

                try
                {
                    // Only tables flagged as DSS take the paired data path; a null container is
                    // skipped silently, and the clone is retargeted to dssFileName and the
                    // variable's pathname before the write.
                    if(gvd.getType() == GlobalVariableType.TABLE && ((AltTableGlobalData)gvd).isDSS())
                    {
                        PairedDataContainer pdc;
                        pdc = ((AltTableGlobalData)gvd).getPairedData();

                        //paired data could be null from a cancelled shortform data
                        if(pdc != null)
                        {
                            pdc = (PairedDataContainer)pdc.clone();
                            pdc.fileName = dssFileName;
                            pdc.fullName = gvPathname;
                            dssMgr.write(pdc);
                        }
                    }
                    else
                    {
                        // All other variables, including tables not flagged as DSS, are stored as
                        // text built from getValue.
                        TextContainer tc = new TextContainer();

                        tc.setText(gvd.getValue());

                        //now write it out
                        if (!gvd.getDSSFilename().isEmpty())
                        {
                          id.setFileName(dssFileName);
                        }

                        // Empty text is not written. Otherwise the pathname is passed through
                        // DSSPathname, and the resulting form is stored back on the variable as
                        // well as used for the write; a nonzero status is logged.
                        if(tc.hasText())
                        {
                            dssPathObj.setPathname(gvPathname);
                            id.setDSSPath(dssPathObj.getPathname());
                            gvd.setDSSPathname(dssPathObj.getPathname());
                            tc.fullName = dssPathObj.getPathname();

                            int result = dssMgr.writeTextData(id, tc);
                            if(result != 0)
                            {
                                LOGGER.atInfo().log("copyGVDataSet:failed to write DSS data for %s to %s rv=%d", gvd, id, result);
                            }
                        }
                    }
                }
                catch(RemoteException e)
                {
                    // RemoteExceptions in this branch only print a stack trace; they are not added
                    // to _errors.
                    e.printStackTrace();
                }
            }
        }
        // Runs once after all records, even when some failed, so the data set is saved, its values
        // reloaded and its file rewritten with any pathname changes.
        gvDataSet.setModified(true);
        gvDataSet.getProxyList().saveManager(UserId.getUserId(), gvDataSet);
        gvDataSet.loadGlobalVariableValues();
        
        gvDataSet.writeFile(gvDataSet.getIdentifier());
    }
    
    /**
     * Adds the alternative's plugin, input and observed time series records to
     * the data set and copies the alternative's hotstart file.
     * @param alt the alternative whose records to add
     * @param tsDataSet the data set that collects the records to extract
     * @param timeWindow the start time of the simulation
     * @return false if the alternative has no input or observed time series data set
     */
    public boolean extractAlternative(RssAlt alt, TSDataSet tsDataSet, HecTime timeWindow)
    {
        // Find the largest timestep for simulation
        findLargestTimeStep(alt);

        // Add the time series input records of the alternative's compute plugins.
        List pluginDataObjects;
        // findLargestTimeStep has already run at this point, so the shared time step includes this
        // alternative. Plugin input records are added only for plugins with useCompute set that
        // return a non-null record vector.
        if(alt.getPluginDataList() != null)
        {
            pluginDataObjects = alt.getPluginDataList();

            //go through each plugin data
            for(int i = 0; i < pluginDataObjects.size(); i++)
            {
                AltPluginData pluginData = (AltPluginData)pluginDataObjects.get(i);

                if(pluginData.useCompute())
                {
                    Vector tsRecords = pluginData.getTSInputData(alt, timeWindow);

                    if(tsRecords != null)
                    {
                        tsDataSet.getTSRecords().addAll(tsRecords);
                    }
                }
            }
        }

        TSDataSet altTsDataSet;
        // The variant's input data set replaces the default one when a variant name is set.
        if (_variantName != null)
        {
            altTsDataSet = alt.getInputTSDataSet(_variantName, false);
        }
        else
        {
            altTsDataSet = alt.getInputTSDataSet();
        }

        LOGGER.atInfo().log("Extract Alternative %s",alt);
        LOGGER.atInfo().log("Extract TSDataSet  %s", altTsDataSet);

        // When there is no input set the method returns false, and plugin records already added
        // stay in tsDataSet.
        if(altTsDataSet == null)
        {
            LOGGER.atInfo().log("---------------------------------------------------------------------------");
            LOGGER.atInfo().log("No Time Series Data Set Defined For Alternative %s", alt.getName());
            LOGGER.atInfo().log("Continuing the Time Series Extract without it");
            LOGGER.atInfo().log("---------------------------------------------------------------------------");
            return false;
        }

        // Append the alternaive data set to the inputTSDataset
        tsDataSet.appendTSRecords(altTsDataSet);

        // A missing observed set also returns false, after the input records were appended, and
        // skips the hotstart copy.
        TSDataSet observedTsBds = alt.getObservedTSDataSet();
        if(observedTsBds == null)
        {
            return false;
        }

        DSSPathname pathObj = new DSSPathname();
        Vector tsRecords = observedTsBds.getTSRecords();

        // This loop only reports: it logs observed records that have no DSS file name, skipping
        // those that have a file or an excluded F part. Names starting with ~ are looked up with
        // getNameForKeyString, and the raw name is shown beside the result.
        for(int i = 0; i < tsRecords.size(); i++)
        {
            TSRecord tsr = (TSRecord)tsRecords.elementAt(i);
            if((tsr.getDSSFilename() != null) && (tsr.getDSSFilename().length() != 0))
            {
                continue;
            }
            pathObj.setPathname(tsr.getDSSPathname());
            if (filtersOutFPart(pathObj.getFPart()))
            {
                LOGGER.atInfo().log("extractAlternative:filtered out %s",tsr.getDSSPathname());
                continue;
            }
            String keyString = "";
            String locationName;
            if(tsr.getName().startsWith("~"))
            {
                locationName = alt.getSystem().getNameForKeyString(tsr.getName());
                keyString = tsr.getName();
            }
            else
            {
                locationName = tsr.getName();
            }

            LOGGER.atInfo().log("---------------------------------------------------------------------------");
            LOGGER.atInfo().log("No Observed Time Series Data Defined For Alternative %s", alt.getName());
            LOGGER.atInfo().log("For location: %s (%s)", locationName, keyString);
            LOGGER.atInfo().log("---------------------------------------------------------------------------");
        }

        // Add the observed records to the data set
        tsDataSet.appendTSRecords(observedTsBds);

        // The hotstart copy happens only when options exist and ask for a hotstart load; missing
        // options or an undefined load alternative still return true.
        HotstartOptions hotstartOpts = alt.getHotstartOptions();
        if((hotstartOpts == null) || !hotstartOpts.shouldLoadHotstart())
        {
            return true;
        }

        String hotstartAltName = hotstartOpts.getLoadAltName();
        if(hotstartAltName == null)
        {
            LOGGER.atInfo().log("WARNING:Hotstart alt file for %s is undefined.", alt.getName());
            return true;
        }

        // timeWindow is the run start time, which selects the hotstart file to copy.
        copyHotstartFile(alt, hotstartAltName, timeWindow);
        return true;
    }

    /**
     * True once any failure has been recorded since runExtract last reset the flag; the public
     * copy methods also set it when called on their own.
     */
    public boolean hasError()
    {
        return _hasError;
    }

    /**
     * Returns the list itself rather than a copy, and the next runExtract clears it.
     */
    public List<String> getErrors()
    {
        return _errors;
    }

    /**
     * Copy the requested tsdataset to another dss file
     * @param runTimeWindow - Time Window for the ir records
     * @param dssFileName - filename of file to contain copy
     * @param tsDataSet - TSRecords to Copy
     * @param dssMgr - manager used to write the copy
     * @param localDssMgr - manager used to read the records
     */
    public void copyTsDataSet(RunTimeWindow runTimeWindow, String dssFileName, TSDataSet tsDataSet, DSSManager dssMgr, DSSManager localDssMgr)
    {
        // Delegates with an empty message prefix.
        copyTsDataSet(runTimeWindow, dssFileName, tsDataSet, dssMgr, localDssMgr, "");
    }

    /**
     * Copies each record of tsDataSet from its workspace file, read through localDssMgr, to
     * dssFileName, written through dssMgr. For each record the window is widened by a cushion, and
     * an E-part interval of 0 moves it to the record's real first and last times. The record is
     * then initialized with that window, loaded through a clone and written through a second clone
     * with delete-and-retry. Source files are closed after the loop, then the output file;
     * msgPrefix starts the invalid-path message.
     */
    public void copyTsDataSet(RunTimeWindow runTimeWindow, String dssFileName, TSDataSet tsDataSet, DSSManager dssMgr, DSSManager localDssMgr, String msgPrefix)
    {
        Vector tsRecords = tsDataSet.getTSRecords();

        int i;
        try
        {
            // Distinct source file names, in first-use order, for closing once every record is
            // handled.
            Vector dssFileVector = new Vector();

            // The logged step comes from the largest alternative step found so far, not from
            // runTimeWindow.
            LOGGER.atInfo().log("Using TimeStep of %s",RunTimeWindow.getTimeStepString(_timeStep, _timeIncrement));

            for(i = 0; i < tsRecords.size(); i++)
            {
                TSRecord tsr = (TSRecord)tsRecords.elementAt(i);
                // Each record starts from a new RunTimeWindow built from runTimeWindow.
                RunTimeWindow rtw = new RunTimeWindow(runTimeWindow);
                HecTime endTime = rtw.getEndTime();
                HecTime startTime = rtw.getLookbackTime();

                //use the largest alternative time step increment for the window times
                endTime.setTimeGranularity(_timeIncrement);
                startTime.setTimeGranularity(_timeIncrement);

                // Add in cushioning time steps at the start and end of the DSSIdentifier so the
                // data is read in correctly.
                int timeStep = _timeStep;

                //set the number of time steps to read DSS data to buffer
                if(rtw.getTimeIncrement() == 1)
                {
                    // Cushion size by run increment: 1 gives 61 steps, 2 gives 25 and anything
                    // else 2. With increment 2, for example, the window read starts 25 steps
                    // earlier and ends 25 later than the run window, at the granularity set from
                    // _timeIncrement.
                    timeStep = 61;
                }
                else if(rtw.getTimeIncrement() == 2)
                {
                    timeStep = 25;
                }
                else
                {
                    timeStep = 2;
                }

                // put in some time step cushion
                endTime.add(timeStep);
                startTime.subtract(timeStep);
                DSSPathString parts = new DSSPathString();
                // Invalid pathnames are recorded as errors and skipped before the F-part filter;
                // an excluded F part is skipped without an error.
                if (!DSSPathname.isValidPathname(tsr.getDSSPathname()))
                {
                    String str = msgPrefix + " TS record path is invalid for " + tsr.getName()+ " DSS Pathname='" + tsr.getDSSPathname()+"'";
                    LOGGER.atInfo().log(str);
                    _errors.add(str);
                    _hasError = true;
                    continue;
                }
                parts.setPathname(tsr.getDSSPathname());
                String epart = parts.getEPart();
                if (filtersOutFPart(parts.getFPart()))
                {
                    continue;
                }
                int increment = HecTimeSeriesBase.getIntervalFromEPart(epart);
                rtw.setEndTime(endTime);
                rtw.setLookbackTime(startTime);
                // For an interval of 0, the record is read with previous and subsequent values so
                // the window can be reset to the first and last times found. An empty or failed
                // read is recorded as an error, but the copy is still attempted with the cushioned
                // window.
                if(0 == increment)
                {
                    DSSIdentifier id = new DSSIdentifier(_wksp.makeAbsolutePath(tsr.getDSSFilename()), tsr.getDSSPathname());
                    id.setTimeWindow(startTime, endTime);
                    id.setReadPrevious(true);
                    id.setReadSubsequent(true);

                    try
                    {
                        TimeSeriesContainer tsc = localDssMgr.readTS(id, false);
                        if((tsc != null) && (tsc.times != null) && (tsc.times.length != 0))
                        {
                            startTime = new HecTime(tsc.times[0], 1);
                            rtw.setLookbackTime(startTime);
                            endTime = new HecTime(tsc.times[tsc.times.length - 1], 1);
                            rtw.setEndTime(endTime);
                        }
                        else
                        {
                            String msg = "WARNING: failed to read " + id;
                            LOGGER.atInfo().log("copyTsDataSet: %s", msg);
                            _errors.add(msg);
                            _hasError = true;                            
                        }
                    } catch(RemoteException ez) {
                        String str = ez.getMessage();
                        _errors.add(str);
                        LOGGER.atInfo().log(str);
                        str = "Within the IR TS data reading for extra time steps";
                        _errors.add(str);
                        LOGGER.atInfo().log(str);
                        ez.printStackTrace();
                        _hasError = true;
                    } catch(FileNotFoundException fnfe) {
                        String str = "WARNING: DSSFile not found " + id.getFileName();
                        LOGGER.atInfo().log("copyTsDataSet: %s",str);
                        _errors.add(str);
                        _hasError = true;
                    }
                }
                //setup new runtime window for use between the source of the data and the copy
                tsr.initialize(rtw);

                // The clone _tsr is what gets loaded, carrying the absolute source path; error
                // messages below still quote tsr's stored file name.
                TSRecord _tsr = (TSRecord)((TSRecordImpl)tsr).clone();
                _tsr.setDSSFilename(_wksp.makeAbsolutePath(tsr.getDSSFilename()));

                // Records with no file name, or with a pathname whose parts are all empty, are
                // skipped silently unless the debug property is set.
                if((_tsr.getDSSFilename() == null) || _tsr.getDSSFilename().trim().length() == 0)
                {
                    if(Boolean.getBoolean(DEBUG_FLAG))
                    {
                        LOGGER.atInfo().log("copyTsDataSet: no filename defined for %s", _tsr.getName());
                    }
                    continue;
                }

                if((_tsr.getDSSPathname() == null) || "///////".equals(_tsr.getDSSPathname()))
                {
                    if(Boolean.getBoolean(DEBUG_FLAG))
                    {
                        LOGGER.atInfo().log("copyTsDataSet: no DSS pathname defined for %s", _tsr.getName());
                    }
                    continue;
                }

                // On a load failure the message names the parameter, taken from the model variable
                // set when the record's variable id is known, and otherwise from getParamName.
                boolean ok = ((TSRecordImpl)_tsr).loadTSData(localDssMgr, startTime, endTime);
                if(!ok)
                {
                    // Get the parameter of the TS record
                    String param = _tsr.getParamName();
                    ModelVariable mv = RssModelVariableSet.getModelVariable(_tsr.getVariableId());
                    if(mv != null)
                    {
                        param = mv.getName();
                    }

                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    String str = "For "+_tsr.getName()+"-"+param+" could not load Time Series Data for Time Series Record \n"+ tsr.getDSSPathname()+" from DSS File "+tsr.getDSSFilename();
                    LOGGER.atInfo().log(str);
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    _errors.add(str);
                    _hasError = true;
                    continue;
                }

                // The write goes through a second clone pointed at the output file, with units and
                // unit type copied from the loaded record.
                TSRecord outTsr = (TSRecord)((TSRecordImpl)_tsr).clone();
                outTsr.setDSSFilename(dssFileName);
                outTsr.setUnits(_tsr.getUnits());
                outTsr.setUnitsType(_tsr.getUnitsType());
                
                // A blank unit type is recorded as an error, but the record is still written.
                if((outTsr.getUnitsType() == null) || (outTsr.getUnitsType().trim().isEmpty()))
                {
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    String str = "Missing Time Series Type for Time Series Record \n"+ outTsr.getDSSPathname()+" from DSS File "+outTsr.getDSSFilename();
                    str += " which could cause an error during the compute. Type should be one of "+ String.valueOf(DssDataType.INST_VAL) +" or "+String.valueOf(DssDataType.PER_AVER);
                    LOGGER.atInfo().log(str);
                    LOGGER.atInfo().log("---------------------------------------------------------------------------");
                    _errors.add(str);
                    _hasError = true;                    
                }

                // writeTSData logs and records its own failure. The source file is queued for
                // closing whether or not the write succeeded.
                if(writeTSData(outTsr, dssMgr))
                {
                    LOGGER.atInfo().log("Extracted record %s from file %s to file %s", outTsr.getDSSPathname(), _tsr.getDSSFilename(), outTsr.getDSSFilename());
                }
                if(!dssFileVector.contains(_tsr.getDSSFilename()))
                {
                    dssFileVector.addElement(_tsr.getDSSFilename());
                }
            }

            // A RemoteException caught by the outer handler, such as one from close, skips the
            // remaining closes and only sets _hasError without adding a message.
            for(i = 0; i < dssFileVector.size(); i++)
            {
                localDssMgr.close((String)dssFileVector.elementAt(i));
            }
            dssMgr.close(dssFileName);
        } catch(RemoteException ez) {
            _hasError = true;
            LOGGER.atInfo().log(ez.getMessage());
            ez.printStackTrace();
        }
    }

    /**
     * Tries the write up to getWriteRetryCnt times. With the count of 2, a first failure deletes
     * every block of the series in the output file and tries again. If that delete fails, or the
     * second write fails, the failure is logged and false is returned. The final return is reached
     * only when the count is zero or less.
     */
    private boolean writeTSData(TSRecord tsRecord, DSSManager manager)
    {
        boolean ok = true;
        int retryCnt = getWriteRetryCnt();
        for(int i=0; i<retryCnt; i++)
        {
            ok = ((TSRecordImpl)tsRecord).writeTSData(manager);
            if(ok)
            {
                return true;
            }
            
            if(i < retryCnt-1)
            {
                if(deleteTsRecord(tsRecord, manager) == false)
                {
                    // If we return false it means delete failed
                    logWriteTsMsg(tsRecord);
                    return false;
                }
                continue;
            }
            logWriteTsMsg(tsRecord);
            return false;
        }
        
        return true; // ok == true
    }

    /**
     * Sets the D part of the record's pathname to * so that the search lists every block of that
     * series in its file, then deletes them all. A null search result, a RemoteException or a
     * nonzero delete status returns false.
     */
    private boolean deleteTsRecord(TSRecord tsRecord, DSSManager manager)
    {
        String pathName = tsRecord.getDSSPathname();
        DSSPathname fullPath = new DSSPathname(pathName);
        fullPath.setDPart("*");
        String fileName = tsRecord.getDSSFilename();
        DSSIdentifier tsId = new DSSIdentifier(fileName, fullPath.getPathname());
        Vector<String>pathNames = null;
        try
        {
            pathNames = manager.searchDSSPaths(tsId);
        }
        catch (RemoteException e)
        {
            pathNames = null;
        }


        if(pathNames != null)
        {
            LOGGER.atInfo().log("Found %d records for %s in DSS File %s to delete", pathNames.size(), fullPath.getPathname(), fileName);
            try
            {
                int rv = manager.delete(fileName, pathNames);
                if(rv != 0)
                {
                    LOGGER.atInfo().log("Failed to delete records for %s. rv %d", tsId, rv);
                    return false;
                }
                return true;
            }
            catch(RemoteException e)
            {
                LOGGER.atInfo().log("Exception deleting records for %s. Error %s", tsId, e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Logs the failed write, adds the same text to _errors and sets _hasError.
     */
    private void logWriteTsMsg(TSRecord tsRecord)
    {
        String str = "Could not write Time Series Data for Time Series Record \n"+ tsRecord.getDSSPathname()+" from DSS File "+tsRecord.getDSSFilename();
        LOGGER.atInfo().log("---------------------------------------------------------------------------");
        LOGGER.atInfo().log(str);
        LOGGER.atInfo().log("---------------------------------------------------------------------------");
        _errors.add(str);
        _hasError = true;
    }

    /**
     * How many times to try writing the specified IR record.
     */
    private int getWriteRetryCnt()
    {
        // Fixed at 2, which gives one delete-and-retry in writeTSData.
        return 2;
    }

    /**
     * Not used at present.
     * Generate the start time and end time with extra time steps appended.
     * times[0] - startTime (with back step added).
     * times[1] - endTime (with forward step added).
     * @param rtw the run time window
     * @param times the array to fill
     * @return times
     */
    private HecTime[] getStartEndTimes(RunTimeWindow rtw, HecTime[] times)
    {
        // Applies the same granularity and cushion rules as copyTsDataSet; times must have at
        // least two slots.
        RunTimeWindow runTimeWindow = new RunTimeWindow(rtw);
        HecTime endTime = runTimeWindow.getEndTime();
        HecTime startTime = runTimeWindow.getLookbackTime();

        //use the largest alternative time step increment for the window times
        endTime.setTimeGranularity(_timeIncrement);
        startTime.setTimeGranularity(_timeIncrement);

        // Add in cushioning time steps at the start and end of the DSSIdentifier so the
        // data is read in correctly.
        int timeStep = _timeStep;

        //set the number of time steps to read DSS data to buffer
        if(runTimeWindow.getTimeIncrement() == 1)
        {
            timeStep = 61;
        }
        else if(runTimeWindow.getTimeIncrement() == 2)
        {
            timeStep = 25;
        }
        else
        {
            timeStep = 2;
        }

        // put in some time step cushion
        endTime.add(timeStep);
        startTime.subtract(timeStep);

        times[0] = startTime;
        times[1] = endTime;
        return times;
    }

    /**
     * matches requires the whole F part to fit the pattern, not just a substring, and with no
     * pattern nothing is excluded. When a pattern is set, fpart must not be null, since
     * Pattern.matcher does not accept null input.
     */
    private boolean filtersOutFPart(String fpart)
    {
        if (_fpartExcludeFilter == null) return false;
        return _fpartExcludeFilter.matcher(fpart).matches();
    }
    
    /**
     * Find the Largest Timestep in an alternative.  Stores the results as instance
     * variables.
     * @param modelData the alternative whose timestep to compare
     */
    private void findLargestTimeStep(RssAlt modelData)
    {
        // Worked example from the starting increment 2 and step 1: an alternative with increment 3
        // and step 6 raises the increment to 3 and, now that the increments are equal, the step to
        // 6. A later alternative with increment 2 and step 10 changes nothing, because only a step
        // at the current largest increment is compared. A larger step found earlier is kept when
        // the increment rises.
        int timeStep = modelData.getTimestep();

        //set the TimeStep if larger than current
        int altTimeStepIncrement = modelData.getTimestepIncrement();
        if(altTimeStepIncrement > _timeIncrement)
        {
            _timeIncrement = altTimeStepIncrement;
        }

        if(altTimeStepIncrement == _timeIncrement)
        {
            if(timeStep > _timeStep)
            {
                _timeStep = timeStep;
            }
        }
    }

    /**
     * Copies the hotstart pair from the hotstart directory of the resolved source workspace to the
     * local workspace's hotstart directory. The .nhs file goes through the workspace's
     * RmiFileManager, then the .dss file through the alternative's DSSManager. If the file manager
     * cannot be obtained, neither file is copied. Failures are not added to _errors; they are
     * shown in a dialog when a client application is running, and otherwise logged.
     */
    private void copyHotstartFile(RssAlt alt, String hotstartAltName, HecTime rtw_end)
    {
        String rssFilename = getSrcHotstartFilename(alt, hotstartAltName, rtw_end);

        String destHotstartFileName = getDestHotstartFileName(alt, rssFilename);
        RmiWorkspace localWksp = (RmiWorkspace)alt.getWorkspace().getRemote();
        RmiFileManager rfm;
        try
        {
            rfm = localWksp.getFileManager();
        }
        catch(RemoteException e)
        {
            LOGGER.atInfo().log("copyHotStartFile: RemoteException getting RmiFileManager %s", e);
            return;
        }
        // The .nhs copy handles its own failures, so the DSS copy is attempted either way.
        copyFile(rfm, rssFilename.concat(".nhs"), destHotstartFileName.concat(".nhs"));

        //copy the DSS file
        DSSManager dssMgr = alt.getDSSFileManager();

        // Source and destination DSS names add .dss to the same two base paths used for the .nhs
        // copy.
        String srcFile = rssFilename.concat(".dss");
        String destFile = destHotstartFileName.concat(".dss");

        try
        {
            // The boolean from copyFile becomes a status of 0 for success and 1 for failure.
            int ret = dssMgr.copyFile(srcFile, destFile) ? 0 : 1;
            if(ret != 0)
            {
                if(ClientAppCheck.haveClientApp())
                {
                    JOptionPane.showMessageDialog(ClientApp.frame(), "Failed to copy Hotstart DSS file \n" + srcFile + "\nto\n" + destFile, "Extract Failed", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    LOGGER.atInfo().log("copyHotstartFile:Failed to copy Hotstart DSS file %s to %s ", srcFile, destFile);
                }
            }
        }
        catch(RemoteException e)
        {
            LOGGER.atInfo().log("copyHotstartFile:RemoteException copying %s to %s ", srcFile, destFile);
            if(ClientAppCheck.haveClientApp())
            {
                JOptionPane.showMessageDialog(ClientApp.frame(), "Exception during copy of Hotstart DSS file \n" + srcFile + "\nto\n" + destFile, "Extract Failed", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                LOGGER.atInfo().log("copyHotstartFile:Exception during copy of Hotstart DSS file %s to %s", srcFile, destFile);
            }
        }
    }

    /**
     * Copies one file through the RMI file manager; a false result is always logged and also shown
     * in a dialog when a client application is running.
     */
    private void copyFile(RmiFileManager rfm, String rssFileName, String destFileName)
    {
        LOGGER.atInfo().log("copyFile:copying hotstart file %s to %s", rssFileName, destFileName);

        Identifier src = new Identifier(rssFileName);
        Identifier dest = new Identifier(destFileName);

        try
        {
            boolean ret = rfm.copyFile(src, dest);
            if(!ret)
            {
                LOGGER.atInfo().log("copyHotstartFile:failed to copy Hotstart file %s to ", rssFileName, destFileName);
                if(ClientAppCheck.haveClientApp())
                {
                    JOptionPane.showMessageDialog(ClientApp.frame(), "Failed to copy Hotstart file \n" + rssFileName + "\nto\n" + destFileName, "Extract Failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        catch(RemoteException e)
        {
            LOGGER.atInfo().log("copyHotStartFile: RemoteException copying hotstart file %s", e.getMessage());
            if(ClientAppCheck.haveClientApp())
            {
                JOptionPane.showMessageDialog(ClientApp.frame(), "Exception during copy of Hotstart file \n" + rssFileName + "\nto\n" + destFileName, "Extract Failed", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                LOGGER.atInfo().log("copyFile:Exception during copy of Hotstart file %s  to %s", rssFileName, destFileName);
            }
        }
    }

    /**
     * Builds the source hotstart base path, without extension. The workspace is resolved in steps:
     * an RssRmiWorkspace is replaced by its child workspace, and a resulting HecRmiWorkspace by
     * its base workspace; any other result falls back to the alternative's own remote workspace. A
     * failed path lookup returns null.
     */
    private String getSrcHotstartFilename(RssAlt alt, String hotstartAltName, HecTime rtw_end)
    {
        String wkspPath;
        RmiWorkspace rw = (RmiWorkspace)alt.getWorkspace().getRemote();
        if(rw instanceof RssRmiWorkspace)
        {
            try
            {
                rw = ((RssRmiWorkspace)rw).getChildWorkspace("");
            }
            catch(RemoteException e)
            {
                LOGGER.atInfo().log("RemoteException getting parent rmiworkspace. %s"+e.getMessage());
                e.printStackTrace();
            }
        }
        if(rw instanceof HecRmiWorkspace)
        {
            try
            {
                rw = ((HecRmiWorkspace)rw).getBaseWorkspace();
            }
            catch(RemoteException e)
            {
                LOGGER.atInfo().log("RemoteException getting parent workspace error:%s"+e);
                e.printStackTrace();
            }
        }
        else
        {
            rw = (RmiWorkspace)alt.getWorkspace().getRemote();
        }
        try
        {
            wkspPath = rw.getWorkspacePath() + "/rss/hotstarts/";
        }
        catch(RemoteException e)
        {
            LOGGER.atInfo().log("getFileName:RemoteException getting workspace path. Error %s"+e.getMessage());
            e.printStackTrace();
            return null;
        }
        String altName;
        // Without a hotstart alternative name the alternative's own name is used.
        if(hotstartAltName == null)
        {
            altName = alt.getName();
        }
        else
        {
            altName = hotstartAltName;
        }

        // Only the part after the first colon is kept, so a name such as X:Base becomes Base.
        int loc = altName.indexOf(":");
        if(loc >= 0)
        {
            altName = altName.substring(loc + 1);
        }
        // The time part of the name comes from a copy of the time passed in, formatted with
        // dateAndTime(4) after its increment is set to 2 and beginning-of-day display is turned
        // off.
        HecTime rtw_endCopy = (new HecTime(rtw_end));
		    rtw_endCopy.showTimeAsBeginningOfDay(false);
        rtw_endCopy.setTimeIncrement(2);
        String hotStartName = rtw_endCopy.dateAndTime(4);
        // When the time reads 00:00, the HecTime passed in is itself set to 0000 before the name
        // is formatted again from the copy.
        if("00:00".equals(rtw_end.time()))
        {
            rtw_end.setTime("0000");
            hotStartName = rtw_endCopy.dateAndTime(4);
        }
        // Commas and colons are removed, the alternative name and a dot are put in front, and the
        // result is converted to a file name before being appended to the hotstart directory.
        hotStartName = RMAIO.removeChar(hotStartName, ',');
        hotStartName = RMAIO.removeChar(hotStartName, ':');
        hotStartName = altName.concat(".").concat(hotStartName);
        hotStartName = RMAIO.userNameToFileName(hotStartName);
        wkspPath = wkspPath.concat(hotStartName);
        return wkspPath;
    }

    /**
     * The destination keeps the source's file name but places it in the hotstart directory under
     * the local workspace's path; a RemoteException returns null.
     */
    private String getDestHotstartFileName(RssAlt alt, String hotstartFileName)
    {
        alt.getProxyList().getContainer();
        RmiWorkspace localWksp = (RmiWorkspace)alt.getWorkspace().getRemote();
        String wkspPath;
        try
        {
            wkspPath = localWksp.getWorkspacePath() + "/rss/hotstarts/";
        }
        catch(RemoteException e)
        {
            LOGGER.atInfo().log("RemoteException gettting dest hotstart workspace path. Error %s"+e.getMessage());
            e.printStackTrace();
            return null;
        }
        String fileName = RMAIO.getFileFromPath(hotstartFileName);
        wkspPath = wkspPath.concat(fileName);
        return wkspPath;
    }

    /**
     * Sets the pattern used by filtersOutFPart; null turns filtering off.
     */
    public void setFPartExcludeFilter(Pattern pattern)
    {
        _fpartExcludeFilter = pattern;
    }

    /**
     * Selects the variant data sets used by extractAlternative and copyGVDataSet; null uses the
     * default data sets.
     */
    public void setVariantName(String name)
    {
        _variantName = name;
    }
}
