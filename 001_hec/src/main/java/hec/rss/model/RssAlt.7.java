package hec.rss.model;

import com.google.common.flogger.FluentLogger;
import com.google.common.flogger.StackSize;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.heclib.util.intContainer;
import hec.heclib.util.stringContainer;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.MissingAltPluginData;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * This class represents an alternative.
 */
public class RssAlt extends Manager implements AltInputReportInfc, Cloneable {
  private static final FluentLogger logger = FluentLogger.forEnclosingClass();

  private int _version = 1001;
  private transient RssSystem system = null;
  private transient TSDataSet inputTSDataSet = null;
  /** temporary variable for use around, not to save anything. */
  private transient intContainer intHolder = new intContainer();
  /** a place to cache the time step for this alternative */
  protected int _timeStep = -1;

  /**
   * Unit for _timeStep: 1 minutes, 2 hours, 3 days.
   */
  protected int _timeIncrement = -1;

  /** option: flow computation. Values: 0 default, 1 period average, 2 instantaneous. */
  protected int _flowComputeType = 0;

  // .. "Channel Local Inflow" factors.
  private boolean _usingInflowFactors;
  /**
   * 0 means one global factor for every location, and any other value means per-location entries.
   */
  private int _inflowFactorType;
  private double _globalInflowFactor = 1.0;

  /**
   * Entries are matched by junction key and local flow name, and only when _usingInflowFactors is
   * set and _inflowFactorType is not 0.
   */
  private List<InflowLocationFactor> _locationFactors = new ArrayList<InflowLocationFactor>(); // the list of confiurated inflow factors (not nessicarly the ones used)

  private HotstartOptions _hotstartOptions = new HotstartOptions();

  boolean _computeHoldout = false;
  boolean _computeUnReg = true;
  boolean _computeCumLoc = true;
  int _logLevel = 3;
  /**
   * Cache for the derived flow type, with 0 meaning not yet derived. It is reset by initCompute.
   */
  private transient int computedFlowComputeType = 0;

  private boolean _useYieldAnalysis = false;
  private int _waterAccountSetIndex = Integer.MIN_VALUE; // the user selects a set

  private transient String cachedName;

  /** contains the PluginSettings objects for each type of Plugin */
  private Map<String, PluginSettings> _pluginSettings = new HashMap<String, PluginSettings>();

  private List<AltPluginData> _pluginDataList = new ArrayList<AltPluginData>();


  private List<TsVariant> _inputTsVariants = new ArrayList<TsVariant>();

  /** copy in any exsisting parameter overrides from input GV dataset to given alternative GV
   dataset. */
  private boolean _copyOverrides;

  /** if the user is using a different alt, a copy of the default GV data, so don't need to record
   * the alt name in the directory path.
   */
  private String _inputGVDataPath;

  /** the DataSet used for output Computed TimeSeries values. */
  transient TSDataSet dataSet;

  public boolean copyGvDataSetsInto(RssAlt targetAlt) {
    _inputGVDataPath = null; // insure it will be saved to the given named alt, not
    // this old one.
    if (!copyGvDataSetsInto(targetAlt, targetAlt._inputTsVariants)) {
      return false;
    }
    return true;
  }

  private boolean copyGvDataSetsInto(RssAlt targetAlt, List<TsVariant> tsVariants) {
    boolean status = true;
    status = status | copyGVDataSetInto(targetAlt.getInputGVDataSet(), null);
    if (tsVariants != null) {
      TsVariant tsVariant;
      // loop through this calls ts variants and write them out.
      for (int i = 0; i < tsVariants.size(); i++) {
        tsVariant = (TsVariant) tsVariants.get(i);
        status = status | copyGVDataSetInto(targetAlt.getInputGVDataSet(tsVariant), tsVariant);
      }
    }
    return status;
  }

