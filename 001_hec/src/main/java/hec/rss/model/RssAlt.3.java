package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.intContainer;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.wq.model.AltWaterQualityOptions;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * Contains information to complete an Alternative of the PriroVan Model.
 *
 */
public class RssAlt extends Manager implements AltInputReportInfc, Cloneable {

  private static final FluentLogger logger = FluentLogger.forEnclosingClass();

  private transient RssSystem system = null;
  private transient Operations operations = null;
  private transient TSDataSet inputTSDataSet = null;
  private transient TSDataSet outputTSDataSet = null;
  private transient TSDataSet observedTSDataSet = null;
  /**
   * -1 means the system index is not set. setSystemIndex stores it, and writeFile writes it as
   * NetworkID.
   */
  int _networkID = -1; // -1 = not set/unknown
  String _systemPath = "";
  String _operationsPath = "";
  String _inputTSDataPath = "";
  String _outputTSDataPath = "";
  String _observedTSDataPath = "";

  Vector<String> _runList = new Vector<>();
  Hashtable<intContainer, Integer> _resOpSelectionTable = new Hashtable<>();
  Hashtable<intContainer, Integer> _divOpSelectionTable = new Hashtable<>();

  Hashtable<Long, Integer> _resSysOpSelectionTable = new Hashtable<>();
  private OutputVerticalDatumType _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;
  private transient intContainer intHolder = new intContainer();

  /**
   * -1 means not set. The step is written only when both this and _timeIncrement are set.
   */
  protected int _timeStep = -1;
  protected int _timeIncrement = -1;

  protected int _flowComputeType = 0; // 1 - period average, 2 - average

  Vector _hindcastData = new Vector();

  private Hashtable _useDiffAltResultsTable = new Hashtable();
  private boolean _replaceAllReleaseOverrides;
  private boolean _usingInflowFactors;
  private int _inflowFactorType;
  private double _globalInflowFactor = 1d;

  private List<InflowLocationFactor> _locationFactors = new ArrayList<>();

  private HotstartOptions _hotstartOptions = new HotstartOptions();

  //default computeHoldout to False
  boolean _computeHoldout = false;

  //default computeUnReg to True
  boolean _computeUnReg = true;

  //default computeCumILoc to True
  boolean _computeCumLoc = true;

  int _logLevel = 3;

  private boolean _useYieldAnalysis = false;
  private YieldAnalysisType _selectedYieldAnalysis = YieldAnalysisType.RESERVOIR;

  private ReservoirYieldAnalysis _reservoirYieldAnalysis;
  private ReverseReservoirYieldAnalysis _reverseReservoirYieldAnalysis;
  private WaterAccountYieldAnalysis _waterAccountYieldAnalysis;
  private ReverseWaterAccountYieldAnalysis _reverseWaterAccountYieldAnalysis;
  private ReservoirStorageVsYieldAnalysis _reservoirStorageVsYieldAnalysis;

  private transient WaterAccountSet waterAccountSet;

  /**
   * Integer.MIN_VALUE means no water account set index. writeFile leaves the entry out in that
   * case.
   */
  private int _waterAccountSetIndex = Integer.MIN_VALUE;

  private Map<String, PluginSettings> _pluginSettings = new HashMap<>();

  private List<AltPluginData> _pluginDataList = new ArrayList<>();


  /**
   * Built with a reference to this alternative. It can be replaced or nulled through
   * setWriteDSSOutputDataTable.
   */
  private DssOutputData _dssOutputData = new DssOutputData(this);

  private List<ModelReference> _embeddedAltRefList = new ArrayList<>();


  // Contains the list of observed data set variant names (not paths) and whether non-default input is used.
  private List<TsVariant> _inputTsVariants = new ArrayList<>();

  private boolean _useObsTSData = false;

  private boolean _copyOverrides;


  private AltWaterQualityOptions _wqOpts;
  private String _inputGVDataPath;

  private transient PDCDataSet pdcDataSet = null;

  private String _inputWQTSDataPath;

  private AltGlobalVarData _globalVarData;


