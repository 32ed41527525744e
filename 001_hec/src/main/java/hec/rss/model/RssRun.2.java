package hec.rss.model;

import com.google.common.flogger.FluentLogger;
import com.google.common.flogger.StackSize;

import hec.client.RunObserver;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.lang.ModelReference;
import hec.model.RunTimeWindow;
import hec.rss.client.RSS;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.EmbeddedAlternative;
import hec.rss.plugins.server.EmbeddedWorkspace;
import hec.rss.server.RssComputeOptions;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.WQRun;
import hec.wqenginecore.WQException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import rma.util.RMAIO;

public class   RssRun extends Manager
  implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants, AltInputReportInfc, Serializable, Runnable, Callable{
    private static final FluentLogger FLOGGER = FluentLogger.forEnclosingClass();
  public static String MSG_INITCOMPUTE = "\nInitializing Simulation";

  transient RunTimeWindow _currentComputeBlockTimwWindow = null;

  int _logLevel = 3;

  // Compute Objects

  transient RunObserver _runObserver = null;
  transient RssAlt _alt;
  transient RssSystem _system;

  // Transient, so it is not serialized by RMI.
  transient TSDataSet _inputTSData = null;
  transient TSDataSet _outputTSData = null;
  transient TSDataSet _inputWQTSData = null;
  transient PDCDataSet _inputWQPDCData = null;
   transient TSDataSet _obsWQTSData = null;
  transient TSDataSet _wqOutputTSData = null;
  transient Vector _timeBlockVec;

  // Time taken by each compute phase, in milliseconds.
  private long _timeInit[] = {0};
  private long _timePulse[]= {0};
  private long _timeCLoc[] = {0};
  private long _timeUReg[] = {0};
  private long _timeReg2[] = {0};
  private long _timeHOut[] = {0};
  private long _timeCplt[] = {0};
  private transient List <EmbeddedAlternative> _embeddedAltList = new ArrayList<>();

  private transient boolean _computing;
  private WQRun _wqRun;
  private transient GVDataSet _inputGVData;

  /**
   * Runs the compute, then reports completion to the local UI if one is set, otherwise to the
   * remote progress listener. The run observer is notified in either case, even when the compute
   * fails. Returns the status from compute(), where 0 means success.
   */
  public Integer call() throws Exception
   {
       printLogMessage("Starting compute at "+ new Date());
       AltPluginData altPluginData;
       // Only ensemble runs rename the worker thread, so concurrent ensemble members can be told
       // apart in thread dumps and logs.
       if((altPluginData = _alt.getAltPluginData(AltPluginDataFactory.ENSEMBLE)) != null) {
           Thread.currentThread().setName("PriroVan Ensemble Compute Thread " + altPluginData.toString());
       }
       int status = compute();
       if(status != 0)
       {
           printErrorMessage("PriroVan Compute Failed");
       }
       if (_userInterface != null)
       {
         // local
         _userInterface.computeComplete();
       }
       else if (_uiWrapper != null)
       {
         // remote
         try
         {
           ((RmiProgress) _uiWrapper.getRemote()).runComplete(this.getName());
         }
         catch (RemoteException e)
         {
            printMessage("RssRun.run: RemoteExecption "+e);
         }
       }
       if (_runObserver != null)
       {
         _runObserver.runComplete(this.getName());
       }
       return status;
  }

  /**
   * Runnable entry point. The status from call() is discarded, and exceptions are printed rather
   * than propagated.
   */
  public void run()
  {
     try {
       call();
   } catch (Exception e) {
      e.printStackTrace();
   }
  }

  /**
   * Returns 1 when the alternative or its embedded alternatives fail to load, or when any
   * exception is thrown. Otherwise it returns the status from the alternative's compute. The
   * finally block always drops the input data set references and clears _computing, whatever the
   * outcome.
   */
  public int compute()
  {
      _computing = true;
    try
    {

        HecTime.setAlwaysShowTimeAsBeginningOfDay(false);
        this.printMessage("\nPriroVan Compute\n");

        Properties versionProperties = RMAIO.getAppVersionProperties(RSS.class);
        if (versionProperties != null && !versionProperties.isEmpty()){
            String buildVersion = versionProperties.getProperty("fullVersion");
            if(buildVersion != null) {
               printMessage("Build Version: " + buildVersion);
            } else {
                printMessage("Build Version: not found");
            }
        } else {
            printMessage("Build Version: not available");
        }
      printLogMessage("Simulation Time Window:");
      printLogMessage("  Lookback\t: "+getRunTimeWindow().getLookbackTimeString());
      printLogMessage("  Start\t: "+getRunTimeWindow().getStartTimeString());
      printLogMessage("  End\t: "+getRunTimeWindow().getEndTimeString());
      printLogMessage("\n  Time Step: "+getRunTimeWindow().getTimeStepString(1));
      printStatus("PriroVan");

      initProgress();
      long startTime = System.currentTimeMillis();
      long endTime = 0;
      long compTime = 0;



      if(getAlternative() == null)
      {
        printErrorMessage("Failed to load alternative");
        return 1;
      }

      // Loading is all-or-nothing. A partial set of embedded alternatives is never left in the
      // list.
      if(!loadEmbeddedAlts())
      {
          printErrorMessage("Failed to load embedded alternatives");
          return 1;
      }

      String divider = "--------------------------------------------------------------------------------------------------------------------";
      printLogMessage("");
      printLogMessage(divider);
      printComputeSettings();
      printROCOptions();
      printLogMessage(divider);

      int success = _alt.compute(this);
      // The embedded alternatives are only held for the duration of _alt.compute().
      unloadEmbeddedAlts();
      System.out.println("compute init     took:"+ _timeInit[0]+" ms");
      System.out.println("compute pulse    took:"+ _timePulse[0]+" ms");
      System.out.println("compute cumLoc   took:"+ _timeCLoc[0]+" ms");
      System.out.println("compute unreg    took:"+ _timeUReg[0]+" ms");
      System.out.println("compute reg      took:"+ _timeReg2[0]+" ms");
      System.out.println("compute holdout  took:"+ _timeHOut[0]+" ms");
      System.out.println("compute complete took:"+ _timeCplt[0]+" ms");
     
      endTime = System.currentTimeMillis();
      // Integer division truncates to whole seconds. For example, 2999 ms is reported as 2
      // seconds.
      compTime = (endTime - startTime) / 1000;

      printStatus("PriroVan Compute Complete");
      printMessage("Total Compute Time " + compTime + " Seconds.");
      System.out.println("Total Compute Time " + compTime + " Seconds.");
      setTotalComputeTime(compTime);

      List stateVariableList = this._system.getStateVariableList();
      for (int i=0; i < stateVariableList.size(); i++)
      {        
         StateVariable stateVar = (StateVariable)stateVariableList.get(i);
         System.out.println("compute stateVariable "+stateVar+" took "+stateVar.getTotalComputeTime()+" ms");
      }

      Vector reservoirVector = _system.getElementVectorByClass(ReservoirElement.class);
      if (reservoirVector != null)
      {
        for (int i=0; i < reservoirVector.size(); i++)
        {
            ReservoirElement res = (ReservoirElement)reservoirVector.get(i);
            OpSet opSet = res.getReservoirOp().getActiveOpSet();

            List ruleList = opSet.getRules(null);
            for (int x=0; x < ruleList.size(); x++)
            {            
              OpRule rule = (OpRule) ruleList.get(x);
              if (rule instanceof ScriptOpRule)
              {
                System.out.println("compute: ScriptOpRules for Reservoir "+res);
                ScriptOpRule sRule = (ScriptOpRule) rule;
                long scriptRuleInitTime = sRule.getTotalComputeInitMs();
                long scriptTime = sRule.getTotalComputeMs();
                System.out.println(" compute ScriptOpRule init script "+sRule.getName()+" took "+scriptRuleInitTime+" ms");
                System.out.println(" compute ScriptOpRule script "+sRule.getName()+" took "+scriptTime+" ms");
              }
            }
        }
      }

      return success;
    }
    catch(Exception e)
    {
        System.out.println("compute:exception during compute "+e);
        printErrorMessage("Error during compute " + e);
        e.printStackTrace();
        return 1;
    }
    finally
    {
        _inputWQTSData = null;
        _inputWQPDCData = null;
        _obsWQTSData = null;
        _alt.dataSet = null;
        _inputGVData = null;
        _inputTSData = null;
        _computing = false;
    }
  }

    private void printROCOptions()
    {
        RssSystem  system;
        if((system = getAlternative().getSystem()) == null)
        {
            printErrorMessage("\nRssSystem is null, not printing ROC options.");
            return;
        }
        RssComputeOptions computeOptions;
        if((computeOptions = system.getComputeOptions()) == null)
        {
            printErrorMessage("\nRssComputeOptions are null, not printing ROC Options.");
            return;
        }

        printLogMessage("\nRate of Change Options:");
        boolean considerROC = computeOptions.getConsiderROC();
        printLogMessage("  Consider Rate of Change Constraints in Guide Curve Release Computations: " + (considerROC ? "Yes" : "No"));

        if(considerROC)
        {
            printLogMessage("    Minimum Look Ahead (days): "+computeOptions.getMinLookAheadDays());
            printLogMessage("    Maximum Look Ahead (days): "+computeOptions.getMaxLookAheadDays());
            boolean iterateNonConstantROC = computeOptions.getIterateNonConstantROC();
            printLogMessage("    Allow Iterations for Variable ROC: "+(iterateNonConstantROC ? "Yes" : "No"));
            if(iterateNonConstantROC)
            {
                printLogMessage("      Maximum Iterations: "+computeOptions.getMaxIterNonConstROC());
                // A US-locale format without grouping always prints "." as the decimal separator
                // and no thousands separators. It keeps up to 15 fraction digits, so a small
                // tolerance such as 0.0001 prints in full. For example, 1234.5 prints as "1234.5",
                // not "1,234.5".
                DecimalFormat format = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.US);
                format.setGroupingUsed(false);
                format.setMaximumFractionDigits(15);
                printLogMessage("      Flow Tolerance: "+format.format(computeOptions.getFlowTol()));
                printLogMessage("      Storage Tolerance: "+format.format(computeOptions.getStorTol()));
            }
        }
    }

    private void printComputeSettings()
    {
        RssSystem  system;

        if((system = getAlternative().getSystem()) == null)
        {
            printErrorMessage("\nRssSystem is null, not printing compute options.");
            return;
        }

        RssComputeOptions computeOptions;
        if((computeOptions = system.getComputeOptions()) == null)
        {
            printErrorMessage("\nRssComputeOptions are null, not printing PriroVan Compute Settings.");
            return;
        }
        printLogMessage("PriroVan Compute Settings:");
        printLogMessage("  Minimum Number of Compute Passes: " + computeOptions.getMinComputePasses());

        double storCalcErrTolFac = computeOptions.getStorCalcErrTolFac();
        DecimalFormat format = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(15);
        printLogMessage("  Error Tolerance Factor for Storage Calculation: " + format.format(storCalcErrTolFac));
        printLogMessage("  Maximum Sub-Steps for Storage Calculation: "+computeOptions.getStorCalcSubSteps());
        boolean noSysHydroReq = computeOptions.noSysHydroRoutingSteps();
        // The flag is inverted for display. A true value from noSysHydroRoutingSteps() prints
        // "No".
        printLogMessage("  Include System Hydropower in Requirement for Number of Routing Steps: "+ (noSysHydroReq ? "No" : "Yes"));
    }

    private void unloadEmbeddedAlts()
    {
        _embeddedAltList.clear();
    }

    /**
     * Resolves each embedded alternative reference through its child workspace, keeping the
     * reference order. On the first child workspace that is not an EmbeddedWorkspace, the first
     * missing alternative, or the first RemoteException, the list is cleared and false is
     * returned. An empty reference list returns true with an empty list.
     */
    private boolean loadEmbeddedAlts()
    {
        _embeddedAltList.clear();
        List refList;
        ModelReference modRef;
        EmbeddedWorkspace embeddedWS;
        RmiWorkspace childWS;
        EmbeddedAlternative alt;

        refList = _alt.getEmbeddedAltRefList();

        for(int i = 0; i < refList.size(); i++)
        {
            modRef = (ModelReference)refList.get(i);

            try {
                childWS = ((RmiWorkspace)_Workspace.getRemote()).getChildWorkspace(modRef.wkspName);
                // Embedded alternatives should use an EmbeddedWorkspace
                if((childWS instanceof EmbeddedWorkspace) == false)
                {
                    System.out.println("loadEmbeddedAlts: Child workspace " + modRef.wkspName + " is not an instance of an embedded workspace.");
                    printErrorMessage("Error loading workspace " + modRef.wkspName);
                    _embeddedAltList.clear();
                    return false;
                }

                embeddedWS = (EmbeddedWorkspace)childWS;
                alt =  embeddedWS.getAlternative(modRef.newId, modRef.className);
                if(alt == null)
                {
                    System.out.println("loadEmbeddedAlts: Alternative " + modRef + " not found.");
                    printErrorMessage("Error loading alternative " + modRef);
                    _embeddedAltList.clear();
                    return false;
                }
                _embeddedAltList.add(alt);
            } catch (RemoteException e) {
                System.out.println("loadEmbeddedAlts: Failed to load child workspace " + modRef.wkspName);
                printErrorMessage("Failed to load child workspace " + modRef.wkspName);
                _embeddedAltList.clear();
                return false;
            }
        }

        return true;
    }

    public List <EmbeddedAlternative> getEmbeddedAltList()
    {
        return _embeddedAltList;
    }

  /**
   * Runs the phases in a fixed order: init, pulse routing, cumulative local, unregulated,
   * regulated, holdout, and then uncoupled water quality. Each phase runs only if every earlier
   * phase returned 0.
   */
  public int computeStandard()
  {
    int returnStatus = 1;
    int returnStatus2 = -1;
    try
    {
      setRunProgress(0);
      setTimeBlocking(true);

      setIterative(false);

      // Standard computes cannot be randomized, so a seeded run only produces a warning and
      // continues.
      if(isSeededCompute())
          printWarningMessage("Warning: Alternative " + getName() + " cannot be randomized because it is of type standard.");

      returnStatus = initCompute(_timeInit);

      if (returnStatus == 0)
      {
        setRunProgress(5);
        returnStatus = pulseRoutingCompute(_timePulse);
      }

      if (returnStatus == 0)
      {
        setRunProgress(10);
        returnStatus = cumLocCompute(_timeCLoc);
      }

      if (returnStatus == 0)
      {
        setRunProgress(15);
        returnStatus = unRegCompute(_timeUReg);
      }

      if (returnStatus == 0)
      {
        setRunProgress(25);
        returnStatus = regCompute(_timeReg2);
      }

      if (returnStatus == 0)
      {
        setRunProgress(90);
        returnStatus = holdOutCompute(_timeHOut);
      }

      if (returnStatus == 0)
      {
        setRunProgress(95);
        // Coupled water quality is computed alongside flow, so only the uncoupled case runs here,
        // after all flow phases.
        if(shouldComputeWaterQuality() && (isCoupledWQCompute() == false))
        {
            returnStatus = computeWQ();
        }
      }

    }
    finally
    {
        // finalizeCompute always runs, even after a failed phase or an exception. The first
        // nonzero status wins, with the phase status ahead of the finalize status. Returning from
        // finally discards an in-flight exception whenever either status is nonzero. Progress
        // reaches 100 only when both statuses are 0.
        returnStatus2 = finalizeCompute(_timeCplt, false);
        if(returnStatus != 0)
            return returnStatus;
        if(returnStatus2 != 0)
            return returnStatus2;
        setRunProgress(100);
    }
    return returnStatus;
  }

    public boolean isCoupledWQCompute()
    {
        boolean coupledCompute = false;
        AltWaterQualityOptions wqOptions = getAlternative().getWaterQualityOptions();
        if(wqOptions != null)
            coupledCompute = wqOptions.getCoupledFlowWQCompute();
        return coupledCompute;
    }

  public boolean shouldComputeWaterQuality()
  {
      boolean computeWQ = false;
      RssAlt alt = getAlternative();
      if(alt != null)
          computeWQ = WQUtilities.shouldComputeWaterQuality(alt, alt.getWaterQualityOptions());
      return computeWQ;
  }

    /**
     * On initialization failure the water quality run is finalized here, so callers only need to
     * check the status.
     */
    private int loadWQ()
    {
        int returnStatus = 0;

        boolean success = _wqRun.initialize();
        if(success == false)
        {
            returnStatus = 1;
            _wqRun.finalizeCompute();
        }
        return returnStatus;
    }

    /**
     * Records are written only after a successful uncoupled compute. A write failure returns 1 but
     * does not finalize the water quality run.
     */
    private int computeWQ()
    {
        int returnStatus = 0;
        boolean success = _wqRun.computeUncoupled();
        if(success == false)
        {
            returnStatus = 1;
            _wqRun.finalizeCompute();
        }
        else
        {
          printStatus("Saving Water Quality time-series records");
          success = _wqRun.writeWQTSRecords(_wqOutputTSData);
          if(success == false)
          {
              returnStatus = 1;
              printErrorMessage("Failed to write Water Quality time-series records");
          }
        }
        return returnStatus;
    }

  /**
   * Same phase order and status rules as computeStandard, except the regulated phase uses
   * regFYCompute.
   */
  public int computeFirmYield()
  {
    int returnStatus = 1;
    int returnStatus2 = -1;
    try
    {
      setRunProgress(0);
      setTimeBlocking(true);

      setIterative(false);

      if(isSeededCompute())
          this.printWarningMessage("Warning: Alternative " + getName() + " cannot be randomized because it is of type Yield Analysis.");

      returnStatus = initCompute(getTimeInit());

      if (returnStatus == 0)
      {
        setRunProgress(5);
        returnStatus = pulseRoutingCompute(getTimePulse());
      }

      if (returnStatus == 0)
      {
        setRunProgress(10);
        returnStatus = cumLocCompute(getTimeCLoc());
      }

      if (returnStatus == 0)
      {
        setRunProgress(15);
        returnStatus = unRegCompute(getTimeUReg());
      }

      if (returnStatus == 0)
      {
        setRunProgress(25);
        returnStatus = regFYCompute(getTimeReg2());
      }

      if (returnStatus == 0)
      {
        setRunProgress(90);
        returnStatus = holdOutCompute(getTimeHOut());
      }

      if (returnStatus == 0)
      {
          setRunProgress(95);
          if(shouldComputeWaterQuality() && (isCoupledWQCompute() == false))
              returnStatus = computeWQ();
      }
    }
    finally
    {
        returnStatus2 = finalizeCompute(getTimeCplt(), false);
        if(returnStatus != 0)
            return returnStatus;
        if(returnStatus2 != 0)
            return returnStatus2;
        setRunProgress(100);
    }

    return returnStatus;
  }

  /**
   * Compute Init
   */
  public int initCompute(long[] timeMillis)
  {
    long startTime = System.currentTimeMillis();
    isIterative();

    if(_logLevel >= 2)
    {
      printLogMessage(MSG_INITCOMPUTE);
    }

    this.printStatus("PriroVan Initializing");

    // The water quality run must exist before the base initCompute() runs. It is loaded only after
    // that succeeds.
    if(this.shouldComputeWaterQuality())
        _wqRun = new WQRun(_alt, this);

    int returnStatus = initCompute();
    if(returnStatus != 0)
    {
        printErrorMessage("Initialization Failed");
        return returnStatus;
    }

    if(this.shouldComputeWaterQuality())
    {
        int returnStatusWQ = loadWQ();
        if(returnStatusWQ != 0)
        {
            printErrorMessage("PriroVan ERROR: Failed to initialize water quality data");
            printErrorMessage("Initialization Failed");
            FLOGGER.atWarning().withStackTrace(StackSize.SMALL).log("WQInit Failed");
            return 1;
        }

        if(isCoupledWQCompute())
        {
            TSDataSet tsDataSet;
            if((tsDataSet = getWQOutputTSData()) != null)
            {
                // The coupled output data set is set up against the first compute time block, so
                // at least one time block must exist.
                List timeList = getTimeBlocks();
                try
                {
                    _wqRun.initTSDataSet(tsDataSet, (RunTimeWindow) timeList.get(0));
                } catch (WQException e) {
                   printErrorMessage("PriroVan ERROR: Failed to initialize water quality output time series dataset");
                   printErrorMessage("Initialization Failed");
                   FLOGGER.atWarning().withStackTrace(StackSize.SMALL).withCause(e).log("WQInit Failed");
                   return 1;
                }
            }
        }
    }

    List embeddedAltList;
    if((embeddedAltList = getEmbeddedAltList()) != null)
    {
        EmbeddedAlternative alt;
        // Embedded alternatives are initialized in list order, and the first failure aborts
        // initialization with 1. Null entries are skipped.
        for (int i = 0; i<embeddedAltList.size(); i++)
        {
            if((alt = (EmbeddedAlternative)embeddedAltList.get(i)) != null)
            {
                if(alt.initializeCompute(this) != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to init embedded alternative");
                    printErrorMessage("Initialization Failed");
                    return 1;
                }
            }
        }
    }


      printLogMessage("  Flow Computation Method: " + (getAlternative().isPerAvgFlow() ? "Period Average" : "Instantaneous"));
      if(_logLevel >= 3)
      {
        printLogMessage("Compute Initialization Complete");
      }
      timeMillis[0] = System.currentTimeMillis()-startTime;
      printMessage("Initialization Complete");

    return returnStatus;
  }

  /**
   * The order matters: managers must be loaded first, then the simulation time, which the first
   * time block comes from, and only then the system is initialized.
   */
  public int initForPostProcessing()
  {
    int returnStatus = 0;

    returnStatus = loadMangers();
    if( returnStatus != 0 )
    {
      printErrorMessage("Failed to load Managers");
      return returnStatus;
    }

    returnStatus = initSimulationTime();
    if( returnStatus != 0 )
    {
      printErrorMessage("Failed to set up simulation time");
      return returnStatus;
    }

    // Make sure alternative has ui
    if(_alt != null)
    {
      // The alternative needs the UI wrapper before initCompute() so that its messages reach the
      // user.
      _alt.setUserInterface(_uiWrapper);
      _alt.initCompute();
    }

    if(returnStatus != 0)
    {
      printErrorMessage("Initialization Failed");
      return returnStatus;
    }

    // FIRST - initialize system for post processing
    RunTimeWindow firstBlockTW = (RunTimeWindow)_timeBlockVec.elementAt(0);
    // Post-processing always starts on the first time block. _timeBlockVec must be non-empty, or
    // elementAt(0) throws.
    _currentComputeBlockTimwWindow = firstBlockTW;
    boolean sysSuccess = _system.initForPostProcessing(_inputTSData, _outputTSData, 0, firstBlockTW);
    if(sysSuccess == false)
    {
      printErrorMessage("System Initialization Failed for post processing");
      return 1;
    }
    return returnStatus;
  }
}