  private boolean copyGVDataSetInto(GVDataSet targetGVDS, TsVariant optionalTsVariant) {
    String inputFileName;
    GVDataSet inputGVDataSet;
    Identifier inputDataSetId = null;
    // No target dataset means nothing to copy, which counts as success.
    if (targetGVDS == null) {
      return true;
    }
    if (optionalTsVariant == null) {
      inputFileName = getGVDataSetPath();
      inputGVDataSet = getInputGVDataSet();
    } else {
      inputFileName = createInputGVDataPath(optionalTsVariant.getName());
      inputGVDataSet = getInputGVDataSet(optionalTsVariant);
    }
    Identifier targetDataSetId = new Identifier(inputFileName);
    // try to open the file to one that Manager knows about (so it can get
    // DataSet) if it exists.
    try {
      // An existing file is opened first, and a new one is created only when opening returns no
      // id.
      inputDataSetId = getFileManager().openFile(UserId.getUserId(), targetDataSetId);
      if (inputDataSetId == null) {
        // open file failed, maybe it didn't exist yet.
        // the source File name Identifier now has a DataSetId and I want to
        // write to it so get a DataSetId for it
        inputDataSetId = getFileManager().newFile(UserId.getUserId(), targetDataSetId);
      }
    } catch (RemoteException e) {
      System.out.println("copyGVDataSetInto:failed to open file " + inputFileName);
      return false;
    }
    if (inputDataSetId == null) {
      // failed to get a targetDsId, return false
      return false;
    }
    boolean status = true;
    // The target dataset is written to the file named by this alternative's path, or by the
    // variant's path.
    status = targetGVDS.writeFile(inputDataSetId);
    if (status && inputGVDataSet != null) {
      // This alternative's input dataset is then re-read from the same file, so memory matches
      // what was written.
      inputGVDataSet.readFile(inputDataSetId);
    }
    return status;
  }

  // Local Inflow Factor Methods
  public void setInflowFactorType(int type) {
    _inflowFactorType = type;
  }

  public int getInflowFactorType() {
    return _inflowFactorType;
  }

  public void setGlobalInflowFactor(double factor) {
    _globalInflowFactor = factor;
  }

  public double getGlobalInflowFactor() {
    return _globalInflowFactor;
  }

  public void setLocationInflowFactors(List<InflowLocationFactor> factors) {
    // Guards against passing our own list back in, where clear() would empty the source before
    // addAll.
    if (_locationFactors == factors) {
      return;
    }
    _locationFactors.clear();
    // null clears all factors.
    if (factors == null) {
      return;
    }
    _locationFactors.addAll(factors);
  }

  public List<InflowLocationFactor> getLocationInflowFactors() {
    // Returns a copy, so callers cannot change the stored factors through it.
    List<InflowLocationFactor> list = new ArrayList<InflowLocationFactor>();
    list.addAll(_locationFactors);
    return list;
  }

  public double[] getLocationInflowFactors(JunctionElement junction, double[] factors) {

    if (junction == null) {
      // With no junction, every slot becomes 1.0, which leaves flows unscaled.
      Arrays.fill(factors, 1.0);
      return factors;
    }
    if ((factors == null) || (factors.length == 0)) {
      return factors;
    }
    int i;
    int size = _locationFactors.size();
    InflowLocationFactor factor;
    String elementId = junction.getSystem().getKeyStringForObject(junction);
    // Fills slots in list order from entries matching this junction, and stops when the array is
    // full. Slots past the last match keep whatever the caller passed in.
    int index = 0;
    for (i = 0; i < size; i++) {
      if (index >= factors.length) {
        break;
      }
      factor = _locationFactors.get(i);
      if (factor == null) {
        continue;
      }
      if (elementId.equals(factor.getJunctionId())) {
        factors[index++] = factor.getFactor();
      }
    }
    return factors;
  }

  public void setUsingInflowFactors(boolean yes) {
    _usingInflowFactors = yes;
  }
  /**
   * Returns <code>true</code> if the flow computation type is the default (0), <code>false</code>
   * otherwise.
   */
  public boolean isDefaultFlowCompute() {
    if (_flowComputeType == 0) {
      return true;
    } else {
      return false;
    }
  }

  public int getFlowComputeType() {
    return _flowComputeType;
  }

  public boolean isPerAvgFlow() {
    // Uses the derived type, so with the default setting this may read headwater records.
    int timeStepSeconds = getTimeStepSeconds();
    int flowType = getFlowComputeType(timeStepSeconds);
    if (flowType == 1) {
      return true;
    }
    return false;
  }