  /**
   * Removes from dataToBeErased each non-null record whose name and parameter name both match a
   * non-null record in newToOldData. Removal goes through the iterator so the list can be changed
   * while it is traversed.
   */
  private void removeAllPDCRecords(List<PDCRecord> dataToBeErased, List<PDCRecord> newToOldData) {
    Iterator<PDCRecord> it = dataToBeErased.iterator();
    while (it.hasNext()) {
      PDCRecord rec = it.next();
      if (rec != null) {
        String name = rec.getName();
        String param = rec.getParamName();
        for (PDCRecord newRec : newToOldData) {
          if (newRec != null) {
            if (name.equals(newRec.getName()) && param.equals(newRec.getParamName())) {
              // One match is enough, so the search for this record stops here.
              it.remove();
              break;
            }
          }
        }
      }
    }
  }


  /* remove any record that is a null */
  private void cleanTsRecords(TSDataSet dataSet) {
    // A null data set is ignored.
    if (dataSet == null) {
      return;
    }
    Vector recList = dataSet.getTSRecords();
    for (Iterator it = recList.iterator(); it.hasNext(); ) {
      Object obj = it.next();
      if (obj == null) {
        it.remove();
      }

    }
  }

  /**
   * remove any record that is a null
   *
   * @param rec
   */
  private void cleanPDCRecords(PDCDataSet rec) {
    rec.removeIfIsNull();

  }


  /**
   * Output Time Series Data Set, loaded on first use.
   *
   * @return
   */
  public hec.clientapp.model.TSDataSet getOutputTSDataSet() {
    // Loaded once and then cached. If the load throws a RemoteException, the field stays null and
    // the next call tries again.
    if (outputTSDataSet != null) {
      return outputTSDataSet;
    }

    Identifier id = new Identifier(_outputTSDataPath);
    try {
      outputTSDataSet = (hec.clientapp.model.TSDataSet) _proxyList.loadManager(hec.clientapp.model.TSDataSet.class.getName(), id);

    } catch (RemoteException ex) {
      printErrorMessage("RssAlt.getOutputTSData - RemoteException" + ex);
      printMessage("Failed to load Output TSDataSet" + _outputTSDataPath);
    }
    return outputTSDataSet;
  }

  public String getSystemName() {
    if (system != null) {
      return system.getName();
    } else {
      return _systemPath;
    }
  }

  public String getOperationsName() {
    return _operationsPath;
  }

  public String getObservedTSDataName() {
    if (observedTSDataSet != null) {
      return observedTSDataSet.getName();
    } else {
      return _observedTSDataPath;
    }
  }

  public String getObservedTSDataPath() {
    return _observedTSDataPath;
  }


  /**
   * Loads the default observed data set.
   *
   * @return
   */
  public TSDataSet getObservedTSDataSet() {
    // supports the original implementation where ONE obs data set, whatever it's name is.
    if (observedTSDataSet != null && this.getName().equals(observedTSDataSet.getName())) {
      return observedTSDataSet; // has been opened; return obs cached obs.
    }
    // first time opening
    if (_observedTSDataPath == null) {
      // A null path gives null without trying a load.
      return null;
    }
    Identifier id = new Identifier(_observedTSDataPath);
    try {
      observedTSDataSet = (hec.clientapp.model.TSDataSet) _proxyList.loadManager(hec.clientapp.model.TSDataSet.class.getName(), id);
    } catch (RemoteException ex) {
      printErrorMessage("RssAlt.getObservedTSData - RemoteException" + ex);
      printMessage("Failed to load Observed TSDataSet" + _observedTSDataPath);
    }
    return observedTSDataSet;
  }


  public TSDataSet getObservedTSDataSet(TsVariant tsVariant) {
    if (tsVariant == null) {
      return getObservedTSDataSet();
    } else {
      return getObservedTSDataSet(tsVariant.getName(), tsVariant.hasNonDefaultInput());
    }
  }

  public List<String> getObsTSVariantNames() {
    List<String> result = new ArrayList<>(_inputTsVariants.size());
    for (int i = 0; i < _inputTsVariants.size(); i++) {
      result.add(_inputTsVariants.get(i).getName());
    }
    return result;
  }

