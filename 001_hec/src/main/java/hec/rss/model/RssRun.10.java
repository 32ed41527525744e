package hec.rss.model;

import com.google.common.flogger.FluentLogger;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.io.AsciiSerializable;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.RunTimeWindow;
import hec.model.UserInterface;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.server.RssComputeOptions;
import hec.rss.wq.model.WQRun;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import mil.army.usace.hec.rmi.server.RemoteWrapper;
import org.jdom.Element;
import rma.util.RMAIO;

public class RssRun extends Manager
    implements
    AsciiSerializable,
    RssModelVariableConstants,
    RssReturnStatusConstants,
    AltInputReportInfc,
    Serializable,
    Runnable,
    Callable {

  private static final FluentLogger FLOGGER = FluentLogger.forEnclosingClass();
  String _altPath = "";
  transient ReleaseOverrides _releaseOverrides = null;
  transient ReleaseOverrides _elevationOverrides = null;
  transient ReleaseOverrides _gateOverrides = null;
  transient ReleaseOverrides _capacityOverrides = null;
  private ReleaseOverrides _storageOverrides;
  private ReleaseOverrides _elevStorageOverrides;
  transient ReleaseOverrides _diversionOverrides = null;
  transient RssAlt _alt;
  transient RssSystem _system;
  private int _storageOverrideType = 5;

  /**
   * The timing values sit in one-element arrays, so a caller holding an array from a getter sees
   * later setter values without asking again.
   */
  private long[] _timeInit = new long[1];
  private long[] _timePulse = new long[1];
  private long[] _timeCLoc = new long[1];
  private long[] _timeUReg = new long[1];
  private long[] _timeReg2 = new long[1];
  private long[] _timeHOut = new long[1];
  private long[] _timeCplt = new long[1];
  private long _TOTAL_TIME = 0L;

  protected transient Object _additionalComputeOptions;
  private WQRun _wqRun;
  private ComputeStatus _lastComputeStatus = ComputeStatus.NOT_COMPUTED;

  private transient GVDataSet _inputGVData;
  private transient GVDataSet _regOutputGVData;
  private String _variantName;
  private int _computeType;

  @Override
  public boolean refreshData(Manager run) {
    if (!(run instanceof RssRun) || run == null) {
      return false;
    }

    // The alternative path and both time windows are saved before super.refreshData and restored
    // after, so copying the other run's data never changes either run's time window or this run's
    // alternative path.
    String path = _altPath;
    RunTimeWindow runTime = new RunTimeWindow(((RssRun) run).getRunTimeWindow());
    RunTimeWindow tempRunTime = new RunTimeWindow(this.getRunTimeWindow());
    if (!super.refreshData(run)) {
      return false;
    }
    this.setTimeWindow(tempRunTime);
    ((RssRun) run).setTimeWindow(runTime);
    _altPath = path;

    // Each override set still belongs to the source run. It is pointed at this run only long
    // enough to force-write its values under this run, then handed back, so the source run keeps
    // its own overrides.
    ReleaseOverrides releaseOverrides = ((RssRun) run).getReleaseOverrides();
    if (releaseOverrides != null) {
      releaseOverrides.setForceWrite(true);
      releaseOverrides.setRun(this);
      releaseOverrides.storeOverrides();
      releaseOverrides.setRun(((RssRun) run));
    }
    ReleaseOverrides elevationOverrides = ((RssRun) run).getElevationOverrides();
    if (elevationOverrides != null) {
      elevationOverrides.setForceWrite(true);
      elevationOverrides.setRun(this);
      elevationOverrides.storeOverrides();
      elevationOverrides.setRun(((RssRun) run));
    }
    ReleaseOverrides gateOverrides = ((RssRun) run).getGateOverrides();
    if (gateOverrides != null) {
      gateOverrides.setForceWrite(true);
      gateOverrides.setRun(this);
      gateOverrides.storeOverrides();
      gateOverrides.setRun(((RssRun) run));
    }
    return true;
  }

  public void setStorageOverrideType(int type) {
    _storageOverrideType = type;
  }

  public int getStorageOverrideType() {
    return _storageOverrideType;
  }

  /**
   * This reads the field reflectively on this instance. If access is refused, the superclass is
   * asked instead.
   */
  @Override
  public Object getFieldObject(Field f) {
    Object o = null;
    try {
      o = f.get(RssRun.this);
      return o;
    } catch (IllegalAccessException e) {
      return super.getFieldObject(f);
    }
  }

  @Override
  public boolean setFieldObject(Field theField, Object value) {
    try {
      theField.set(RssRun.this, value);
      return true;
    } catch (IllegalAccessException e) {
      return super.setFieldObject(theField, value);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(theField, value);
    }
  }

  public long[] getTimeInit() {
    return _timeInit;
  }

  /**
   * Setters write slot 0 only; the array itself is never replaced.
   */
  public void setTimeInit(long timeInit) {
    _timeInit[0] = timeInit;
  }

  public long[] getTimePulse() {
    return _timePulse;
  }

  public void setTimePulse(long timePulse) {
    _timePulse[0] = timePulse;
  }

  public long[] getTimeCLoc() {
    return _timeCLoc;
  }

  public void setTimeCLoc(long timeCLoc) {
    _timeCLoc[0] = timeCLoc;
  }

  public long[] getTimeUReg() {
    return _timeUReg;
  }

  public void setTimeUReg(long timeUReg) {
    _timeUReg[0] = timeUReg;
  }

  public long[] getTimeReg2() {
    return _timeReg2;
  }

  public void setTimeReg2(long timeReg2) {
    _timeReg2[0] = timeReg2;
  }

  public long[] getTimeHOut() {
    return _timeHOut;
  }

  public void setTimeHOut(long timeHOut) {
    _timeHOut[0] = timeHOut;
  }

  public long[] getTimeCplt() {
    return _timeCplt;
  }

  public void setTimeCplt(long timeCplt) {
    _timeCplt[0] = timeCplt;
  }

  /**
   * The report lives under the workspace's rss folder, named from the run name as converted to a
   * file name, with ".rpt" appended.
   */
  public String getReportPath() {
    return this.getWorkspacePath() + "/rss/" + RMAIO.userNameToFileName(getName()) + ".rpt";
  }

  public boolean saveReport() {
    RssAlt alt = getAlternative();
    if (alt == null) {
      FLOGGER.atWarning().log("Error writing altenative report, null alternative");
      return false;
    }
    // Opens an existing report file, or creates one when none opens. If neither yields a handle,
    // no report is written.
    RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    String filePath = getReportPath();
    Identifier reportId = new Identifier(filePath);
    Identifier opened = null;
    HecFile file;
    try {
      opened = fileManager.openFile(UserId.getUserId(), reportId);
      if (opened == null) {
        opened = fileManager.newFile(UserId.getUserId(), reportId);
      }
      if (opened == null) {
        FLOGGER.atInfo().log("Failed to open file %s to save alternative report", reportId.getPath());
        return false;
      }
      file = opened.getFile();
    } catch (RemoteException ex) {
      FLOGGER.atWarning().log("Error writing alternative report to %s for %s, error %s",
          reportId.getPath(), alt.getName(), ex.getMessage());
      return false;
    }
    if (file == null) {
      FLOGGER.atWarning().log("Error getting file for alternative report %s for alt %s",
          opened.getPath(), alt.getName());
      return false;
    }
    BufferedWriter writer = file.getBufferedWriter();
    if (!alt.writeReport(writer, getRunTimeWindow(), this)) {
      return false;
    }
    // The writer is flushed and closed before file.save so that the saved file holds the whole
    // report.
    try {
      writer.flush();
      writer.close();
      file.save();
    } catch (IOException ex) {
      FLOGGER.atWarning().log("Error writing alternative report %s for alt %s, error %s",
          opened.getPath(), alt.getName(), ex.getMessage());
      return false;
    }
    return true;
  }

  /**
   * This rewrites the report on every call and returns null if saving fails, so the returned file
   * always reflects the current run state.
   */
  public Identifier getOutputReportId() {
    if (!saveReport()) {
      return null;
    }
    RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    String filePath = getReportPath();
    Identifier fileReprtId = new Identifier(filePath);
    HecFile file;
    try {
      Identifier opened = fileManager.openFile(UserId.getUserId(), fileReprtId);
      file = opened.getFile();
    } catch (RemoteException ex) {
      FLOGGER.atWarning().log("Error reading alternative report %s.", filePath);
      return null;
    }
    if (file == null) {
      FLOGGER.atWarning().log("Failed to get file to read alternative report %s.", filePath);
      return null;
    }
    Identifier outputId = new Identifier(filePath, file);
    return outputId;
  }

  private void setTotalComputeTime(long totalTime) {
    this._TOTAL_TIME = totalTime;
  }

  protected long getTotalComputeTime() {
    return _TOTAL_TIME;
  }

  @Override
  public void outputReport(AlternativeInputReport report, Element root) {
    root.setAttribute("Simulation_Run_Name", this._name);
    root.setAttribute("Description", this.getDescription());
    AltInputReportItem simWindow = (AltInputReportItem) report.getTreeItems().get(AltInputReportEnums.SIM_TIME_WINDOW);

    if (simWindow.isEnabled()) {
      Element e1 = new Element("RunTimeWindow");
      root.addContent(e1);
      e1.setAttribute("Lookback_Time", getRunTimeWindow().getLookbackTime().toString(4));
      e1.setAttribute("Start_Time", getRunTimeWindow().getStartTime().toString(4));
      e1.setAttribute("End_Time", getRunTimeWindow().getEndTime().toString(4));
    }

    AltInputReportItem simOverrides = (AltInputReportItem) report.getTreeItems().get(AltInputReportEnums.SIM_OVERRIDES);

    // Overrides are refreshed and reread first so the report shows current values. Each non-null
    // set adds one element, in the order below.
    if (simOverrides.isEnabled()) {
      updateReleaseOverrides();
      readReleaseOverrides();

      if (_capacityOverrides != null) {
        Element e2 = new Element("Capacity_Overrides");
        root.addContent(e2);
        _capacityOverrides.outputReport(report, e2, this._system);
      }

      if (_elevationOverrides != null) {
        Element e2 = new Element("Elevation_Overrides");
        root.addContent(e2);
        _elevationOverrides.outputReport(report, e2, this._system);
      }
      if (_elevStorageOverrides != null) {
        Element e2 = new Element("Elevation_Storage_Overrides");
        root.addContent(e2);
        _elevStorageOverrides.outputReport(report, e2, this._system);
      }

      if (_gateOverrides != null) {
        Element e2 = new Element("Gate_Overrides");
        root.addContent(e2);
        _gateOverrides.outputReport(report, e2, this._system);
      }

      if (_releaseOverrides != null) {
        Element e2 = new Element("Release_Overrides");
        root.addContent(e2);
        _releaseOverrides.outputReport(report, e2, this._system);
      }

      if (_storageOverrides != null) {
        Element e2 = new Element("Storage_Overrides");
        root.addContent(e2);
        _storageOverrides.outputReport(report, e2, this._system);
      }

      if (_diversionOverrides != null) {
        Element e2 = new Element("Diversion_Overrides");
        root.addContent(e2);
        _diversionOverrides.outputReport(report, e2, this._system);
      }
    }
    AltInputReportItem simOptions = (AltInputReportItem) report.getTreeItems().get(AltInputReportEnums.SIM_COMPUTE_OPTIONS);

    // A missing workspace, rss child workspace or compute options simply leaves out the
    // Compute_Options element. Because this is the last section, the early returns skip nothing
    // else.
    if (simOptions.isEnabled()) {
      ClientWorkspace cWorkspace = ClientApp.Workspace();
      if (cWorkspace == null) {
        return;
      }
      RssRmiWorkspace worker = (RssRmiWorkspace) cWorkspace.getChildWorkspace("rss");
      if (worker == null) {
        return;
      }
      try {
        RssComputeOptions aOptions = worker.getRssComputeOptions();
        if (aOptions == null) {
          return;
        }
        Element e2 = new Element("Compute_Options");
        root.addContent(e2);
        aOptions.outputReport(report, e2);
      } catch (RemoteException ex) {
        ex.printStackTrace();

      }
    }
  }

  public void setAlternative(RssAlt alternative) {
    _alt = alternative;
  }

  /**
   * The progress target is the local user interface when one is set. Otherwise it is the remote
   * wrapper, if that is an RmiProgress. With neither, or on a remote failure, the task number is
   * printed to standard output. A local interface that is not an RmiProgress gets nothing.
   */
  public void setTaskNumber(int tNumb) {
    if (_userInterface == null) {
      if (_uiWrapper != null && _uiWrapper.getRemote() != null && _uiWrapper.getRemote() instanceof RmiProgress) {
        try {
          ((RmiProgress) _uiWrapper.getRemote()).setTaskNumber(tNumb);
        } catch (RemoteException ex) {

          System.out.println("\nTask Number " + tNumb + "\n");
        }
      } else {
        System.out.println("\nTask Number " + tNumb + "\n");
      }
    } else if (_userInterface instanceof RmiProgress) {
      try {
        ((RmiProgress) _userInterface).setTaskNumber(tNumb);
      } catch (RemoteException ex) {

        System.out.println("\nTask Number " + tNumb + "\n");
      }
    }

  }

  /**
   * Routing here follows setTaskNumber: local interface first, then the remote wrapper, then
   * standard output.
   */
  public void setNumberTasks(int nTasks) {
    if (_userInterface == null) {
      if (_uiWrapper != null && _uiWrapper.getRemote() != null && _uiWrapper.getRemote() instanceof RmiProgress) {
        try {
          ((RmiProgress) _uiWrapper.getRemote()).setNumberTasks(nTasks);
        } catch (RemoteException ex) {
          System.out.println("\nNumber of Tasks " + nTasks + "\n");
        }
      } else {
        System.out.println("\nNumber of Tasks " + nTasks + "\n");
      }
    } else if (_userInterface instanceof RmiProgress) {
      try {
        ((RmiProgress) _userInterface).setNumberTasks(nTasks);
      } catch (RemoteException ex) {
        System.out.println("\nNumber of Tasks " + nTasks + "\n");
      }
    }
  }

  /**
   * This run is never seeded, so the seed and iteration values below are fixed at zero.
   */
  public boolean isSeededCompute() {
    return false;
  }

  public double simulationEventRandomSeed() {
    return 0.0;
  }

  public double simulationRealizationRandomSeed() {
    return 0.0;
  }

  public int seededIterationNumber() {
    return 0;
  }

  public void setAdditionalComputeOptions(Object o) {
    _additionalComputeOptions = o;
  }

  public Object getAdditionalComputeOptions() {
    return _additionalComputeOptions;
  }

  public void setVariantName(String name) {
    _variantName = name;
  }

  public String getVariantName() {
    return _variantName;
  }

  @Override
  public void deleting() {

    // delete the run file
    String runPath = getIdentifier().getPath();
    File runFile;
    if ((runFile = new File(runPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssrun file " + runPath;
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssrun file"
            + runPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }

    // delete the run backup file
    String runBakupPath = runPath + ".bak";
    File runBakupFile;
    if ((runBakupFile = new File(runBakupPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runBakupPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssrun.bak file " + runBakupPath;
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssrun.bak file"
            + runBakupPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }

    // delete the run output file
    String runCdsPath = runBakupPath.replace(".rssrun.bak", ".rssout");
    File runCdsFile;
    if ((runCdsFile = new File(runCdsPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runCdsPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssout file " + runCdsFile.getPath();
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssout file"
            + runCdsPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }

    // delete the run output backup file
    String runCdsBakupPath = runCdsPath + ".bak";
    File runCdsBakupFile;
    if ((runCdsBakupFile = new File(runCdsBakupPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runCdsBakupPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssout.bak file " + runCdsBakupFile.getPath();
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssout.bak file"
            + runCdsBakupPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }
  }

  public void setComputeType(int ct) {
    _computeType = ct;
  }

  public int getComputeType() {
    return _computeType;
  }

  public ComputeStatus getLastComputeStatus() {
    return _lastComputeStatus;
  }

  public void setLastComputeStatus(ComputeStatus lastCompute) {
    this._lastComputeStatus = lastCompute;
  }

  /**
   * This returns null whenever water quality should not be computed, even if a water-quality run
   * is held.
   */
  public WQRun getWQRun() {
    if (!shouldComputeWaterQuality()) {
      return null;
    }
    return _wqRun;
  }

  /**
   * The new interface is passed on to the input and regulated-output data sets so that they report
   * through the same interface. Data sets not yet created are skipped.
   */
  @Override
  public UserInterface setUserInterface(UserInterface ui) {
    super.setUserInterface(ui);
    if (_regOutputGVData != null) {
      _regOutputGVData.setUserInterface(ui);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(ui);
    }
    return ui;
  }

  /**
   * Same propagation as the local-interface overload, for a remote wrapper.
   */
  @Override
  public RemoteWrapper setUserInterface(RemoteWrapper ui) {
    super.setUserInterface(ui);
    if (_regOutputGVData != null) {
      _regOutputGVData.setUserInterface(ui);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(ui);
    }
    return ui;
  }

}