  public int getComputedFlowComputeType() {
    return computedFlowComputeType;
  }

  private int getTimeStepSeconds() {

    int timeStepSeconds = 0;
    // An unset time step (-1) is treated as one hour. For example, _timeStep 6 with _timeIncrement
    // 2 gives 21600 seconds, and an unknown increment gives 0.
    if (_timeStep == -1)
      timeStepSeconds = 3600;
    else {
      // increments: 1 minutes, 2 hours, 3 days
      if (_timeIncrement == 1)
        timeStepSeconds = 60 * _timeStep;
      else if (_timeIncrement == 2)
        timeStepSeconds = 3600 * _timeStep;
      else if (_timeIncrement == 3)
        timeStepSeconds = 86400 * _timeStep;
    }
    return timeStepSeconds;
  }

  public boolean isUsingInflowFactors() {
    return _usingInflowFactors;
  }

  public double getLocationInflowFactor(JunctionElement junction, String localFlowName) {
    if (!_usingInflowFactors) return 1.0;

    // type 0: one global factor for all locations
    if (_inflowFactorType == 0) {
      return _globalInflowFactor;
    }
    if ((junction == null) || (localFlowName == null)) {
      return 1.0;
    }

    int i;
    int size = _locationFactors.size();
    InflowLocationFactor factor;
    String elementId = junction.getSystem().getKeyStringForObject(junction);
    // The first entry matching both the junction key and the local flow name wins, so later
    // duplicates are ignored.
    for (i = 0; i < size; i++) {
      factor = _locationFactors.get(i);
      if (factor == null) {
        continue;
      }
      if (elementId.equals(factor.getJunctionId())) {
        if (localFlowName.equals(factor.getLocalFlowName())) {
          return factor.getFactor();
        }
      }
    }
    // A missing entry is not an error; it warns and falls back to 1.0.
    printWarningMessage(
        "Failed to find Local Inflow Factor entry for "
            + junction
            + ":"
            + localFlowName
            + " returning default factor of 1.0");
    return 1.0;
  }

  public HotstartOptions getHotstartOptions() {
    return _hotstartOptions;
  }

  public boolean getComputeUnReg() {
    return _computeUnReg;
  }

  public void setComputeUnReg(boolean yes) {
    _computeUnReg = yes;
    setModified(true);
  }

  public void setComputeCumLoc(boolean yes) {
    _computeCumLoc = yes;
    setModified(true);
  }

  public boolean getComputeCumLoc() {
    return _computeCumLoc;
  }

  public void setCopyOverrides(boolean copy) {
    _copyOverrides = copy;
  }

  public boolean getComputeHoldout() {
    return _computeHoldout;
  }

  public void setComputeHoldout(boolean yes) {
    _computeHoldout = yes;
    setModified(true);
  }

  public int getLogLevel() {
    return _logLevel;
  }

  public void setLogLevel(int level) {
    _logLevel = level;
    setModified(true);
  }

  /**
   * Return the version for this alternative.
   *
   * @return version of the alternative
   */
  public int getVersion() {
    return _version;
  }