  /**
   * Gets or creates the observed data set for a variant. For an alternative named "Base" and the
   * variant "Wet", the set is named "Base-Wet(Obs)". A null or empty variant falls back to the
   * default observed set.
   */
  public TSDataSet getObservedTSDataSet(String tsVariant, boolean hasNonDefaultInput) {
    if (tsVariant == null || tsVariant.isEmpty()) {
      return getObservedTSDataSet();
    }
    String tsDataSetName = getName().concat("-").concat(tsVariant);

    // The cached set is reused only if it is this variant's set. Any other cached set is replaced
    // by the load below.
    if (observedTSDataSet != null && (tsDataSetName + "(Obs)").equals(observedTSDataSet.getName())) {
      return observedTSDataSet;
    }
    logger.atInfo().log("getObservedTSDataSet:loading TSDataSet for Variant " + tsVariant);
    TSDataSet tsDataSet = null;
    String path = createObsTSDataPath(tsVariant);
    Identifier id = new Identifier(path);
    try {
      tsDataSet = (hec.clientapp.model.TSDataSet) _proxyList.loadManager(hec.clientapp.model.TSDataSet.class.getName(), id);
    } catch (RemoteException ex) {
      printErrorMessage("RssAlt.getObservedTSDataSet - RemoteException" + ex);
      printMessage("Failed to load observed TSDataSet" + path + " for variant " + tsVariant);
    }
    // existing data set does not exist for this variant, make one
    if (tsDataSet == null) {
      logger.atInfo().log("getObservedTSDataSet:creating ObsTS Variant " + path);
      tsDataSet = (TSDataSet) _proxyList.newManager("rss", TSDataSet.class.getName());
      if (tsDataSet == null) {
        printErrorMessage("Failed to create Obs TSDataSet for Variant " + tsVariant);
        return null;
      }
      // The identifier takes the name without the "(Obs)" suffix, while the data set itself is
      // given the suffixed name.
      id.setName(tsDataSetName);
      tsDataSet.setName(tsDataSetName.concat("(Obs)"));
      tsDataSet.setDescription(this.getDescription() + " (Obs TS Data Set for " + tsVariant + ")");
      // This call replaces observedTSDataSet with the default observed set, so the field must be
      // reassigned at 306 after the copy. The default records are copied into the new variant
      // before that happens.
      TSDataSet observedData = getObservedTSDataSet();
      if (observedData != null) {
        tsDataSet.appendTSRecords(observedData); // make a copy of original.
      }
      if (!_proxyList.saveManagerAs("rss", tsDataSet, id) ) {
        printErrorMessage("Failed to save Obs TSDataSet for Variant " + tsVariant + " to file " + path);
      } else {
        // The workspace is saved after the new file. A RemoteException here is only logged, and
        // the new set is still used.
        RmiWorkspace rmiWorkspace = (RmiWorkspace) getWorkspace().getRemote();
        try {
          rmiWorkspace.saveWorkspace(UserId.getUserId());
        } catch (RemoteException e) {
          logger.atInfo().log("getObservedTSDataSet:error saving RmiWorkspace " + e);
        }
        tsDataSet.readFile(tsDataSet.getIdentifier());
        // Caches the new variant only after it is saved and re-read. If the save fails, the field
        // still holds the default set loaded at 292, and that set is returned.
        observedTSDataSet = tsDataSet;
      }
    } else {
      observedTSDataSet = tsDataSet;
    }
    // A new variant is recorded, and this alternative saved right away, only when the list does
    // not already contain an equal TsVariant.
    TsVariant tsv = new TsVariant(tsVariant);
    tsv.setHasNonDefaultInput(hasNonDefaultInput);
    {
      if (!_inputTsVariants.contains(tsv)) {
        _inputTsVariants.add(tsv);
        this.setModified(true);
        this.getProxyList().saveManager(UserId.getUserId(), this);
      }
    }
    return observedTSDataSet;
  }

  /**
   * For the variant "Wet", the path is built from "Wet(Obs)" with the ".fits" extension.
   */
  private String createObsTSDataPath(String tsVariant) {
    return createInputDataPath(tsVariant + "(Obs)", ".fits");
  }

  public String getInputTSDataName() {
    if (inputTSDataSet != null) {
      return inputTSDataSet.getName();
    }
    return _inputTSDataPath;
  }

  public String getInputTSDataPath() {
    return _inputTSDataPath;
  }

  /**
   * A null or empty variant gives the default input path.
   */
  public String getInputTSDataPath(String tsVariant) {
    if (tsVariant == null || tsVariant.isEmpty()) {
      return getInputTSDataPath();
    }
    return createInputTSDataPath(tsVariant);

  }

  public String getOutputTSDataName() {
    if (outputTSDataSet != null) {
      return outputTSDataSet.getName();
    } else {
      return _outputTSDataPath;
    }
  }

  public DssOutputData getWriteDSSOutputDataTable() {
    if (_dssOutputData == null) {
      _dssOutputData = new DssOutputData(this);
    }
    return _dssOutputData;
  }

  public AltGlobalVarData getGlobalVariablesTable() {
    if (_globalVarData == null) {
      _globalVarData = new AltGlobalVarData(this);
    }
    return _globalVarData;
  }

  public void setWriteDSSOutputDataTable(DssOutputData dssOutputData) {
    _dssOutputData = dssOutputData;
  }


  /**
   * @param systemPath
   * @deprecated in favor of setSystemIndex
   */
  @Deprecated
  public void setSystemPath(String systemPath) {
    // Setting the same path as the loaded system does nothing and does not mark the alternative
    // modified. A different path unloads the loaded system first.
    if (system != null) {
      if (system.getIdentifier().getPath().equals(systemPath)) {
        return;
      }
      _proxyList.unloadManager(system.getIdentifier());
      system = null;
    }
    this._systemPath = systemPath;
    setModified(true);
  }

  /**
   * preferred method
   * @param index system index into workspace
   */
  public void setSystemIndex(int index) {
    // Same rule as setSystemPath, keyed on the index. _systemPath is left unchanged.
    if (system != null) {
      if (system.getIndex() == index) {
        return;
      }
      _proxyList.unloadManager(system.getIdentifier());
      system = null;
    }
    this._networkID = index;
    setModified(true);
  }

  /**
   * @deprecated in favor of getSystemIndex
   * @return
   */
  @Deprecated
  public String getSystemPath() {
    return _systemPath;
  }

  /**
   * @return system index or -1 if not set
   */
  public int getSystemIndex() {
    return this._networkID;
  }

  public void setOperationsPath(String opPath) {
    this._operationsPath = opPath;
    setModified(true);
  }

  public String getOperationsPath() {
    return _operationsPath;
  }

  /**
   * Only 0, 1 and 2 are accepted, and any other value is ignored. Unlike setPerAvgFlow, this does
   * not mark the alternative modified.
   */
  public void setFlowComputeType(int flowComputeType) {
    if (flowComputeType != 0
            && flowComputeType != 2
            && flowComputeType != 1)
      return; // do not set anything if value is wrong

    this._flowComputeType = flowComputeType;
  }

  /**
   * true stores 1 (period average) and false stores 2 (average).
   */
  public void setPerAvgFlow(boolean perAvgFlow) {
    if (perAvgFlow) {
      _flowComputeType = 1;
    } else {
      this._flowComputeType = 2;
    }
    setModified(true);
  }

  public void setDataSetPath(String path) {
    this._inputTSDataPath = path;
    setModified(true);
  }

  public void setObservedDataSetPath(String path) {
    this._observedTSDataPath = path;
    setModified(true);
  }

  public String getDataSetPath() {
    // The path is derived only when it is null, not when it is empty. An alternative file
    // "alts/Base.x" gives "alts/Base.fits".
    if (_inputTSDataPath == null && getIdentifier() != null) {
      String idPath = getIdentifier().getPath();
      _inputTSDataPath = RMAIO.getFileNameNoExtension(idPath).concat(".fits");
    }
    return _inputTSDataPath;
  }