  /**
   * Returns the time step of the most common interval among the headwater inflow records of the
   * given alternative, or {-1, -1} if none is found.
   *
   * @param alt RssAlt
   * @return int[]
   */
  public static int[] getHeadwaterTimeStep(RssAlt alt) {
    if (alt == null) {
      int[] none = {-1, -1};
      return none;
    }
    RssSystem system = alt.getSystem();
    if (system == null) {
      int[] none = {-1, -1};
      return none;
    }
    // Side effect: the system is switched to this alternative and its proxy list is rebuilt before
    // the count.
    system.setAlternative(alt);
    system.updateTSProxyList();
    system.getActiveTSProxies(null, 1);
    Map<Integer, intContainer> intervalToCountMap = new HashMap<Integer, intContainer>();
    int[] none = {-1, -1};

    List elems = system.getHeadwaterJunctions();

    DSSPathname pathname = new DSSPathname();
    for (int idx = 0; idx < elems.size(); idx++) {
      JunctionElement elem = (JunctionElement) elems.get(idx);
      Vector<TSRecordProxy> allProxies = new Vector<TSRecordProxy>();
      Vector<RssNode> nodes = elem.getNodeVector();
      Vector<RssNode> inNodes = new Vector<RssNode>();
      for (int nodeIdx = 0; nodeIdx < nodes.size(); nodeIdx++) {
        // Only nodes with direction 1 are collected, so just inflow records are counted.
        if (elem.getNodeDir(nodeIdx) == 1) {
          inNodes.add(nodes.get(nodeIdx));
        }
      }
      for (int nodeIdx = 0; nodeIdx < inNodes.size(); nodeIdx++) {
        RssNode node = inNodes.get(nodeIdx);
        allProxies = node.getActiveTSProxies(allProxies, 1);
      }

      TSDataSet itsDs = (TSDataSet) alt.getInputITSDataSet();
      // A missing input dataset ends the whole search with {-1, -1}, even if earlier junctions
      // were counted.
      if (itsDs == null) {
        return none;
      }
      for (int idx2 = 0; idx2 < allProxies.size(); idx2++) {
        TSRecordProxy proxy = allProxies.get(idx2);
        TSRecord rec = itsDs.getTSRecord(proxy.getName(), proxy.getVariableId());
        if (rec == null) {
          continue;
        }
        pathname.setPathname(rec.getDSSPathname());
        String ePart = pathname.getEPart();
        // Records with no E part cannot give an interval and are left out of the count.
        if (ePart == null || ePart.length() <= 0) {
          continue;
        }
        ePart = ePart.toUpperCase();
        int interval = HecTimeSeriesBase.getIntervalFromEPart(ePart);

        intContainer cntr = intervalToCountMap.get(Integer.valueOf(interval));
        if (cntr == null) {
          cntr = new intContainer(0);
          intervalToCountMap.put(Integer.valueOf(interval), cntr);
        }
        cntr.value++;
      }
    }

    // now check which interval is the max count
    int maxInterval = 0;
    int interval = 0;
    // maxInterval holds the highest count, not an interval. On a tie, the winner depends on
    // HashMap iteration order. Example: counts {1HOUR: 3, 1DAY: 2} pick 1HOUR.
    for (Integer interv : intervalToCountMap.keySet()) {
      intContainer val = intervalToCountMap.get(interv);
      if (val.value > maxInterval) {
        maxInterval = val.value;
        interval = interv.intValue();
      }
    }
    // An interval of 0 means nothing was counted.
    if (interval > 0) {
      String timeStepEPart = HecTimeSeriesBase.getEPartFromInterval(interval);
      int[] startNend = RunTimeWindow.getTimeStep(timeStepEPart.toUpperCase());
      return startNend;
    }
    return none;
  }

  /**
   * Decides between period average (1) and instantaneous (2). A nonzero user choice always wins.
   * Otherwise the derived value is cached in computedFlowComputeType, and the cache is reused only
   * while both a system and a run exist. The 7200-second threshold is two hours: intrval 3600
   * gives 2 and intrval 21600 gives 1.
   */
  public int getFlowComputeType(int intrval) {
    int timeStepType = getFlowComputeType();
    if (timeStepType != 0) {
      return timeStepType;
    }

    RssSystem system = getSystem();
    if ((computedFlowComputeType != 0)
        && (system != null)
        && (system.getRssRun() != null)) {
      return computedFlowComputeType;
    }
    if (system == null) {
      if (intrval <= 7200) {
        computedFlowComputeType = 2;
        printMessage("Program-Determined Flow Computation Method: Instantaneous");
        return computedFlowComputeType;
      }
      // intrval > 7200
      computedFlowComputeType = 1;
      printMessage("Program-Determined Flow Computation Method: Period Average");
      return computedFlowComputeType;
    }
    List elems = system.getHeadwaterJunctions();
    int count = elems.size();

    TSDataSet itsDs = getInputTSDataSet();
    DSSManager manger = getDSSFileManager();

    DSSPathname pathname = new DSSPathname();
    int[] valuesPtr = new int[1];
    int[] intervalPtr = new int[1];
    int[] statusPtr = new int[1];
    DSSIdentifier ident = new DSSIdentifier();
    HecTime timeA = new HecTime();
    HecTime timeB = new HecTime();
    stringContainer unitsContain = new stringContainer();
    stringContainer typeContain = new stringContainer();
    // The D part is replaced so the record info lookup targets the block at the run start. The
    // first two characters of the start date are swapped for "01", and "01Jan1800" is used when
    // there is no run or no start time.
    String dPart = "01Jan1800";
    RssRun run = this.system.getRssRun();
    if (run != null) {
      HecTime start = run.getRunTimeWindow().getStartTime();
      if (start == null) {
        dPart = "01Jan1800";
      } else {
        dPart = "01" + start.date(104).substring(2);
      }
    }

    for (int idx = 0; idx < count; idx++) {
      JunctionElement elem = (JunctionElement) elems.get(idx);
      Vector<TSRecordProxy> allProxies = new Vector<TSRecordProxy>();
      Vector<RssNode> nodes = elem.getNodeVector();
      Vector<RssNode> inNodes = new Vector<RssNode>();
      for (int nodeIdx = 0; nodeIdx < nodes.size(); nodeIdx++) {
        if (elem.getNodeDir(nodeIdx) == 1) {
          inNodes.add(nodes.get(nodeIdx));
        }
      }
      for (int nodeIdx = 0; nodeIdx < inNodes.size(); nodeIdx++) {
        RssNode node = (RssNode) inNodes.get(nodeIdx);
        allProxies = node.getActiveTSProxies(allProxies, 1);
      }
      for (int idx2 = 0; idx2 < allProxies.size(); idx2++) {
        TSRecordProxy proxy = (TSRecordProxy) allProxies.get(idx2);
        proxy.setTSDataSet(itsDs);
        TSRecord rec = itsDs.getTSRecord(proxy.getName(), proxy.getVariableId());
        pathname.setPathname(rec.getDSSPathname());
        pathname.setDPart(dPart);
        try {
          ident.setDSSPath(pathname.getPathname());
          // With a run, record info is read from the run's output DSS file rather than from the
          // record's own file.
          String fileName = (run != null) ? run.getDSSOutputFile() : makeAbsolutePath(rec.getDSSFilename());
          ident.setFileName(fileName);
          manger.getTSRecordInfo(ident, timeA, timeB, unitsContain, typeContain);
        } catch (RemoteException re) {
          System.out.println("RemoteException " + re);
          // A record whose info lookup fails is skipped, not treated as instantaneous.
          continue;
        }
        String typeStr = typeContain.string;
        if ("PER-AVER".equalsIgnoreCase(typeStr)) {
          printMessage("Program-Determined Flow Computation Method: Period Average");
          computedFlowComputeType = 1;
          return computedFlowComputeType;
        }
        String epart = pathname.getEPart();
        // The status is preset to 1, so only a call that leaves it at 0 lets the interval count.
        statusPtr[0] = 1;
        Heclib.zgintl(intervalPtr, epart, valuesPtr, statusPtr);
        // Any single headwater inflow record that is PER-AVER or coarser than two hours makes the
        // whole alternative period average.
        if ((statusPtr[0] == 0) && (intervalPtr[0] > 7200)) {
          printMessage("Program-Determined Flow Computation Method: Period Average");
          computedFlowComputeType = 1;
          return computedFlowComputeType;
        }
      }
    }

    // No headwater record forced period average, so the caller's interval decides with the same
    // two-hour threshold.
    if (intrval > 7200) {
      computedFlowComputeType = 1;
      printMessage("Program-Determined Flow Computation Method: Period Average");
      return computedFlowComputeType;
    }
    printMessage("Program-Determined Flow Computation Method: Instantaneous");
    computedFlowComputeType = 2;
    return computedFlowComputeType;
  }

  public void initCompute() {
    // Clears the cached derived type so the next getFlowComputeType call derives it again for this
    // compute.
    computedFlowComputeType = 0;

    int flowComputeType = getFlowComputeType();
    if (flowComputeType == 2)
      printMessage("User-Determined Flow Computation Method: Instantaneous");
    else if (flowComputeType == 1)
      printMessage("User-Determined Flow Computation Method: Period Average");

    printMessage("Alternative Type: " + getAltTypeName());
    Collection<PluginSettings> settingsList = _pluginSettings.values();
    for (Iterator<PluginSettings> i = settingsList.iterator(); i.hasNext(); ) {
      PluginSettings settings = (PluginSettings) i.next();
      settings.initCompute(this);
    }
  }