  /**
   * Writes this alternative as "key=value" lines. Reloading is switched off while the file is
   * written and switched back on after a successful save or an IOException. On an IOException the
   * alternative stays modified and false is returned.
   */
  @Override
  public boolean writeFile(Identifier id) {
    super.writeFile(id);
    BufferedWriter fout = null;
    HecFile f = id.getFile();
    if (f == null) {
      return false;
    }
    this.setReloadOk(false);
    try {
      fout = f.getBufferedWriter();
      if (fout == null) {
        return false;
      }
      fout.write("RssAlt Name=" + getName());
      fout.newLine();
      // Newlines are replaced with '|' so the description stays on one line.
      fout.write("RssAlt Description=" + getDescription().replace('\n', '|'));
      fout.newLine();
      fout.write("Version=" + Integer.toString(1001));
      fout.newLine();
      writeLastModTime(fout);
      fout.write("NetworkID=" + _networkID);
      fout.newLine();

      fout.write("System Path=" + getRelativePath(_systemPath));
      fout.newLine();
      fout.write("Operations Path=" + getRelativePath(_operationsPath));
      fout.newLine();

      fout.write("InputTSData Path=" + getRelativePath(_inputTSDataPath));
      fout.newLine();

      fout.write("OutputTSData Path=" + getRelativePath(_outputTSDataPath));
      fout.newLine();

      fout.write("InputGVData Path=" + getRelativePath(_inputGVDataPath));
      fout.newLine();

      fout.write("InputWQTSDataPath Path=" + getRelativePath(_inputWQTSDataPath));
      fout.newLine();

      fout.write("OutputVerticalDatum=" + _outputVerticalDatumType.name());
      fout.newLine();

      fout.write("FlowComputeType=" + _flowComputeType);
      fout.newLine();

      fout.write("ComputeHoldouts=" + _computeHoldout);
      fout.newLine();

      fout.write("ComputeUnreg=" + _computeUnReg);
      fout.newLine();

      fout.write("ComputeCumLoc=" + _computeCumLoc);
      fout.newLine();

      fout.write("CopyOverrides=" + _copyOverrides);
      fout.newLine();
      fout.write("UseObsTSData=" + _useObsTSData);
      fout.newLine();


      fout.write("LogLevel=" + _logLevel);
      fout.newLine();

      // The index is written only when one has been set.
      if (_waterAccountSetIndex != Integer.MIN_VALUE) {
        fout.write("WaterAccountSetIndex=" + Integer.toString(_waterAccountSetIndex));
        fout.newLine();
      }

      fout.write("UseYieldAnalysis=" + _useYieldAnalysis);
      fout.newLine();
      fout.write("SelectedYieldAnalysis=" + _selectedYieldAnalysis);
      fout.newLine();

      if (_reservoirYieldAnalysis != null) {
        _reservoirYieldAnalysis.writeFile(fout, this);
      }

      if (_reverseReservoirYieldAnalysis != null) {
        _reverseReservoirYieldAnalysis.writeFile(fout, this);
      }

      if (_waterAccountYieldAnalysis != null) {
        _waterAccountYieldAnalysis.writeFile(fout, this);
      }

      if (_reverseWaterAccountYieldAnalysis != null) {
        _reverseWaterAccountYieldAnalysis.writeFile(fout, this);
      }

      if (_reservoirStorageVsYieldAnalysis != null) {
        _reservoirStorageVsYieldAnalysis.writeFile(fout, this);
      }

      // The time step lines are written only when both the step and the increment are set.
      if (_timeStep != -1 && _timeIncrement != -1) {
        fout.write("TimeStep=" + _timeStep);
        fout.newLine();
        fout.write("TimeIncrement=" + _timeIncrement);
        fout.newLine();
      }

      // The observed path line is omitted when the path is null.
      if (_observedTSDataPath != null) {
        fout.write("ObservedTSData Path=" + getRelativePath(_observedTSDataPath));
        fout.newLine();
      }

      for (int runCt = 0; runCt < _runList.size(); runCt++) {
        RMAIO.fout(fout, "RssRun=" + _runList.elementAt(runCt));
      }

      // Hashtable enumeration order is unspecified, so these selection lines may come out in a
      // different order on each save.
      Enumeration resOpSelectionKeyEnum = _resOpSelectionTable.keys();
      while (resOpSelectionKeyEnum.hasMoreElements()) {
        intContainer indexObj = (intContainer) resOpSelectionKeyEnum.nextElement();
        Integer valObj = _resOpSelectionTable.get(indexObj);
        RMAIO.fout(fout, "resOpSelection=" + Integer.toString(indexObj.value) + "," + valObj);
      }

      Enumeration divOpSelectionKeyEnum = _divOpSelectionTable.keys();
      while (divOpSelectionKeyEnum.hasMoreElements()) {
        intContainer subIndexObj = (intContainer) divOpSelectionKeyEnum.nextElement();
        Integer valObj = _divOpSelectionTable.get(subIndexObj);
        RMAIO.fout(fout, "divOpSelection=" + Integer.toString(subIndexObj.value) + "," + valObj);
      }

      Enumeration resSysOpSelectionKeyEnum = _resSysOpSelectionTable.keys();
      while (resSysOpSelectionKeyEnum.hasMoreElements()) {
        Long subIndexObj = (Long) resSysOpSelectionKeyEnum.nextElement();
        RMAIO.fout(fout, "resSysOpSelection=" + subIndexObj + "," + (Integer) _resSysOpSelectionTable.get(subIndexObj));
      }

      fout.write("ReplaceAllReleaseOverrides=" + _replaceAllReleaseOverrides);
      fout.newLine();

      // The Begin/End markers bracket the override entries. Only AltOverride values are written,
      // as key;alternative;simulation;run.
      fout.write("UseDiffAltResultsTableBegin");
      fout.newLine();
      Enumeration useDiffAltResultsTableEnum = _useDiffAltResultsTable.keys();

      while (useDiffAltResultsTableEnum.hasMoreElements()) {
        String resKey = (String) useDiffAltResultsTableEnum.nextElement();
        Object obj = _useDiffAltResultsTable.get(resKey);
        if (obj instanceof AltOverride) {
          AltOverride altOverride = (AltOverride) obj;
          fout.write(resKey + ";" + altOverride.getAltName() + ";"
                  + altOverride.getSimulationName() + ";" + altOverride.getRunName());
          fout.newLine();
        }
      }//endwhile


      fout.write("UseDiffAltResultsTableEnd");
      fout.newLine();

      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < _embeddedAltRefList.size(); i++) {
        // Null references are skipped. Each remaining reference is written as workspace;class;id.
        ModelReference m = (ModelReference) _embeddedAltRefList.get(i);
        if (m != null) {
          buf.setLength(0);
          buf.append("EmbeddedAltRef=");
          buf.append(m.wkspName);
          buf.append(";");
          buf.append(m.className);
          buf.append(";");
          buf.append(m.newId);
          RMAIO.fout(fout, buf.toString());
        }
      }

      // The block is written only when the table is non-null. The setter can set it to null, and
      // getWriteDSSOutputDataTable recreates it.
      if (_dssOutputData != null) {
        fout.write("DssOutputDataBegin");
        fout.newLine();
        _dssOutputData.write(fout);
        fout.write("DssOutputDataEnd");
        fout.newLine();
      }

      for (int hindCount = 0; hindCount < _hindcastData.size(); hindCount++) {
        buf.setLength(0);
        HindcastData h = (HindcastData) _hindcastData.elementAt(hindCount);
        if (h != null) {
          buf.append("Hindcast=");
          buf.append(h._objectKey);
          buf.append(';');
          buf.append(h._varId);
          buf.append(';');
          buf.append(h._typeId);
          buf.append(';');
          buf.append(h._constValue);
          fout.write(buf.toString());
          fout.newLine();
        }
      }

      {
        TsVariant v;
        for (int i = 0; i < _inputTsVariants.size(); i++) {
          v = _inputTsVariants.get(i);
          RMAIO.fout(fout, "InputTsVariant=" + v.getName() + "," + v.hasNonDefaultInput());
        }
      }

      RMAIO.fout(fout, "UsingInflowFactors=" + _usingInflowFactors);
      RMAIO.fout(fout, "InflowFactorType=" + _inflowFactorType);
      RMAIO.fout(fout, "GlobalInflowFactor=" + _globalInflowFactor);
      for (int i = 0; i < _locationFactors.size(); i++) {
        InflowLocationFactor f2 = _locationFactors.get(i);
        if (f2 != null) {
          buf.setLength(0);
          buf.append("LocalInflowFactor=");
          buf.append(f2.getJunctionId());
          buf.append(";");
          buf.append(f2.getLocalFlowName());
          buf.append(";");
          buf.append(f2.getFactor());
          RMAIO.fout(fout, buf.toString());
        }
      }

      _hotstartOptions.writeData(fout);

      if(_wqOpts != null) {
        _wqOpts.writeData(fout);
      }

      // The key iterator is taken here but used only after the plug-in data block has been
      // written.
      Set pluginSet = _pluginSettings.keySet();
      Iterator iter = pluginSet.iterator();
      RMAIO.fout(fout, "PlugInDataBegin");
      for (int i = 0; i < _pluginDataList.size(); i++) {
        AltPluginData data = _pluginDataList.get(i);
        data.write(fout);
      }
      RMAIO.fout(fout, "PlugInDataEnd");
      while (iter.hasNext()) {
        String className = (String) iter.next();
        PluginSettings settings = _pluginSettings.get(className);
        if (settings != null) {
          RMAIO.fout(fout, "PluginSettings=" + className);
          settings.write(fout);
          RMAIO.fout(fout, "PluginSettingsEnd");
        }
      }


      fout.flush();
      // The writer is closed before the file is saved.
      fout.close();
      f.save();
    } catch (IOException e) {
      setReloadOk(true);
      printMessage("Failed to open file " + id.getPath());
      return false;
    }

    setModified(false);
    setReloadOk(true);
    return true;
  }

}