  private String getAltTypeName() {
    // Yield analysis takes precedence over any computing plugin type.
    if (useYieldAnalysis()) return "Yield Analysis";

    String pluginType = getComputingAltPluginType();
    if (pluginType != null) return pluginType;
    return "Standard";
  }

  /**
   * Method setUseYieldAnalysis.
   *
   * @param useYield boolean
   */
  public void setUseYieldAnalysis(boolean useYield) {
    _useYieldAnalysis = useYield;
  }

  /**
   * Method useYieldAnalysis.
   *
   * @return boolean
   */
  @Scriptable
  public boolean useYieldAnalysis() {
    return _useYieldAnalysis;
  }

  public void setUserName(String n) {
    cachedName = n;
  }

  @Override
  public String toString() {
    // Falls back to the Manager string until a user name is set.
    return (cachedName != null) ? cachedName : super.toString();
  }

  public void addPluginSettings(PluginSettings pluginSettings) {
    if (pluginSettings == null) {
      return;
    }
    // Keyed by class name, so there is at most one settings object per class and a later one
    // replaces the earlier.
    _pluginSettings.put(pluginSettings.getClass().getName(), pluginSettings);
  }

  public hec.rss.model.PluginSettings getPluginSettings(String className) {
    if (className == null) {
      return null;
    }
    return _pluginSettings.get(className);
  }

  public java.util.List<hec.rss.plugins.model.AltPluginData> getPluginDataList() {
    // Returns the live list, so changes made by callers affect reports and computes.
    return _pluginDataList;
  }

  public void clearPluginSettings(String className) {
    if (className == null) {
      return;
    }
    _pluginSettings.remove(className);
  }

  /**
   * use the given BufferedWriter and write an alternative report
   *
   * @param out BufferedWriter
   * @param window RunTimeWindow
   */
  public boolean writeReport(BufferedWriter out, RunTimeWindow window, RssRun simRun) {
    // Both the writer and the window are needed for the header lines.
    if ((out == null) || (window == null)) {
      logger
          .atWarning()
          .log(
              "Error writing alternative report for %s, no file output or RuntimeWindow", getName());
      return false;
    }
    try {
      out.write("HEC-PriroVan");
      out.newLine();
      out.write("U.S. Army Corps of Engineers");
      out.newLine();
      out.write("Hydrologic Engineering Center");
      out.newLine();
      out.newLine();

      out.write("*** PriroVan ALTERNATIVE DATA ***");
      out.newLine();
      out.newLine();

      out.write("Alternative:   " + getName());
      out.newLine();
      out.write("Network:       " + getSystemName());
      out.newLine();

      out.write("Sim Lookback:  " + window.getLookbackTimeString());
      out.newLine();

      out.write("Sim Start:     " + window.getStartTimeString());
      out.newLine();

      out.write("Sim End:       " + window.getEndTimeString());
      out.newLine();

      // Written as stored, including Integer.MIN_VALUE, the initial value.
      out.write("WaterAccountSetIndex:       " + Integer.toString(_waterAccountSetIndex));
      out.newLine();

      out.newLine();

      AltPluginData data;
      // Only the first plugin data marked for compute writes the report, and its result is
      // returned. A missing plugin fails the report.
      for (int i = 0; i < _pluginDataList.size(); i++) {
        data = _pluginDataList.get(i);
        if (data.useCompute()) {
          if (data instanceof MissingAltPluginData) {
            printErrorMessage("Error: Alternative plugin is not available.");
            return false;
          }
          return data.writeReport(out, simRun);
        }
      }
    } catch (IOException ioe) {
      logger
          .atWarning()
          .log("Error writing alternative report for %s, error %s", getName(), ioe.getMessage());
      logger
          .atWarning()
          .withStackTrace(StackSize.SMALL)
          .withCause(ioe)
          .log();
    }
    return true;
  }
}
