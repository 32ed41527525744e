/*
 * Holds one simulation alternative's settings and gives access to the managers it uses: the
 * network system, the input, output and observed time-series sets, the global-variable sets and
 * the water-quality sets. Child managers are loaded on first use through _proxyList and cached in
 * transient fields. Per-variant copies are created on demand from the default sets, saved, and
 * registered in _inputTsVariants. writeFile and readFile store the settings as "key=value" lines
 * plus begin/end blocks that nested objects read from the same reader. While readFile runs, the
 * loaded flag stops setModified from taking effect. compute, getFlowComputeType and
 * getComputeLauncher pick how a run is carried out: through a computing plugin, a yield analysis
 * or the standard compute.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.intContainer;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.wq.model.AltWaterQualityOptions;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import rma.util.RMAIO;
import hec.clientapp.model.TSRecordProxy;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WQPDCDataProvider;
import hec.rss.wq.model.WQTSDataProvider;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import hec.io.HecFile;
import java.util.Enumeration;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AbstractAltPluginData;
import hec.rss.plugins.model.MissingAltPluginData;
import java.util.StringTokenizer;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import java.io.File;
import com.google.common.flogger.StackSize;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.heclib.util.stringContainer;
import hec.io.DSSIdentifier;
import hec.lang.annotation.Scriptable;
import java.util.Arrays;
import java.util.Collection;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import hec.io.PairedDataContainer;
import hec.rss.compute.DefaultComputeLauncher;
import hec.rss.compute.PriroVanComputeLauncher;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;
import hec.model.UserInterface;
import java.nio.file.Paths;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * Contains information to complete an Alternative of the PriroVan Model.
 *
 * Alternative whose settings are read from a line-oriented text file. The file holds key/value
 * lines and named sections, and each section is read by its own object from the same reader.
 *
 * Alternative manager that keeps the paths of its child managers (system, operations, time series
 * and global variable data sets) plus per-run settings. The child managers themselves are held in
 * transient fields and are released by unloadManagers().
 *
 * This class is used to represent an alternative within Resource Simulation.
 * An alternative is effectively made up of two things: 1) a network 2) operations.
 *
 * This class represents an alternative.
 *
 * <p>Description: The class inorporating the user's alternative input</p>
 */
public class RssAlt extends Manager implements AltInputReportInfc, Cloneable {
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();

    public static final String FILE_EXT = ".ralt";
    public static final String TS_DATASET_FILE_EXT = ".fits";

    /**
     * Same text as the suffix appended to variant observed data set names and file names in
     * getObservedTSDataSet and createObsTSDataPath.
     */
    public static final String OBS_SUFFIX = "(Obs)";

    public static final String REPORT_EXT = ".rpt";

    /**
     * Same threshold as the literal 7200 in getFlowComputeType, which compares it against a step
     * length in seconds. For example, a 6-hour step (21600 s) is above it and leads to period
     * average; a 1-hour step (3600 s) is not and leads to instantaneous.
     */
    public static final int PER_AVG_TIME = 7200;

    /**
     * writeFile always writes this number as the Version line.
     */
    public static final int VERSION = 1001;
    /**
     * readFile overwrites this from a Version line, or sets it to 1000 when the file has no such
     * line, so files written without a Version line report 1000.
     */
    private int _version = 1001;
    
    /**
     * Values of _inflowFactorType. With 0, getLocationInflowFactor returns the single global
     * factor; with 1, it looks up the per-junction list. readFile turns any other stored value
     * into 0.
     */
    public final static int INFLOW_FACTOR_GLOBAL = 0;
    public final static int INFLOW_FACTOR_LOCATION = 1;

    /**
     * Values of _flowComputeType. 0 leaves the choice to getFlowComputeType(int), which works out
     * 1 or 2 from the data. setFlowComputeType ignores anything outside 0..2.
     */
    public static final int FLOW_COMPUTE_DEFAULT = 0;
    public static final int FLOW_COMPUTE_PERAVG = 1;
    public static final int FLOW_COMPUTE_INSTANT = 2;

    /**
     * The cached network, loaded by getSystem, released by unloadManagers, setSystemPath,
     * setSystemIndex and copyInto.
     */
    private transient RssSystem system = null;
    private transient Operations operations = null;
    //TimeSeries is actual TimeSeries Data
    transient private hec.clientapp.model.TSDataSet inputTSDataSet = null; //actual data
    /**
     * Loaded once by getOutputTSDataSet. After that it is returned without checking its name,
     * unlike the input and observed sets.
     */
    private transient TSDataSet outputTSDataSet = null;

    /**
     * Holds whichever observed set was requested last, either the default one or a variant one
     * whose name ends in "(Obs)". The getters compare names to tell a cache hit from a switch.
     */
    transient private hec.clientapp.model.TSDataSet observedTSDataSet = null; //actual data
  /**
   * Index of the network in the workspace. getSystem loads by path while this is -1 and by index
   * otherwise. A successful load writes the loaded system's index back here.
   */
  int _networkID = -1; // -1 = not set/unknown
    
    /**
     * The paths below are absolute in memory. writeFile stores them through getRelativePath, and
     * readFile turns them back with makeAbsolutePath.
     */
    String _systemPath = "";
    String _operationsPath = "";
    String _inputTSDataPath = "";
    String _outputTSDataPath = "";
    String _observedTSDataPath = "";

    /**
     * Names of the runs that use this alternative, one "RssRun=" line each. addRun skips
     * duplicates, but readFile appends without checking, so reLoadFile empties the list first.
     */
    Vector<String> _runList = new Vector<>();

    /**
     * Reservoir index to operation-set index. Written as "resOpSelection=<index>,<set>" lines.
     * Read back through addResOpSetSelection.
     */
    Hashtable<intContainer, Integer> _resOpSelectionTable = new Hashtable<>();
    Hashtable<intContainer, Integer> _divOpSelectionTable = new Hashtable<>();
    /**
     * Reservoir-system id to system operation-set index. The key Long.MIN_VALUE holds the global
     * choice that getResSysOpSetSelection falls back to when an id has no entry of its own.
     */
    Hashtable<Long, Integer> _resSysOpSelectionTable = new Hashtable<>();

    /**
     * Written by enum name. readFile falls back to AS_DEFINED when the stored name is not a
     * constant of the enum.
     */
    private OutputVerticalDatumType _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;

    // Reusable lookup keys for the operation set selection tables
    private transient intContainer resOpKey = new intContainer();
  /** temporary variable for use around, not to save anything. */
  private transient intContainer intHolder = new intContainer();

    /**
     * True only while readFile is parsing. setModified returns early while it is set, so the
     * add*Selection calls made during parsing do not mark the alternative dirty.
     */
    transient private boolean loaded = false;

  /**
   * -1 means unset. writeFile writes TimeStep and TimeIncrement only when both are set, and
   * getTimeStepString fills in 1 and 2 when either is missing.
   */
  protected int _timeStep = -1;

  /**
   * Unit code for _timeStep as read by getTimeStepSeconds: 1 minutes, 2 hours, 3 days. For
   * example, step 6 with increment 2 is 21600 seconds.
   */
  protected int _timeIncrement = -1;

  /** option: flow computation. Values: 0 default, 1 period average, 2 instantaneous. */
  protected int _flowComputeType = 0;

    //Vector for holding hindcast data
    Vector _hindcastData = new Vector();   

    /**
     * Maps an object key to an AltOverride. Only AltOverride values are written between
     * UseDiffAltResultsTableBegin and UseDiffAltResultsTableEnd, and the getters ignore values of
     * any other type.
     */
    private Hashtable _useDiffAltResultsTable = new Hashtable();

    private boolean _replaceAllReleaseOverrides;

  // .. "Channel Local Inflow" factors.
  private boolean _usingInflowFactors;
    /**
     * 0 selects the single global factor and 1 the per-location list. The constants are
     * INFLOW_FACTOR_GLOBAL and INFLOW_FACTOR_LOCATION.
     */
    private int _inflowFactorType;
	
	/**
	 * Returned for every location when factors are in use and the type is 0.
	 */
	private double _globalInflowFactor = 1.;

  private List<InflowLocationFactor> _locationFactors = new ArrayList<InflowLocationFactor>(); // the list of confiurated inflow factors (not nessicarly the ones used)
	
	/**
	 * Writes and reads its own block. readFile hands it the reader at a "Hotstart Options" line.
	 */
	private HotstartOptions _hotstartOptions = new HotstartOptions();

  //default computeHoldout to False
  boolean _computeHoldout = false;

  //default computeUnReg to True
  boolean _computeUnReg = true;

  //default computeCumILoc to True
  boolean _computeCumLoc = true;
    /**
     * Default log level. Written as LogLevel and kept unchanged when the stored value does not
     * parse.
     */
    int     _logLevel = 3;
  /**
   * The flow type getFlowComputeType(int) worked out from the data. 0 means not yet worked out.
   * initCompute resets it to 0 so each compute decides afresh, and while a system with a run is
   * loaded a non-zero value is returned as is.
   */
  private transient int computedFlowComputeType = 0;

    /**
     * Used to determine if a yield analysis should be run.
     */
    private boolean _useYieldAnalysis = false;

    /**
     * Indicates which full simulation yield analysis is currently selected as valid.
     */
    private YieldAnalysisType _selectedYieldAnalysis = YieldAnalysisType.RESERVOIR;

    /**
     * Holds information about everything needed to run a Reservoir full simulation yield analysis run.
     */
    private ReservoirYieldAnalysis _reservoirYieldAnalysis;
    /**
     * getYieldAnalysis returns one of these five analyses, chosen by _selectedYieldAnalysis. Each
     * writes and reads its own block, which readFile recognises by the "...YieldAnalysisBegin"
     * line.
     */
    private ReverseReservoirYieldAnalysis _reverseReservoirYieldAnalysis;
    private WaterAccountYieldAnalysis _waterAccountYieldAnalysis;
    private ReverseWaterAccountYieldAnalysis _reverseWaterAccountYieldAnalysis;

    /**
     * Holds information about everything needed to run a Storage vs Yield full simulation yield analysis run.
     */
    private ReservoirStorageVsYieldAnalysis _reservoirStorageVsYieldAnalysis;

    /**
     * Rebuilt from _waterAccountSetIndex on every getWaterAccountSet call. It is never read as a
     * cache.
     */
    private transient WaterAccountSet waterAccountSet;

  /**
   * Integer.MIN_VALUE means no water account set. writeFile writes WaterAccountSetIndex only when
   * the value differs from that.
   */
  private int _waterAccountSetIndex = Integer.MIN_VALUE;

    /**
     * When non-null, toString returns this instead of the superclass text.
     */
    private transient String cachedName;

    /**
     * Keep track of plugins this Alternative has been setup using.
     */
    private Map<String, PluginSettings> _pluginSettings = new HashMap<>();
    /**
     * Read from the block between PlugInDataBegin and PlugInDataEnd. The first entry whose
     * useCompute() is true decides compute, the report body and the compute launcher.
     */
    private List<AltPluginData> _pluginDataList = new ArrayList<>();


  /**
   * Written between DssOutputDataBegin and DssOutputDataEnd. readFile replaces it with a fresh
   * instance when that block appears.
   */
  private DssOutputData _dssOutputData = new DssOutputData(this);

    /**
     * List of references to embedded altenatives considered to be underneath this alternative.
     */
    private List<ModelReference> _embeddedAltRefList = new ArrayList<>();

  /**
   * Variants known to this alternative, written as "InputTsVariant=<name>,<flag>". The per-variant
   * getters add an entry the first time they see a variant and save the alternative straight away.
   */
  private List<TsVariant> _inputTsVariants = new ArrayList<>();
    
    private boolean _useObsTSData = false;

  /** copy in any exsisting parameter overrides from input GV dataset to given alternative GV
   dataset. */
  private boolean _copyOverrides;

	/**
	 * Created lazily by getWaterQualityOptions. hasWaterQualityOptions only tests for non-null, so
	 * any call to getWaterQualityOptions makes it report true afterwards.
	 */
	private AltWaterQualityOptions _wqOpts;
	
	/**
	 * Holds whichever global-variable set was requested last, default or variant. The getters
	 * compare its name with the expected one to decide whether to reload.
	 */
	private GVDataSet _inputGVData;

  /** if the user is using a different alt, a copy of the default GV data, so don't need to record
   * the alt name in the directory path.
   */
  private String _inputGVDataPath;
    /**
     * Water-quality input time series. The no-argument getter rebuilds it in memory from the
     * water-quality managers, and the variant getter loads or creates it from a ".wqits" file.
     */
    private transient TSDataSet inputTSData = null;
    /**
     * Water-quality input paired data, rebuilt from the initial-condition manager or loaded per
     * variant from a ".wqipd" file.
     */
    private transient PDCDataSet pdcDataSet = null;
	private String _inputWQTSDataPath;

  /**
   * Observed water-quality time series. getObsWQTSDataSet() replaces it with a new in-memory set
   * on every call, and the variant getter loads it from a file whose name carries the "Obs" tail.
   */
  transient TSDataSet dataSet;
	private String _obsWQDataPath;
	private PDCDataSet _obsWQPDCData;
	/**
	 * Created lazily by getGlobalVariablesTable and used for the global-variable part of the input
	 * report.
	 */
	private AltGlobalVarData _globalVarData;


    /**
     * Loads the native javaHeclib library when the class is first initialised. Native heclib calls
     * such as Heclib.zgintl in getFlowComputeType depend on it, and class initialisation fails if
     * it cannot be found.
     */
    static
    {
        System.loadLibrary("javaHeclib");
    }

    public RssAlt(String name)
    {
        super(name);
    }

    public RssAlt()
    {
        super();
    }

    public boolean useObsTSData(){
    	return _useObsTSData;
    }

	/**
	 * Get the Output Vertical Datum Type - used to determine if the default elevation segment is used in reporting output.
	 * 
	 * @return OutputVerticalDatumType; default: AS_DEFINED
	 */
	public OutputVerticalDatumType getOutputVerticalDatumType() {
		return _outputVerticalDatumType;
	}

	/**
	 * Set the Output Vertical Datum Type
	 * 
	 * @param type
	 */
	public void setOutputVerticalDatumType(OutputVerticalDatumType type) {
		_outputVerticalDatumType = type;
	}

    /**
     * Marks the alternative modified only when the value actually changes.
     */
    public void setUseObsTSData(boolean useObs){
    	if(_useObsTSData!=useObs){
    		setModified(true);
    		_useObsTSData = useObs;
    	}
    }

    /**
     * Replaces the list of references to embedded Alternatives with the given references.
     * @param list This can only be null if there are no embedded references.
     * Any references within the list that are null or missing workspace or className will be added unchcked.
     */
    public void setEmbeddedAltRefList(List<ModelReference> list) {
        // The list is emptied first, so passing null leaves no references. Entries are copied into
        // the existing list rather than keeping the caller's list. Unlike addEmbeddedAltRef,
        // duplicates are not removed here.
        _embeddedAltRefList.clear();
        if (list == null) {
            return;
        }
        _embeddedAltRefList.addAll(list);
    }

    public List<ModelReference> getEmbeddedAltRefList() {
        return _embeddedAltRefList;
    }

    /**
     * Gets the index of the model ref within the embedded alternatives list.
     * A negative value is returned if the model is not in the list.
     * @param ref
     * @return
     */
    public int indexOfEmbeddedAltRefList(ModelReference ref) {
        // A reference without a workspace or class name can never be found, so -1 is returned
        // straight away.
        if (ref == null || ref.wkspName == null || ref.className == null) {
            // return negative value to indicate not found
            return -1;
        }
        // Linear scan comparing both workspace and class name without regard to case. List entries
        // missing either name are skipped, so they never match.
        for (int i=0; i<_embeddedAltRefList.size(); ++i) {
            ModelReference modelInList = _embeddedAltRefList.get(i);
            if (modelInList.wkspName != null && modelInList.className != null) {
                if(modelInList.wkspName.equalsIgnoreCase(ref.wkspName)
                    && modelInList.className.equalsIgnoreCase(ref.className))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Determines if embedded alternatives list contains this reference.
     * @param ref This is compared via class and workspace name.
     * @return False if the reference is null, otherwise the result of comparison between all items in the list.
     */
    public boolean containsEmbeddedAltRefList(ModelReference ref) {
        // Uses the same case-insensitive workspace-and-class match as indexOfEmbeddedAltRefList.
        if (this.indexOfEmbeddedAltRefList(ref) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Puts a reference at the end of the list where it can be iterated over.
     * @param ref A null reference is not added.
     * If the reference already exists in the list (by workspace name and class name) it will be removed and
     * then added at the end of the list. This retains (closer) ordering of insertion instead of replacing
     * an existing index.
     */
    public void addEmbeddedAltRef(ModelReference ref) {
        // Removing first keeps the list free of duplicates and moves an existing entry to the end.
        // For example, with [A, B, C], adding a new reference equal to A gives [B, C, A'].
        this.removeEmbeddedAltRef(ref);
        if (ref == null) {
            return;
        }
        _embeddedAltRefList.add(ref);
    }

    /**
     * Attempts to remove a reference from the list if it is in it.
     * This is only removed if it matches by workspace and class (not reference object equality).
     * @param ref
     */
    public void removeEmbeddedAltRef(ModelReference ref) {
        // remove at index of it (if it is in list)
        int index = this.indexOfEmbeddedAltRefList(ref);
        if (index >= 0) {
            _embeddedAltRefList.remove(index);
        }
    }

    public List<YieldAnalysisRuleRef> getYieldAnalysisWaterSupplyRules() {
        // The two rule getters differ only in the boolean they pass to
        // YieldAnalysisRuleRef.createRuleRefsForSystem.
        return YieldAnalysisRuleRef.createRuleRefsForSystem(this, this.getSystem(), true);
    }

    public List<YieldAnalysisRuleRef> getYieldAnalysisHydropowerRules() {
        return YieldAnalysisRuleRef.createRuleRefsForSystem(this, this.getSystem(), false);
    }

    public boolean modifiyForSaveAs()
    {
        // Only the run list is cleared. Every other setting is kept for the copy.
        _runList.clear();   // We want to allow "save as" on this but run list needs to be reset.
        setModified(true);
        return true;
   }


   public void addResOpSetSelection(int resIndex, int selectedSetIndex)
   {
        // A new key object is created each time, so the stored key is never the shared resOpKey
        // that lookups mutate. A later call for the same reservoir replaces the selection.
        _resOpSelectionTable.put(new intContainer(resIndex), selectedSetIndex);
        setModified(true);
   }


   public void addDivOpSetSelection(int divIndex, int selectedSetIndex)
   {
        _divOpSelectionTable.put(new intContainer(divIndex), selectedSetIndex);
        setModified(true);
   }

   public void addResSysOpSetSelection(long id, int selectedSetIndex)
   {
        // Stored under a boxed Long. Passing Long.MIN_VALUE as the id sets the global selection
        // used by getResSysOpSetSelection.
        _resSysOpSelectionTable.put(new Long(id), selectedSetIndex);
        setModified(true);
   }
   
   public void removeResSysOpSetSelection(long id)
   {
        _resSysOpSelectionTable.remove(new Long(id));
        setModified(true);
   }


   public void setHindcastData(Vector hindcastData){
	   // A null argument is ignored and keeps the current data. Otherwise the caller's vector
	   // itself becomes the stored one, and the alternative is not marked modified.
	   if (hindcastData == null)
		   return;
	   _hindcastData = hindcastData;
   }

 /**
  *   Returns a copy of the hindcast data of this Alternative.
  */
   public Vector getHindcastData( ){
	   // Shallow copy. Callers can add or remove entries without affecting this alternative, but
	   // they share the HindcastData objects.
	   return (Vector)_hindcastData.clone();
   }

   public void clearAllResOpSetSelection()
   {
        _resOpSelectionTable.clear();
        setModified(true);
   }


   public void clearAllDivOpSetSelection()
   {
        _divOpSelectionTable.clear();
        setModified(true);
   }

   public void clearAllResSysOpSetSelection()
   {
        _resSysOpSelectionTable.clear();
        setModified(true);
   }


   public int getResOpSetSelection(int resIndex)
   {
       // Unlike getDivOpSetSelection, this never consults the system's default set. A reservoir
       // with no entry gives Integer.MIN_VALUE.
       resOpKey.value = resIndex;
       Integer opSetIndex;

       opSetIndex = _resOpSelectionTable.get(resOpKey);
       if (opSetIndex == null)
           return Integer.MIN_VALUE;
       return opSetIndex.intValue();
   }


   /**
    *   Same as getDivOpSetSelection(int divIndex, boolean searchSystem) except
    *   this method always uses the System to find the DiversionElement and
    *   its DEFAULT OpSet index when no selection is set.
    */
   public int getDivOpSetSelection(int divIndex)
   {
       return this.getDivOpSetSelection(divIndex, true);
   }


   /**
    * With searchSystem true, a diversion that has no entry falls back to the index of the op set
    * named "Default" on the matching DiversionElement. Example: the table has no entry for index
    * 4, and diversion 4's ops hold a "Default" set with index 2, so the method returns 2. Any
    * missing link (no system, no matching element, no ops, no Default set) gives
    * Integer.MIN_VALUE.
    */
   int getDivOpSetSelection(int divIndex, boolean searchSystem)
   {
       // Reuses the shared intHolder as the lookup key instead of allocating one per call.
       intHolder.value = divIndex;

       Integer opSetIndex = _divOpSelectionTable.get(intHolder);

       if (opSetIndex == null)          // No Div Index set
       {
           if (!searchSystem)           // if not looking at System,
               return Integer.MIN_VALUE;        // then return this value

           RssSystem system = this.getSystem();     // looks at system DEFAULT Divs
           if (system == null)
               return Integer.MIN_VALUE;

           List divList = system.getElementVectorByClass(DiversionElement.class);

           for (int i = 0 ; i < divList.size() ; i++)
           {
               DiversionElement div = (DiversionElement)divList.get(i);

               if (div.getIndex() == divIndex)
               {
                   DiversionOp op = div.getDiversionOps();

                   if (op == null)
                       return Integer.MIN_VALUE;

                   OpSet opSet = op.getOperationSet("Default");

                   if (opSet == null)
                       return Integer.MIN_VALUE;

                   return opSet.getIndex();
               }
           }
           return Integer.MIN_VALUE;  // no DEFAULT Div set
       }
       else
           return opSetIndex.intValue();
   }

   /**
    * The id-specific entry wins. Otherwise the global entry stored under Long.MIN_VALUE is used,
    * and Integer.MIN_VALUE is returned when neither exists. The int id is widened to long for the
    * lookup.
    */
   public int getResSysOpSetSelection(int id)
   {
       // First Try an ID SPECIFIC OpSet
       Integer opSetIndex = _resSysOpSelectionTable.get(new Long(id));

       if (opSetIndex == null)
       {
           //  Get the GLOBAL setting, if not ID SPECIFIC
           opSetIndex = _resSysOpSelectionTable.get(new Long(Long.MIN_VALUE));

           if (opSetIndex == null)
               return Integer.MIN_VALUE;
       }
       return opSetIndex.intValue();

   }

    public void init()
    {
    }

    /**
     * Loads or reloads the network and keeps _networkID in step with it. A reload happens when
     * nothing is cached, or when the cached system's index differs from a set _networkID. Example:
     * _networkID is 5 and the cached system has index 3, so it tries loadNetworkByID for 5 and
     * falls back to the path if that fails.
     */
    public RssSystem getSystem()
    {
        // When checking the index, if it's -1 we may have saved a new system.
        if (system == null || ((system != null) && (system.getIndex() != _networkID) && (_networkID != -1)))
        {
            if (_networkID == -1)
            {
                // Only call this if the index is unset.
                loadNetworkByPath();
            }
            else
            {
                // If loading by ID fails, attempt by path.
                boolean loadedSuccess = loadNetworkByID();
                if (!loadedSuccess)
                {
                    loadNetworkByPath();
                }
            }
        }

        if (system != null)
        {
            // Every call links the system back to this alternative before returning it.
            system.setAlternative(this);

            // Keeps the stored index equal to the loaded system. A change is recorded as a
            // modification so the new NetworkID gets written.
            if (_networkID != system.getIndex()) {
                _networkID = system.getIndex();
                setModified(true);
            }
        }

        return system;
    }

    /**
     * Loads the associated system by the stored network ID.
     * @return True if successful, false if not.
     */
    protected boolean loadNetworkByID()
    {
        // Opens the system by its workspace index. The system's identifier path then replaces
        // _systemPath, so a network that was moved or renamed is found by path next time. Returns
        // whether a system was obtained. Any exception counts as a failure.
        try {
            system = (RssSystem)_proxyList.openManager(
                RssSystem.class.getName(), _networkID);
            if (system != null) {
                String path = system.getIdentifier().getPath();
                if (!RMAIO.pathsEqual(_systemPath, path)) {
                    _systemPath = path;
                    setModified(true);
                }
            }
        }
        catch (Exception e)
        {
            printErrorMessage("RssAlt.getSystem - Exception" + e);
            printMessage("Failed to load RssSystem" + _systemPath);
        }

        if (system == null)
        {
        	System.out.println("Failed to find Network " + _systemPath + " id = " + _networkID);
        }

        if (system != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Loads the associated system by the stored system path.
     * @return True if successful, false if not.
     */
    protected boolean loadNetworkByPath()
    {
        // Loads the system from _systemPath and, on success, adopts its index as _networkID.
        // Returns false when nothing loads, for example after a RemoteException.
        Identifier systemId = new Identifier(_systemPath);
        printMessage("Opening Network " + _systemPath);
        try {
            system = (RssSystem)_proxyList.loadManager(
                RssSystem.class.getName(), systemId);
        }
        catch (RemoteException e)
        {
            printErrorMessage("RssAlt.getSystem - RemoteException" + e);
            printMessage("Failed to load RssSystem" + _systemPath);
        }

        if (system != null)
        {
            _networkID = system.getIndex();
            return true;
        }

        printMessage("Failed to find Network " + _systemPath);
        return false;
    }

    public GVDataSet getInputGVDataSet(TsVariant variant) {
    	if (variant == null) {
    		return getInputGVDataSet();
    	}
    	else {
    		return getInputGVDataSet(variant.getName(), variant.hasNonDefaultInput());
    	}
    }
    
	/**
	 * Returns the default global-variable set, named after the alternative. When the loaded set
	 * already has that name it is returned without I/O. Otherwise the set is loaded from
	 * getGVDataSetPath(). If no manager exists there, a new one is created, filled from an
	 * existing file at that path, saved under the path, the workspace is saved, and the set is
	 * read back from its new identifier.
	 */
	public GVDataSet getInputGVDataSet() {
		if (_inputGVData != null && getName().equals(_inputGVData.getName()))
			return _inputGVData;
		String path = getGVDataSetPath();
		Identifier id = new Identifier(path);
		try {
			_inputGVData = (GVDataSet) _proxyList.loadManager(GVDataSet.class.getName(), id);
			if (_inputGVData == null) {
				_inputGVData =  (GVDataSet) _proxyList.newManager("rss", GVDataSet.class.getName());
				_inputGVData.setName(getName());
				_inputGVData.setDescription(getDescription() + " (Global Variable Data Set)");
				id.setName(getName());
				id.setDescription(_inputGVData.getDescription());
				// An existing file is read before saving, so data already on disk is kept rather
				// than replaced by an empty set.
				if (getFileManager().fileExists(id.getPath())) {
					Identifier tmpInId = getFileManager().openFile(UserId.getUserId(), id);
					if (tmpInId != null) {
						_inputGVData.readFile(tmpInId);
					}
				}
				if (!_proxyList.saveManagerAs("rss", _inputGVData, id)) {
					printErrorMessage("Failed to save default IntputGVDataSet to file " + id.getPath());
				} else {
					// So that other threads can open it, this REALLY should exist on disk!
			        RmiWorkspace rmiWorkspace = (RmiWorkspace)getWorkspace().getRemote();
			        try {
						rmiWorkspace.saveWorkspace(UserId.getUserId());
					} catch (RemoteException e) {
				           System.out.println("getInputGVDataSet:error saving RmiWorkspace "+e);
					}
					// Reading back from the identifier the save assigned makes the in-memory set
					// match what is on disk.
					_inputGVData.readFile(_inputGVData.getIdentifier());
				}
			}
		} catch (RemoteException e) {
			printErrorMessage("RssAlt.getInputGVData - RemoteException" + e);
			printMessage("Failed to load Input GVDataSet" + _inputGVDataPath);
		}
		return _inputGVData;
	}
	
	/**
	 * Retrieve the path of the associated Global Variables Data Set file.
	 * May show the destination for user defined paths as well as the generated, but may not exist.
	 * @return The expected file location of the dataset for this alternative.
	 */
	public String getGVDataSetPath() {
		// The path is derived only when none is set and the alternative has an identifier. It is
		// the alternative's directory joined with its file name plus ".igv". For example, an
		// alternative file Base.ralt in folder alts gives alts/Base.igv. The result is kept, so
		// later renames do not change it unless the path is cleared or set again.
		if ((_inputGVDataPath == null || _inputGVDataPath.isEmpty()) && getIdentifier() != null) {
			String altIdPath = getIdentifier().getPath();
			// The name and file path uses the specified for alternative (save as copies usually will likely have same name).
			String altFileName = RMAIO.getFileNameNoExtension(altIdPath);
			String altFileDirectory = RMAIO.getDirectoryFromPath(altIdPath);
			String compositeDssPath = RMAIO.concatPath(altFileDirectory, altFileName.concat(".igv"));
			_inputGVDataPath = compositeDssPath;
		}
		return _inputGVDataPath;
	}
	
	/*
	 * generate the path for holding variant WQ-Time-series data,
	 * next to the alternative's file as altName.wqits
	 */
	public String getWQDataSetPath(){
		// Same derivation with ".wqits", but only a null path triggers it. An empty string stored
		// in _inputWQTSDataPath is returned unchanged.
		if(_inputWQTSDataPath==null && getIdentifier() != null){
			String altIdPath = getIdentifier().getPath();
            String altFileName = RMAIO.getFileNameNoExtension(altIdPath);
			String altFileDirectory = RMAIO.getDirectoryFromPath(altIdPath);
			String compositeDssPath = RMAIO.concatPath(altFileDirectory, altFileName.concat(".wqits"));
			_inputWQTSDataPath = compositeDssPath;
		}
		return _inputWQTSDataPath;
	}
	
	public String getInputGVDataPath() {
		return _inputGVDataPath;
	}
	
	/**
	 * Replaces the derived path. getGVDataSetPath returns this value from then on unless it is
	 * null or empty.
	 */
	public void setGVDataSetPath(String path) {
		_inputGVDataPath = path;
		setModified(true);
	}
	
	/**
	 * Retrieve the date set path for a given variant name, generating as needed.
	 * If a data set does not already exist, generate it!
	 * Saves workspace if a data set is created.
	 * Also, updates global variable data set of variant with data from default data.
	 * @param variantName
	 * @return The data set for the variant, or default set if variant name is null or empty.
	 */
	public GVDataSet getInputGVDataSet(String variantName, boolean hasInput) {
    	// A null or empty variant name means the default set.
    	if (variantName == null || variantName.isEmpty()) {
    		return getInputGVDataSet();
    	}
    	// Variant sets are named "<alternative>-<variant>". That name is what the cache check
    	// below compares against.
    	String expName = getName().concat("-").concat(variantName);
    	// Can just return the loaded copy.
		if (_inputGVData != null && expName.equals(_inputGVData.getName()))
			return _inputGVData;
		System.out.println("getInputGVDataSet:loading GVDataSet for Variant " + variantName);
		// Variant sets live in their own files next to the alternative's file. createInputDataPath
		// builds the name.
		String path = createInputGVDataPath(variantName);
		Identifier id = new Identifier(path);
		GVDataSet vGvData = null;
		try {
			vGvData = (GVDataSet) _proxyList.loadManager(GVDataSet.class.getName(), id);
		} catch (RemoteException e) {
			printErrorMessage("RssAlt.getInputGVData - RemoteException" + e);
			printMessage("Failed to load Input GVDataSet" + path + " for variant " + variantName);
		}
		// Check if we need to create a variant set.
		if (vGvData == null) {
			System.out.println("getInputGVDataSet:creating Input GV Variant " + path);
			vGvData =  (GVDataSet) _proxyList.newManager("rss", GVDataSet.class.getName());
			if (vGvData == null) {
				printErrorMessage("Failed to create InputGVDataSet for Variant " + variantName);
				return null;
			}
			id.setName(expName);
			vGvData.setName(expName);
			vGvData.setDescription(getDescription() + " (GV Data Set for " + variantName + ")");
			// Copy input GV records from the default data set.
			GVDataSet inp = getInputGVDataSet();
			if (inp != null) {
				vGvData.appendGVRecords(inp);
			}
			if (!_proxyList.saveManagerAs("rss", vGvData, id)) {
				printErrorMessage("Failed to save IntputGVDataSet for Variant " + variantName + " to file " + path);
			} else {
				// So that other threads can open it, this REALLY should exist on disk!
		        RmiWorkspace rmiWorkspace = (RmiWorkspace) getWorkspace().getRemote();
		        try {
					rmiWorkspace.saveWorkspace(UserId.getUserId());
				} catch (RemoteException e) {
			           System.out.println("getInputGVDataSet:error saving RmiWorkspace "+e);
				}
				vGvData.readFile(vGvData.getIdentifier());
				// If the save failed, _inputGVData keeps the default set loaded above. In that
				// case the method returns that set, not the new variant set.
				_inputGVData = vGvData;
			}
		}
		else {
			// There is already data; bring it in line with the default set.
			GVDataSet inp = getInputGVDataSet();
			if (inp != null) {
				// An existing variant is brought in line with the default set: default records
				// missing from the variant are added, and variant records no longer in the default
				// are dropped.
				updateVariantInputGVDataSet(vGvData, inp);
			}
			_inputGVData = vGvData;
		}
		// Add the variant name to the model's list.
		TsVariant v = new TsVariant(variantName);
		v.setHasNonDefaultInput(hasInput);
		if (!_inputTsVariants.contains(v)) {
			_inputTsVariants.add(v);
			setModified(true);
			getProxyList().saveManager(UserId.getUserId(), this);
		}
		return _inputGVData;
    }
    
	/**
	 * Try to update the variant data with new records from the added update data set,
	 * and remove variant records not found in the update data set.
	 * @param variant Record set to be updated.
	 * @param update Record set the variant is updated from.
	 */
    private void updateVariantInputGVDataSet(GVDataSet variant, GVDataSet update) {
    	// Works on set differences using the records' own equality. Example: the variant holds {A,
    	// B} and the update holds {B, C}. C is cloned and appended, and the variant is flagged
    	// modified. Then A, present only in the variant, is removed from the variant's list.
    	if (variant == null || update == null)
    		return;
    	List<GlobalVariableData> varRecords = variant.getGVRecords();
    	List<GlobalVariableData> updRecords = update.getGVRecords();
    	Set<GlobalVariableData> varSet = new HashSet<GlobalVariableData>(varRecords);
    	Set<GlobalVariableData> updSet = new HashSet<GlobalVariableData>(updRecords);
    	// After this, updSet holds only the records that are new in the update.
    	updSet.removeAll(varSet); // get items in update but not in variant.
    	if (!updSet.isEmpty()) { // New records exist to be added.
    		for (GlobalVariableData updRec : updSet) {
    			GlobalVariableData vUpdRec = updRec.cloneGlobalVariableData();
    			varRecords.add(vUpdRec);
    		}
    		variant.setModified(true);
    	}
    	// Remove orphaned records in the variant set (items in update not found).
    	varSet.removeAll(new HashSet<GlobalVariableData>(updRecords));
    	varRecords.removeAll(varSet);
    }
    
    private String createInputGVDataPath(String name) {
    	return createInputDataPath(name, ".igv");
    }
    
	private String createInputDataPath(String name, String ext) {
		return createInputDataPath(name, ext, null);
	}

    /**
     * Builds the path from the alternative's file path with its extension removed. The optional
     * tail is appended, then the variant name as converted by RMAIO.userNameToFileName, then ext.
     * For example, with file /w/Base.ralt, tail "Obs" and ext ".wqits", the result starts
     * /w/BaseObs, continues with the converted name, and ends .wqits.
     */
    private String createInputDataPath(String name, String ext, String tail){
    	String inPath = getIdentifier().getPath();
    	int i = inPath.lastIndexOf('.');
    	String basePath = inPath;
    	if (i >= 0)
    		basePath = basePath.substring(0, i);
    	if(tail!=null)
    		basePath = basePath.concat(tail);
    	basePath.concat("-");
    	basePath = basePath.concat(RMAIO.userNameToFileName(name));
    	basePath = basePath.concat(ext);
    	System.out.println("createInputDataPath:created path for variant:"+name+" path:"+basePath);
    	return basePath;
    }
/**
 * A null variant means the default input set. Otherwise the variant's name and flag are passed on.
 */
public TSDataSet getInputTSDataSet(TsVariant v) {
	if (v == null) {
		return getInputTSDataSet();
	}
	else {
		return getInputTSDataSet(v.getName(), v.hasNonDefaultInput());
	}
}
/**
 * Same load-or-create flow as the variant global-variable getter, using a ".fits" file and the
 * shared inputTSDataSet cache. An existing variant file is used as found. Unlike the
 * global-variable version, it is not merged with the default set.
 */
public TSDataSet getInputTSDataSet(String variantName, boolean hasInput) {
	if (variantName == null || variantName.isEmpty()) {
		return getInputTSDataSet();
	}
	String expName = getName().concat("-").concat(variantName);
	if (inputTSDataSet != null && expName.equals(inputTSDataSet.getName()))
		return inputTSDataSet;
	System.out.println("getInputTSDataSet:loading TSDataSet for Variant " + variantName);
	String path = createInputTSDataPath(variantName);
	Identifier id = new Identifier(path);
	TSDataSet vTSData = null;
	try {
		vTSData = (TSDataSet) _proxyList.loadManager(TSDataSet.class.getName(), id);
	} catch (RemoteException e) {
		printErrorMessage("RssAlt.getInputTSData - RemoteException" + e);
		printMessage("Failed to load Input TSDataSet" + path + " for variant " + variantName);
	}
	// Check if we need to create a variant data set.
	if (vTSData == null) {
		System.out.println("getInputTSDataSet:creating InputTS Variant " + path);
		vTSData =  (TSDataSet) _proxyList.newManager("rss", TSDataSet.class.getName());
		if (vTSData == null) {
			printErrorMessage("Failed to create InputTSDataSet for Variant " + variantName);
			return null;
		}
		id.setName(expName);
		vTSData.setName(expName);
		vTSData.setDescription(getDescription() + " (TS Data Set for " + variantName + ")");
		// Copy input TS records from the default data set.
		TSDataSet inp = getInputTSDataSet();
		if (inp != null) {
			vTSData.appendTSRecords(inp);
		}
		if (!_proxyList.saveManagerAs("rss", vTSData, id)) {
			printErrorMessage("Failed to save InputTSDataSet for Variant " + variantName + " to file " + path);
		} else {
			// So that other threads can open it, this REALLY should exist on disk!
		        RmiWorkspace rmiWorkspace = (RmiWorkspace)getWorkspace().getRemote();
		        try {
					rmiWorkspace.saveWorkspace(UserId.getUserId());
				} catch (RemoteException e) {
			           System.out.println("getInputTSDataSet:error saving RmiWorkspace "+e);
				}
				vTSData.readFile(vTSData.getIdentifier());
				// If the save failed, inputTSDataSet keeps the default set fetched above, and that
				// set is returned.
				inputTSDataSet = vTSData;
		}
	}
	else {
		inputTSDataSet = vTSData;
	}
	// Add the variant name to the model's list.
	TsVariant v = new TsVariant(variantName);
	v.setHasNonDefaultInput(hasInput);
	if (!_inputTsVariants.contains(v)) {
		_inputTsVariants.add(v);
		setModified(true);
		getProxyList().saveManager(UserId.getUserId(), this);
	}
	return inputTSDataSet;
}

/**
 * Loads the default input set from getDataSetPath(). The loaded set gets this alternative's user
 * interface and is renamed "Input TS DataSet for <name>".
 */
public TSDataSet getInputTSDataSet()
{
    if (inputTSDataSet != null && getName().equals(inputTSDataSet.getName()))
        return inputTSDataSet;
    Identifier id = new Identifier(getDataSetPath());

    try {
        inputTSDataSet = (TSDataSet)_proxyList.loadManager(
            TSDataSet.class.getName(), id);
        if (inputTSDataSet != null) {
            inputTSDataSet.setUserInterface(getUserInterface());
            inputTSDataSet.setName("Input TS DataSet for " + getName());
        }
    }
    catch (RemoteException e)
    {
        printErrorMessage("RssAlt.getInputTSData - RemoteException" + e);
        printMessage("Failed to load Input TSDataSet" + _inputTSDataPath);
    }
    return inputTSDataSet;
}
  
  private String createInputTSDataPath(String variant)
  {
    return createInputDataPath(variant,".fits");
  }

  /**
   * Returns an empty list when either the provider or the network is missing. Calling getSystem
   * here may load the network.
   */
  private List<TSRecordProxy> collectWQTSRecords(WQTSDataProvider mover, TSDataSet tsDataSet)
  {
    RssSystem system = getSystem();
    if (mover == null || system == null)
    {
      return Collections.emptyList();
    }

    return mover.getActiveTSRecordProxies(tsDataSet, this);
  }

  /**
   * Builds the default water-quality input set in memory, not from a file. Records from the met,
   * mass-injection and boundary-condition managers are collected and numbered 1..n. Parameter
   * records are appended after the numbering, so they keep their own indices. Example: 3 met and 2
   * boundary records get indices 1 to 5. The same object is reused and emptied on later calls.
   */
  public TSDataSet getInputWQTSDataSet()
  {
    if (inputTSData == null)
    {
      inputTSData = new TSDataSet();
      this.inputTSData.setName( "WQInput for " + getName().concat("-WQ"));
      this.inputTSData.setWorkspace(this.getWorkspace());
    }
    else
    {
      inputTSData.clearTSRecordList();
    }

    MetData metMgr = getWaterQualityOptions().getMetDataManager(this);
    if (metMgr != null)
    {
      inputTSData.getTSRecords().addAll(collectWQTSRecords(metMgr, inputTSData));
    }

    MassInjectionSetManager massInjMgr = getWaterQualityOptions().getMassInjectionSetManager(this);
    if (massInjMgr != null)
    {
      inputTSData.getTSRecords().addAll(collectWQTSRecords(massInjMgr, inputTSData));
    }
    
    BoundaryConditionSetManager bcsMgr = getWaterQualityOptions().getBcManager(this);
    if (bcsMgr != null)
    {
      inputTSData.getTSRecords().addAll(collectWQTSRecords(bcsMgr, inputTSData));
    }

    // Numbering happens before the parameter records are added, so only the first three groups are
    // renumbered.
    indexTSRecords(inputTSData.getTSRecords());
    
    ParameterSetManager pMgr = getWaterQualityOptions().getParameterSetManager(this);
      if (pMgr != null)
      {
        inputTSData.getTSRecords().addAll(collectWQTSRecords(pMgr, inputTSData));
      }
    
    return inputTSData;
  }


  /**
   * A null variant gives the default paired data for the current run window.
   */
  public PDCDataSet getInputWQPDCDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getInputWQPDCDataSet(getRunTimeWindow());
    }
    return getInputWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput());
  }

  /**
   * Returns null when there is no network or the network has no run.
   */
  @Nullable
  private RunTimeWindow getRunTimeWindow()
  {
    RunTimeWindow window = null;
    RssSystem system = getSystem();
    if (system != null)
    {
      RssRun rssRun = system.getRssRun();
      if (rssRun != null)
      {
        window = rssRun.getRunTimeWindow();
      }
    }
    return window;
  }

  public PDCDataSet getInputWQPDCDataSet()
  {
    return getInputWQPDCDataSet(getRunTimeWindow());
  }

  /**
   * Rebuilds the default paired data from the initial-condition manager. The window limits the
   * records collected. The same object is emptied and refilled on each call.
   */
  public PDCDataSet getInputWQPDCDataSet(@CheckForNull RunTimeWindow window)
  {
    if (pdcDataSet == null)
    {
      pdcDataSet = new PDCDataSet();
      pdcDataSet.setName( "WQInput Paired Data for " + getName());
      pdcDataSet.setWorkspace(this.getWorkspace());
    }
    else
    {
      pdcDataSet.clear();
    }

    InitialConditionSetManager ics = getWaterQualityOptions().getInitialConditionsSetManager(this);
    if (ics != null)
    {
      pdcDataSet.addAll(collectWQPDCRecords(ics, pdcDataSet, window));
    }
    return pdcDataSet;
  }

  private List<PDCRecord> collectWQPDCRecords(WQPDCDataProvider provider, PDCDataSet pdcdataset, @CheckForNull RunTimeWindow window)
  {
    if (provider == null)
    {
      return Collections.emptyList();
    }

    // The provider decides which records are active for the window and the network.
    return provider.getActivePDCRecords(pdcdataset, window,getSystem());
  }

  /**
   * Gives records 1-based indices in list order. For example, the third record gets index 3.
   */
  private void indexTSRecords(Vector tsRecords)
  {
    if (tsRecords == null)
    {
      return;
    }

    for (int i = 0; i < tsRecords.size(); i++)
    {
      TSRecord alias = (TSRecord)tsRecords.get(i);
      alias.setIndex(i+1);
    }
  }
  
  public TSDataSet getInputWQTSDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getInputWQTSDataSet();
    }
    return getInputWQTSDataSet(variant.getName(), variant.hasNonDefaultInput());
  }

  public String getInputWQTSDataPath()
  {
	  return _inputWQTSDataPath;
  }
  
  public void setWQDataSetPath(String path)
  {
	  _inputWQTSDataPath = path;
	  setModified(true);
  }
  

  /**
   * A cached variant set is first brought in line with the records the water-quality managers
   * currently supply. Otherwise the ".wqits" variant file is loaded or created from the default
   * set and reconciled. In every case the variant is registered, null records are dropped, and the
   * user interface is attached.
   */
  public TSDataSet getInputWQTSDataSet(String variantName, boolean isNonDefault)
  {
    if (variantName == null || variantName.isEmpty())
    {
      return getInputWQTSDataSet();
    }
    String dsName = getName().concat("-").concat(variantName);

    if (inputTSData != null && dsName.equals(inputTSData.getName()))
    {
    	List<TSRecord> stats = getWQTSRecordsFromManagers();
    	ensureWqTsDataIsUptoDate(inputTSData, stats);
      return inputTSData;
    }

    System.out.println("getInputWQTSDataSet:loading Input WQ TSDataSet for Variant " + variantName);
    String inputTSDataPath = createInputDataPath(variantName,".wqits");

    Identifier ifcId = new Identifier(inputTSDataPath);

    TSDataSet tsDataSet = null;
    try
    {
      tsDataSet = (TSDataSet)_proxyList.loadManager(TSDataSet.class.getName(), ifcId);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getWQInputTSData - RemoteException" + re);
      printMessage("Failed to load Input WQTSDataSet" + inputTSDataPath + " for variant " + variantName);
    }

    if (tsDataSet == null)
    {
      System.out.println("getWQInputTSDataSet:creating InputTS Variant " + inputTSDataPath);
      tsDataSet = (TSDataSet) _proxyList.newManager("rss",TSDataSet.class.getName());
      if (tsDataSet == null)
      {
    	printErrorMessage("Failed to create InputWQTSDataSet for Variant " + variantName);
        return null;
      }

      ifcId.setName(dsName);
      tsDataSet.setName(dsName);
      tsDataSet.setDescription(getDescription() + " (TS Data Set for " + variantName + ")");
      // The default set is rebuilt from the managers, so the new variant starts with the current
      // manager records.
      TSDataSet existingTSDataSet = getInputWQTSDataSet();
      if (existingTSDataSet != null)
      {
        tsDataSet.appendTSRecords(existingTSDataSet);
      }
      
      if (!_proxyList.saveManagerAs("rss", tsDataSet,ifcId))
      {
        printErrorMessage("Failed to save IntputWQTSDataSet for Variant " + variantName + " to file " + inputTSDataPath);
      }
      else
      {
        RmiWorkspace rssWorkspace = (RmiWorkspace)getWorkspace().getRemote();
        try
        {
          rssWorkspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getInputWQTSDataSet:error saving RmiWorkspace " + ex);
        }

        tsDataSet.readFile(tsDataSet.getIdentifier());
        inputTSData = tsDataSet;
      }
    }
    else
    {
      inputTSData = tsDataSet;
      
      List<TSRecord> stats = getWQTSRecordsFromManagers();
    	ensureWqTsDataIsUptoDate(inputTSData, stats);
    }
    
    TsVariant attr = new TsVariant(variantName);
    attr.setHasNonDefaultInput(isNonDefault);
    if ( !_inputTsVariants.contains(attr) )
    {
      _inputTsVariants.add(attr);
      this.setModified(true);
      getProxyList().saveManager(UserId.getUserId(), this);
    }
    
    // Runs on every path that reaches it, so callers never see null entries in the record list.
    cleanTsRecords(inputTSData);
    
    if (inputTSData != null)
    {
      inputTSData.setUserInterface(getUserInterface());
    }
    return inputTSData;
  }

  /**
   * Paired-data counterpart of the variant water-quality time-series getter. It uses a ".wqips"
   * file and the pdcDataSet cache, reconciles on a cache hit or a load, and seeds a new set with
   * all records of the default paired data.
   */
  public PDCDataSet getInputWQPDCDataSet(String variantName, boolean isNonDefault)
  {
    if (variantName == null || variantName.isEmpty())
    {
      return getInputWQPDCDataSet(getRunTimeWindow());
    }

    String dsName = getName().concat("-").concat(variantName);
    if (pdcDataSet != null && dsName.equals(pdcDataSet.getName()))
    {
      List<PDCRecord> stats = getWQPDCRecordsFromManagers();
      ensureWqPDCDataIsUptoDate(pdcDataSet, stats);

      return pdcDataSet;
    }

    System.out.println("getInputWQPDCDataSet:loading Input WQ PDCDataSet for Variant " + variantName);
    String inputPDCDataPath = createInputDataPath(variantName,".wqipd");

    Identifier ifcId = new Identifier(inputPDCDataPath);

    PDCDataSet tempPdcDataSet = null;
    try
    {
      tempPdcDataSet = (PDCDataSet)_proxyList.loadManager(PDCDataSet.class.getName(), ifcId);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getWQInputTSData - RemoteException" + re);
      printMessage("Failed to load Input WQTSDataSet" + inputPDCDataPath + " for variant " + variantName);
    }

    if (tempPdcDataSet == null)
    {
      System.out.println("getInputWQPDCDataSet:creating InputTS Variant " + inputPDCDataPath);
      tempPdcDataSet = (PDCDataSet) _proxyList.newManager("rss",PDCDataSet.class.getName());
      if (tempPdcDataSet == null)
      {
    	printErrorMessage("Failed to create InputWQPDCDataSet for Variant " + variantName);
        return null;
      }

      ifcId.setName(dsName);
      tempPdcDataSet.setName(dsName);
      tempPdcDataSet.setDescription(getDescription() + " (PDC Data Set for " + variantName + ")");
      PDCDataSet existingPDCDataSet = getInputWQPDCDataSet(getRunTimeWindow());
      if (existingPDCDataSet != null)
      {
    	  tempPdcDataSet.addAll(existingPDCDataSet.getAll());
      }
      
      if (!_proxyList.saveManagerAs("rss", tempPdcDataSet,ifcId))
      {
        printErrorMessage("Failed to save InputWQPDCDataSet for Variant " + variantName + " to file " + inputPDCDataPath);
      }
      else
      {
        RmiWorkspace rssWorkspace = (RmiWorkspace)getWorkspace().getRemote();
        try
        {
          rssWorkspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getInputWQPDCDataSet:error saving RmiWorkspace " + ex);
        }

        tempPdcDataSet.readFile(tempPdcDataSet.getIdentifier());
        pdcDataSet = tempPdcDataSet;
      }
    }
    else
    {
      pdcDataSet = tempPdcDataSet;
      List<PDCRecord> stats = getWQPDCRecordsFromManagers();
    	ensureWqPDCDataIsUptoDate(pdcDataSet, stats);
    }

    TsVariant attr = new TsVariant(variantName);
    attr.setHasNonDefaultInput(isNonDefault);
    if ( !_inputTsVariants.contains(attr) )
    {
      _inputTsVariants.add(attr);
      this.setModified(true);
      getProxyList().saveManager(UserId.getUserId(), this);
    }
    cleanPDCRecords(pdcDataSet);
    
    return pdcDataSet;
  }

  public PDCDataSet getObsWQPDCDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getObsWQPDCDataSet();
    }
    // A null variant gives the default observed paired data. Otherwise the current run window is
    // used.
    return getObsWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput(), getRunTimeWindow());
  }
  public PDCDataSet getObsWQPDCDataSet(TsVariant variant,RunTimeWindow w)
  {
    if (variant == null)
    {
      return getObsWQPDCDataSet(w);
    }
    return getObsWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput(), w);
  }
  public PDCDataSet getObsWQPDCDataSet(String variantName, boolean isNonDefault)
  {
	  RunTimeWindow w = getRunTimeWindow();
	  return getObsWQPDCDataSet(variantName, isNonDefault, w);
  }
  
  /**
   * Variant observed paired data uses a ".wqipd" file with the "Obs" tail and the _obsWQPDCData
   * cache. A new set is seeded from getObsWQPDCDataSet(), which replaces _obsWQPDCData with a
   * freshly built default. The field is set to the variant set afterwards, on the success path.
   */
  public PDCDataSet getObsWQPDCDataSet(String variantName, boolean isNonDefault,RunTimeWindow w)
  {
    if (variantName == null || variantName.isEmpty())
    {
      return getObsWQPDCDataSet();
    }

    String dsName = getName().concat("-").concat(variantName);
    if (_obsWQPDCData != null && dsName.equals(_obsWQPDCData.getName()))
    {
      // On a cache hit the set is reconciled with the observed manager's records for the given
      // window.
      List<PDCRecord> stats = getObsWQPDCRecordsFromManagers(w);
      ensureWqPDCDataIsUptoDate(_obsWQPDCData, stats);

      return _obsWQPDCData;
    }

    System.out.println("getInputWQPDCDataSet:loading Input WQ PDCDataSet for Variant " + variantName);
    String inputPDCDataPath = createInputDataPath(variantName,".wqipd","Obs");

    Identifier ifcId = new Identifier(inputPDCDataPath);

    PDCDataSet tempPdcDataSet = null;
    try
    {
      tempPdcDataSet = (PDCDataSet)_proxyList.loadManager(PDCDataSet.class.getName(), ifcId);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getObsWQPDCDataSet - RemoteException" + re);
      printMessage("Failed to load Input ObsWQPDCSDataSet" + inputPDCDataPath + " for variant " + variantName);
    }

    if (tempPdcDataSet == null)
    {
      System.out.println("getObsWQPDCDataSet:creating obsPDC Variant " + inputPDCDataPath);
      tempPdcDataSet = (PDCDataSet) _proxyList.newManager("rss",PDCDataSet.class.getName());
      if (tempPdcDataSet == null)
      {
    	printErrorMessage("Failed to create ObsWQPDCSDataSet for Variant " + variantName);
        return null;
      }

      ifcId.setName(dsName);
      tempPdcDataSet.setName(dsName);
      tempPdcDataSet.setDescription(getDescription() + " (PDC Data Set for " + variantName + ")");
      PDCDataSet existingPDCDataSet = getObsWQPDCDataSet();
      if (existingPDCDataSet != null)
      {
    	  tempPdcDataSet.addAll(existingPDCDataSet.getAll());
      }
      
      if (!_proxyList.saveManagerAs("rss", tempPdcDataSet,ifcId))
      {
        printErrorMessage("Failed to save ObsWQPDCSDataSet for Variant " + variantName + " to file " + inputPDCDataPath);
      }
      else
      {
        RmiWorkspace rssWorkspace = (RmiWorkspace)getWorkspace().getRemote();
        try
        {
          rssWorkspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getObsWQPDCDataSet:error saving RmiWorkspace " + ex);
        }

        tempPdcDataSet.readFile(tempPdcDataSet.getIdentifier());
        _obsWQPDCData = tempPdcDataSet;
      }
    }
    else
    {
      _obsWQPDCData = tempPdcDataSet;
      List<PDCRecord> stats = getObsWQPDCRecordsFromManagers(w);
    	ensureWqPDCDataIsUptoDate(_obsWQPDCData, stats);
    }

    TsVariant attr = new TsVariant(variantName);
    attr.setHasNonDefaultInput(isNonDefault);
    if ( !_inputTsVariants.contains(attr) )
    {
      _inputTsVariants.add(attr);
      this.setModified(true);
      getProxyList().saveManager(UserId.getUserId(), this);
    }
    
    cleanPDCRecords(_obsWQPDCData);
    
    return _obsWQPDCData;
  }


  /**
   * Makes the stored set match the manager records, matching by record name and parameter name.
   * Example: stored {X/flow, Y/temp} and managers {Y/temp, Z/do}. Z/do is added as a new record
   * with copied data, X/flow is removed, and the set is saved because it changed. Null entries are
   * removed from both lists, including the caller's list.
   */
  private void ensureWqTsDataIsUptoDate(TSDataSet inputTsData, List<TSRecord> tSRecords)
  {
  	if (inputTsData == null)
  	{
  		return;
  	}
  	
  	List<TSRecord> storedRecords = inputTsData.getTSRecords();
    storedRecords.removeIf(Objects::isNull);
    
    System.out.println("ensureInputWqTsDataIsUptoDate:have " + storedRecords.size() + " stored WQ TS Records in " + inputTsData.getName());

		tSRecords.removeIf(Objects::isNull);
		System.out.println("ensureInputWqTsDataIsUptoDate:have " + tSRecords.size() + " WQ TS Records from WQ managers");

		List<TSRecord> toAdd = new ArrayList<TSRecord>(tSRecords);
		List<TSRecord> toRemove = new ArrayList<TSRecord>(storedRecords);

		// toAdd becomes the manager records that have no stored record with the same name and
		// parameter.
		removeAllTSRecords(toAdd, storedRecords);
		if (!toAdd.isEmpty())
		{
			this.printMessage("ensureInputWqTsDataIsUptoDate:have " + toAdd.size() + " new TS Records from WQ managers");
		}
		this.printMessage("ensureInputWqTsDataIsUptoDate:have " + toAdd.size() + " new TS Records to add to " + inputTsData.getName());
		for (int i = 0; i < toAdd.size(); i++)
		{
			TSRecord addRec = toAdd.get(i);
			// Values are copied by writing the source record as text and reading that text into a
			// record the data set creates. This is how the copy ends up owned by inputTsData.
			StringWriter strWr = new StringWriter(1000);
			BufferedWriter bufWr = new BufferedWriter(strWr);
			addRec.writeData(bufWr);
			try
			{
				bufWr.close();
			}
			catch (IOException e)
			{
			}

			TSRecord newRec = inputTsData.createTSRecord(addRec.getName(), addRec.getVariableId(), addRec.getParamName());
			this.printMessage("ensureInputWqTsDataIsUptoDate:add " + newRec + " new TS Record to " + inputTsData.getName());
			StringReader strRdr = new StringReader(strWr.toString());
			BufferedReader bufRdr = new BufferedReader(strRdr);
			newRec.readData(bufRdr);
			inputTsData.setModified(true);
		}

		// toRemove becomes the stored records that no manager supplies any more.
		removeAllTSRecords(toRemove, tSRecords);
		if (!toRemove.isEmpty())
		{
			System.out.println("ensureInputWqTsDataIsUptoDate:have " + toRemove.size() + " deleted TS Records from WQ managers");
			this.printMessage("ensureInputWqTsDataIsUptoDate:have " + toRemove.size() + " TS Records to delete from " + inputTsData.getName());
		}
		for (int i = 0; i < toRemove.size(); i++)
		{
			TSRecord storedRecord = toRemove.get(i);
			// The record is looked up again by name and parameter, and that instance is the one
			// removed from the list.
			TSRecord dsRecord = inputTsData.getTSRecord(storedRecord.getName(), storedRecord.getParamName());
			if (dsRecord != null)
			{
				storedRecords.remove(dsRecord);
				this.printMessage("ensureInputWqTsDataIsUptoDate:removing " + dsRecord + " TS Record from " + inputTsData.getName());
			inputTsData.setModified(true);
			}
		}
    
    // Saved through the data set's own proxy list. This also saves changes made before this call,
    // because only the modified flag is tested.
    if (inputTsData.isModified())
    {
      inputTsData.getProxyList().saveManager(UserId.getUserId(),inputTsData);
    }
  }

  /**
   * Paired-data version of the reconciliation. New records come from getOrCreate plus copyValues,
   * not from a text round trip. It then removes duplicates: a LinkedHashSet keeps the first
   * occurrence of each equal record in order, and the list is rewritten only when the sizes
   * differ.
   */
  private void ensureWqPDCDataIsUptoDate(PDCDataSet inputPDCDataSet, List<PDCRecord> pdcRecords)
  {
  	if (inputPDCDataSet == null)
  	{
  		return;
  	}
  	
    List<PDCRecord> storedRecords = inputPDCDataSet.getAll();
    storedRecords.removeIf(Objects::isNull);
    
		List<PDCRecord> toAdd = new ArrayList<PDCRecord>(pdcRecords);
		List<PDCRecord> toRemove = new ArrayList<PDCRecord>(storedRecords);

		removeAllPDCRecords(toAdd, storedRecords);
		if (!toAdd.isEmpty())
		{
			System.out.println("ensureInputWqPDCDataIsUptoDate:have " + toAdd.size() + " new PDC Records from WQ managers");
		}
		for (int i = 0; i < toAdd.size(); i++)
		{
			PDCRecord addRec = toAdd.get(i);
			PDCRecord newRec = inputPDCDataSet.getOrCreate(addRec.getName(), addRec.getVariableId(), addRec.getParamName());
			PDCDataSet.copyValues(addRec, newRec);
			inputPDCDataSet.setModified(true);
		}

		removeAllPDCRecords(toRemove, pdcRecords);
		if (!toRemove.isEmpty())
		{
			System.out.println("ensureInputWqPDCDataIsUptoDate:have " + toRemove.size() + " deleted PDC Records from WQ managers");
		}

		for (PDCRecord storedRecord : toRemove)
		{
			PDCRecord dsRecord = inputPDCDataSet.getRecord(storedRecord.getName(), storedRecord.getParamName());
			if (dsRecord != null)
			{
				storedRecords.remove(dsRecord);
				inputPDCDataSet.setModified(true);
			}
		}
    
    //make sure no duplicates
		LinkedHashSet<PDCRecord> recordSet = new LinkedHashSet<PDCRecord>(storedRecords);
		if (recordSet.size() != storedRecords.size())
		{
			storedRecords.clear();
			storedRecords.addAll(recordSet);
			inputPDCDataSet.setModified(true);
		}
    
    if (inputPDCDataSet.isModified())
    {
      inputPDCDataSet.getProxyList().saveManager(UserId.getUserId(),inputPDCDataSet);
    }

  }

  /**
   * Returns the initial-condition manager's records for the current run window, or an empty list
   * when there is no such manager.
   */
  private List<PDCRecord> getWQPDCRecordsFromManagers()
  {
    List<PDCRecord> pdcRecords = new ArrayList<>();

    InitialConditionSetManager ics = getWaterQualityOptions().getInitialConditionsSetManager(this);
    if (ics != null)
    {
      pdcRecords.addAll(collectWQPDCRecords(ics, pdcDataSet, getRunTimeWindow()));
    }
    return pdcRecords;
  }

  
  /**
   * Observed counterpart of getWQPDCRecordsFromManagers, using the given window.
   */
  private List<PDCRecord> getObsWQPDCRecordsFromManagers(RunTimeWindow w)
  {
    List<PDCRecord> pdcRecords = new ArrayList<>();

    ObsDatasetManager ics = getWaterQualityOptions().getObservedDataSetManager(this);
    if (ics != null)
    {
      pdcRecords.addAll(collectWQPDCRecords(ics, pdcDataSet, w));
    }
    return pdcRecords;
  }
  /**
   * Gathers the records that the four water-quality input managers supply, in met, mass-injection,
   * boundary, parameter order. This is the target list that ensureWqTsDataIsUptoDate reconciles
   * against.
   */
  private List<TSRecord> getWQTSRecordsFromManagers()
  {
    List<TSRecord> tSRecords = new ArrayList<>();

    MetData metMgr = getWaterQualityOptions().getMetDataManager(this);
    if (metMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(metMgr, inputTSData));
    }

    MassInjectionSetManager massInjMgr = getWaterQualityOptions().getMassInjectionSetManager(this);
    if (massInjMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(massInjMgr, inputTSData));
    }
    
    BoundaryConditionSetManager bcsMgr = getWaterQualityOptions().getBcManager(this);
    if (bcsMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(bcsMgr,inputTSData));
    }

    ParameterSetManager pMgr = getWaterQualityOptions().getParameterSetManager(this);
    if (pMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(pMgr,inputTSData));
    }
    
    return tSRecords;
  }


  /**
   * Removes from orig every record whose name and parameter both equal those of some non-null
   * record in toRemove. Null entries in orig are kept. Each orig record is checked against the
   * whole of toRemove, so the cost grows with the product of the two sizes.
   */
  private void removeAllTSRecords(List<TSRecord> orig, List<TSRecord> toRemove)
  {
    Iterator<TSRecord> it = orig.iterator();
    while (it.hasNext())
    {
      TSRecord origRecord = it.next();
      if (origRecord == null)
      {
        continue;
      }
      String origName = origRecord.getName();
      String origParam = origRecord.getParamName();
      for (TSRecord removeRec : toRemove)
      {
        if (removeRec == null)
        {
          continue;
        }

        if ( origName.equals(removeRec.getName()) && origParam.equals(removeRec.getParamName()) )
        {
          it.remove();
          break;
        }

      }
    }
  }


  /**
   * Same name-and-parameter removal as removeAllTSRecords, for paired-data records. Entries of
   * dataToBeErased that match anything in newToOldData are removed in place.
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
    // A null data set is ignored. Otherwise nulls are removed through the iterator, so the list's
    // remaining order is kept.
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
    // Expects a non-null set. Unlike cleanTsRecords, there is no null check here.
    rec.removeIfIsNull();

  }


  /**
   * Output Time Series Data Set, loaded on first use.
   *
   * @return
   */
  public hec.clientapp.model.TSDataSet getOutputTSDataSet() {
    if (outputTSDataSet != null) {
      return outputTSDataSet;
    }

    // Uses the stored path as is. A failed load leaves the field null, so the next call tries
    // again.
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
    // Prefers the loaded system's name and falls back to the stored path when nothing is loaded.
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
      // The cache is used only when the loaded set has the alternative's own name. A variant set
      // ending in "(Obs)" causes a reload of the default.
      return observedTSDataSet; // has been opened; return obs cached obs.
    }
    // first time opening
    if (_observedTSDataPath == null) {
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

  /**
   * Returns the names of all registered variants. This is the same list getInputTSVariantNames
   * returns.
   */
  public List<String> getObsTSVariantNames() {
    List<String> result = new ArrayList<>(_inputTsVariants.size());
    for (int i = 0; i < _inputTsVariants.size(); i++) {
      result.add(_inputTsVariants.get(i).getName());
    }
    return result;
  }

  /**
   * Variant observed data is named "<alternative>-<variant>(Obs)" and stored in a ".fits" file
   * whose name includes "(Obs)". A missing set is seeded with copies of the default observed
   * records. The variant is registered as with the input getters.
   */
  public TSDataSet getObservedTSDataSet(String tsVariant, boolean hasNonDefaultInput) {
    if (tsVariant == null || tsVariant.isEmpty()) {
      return getObservedTSDataSet();
    }
    String tsDataSetName = getName().concat("-").concat(tsVariant);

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
      // The identifier gets the name without "(Obs)", while the data set itself gets the suffixed
      // name that the cache check compares against.
      id.setName(tsDataSetName);
      tsDataSet.setName(tsDataSetName.concat("(Obs)"));
      tsDataSet.setDescription(this.getDescription() + " (Obs TS Data Set for " + tsVariant + ")");
      TSDataSet observedData = getObservedTSDataSet();
      if (observedData != null) {
        tsDataSet.appendTSRecords(observedData); // make a copy of original.
      }
      if (!_proxyList.saveManagerAs("rss", tsDataSet, id) ) {
        printErrorMessage("Failed to save Obs TSDataSet for Variant " + tsVariant + " to file " + path);
      } else {
        RmiWorkspace rmiWorkspace = (RmiWorkspace) getWorkspace().getRemote();
        try {
          rmiWorkspace.saveWorkspace(UserId.getUserId());
        } catch (RemoteException e) {
          logger.atInfo().log("getObservedTSDataSet:error saving RmiWorkspace " + e);
        }
        tsDataSet.readFile(tsDataSet.getIdentifier());
        observedTSDataSet = tsDataSet;
      }
    } else {
      observedTSDataSet = tsDataSet;
    }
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
   * An empty or null variant gives the stored default path. Otherwise the path is derived and may
   * point to a file that does not exist yet.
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
    // Recreated on demand so callers never receive null, for example after
    // setWriteDSSOutputDataTable(null).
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
    // Unloads the cached system when the path differs. _networkID is left unchanged, so while it
    // is set getSystem still loads by index and the path matters only when that fails or the index
    // is -1.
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
    // Unloads a cached system with another index, so the next getSystem call opens the new one.
    // The same index is a no-op and does not mark the alternative modified.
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

  public void setFlowComputeType(int flowComputeType) {
    // Values outside 0..2 are ignored. A valid value does not mark the alternative modified.
    if (flowComputeType != 0
            && flowComputeType != 2
            && flowComputeType != 1)
      return; // do not set anything if value is wrong

    this._flowComputeType = flowComputeType;
  }

  public void setPerAvgFlow(boolean perAvgFlow) {
    // Chooses only between period average (1) and instantaneous (2). This setter never restores
    // the automatic 0.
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
    // Derived only when null, by replacing the alternative file's extension with ".fits".
    if (_inputTSDataPath == null && getIdentifier() != null) {
      String idPath = getIdentifier().getPath();
      _inputTSDataPath = RMAIO.getPathNoExtension(idPath).concat(".fits");
    }
    return _inputTSDataPath;
  }

  @Override
  public boolean writeFile(Identifier id) {
    // Writes the settings in a fixed order of "key=value" lines and blocks. The key texts must
    // match what readFile tests for. Reload is blocked while writing and allowed again on both
    // exits that follow an opened file. The modified flag is cleared only after f.save()
    // completes.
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
      // Newlines would end the line early, so they are stored as '|'. readFile turns them back.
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

      // Omitted when unset, so reading such a file keeps the field at its initial
      // Integer.MIN_VALUE.
      if (_waterAccountSetIndex != Integer.MIN_VALUE) {
        fout.write("WaterAccountSetIndex=" + Integer.toString(_waterAccountSetIndex));
        fout.newLine();
      }

      fout.write("UseYieldAnalysis=" + _useYieldAnalysis);
      fout.newLine();
      fout.write("SelectedYieldAnalysis=" + _selectedYieldAnalysis);
      fout.newLine();

      // Each analysis writes its own block, and readFile creates a fresh instance when it meets
      // that block's begin line.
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

      // Both values are written only together. getTimeStepString supplies defaults when either is
      // missing.
      if (_timeStep != -1 && _timeIncrement != -1) {
        fout.write("TimeStep=" + _timeStep);
        fout.newLine();
        fout.write("TimeIncrement=" + _timeIncrement);
        fout.newLine();
      }

      if (_observedTSDataPath != null) {
        fout.write("ObservedTSData Path=" + getRelativePath(_observedTSDataPath));
        fout.newLine();
      }

      for (int runCt = 0; runCt < _runList.size(); runCt++) {
        RMAIO.fout(fout, "RssRun=" + _runList.elementAt(runCt));
      }

      // Each entry becomes "resOpSelection=<index>,<set>", for example "resOpSelection=3,7".
      // readFile splits at the first comma.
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
        RMAIO.fout(fout, "resSysOpSelection=" + subIndexObj + "," + _resSysOpSelectionTable.get(subIndexObj));
      }

      fout.write("ReplaceAllReleaseOverrides=" + _replaceAllReleaseOverrides);
      fout.newLine();

      // Each override becomes "key;text;enabled;original". readFile reads lines until
      // UseDiffAltResultsTableEnd and treats the fourth field as optional.
      fout.write("UseDiffAltResultsTableBegin");
      fout.newLine();
      Enumeration useDiffAltResultsTableEnum = _useDiffAltResultsTable.keys();

      while (useDiffAltResultsTableEnum.hasMoreElements()) {
        String resKey = (String) useDiffAltResultsTableEnum.nextElement();
        Object obj = _useDiffAltResultsTable.get(resKey);
        if (obj instanceof AltOverride) {
          AltOverride altOverride = (AltOverride) obj;
          fout.write(resKey + ";" + altOverride.getText() + ";"
                  + altOverride.isEnabled() + ";" + altOverride.getOriginalValue());
          fout.newLine();
        }
      }//endwhile


      fout.write("UseDiffAltResultsTableEnd");
      fout.newLine();

      StringBuffer buf = new StringBuffer();
      // Each reference becomes three ';'-separated fields. readFile skips lines with any other
      // token count and drops entries whose first or second field is empty.
      for (int i = 0; i < _embeddedAltRefList.size(); i++) {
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

      if (_dssOutputData != null) {
        fout.write("DssOutputDataBegin");
        fout.newLine();
        _dssOutputData.write(fout);
        fout.write("DssOutputDataEnd");
        fout.newLine();
      }

      // Null entries are skipped. The four fields are separated by ';' and parsed back in the same
      // order.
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
          // readFile splits this at every comma and keeps the entry only when exactly two fields
          // result. A variant name containing a comma therefore does not survive a round trip.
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

      // Both objects write their own blocks. readFile passes the reader to them when it meets
      // "Hotstart Options" or "WaterQualityBegin".
      _hotstartOptions.writeData(fout);

      if(_wqOpts != null) {
        _wqOpts.writeData(fout);
      }

      // The plugin data block comes first, then one block per plugin settings class:
      // "PluginSettings=<class>", the settings' own lines, then "PluginSettingsEnd". readFile
      // recreates the settings by that class name.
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
      fout.close();
      f.save();
    } catch (IOException e) {
      // A write failure re-allows reloads and returns false, leaving the modified flag as it was.
      setReloadOk(true);
      printMessage("Failed to open file " + id.getPath());
      return false;
    }

    setModified(false);
    setReloadOk(true);
    return true;
  }

    @Override
    public boolean reLoadFile(Identifier newName)
    {
        // readFile appends RssRun entries to _runList without clearing it, so the list is emptied
        // here before reading.
        if(_reloadOk)
        {
            _runList.removeAllElements();
            return readFile(newName);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean readFile(Identifier name)
    {
        // Parses the file line by line. Lines containing '=' are "key=value" settings, and certain
        // bare lines start blocks that are read from the same reader. Only hindcast data, location
        // factors, embedded references and variants are cleared first. The selection tables and
        // other collections are added to. Returns false when the file or reader is unavailable or
        // an IOException occurs.
        HecFile fin;
        if((fin = name.getFile()) == null)
            return false;
        // Suppresses setModified while parsing. The finally block and the end of the method reset
        // it.
        loaded = true;
        boolean versionFound = false;
        try
        {
            _hindcastData.clear();
            BufferedReader inbr;
            if((inbr = fin.getBufferedReader()) == null)
                return false;
            _locationFactors.clear();
            _embeddedAltRefList.clear();
            _inputTsVariants.clear();

            String line = inbr.readLine();
            System.out.println("readFile:" + this + " reading " + fin.getPath());
            while(line != null)
            {
                int index;
                // 61 is the character code of '='. Splitting at the first '=' keeps any later '='
                // inside the value.
                if((index = line.indexOf(61)) >= 0)
                {
                    // Malformed values that cause a StringIndexOutOfBoundsException are dropped
                    // silently. For example, "resOpSelection=37" has no comma, so substring(0, -1)
                    // throws and the line is ignored.
                    try
                    {
                        String s = line.substring(0, index);
                        String value = line.substring(index + 1);
                        if(s.compareTo("RssAlt Name") == 0)
                        {
                            setName(value);
                        }
                        else
                            if(s.compareTo("RssAlt Description") == 0)
                            {
                                setDescription(value.replace('|', '\n'));
                            }
                            else
                                if(s.compareTo("NetworkID") == 0)
                                {
                                    // An unparsable NetworkID becomes -1, which makes getSystem
                                    // load by path.
                                    _networkID = RMAIO.parseInt(value, -1);
                                }
                                else
                                    if(s.compareTo("FlowComputeType") == 0)
                                    {
                                        _flowComputeType = RMAIO.parseInt(value, -1);
                                    }
                                    else if ("OutputVerticalDatum".equals(s))
                                    {
                                        try
                                        {
                                            _outputVerticalDatumType = OutputVerticalDatumType.valueOf(value);
                                        }
                                        catch (IllegalArgumentException e)
                                        {
                                            System.out.println("Execption reading output vertical datum type: " + value);
                                            System.out.println(e.getMessage());
                                            _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;
                                        }
                                    }
                                    else if ("Version".equals(s))
                                    {
                                        // The current value is kept if the number does not parse,
                                        // but the line still counts as found.
                                        _version = RMAIO.parseInt(value, _version);
                                        versionFound = true;
                                    }
                                    else if ("ComputeHoldouts".equals(s))
                                    {
                                        _computeHoldout = Boolean.parseBoolean(value);
                                    }
                                    else if ("ComputeUnreg".equalsIgnoreCase(s))
                                    {
                                        _computeUnReg = Boolean.parseBoolean(value);
                                    }
                                    else if ("ComputeCumLoc".equalsIgnoreCase(s))
                                    {
                                        _computeCumLoc = Boolean.parseBoolean(value);
                                    }
                                    else  if ("CopyOverrides".equalsIgnoreCase(s))
                                    {
                                        _copyOverrides = Boolean.parseBoolean(value);
                                    }
                                    else if ("UseObsTSData".equalsIgnoreCase(s))
                                    {
                                        _useObsTSData = Boolean.parseBoolean(value);
                                    }
                                    else if ("LogLevel".equalsIgnoreCase(s))
                                    {
                                        _logLevel = RMAIO.parseInt(value, _logLevel);
                                    }
                                    else
                                        if(s.compareTo("System Path") == 0)
                                        {
                                            // Paths are stored relative to the workspace and made
                                            // absolute here, matching getRelativePath in
                                            // writeFile.
                                            _systemPath = makeAbsolutePath(value);
                                        }
                                        else
                                            if(s.compareTo("Operations Path") == 0)
                                            {
                                                _operationsPath = makeAbsolutePath(value);
                                            }
                                            else
                                                if(s.compareTo("InputTSData Path") == 0)
                                                {
                                                    _inputTSDataPath = makeAbsolutePath(value);
                                                }
                                                else
                                                    if(s.compareTo("OutputTSData Path") == 0)
                                                    {
                                                        _outputTSDataPath = makeAbsolutePath(value);
                                                    }
                                                    else if(s.compareTo("ObservedTSData Path") == 0)
                                                    {
                                                        _observedTSDataPath = makeAbsolutePath(value);
                                                    }
                                                    else if (s.compareTo("InputGVData Path") == 0)
                                                    {
                                                        _inputGVDataPath = makeAbsolutePath(value);
                                                    }
                                                    else if (s.compareTo("InputWQTSDataPath Path") == 0)
                                                    {
                                                        _inputWQTSDataPath = makeAbsolutePath(value);
                                                    }
                                                    else
                                                        if(s.compareTo("RssRun") == 0)
                                                        {
                                                            _runList.addElement(value);
                                                        }
                                                        else if ("TimeStep".equalsIgnoreCase(s))
                                                        {
                                                            _timeStep = RMAIO.parseInt(value, _timeStep);
                                                        }
                                                        else if ("TimeIncrement".equalsIgnoreCase(s))
                                                        {
                                                            _timeIncrement = RMAIO.parseInt(value, _timeIncrement);
                                                        }
                                                        else if ("WaterAccountSet".equals(s))
                                                        {
                                                            // ignored
                                                        }
                                                        else if ("UseYieldAnalysis".equalsIgnoreCase(s))
                                                        {
                                                            _useYieldAnalysis = Boolean.parseBoolean(value);
                                                        }
                                                        else if ("SelectedYieldAnalysis".equalsIgnoreCase(s))
                                                        {
                                                            _selectedYieldAnalysis = YieldAnalysisType.fromString(value);
                                                        }
                                                        else if ("WaterAccountSetIndex".equalsIgnoreCase(s))
                                                        {
                                                            _waterAccountSetIndex = Integer.parseInt(value);
                                                        }
                                                        else if ("InputTsVariant".equalsIgnoreCase(s))
                                                        {
                                                            TsVariant tsVariant = new TsVariant();
                                                            String[] tokens;
                                                            // Exactly two comma-separated fields are required.
                                                            // Anything other than "true" (in any case) in the
                                                            // second field leaves the flag false.
                                                            if ((tokens = value.split(",")) != null && tokens.length == 2)
                                                            {
                                                                tsVariant.setName(tokens[0]);
                                                                if ("true".equalsIgnoreCase(tokens[1]))
                                                                {
                                                                    tsVariant.setHasNonDefaultInput(true);
                                                                }
                                                                _inputTsVariants.add(tsVariant);
                                                            }
                                                        }
                                                        else
                                                            if(s.compareTo("resOpSelection") == 0)
                                                            {
                                                                // Index and set are split at the first comma and
                                                                // stored through addResOpSetSelection. Its
                                                                // setModified call has no effect while loaded is
                                                                // true.
                                                                int ndx = value.indexOf(',');
                                                                addResOpSetSelection(Integer.parseInt(value.substring(0, ndx)),
                                                                        Integer.parseInt(value.substring(ndx + 1)));
                                                            }
                                                            else
                                                                if(s.compareTo("divOpSelection") == 0)
                                                                {
                                                                    int ndx = value.indexOf(',');
                                                                    addDivOpSetSelection(Integer.parseInt(value.substring(0, ndx)),
                                                                            Integer.parseInt(value.substring(ndx + 1)));
                                                                }
                                                                else
                                                                    if(s.compareTo("resSysOpSelection") == 0)
                                                                    {
                                                                        int ndx = value.indexOf(',');
                                                                        addResSysOpSetSelection(Long.parseLong(value.substring(0, ndx)),
                                                                                Integer.parseInt(value.substring(ndx + 1)));
                                                                    }
                                                                    else if(s.compareTo("Hindcast") == 0)
                                                                    {
                                                                        // Expects four ';'-separated fields in the order
                                                                        // writeFile uses: key, variable id, type id,
                                                                        // constant value.
                                                                        StringTokenizer st = new StringTokenizer(value, ";", false);
                                                                        HindcastData hd = new HindcastData();
                                                                        hd._objectKey = st.nextToken();
                                                                        hd._varId = RMAIO.parseInt(st.nextToken());
                                                                        hd._typeId = RMAIO.parseInt(st.nextToken());
                                                                        hd._constValue = RMAIO.parseDouble(st.nextToken());
                                                                        _hindcastData.addElement(hd);
                                                                    }
                                                                    else
                                                                        if(s.compareTo("ModifiedTime") == 0)
                                                                        {
                                                                            try
                                                                            {
                                                                                // A malformed time is ignored, and the previous
                                                                                // modified time stays.
                                                                                setLastModifiedTime(Long.parseLong(value));
                                                                            }
                                                                            catch(NumberFormatException nfe)
                                                                            {
                                                                            }
                                                                        }
                                                                        else if ("UsingInflowFactors".equalsIgnoreCase(s))
                                                                        {
                                                                            _usingInflowFactors = Boolean.parseBoolean(value);
                                                                        }
                                                                        else if ("InflowFactorType".equalsIgnoreCase(s))
                                                                        {
                                                                            _inflowFactorType = RMAIO.parseInt(value);
                                                                            // Anything other than the global (0) or location (1)
                                                                            // type falls back to global.
                                                                            if (_inflowFactorType != 0 && _inflowFactorType != 1)
                                                                            {
                                                                                _inflowFactorType = 0;
                                                                            }
                                                                        }
                                                                        else if ("GlobalInflowFactor".equalsIgnoreCase(s))
                                                                        {
                                                                            _globalInflowFactor = RMAIO.parseDouble(value);
                                                                        }
                                                                        else if ("LocalInflowFactor".equalsIgnoreCase(s))
                                                                        {
                                                                            StringTokenizer st = new StringTokenizer(value, ";");
                                                                            // Lines without exactly three fields are skipped.
                                                                            // The next line has to be read before continue
                                                                            // because the loop otherwise reads it only at the
                                                                            // bottom.
                                                                            if (st.countTokens() != 3)
                                                                            {
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }

                                                                            String basecase = st.nextToken();
                                                                            String modelAlternative = st.nextToken();
                                                                            double inflowFactor = RMAIO.parseDouble(st.nextToken());
                                                                            // Both the junction id and the local flow name must
                                                                            // be non-empty for the factor to be kept.
                                                                            if (basecase != null && basecase.length() != 0 && (modelAlternative != null && modelAlternative.length() != 0))
                                                                            {
                                                                                _locationFactors.add(new InflowLocationFactor(basecase, modelAlternative, inflowFactor));
                                                                            }
                                                                        }
                                                                        else if ("ReplaceAllReleaseOverrides".equalsIgnoreCase(s))
                                                                        {
                                                                            _replaceAllReleaseOverrides = Boolean.parseBoolean(value);
                                                                        }
                                                                        else if ("EmbeddedAltRef".equalsIgnoreCase(s))
                                                                        {
                                                                            StringTokenizer st = new StringTokenizer(value, ";");
                                                                            if (st.countTokens() != 3)
                                                                            {
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }
                                                                            String altName = st.nextToken();
                                                                            String file = st.nextToken();
                                                                            int embedded = RMAIO.parseInt(st.nextToken());
                                                                            if (altName != null && altName.length() != 0 && (file != null && file.length() != 0))
                                                                            {
                                                                                _embeddedAltRefList.add(new ModelReference(embedded, file, altName));
                                                                            }
                                                                        }
                                                                        else if ("PluginSettings".equalsIgnoreCase(s))
                                                                        {
                                                                            // The settings object is created by reflection from
                                                                            // the stored class name through its no-argument
                                                                            // constructor. It then reads its own lines from the
                                                                            // same reader. It is kept only when it is a
                                                                            // PluginSettings and load returns true, in which
                                                                            // case it is stored under its runtime class name. A
                                                                            // class that cannot be found or created is skipped
                                                                            // with a message.
                                                                            Class c = null;
                                                                            try
                                                                            {
                                                                                c = Class.forName(value);
                                                                            } catch (ClassNotFoundException e)
                                                                            {
                                                                                System.out.println("readFile: ClassNotFoundException " + e);
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }
                                                                            Object testInstance = null;
                                                                            try
                                                                            {
                                                                                testInstance = c.newInstance();
                                                                            } catch (InstantiationException e)
                                                                            {
                                                                                System.out.println("readFile:InstantiationException "+e);
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            } catch (IllegalAccessException e)
                                                                            {
                                                                                System.out.println("readFile:IllegalAccessException "+e);
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }
                                                                            if (testInstance instanceof PluginSettings)
                                                                            {
                                                                                PluginSettings pluginSettings = (PluginSettings)testInstance;
                                                                                try
                                                                                {
                                                                                    pluginSettings.setAlternative(this);
                                                                                    if (pluginSettings.load(inbr))
                                                                                    {
                                                                                        _pluginSettings.put(pluginSettings.getClass().getName(), pluginSettings);
                                                                                    }
                                                                                } catch (IOException e)
                                                                                {
                                                                                    System.out.println("readFile:error reading plugin settings for " + value
                                                                                    + " Error:"+e);
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                    } catch(StringIndexOutOfBoundsException e){}
                }
				else if ("UseDiffAltResultsTableBegin".equalsIgnoreCase(line))
				{
					// Each line up to UseDiffAltResultsTableEnd becomes an AltOverride. Fields are
					// key, other alternative name, enabled flag, and an optional fourth field.
					line = inbr.readLine();
					while (!line.equalsIgnoreCase("UseDiffAltResultsTableEnd"))
					{
						StringTokenizer st = new StringTokenizer(line, ";");
						String objectKey = st.nextToken();
						String otherAltName = st.nextToken();
						String enabled = st.nextToken();
						String sequence = null;
						if (st.hasMoreTokens())
						{
							sequence = st.nextToken();
						}
						_useDiffAltResultsTable.put(objectKey, new AltOverride(Boolean.parseBoolean(enabled), otherAltName, sequence));
						line = inbr.readLine();
					}
				}
                else if ("DssOutputDataBegin".equalsIgnoreCase(line))
                {
                    // A fresh instance replaces the old one, so its contents come only from the
                    // file.
                    _dssOutputData = new DssOutputData(this);
                    _dssOutputData.read(inbr);
                }
                else if ("Hotstart Options".equalsIgnoreCase(line))
                {
                    _hotstartOptions.loadData(inbr);
                }
                else if ("ReservoirYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reservoirYieldAnalysis = new ReservoirYieldAnalysis();
                    _reservoirYieldAnalysis.readFile(inbr);
                }
                else if ("ReverseReservoirYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reverseReservoirYieldAnalysis = new ReverseReservoirYieldAnalysis(this);
                    _reverseReservoirYieldAnalysis.readFile(inbr);
                }
                else if ("WaterAccountYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _waterAccountYieldAnalysis = new WaterAccountYieldAnalysis();
                    _waterAccountYieldAnalysis.readFile(inbr);
                }
                else if ("ReverseWaterAccountYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reverseWaterAccountYieldAnalysis = new ReverseWaterAccountYieldAnalysis(this);
                    _reverseWaterAccountYieldAnalysis.readFile(inbr);
                }
                else if ("ReservoirStorageVsYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reservoirStorageVsYieldAnalysis = new ReservoirStorageVsYieldAnalysis(this);
                    _reservoirStorageVsYieldAnalysis.readFile(inbr);
                }
                else if ("WaterQualityBegin".equals(line))
                {
                    AltWaterQualityOptions wqOptions = getWaterQualityOptions();
                    wqOptions.readData(inbr);
                }
                else if("PlugInDataBegin".equalsIgnoreCase(line))
                {
                    // The plugin list is replaced by what this block contains.
                    _pluginDataList.clear();
                    line = inbr.readLine();
                    System.out.println("readFile:" + this + " reading " + fin.getPath());
                    while(line != null)
                    {
                        // The end marker is recognised with or without a trailing ':'. Of the
                        // other lines, only those containing ':' are examined; the rest are
                        // skipped.
                        if ("PlugInDataEnd".equals(line))
                        {
                            break;
                        }
                        // Only lines of the form "key:value" are examined. A "PlugIn:<type>" line
                        // creates plugin data through the factory, which then reads its own lines.
                        // Any other line is skipped.
                        if((index = line.indexOf(':')) >= 0)
                        {
                            String s = line.substring(0, index);
                            String value = line.substring(index + 1);
                            if(s.equals("PlugIn"))
                            {
                                try
                                {
                                    // A failure while creating or reading one plugin is logged and
                                    // that plugin is left out. Whatever lines it did not consume
                                    // are then scanned by this loop.
                                    AltPluginData pd = AltPluginDataFactory.getFactory().getAltPluginData(value);
                                    ((AbstractAltPluginData)pd).setAlt(this);
                                    pd.setType(value);
                                    pd.read(inbr);
                                    _pluginDataList.add(pd);
                                }
                                catch (Exception exc)
                                {
                                    logger.atInfo().log("Unable to read plugin data for plugin type %s  Error %s\n", value, exc.getMessage());
                                }
                            }
                            else if (s.equals("PlugInDataEnd"))
                            {
                                break;
                            }
                        }
                        line = inbr.readLine();
                    }
                }
                // Every branch that does not continue ends up here to read the next line.
                line = inbr.readLine();
            }
            inbr.close();
        }
        catch(IOException lfe)
        {
            printMessage("Failed to open file ");
            loaded = false;
            return false;
        }
        finally
        {
            loaded = false;
        }
        
        // Files without a Version line are treated as version 1000.
        if (!versionFound)
        {
            _version = 1000;
        }
        loaded = false;
        // A successful read leaves the alternative unmodified. loaded is already false at this
        // point, so this call takes effect.
        setModified(false);
        return true;
    }

    @Override
    public boolean isValid()
    {
        // Always reports false.
        return false;
    }

    public void setTimeStep(int interval, int intervalMultiple)
    {
        // Neither value is checked, and the alternative is not marked modified.
        _timeStep = interval;
        _timeIncrement = intervalMultiple;
    }

    public int getTimestep()
    {
        return _timeStep;
    }

    public int getTimestepIncrement()
    {
        return _timeIncrement;
    }

    public AltPluginData getAltPluginData(String name)
    {
        // Matches the type exactly, with case. It links the found plugin data back to this
        // alternative before returning it, and returns null when no type matches.
        for (int i = 0; i < _pluginDataList.size(); i++)
        {
            AltPluginData pd = _pluginDataList.get(i);
            if (pd.getType().equals(name))
            {
                pd.setAlt(this);
                return pd;
            }
        }
        return null;
    }

    /**
     * The first plugin with useCompute() true decides the result. A plugin whose implementation is
     * missing makes compute return 1, and otherwise the plugin's compute result is returned.
     * Without such a plugin, a yield-analysis alternative uses computeFirmYield and any other uses
     * computeStandard.
     */
    public int compute(RssRun run)
    {
        for (int i = 0; i < _pluginDataList.size(); i++)
        {
            AltPluginData pd = _pluginDataList.get(i);
            if (pd.useCompute())
            {
                if (pd instanceof MissingAltPluginData)
                {
                    printErrorMessage("\nError: Alternative plugin is not available.");
                    return 1;
                }
                else
                {
                    return pd.compute(run);
                }
            }
        }
        if (useYieldAnalysis())
        {
            return run.computeFirmYield();
        }
        else
        {
            return run.computeStandard();
        }
    }


    public void addAltPluginData(AltPluginData pd)
    {
        _pluginDataList.add(pd);
    }

    public void setReplaceAll(boolean replaceAll)
    {
        _replaceAllReleaseOverrides = replaceAll;
    }

    public boolean replaceAllReleaseOverrides()
    {
        return _replaceAllReleaseOverrides;
    }

    public boolean useOtherAltResults(String key)
    {
        Object value;
        // True only when the key maps to an AltOverride that is enabled. Unknown keys give false.
        if ((value = _useDiffAltResultsTable.get(key)) != null && value instanceof AltOverride)
        {
            return ((AltOverride)value).isEnabled();
        }
        return false;
    }
    /**
     * Returns the override's text, the other alternative's name, only while the override is
     * enabled. Otherwise it returns null.
     */
    public String getUseOtherAltName(String key)
    {
        Object value;
        if ((value = _useDiffAltResultsTable.get(key)) != null && value instanceof AltOverride)
        {
            AltOverride override;
            if ((override = (AltOverride)value).isEnabled())
            {
                return override.getText();
            }
            else
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the override's original value whether or not the override is enabled.
     */
    public String getUseOtherAltCollectionSequence(String key)
    {
        Object value;
        if ((value = _useDiffAltResultsTable.get(key)) != null && value instanceof AltOverride)
        {
            return ((AltOverride)value).getOriginalValue();
        }
        return null;
    }

    /**
     * Adds or replaces the override for the key and marks the alternative modified.
     */
    public void setReleaseOverridesAlt(String key, AltOverride altOverride)
    {
        _useDiffAltResultsTable.put(key, altOverride);
        setModified(true);
    }

    public void setUseOtherAltResults(boolean use, String key)
    {
        Object value;
        // Only an existing AltOverride is updated. No entry is created for an unknown key, and the
        // alternative is not marked modified.
        if ((value = _useDiffAltResultsTable.get(key)) instanceof AltOverride)
        {
            ((AltOverride)value).setEnabled(use);
        }
    }
    public void clearUserOtherAltOverrides()
    {
        // Also turns replace-all off. Neither change marks the alternative modified.
        _useDiffAltResultsTable.clear();
        _replaceAllReleaseOverrides = false;
    }

    /**
     * A missing step or increment is repaired in place to step 1 with increment 2 (hours), which
     * marks the alternative modified, before the text is produced.
     */
    public String getTimeStepString()
    {
        // fix for alts that are missing timestep and timestep increment
        if (_timeStep == -1 || _timeIncrement == -1)
        {
            _timeIncrement = 2;
            _timeStep = 1;
            setModified(true);
            printWarningMessage(getName() + " is missing its timestep, defaulting to 1 hour");
        }

        return RunTimeWindow.getTimeStepString(_timeStep, _timeIncrement);
    }

    public void addRun(String name)
    {
        // Null and duplicate names are ignored without marking the alternative modified.
        if(name == null || _runList.contains(name))
            return;
        _runList.addElement(name);
        setModified(true);
    }
    
    public Vector getRunList()
    {
        return (Vector)_runList.clone();
    }
    
    public void deleteRun(String name)
    {
        if(name == null)
            return;
        // Removes the first equal entry. Deleting a name that is not present still marks the
        // alternative modified.
        _runList.removeElement(name);
        setModified(true);
    }

    /**
     * Deletes the files belonging to this alternative and its water quality managers
     */
    public void deleting() {
        //Remove the DSS File of the input data set
        String dssfilename = this.getDataSetPath();
        File dssFile = new File(dssfilename);
        boolean deleteWorked = false;
        if (dssFile.exists()) {
            try {
                deleteWorked = getFileManager().deleteFile(dssfilename);
                if (!deleteWorked) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Alternative's *.fits file " + dssfilename);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting Alternative's *.fits file" + dssfilename + " Error:" + ex);
            }
        }

        //remove the fits.bak file
        String filename = dssfilename.concat(".bak");
        File bakFile = new File(filename);
        if (bakFile.exists()) {
            try {
                deleteWorked = getFileManager().deleteFile(filename);
                if (!deleteWorked) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Alternative's *.fits.bak file " + filename);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting Alternative's *.fits.bak file" + filename + " Error:" + ex);
            }
        }

        //Remove the DSS File of the observed data set
        String obsfilename = getObservedTSDataPath();
        File obsFile = new File(obsfilename);
        if (obsFile.exists()) {
            try {
                deleteWorked = getFileManager().deleteFile(obsfilename);
                if (!deleteWorked) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Alternative's *.fits file " + obsfilename);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting Alternative's *.fits file" + obsfilename + " Error:" + ex);
            }
        }

        //remove the fits.bak file
        filename = obsfilename.concat(".bak");
        bakFile = new File(filename);
        if (bakFile.exists()) {
            try {
                deleteWorked = getFileManager().deleteFile(filename);
                if (!deleteWorked) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Alternative's *.fits.bak file " + filename);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting Alternative's *.fits.bak file" + filename + " Error:" + ex);
            }
        }

        //Remove the .rsys filename
        HecFile hecFile = this.getIdentifier().getFile();
        filename = hecFile.getPath();
        if (hecFile != null) {
            if (hecFile.exists()) {
                try {
                    deleteWorked = getFileManager().deleteFile(filename);
                    if (!deleteWorked) {
                        printWarningMessage(getName() + ".deleting: Failed to delete *.rsys file " + filename);
                    }
                } catch (RemoteException ex) {
                    printWarningMessage(getName() + ".deleting: Error deleting *.rsys file" + filename + " Error:" + ex);
                }
            }
        }

        //remove the rsys.bak file
        filename = filename.concat(".bak");
        bakFile = new File(filename);
        if (bakFile.exists()) {
            try {
                deleteWorked = getFileManager().deleteFile(filename);
                if (!deleteWorked) {
                    printWarningMessage(getName() + ".deleting: Failed to delete *.rsys.bak file " + filename);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting *.rsys.bak file" + filename + " Error:" + ex);
            }
        }

        //Remove the corresponding Water Quality DataSets for this RSS Simulation
        if(hasWaterQualityOptions()){
          getWaterQualityOptions().deleteManagers(this);
        }
    }

    /**
     * Rename the run, removes the old one and adds with the new one.
     * @param oldRun oldRun
     * @param newRun newRun
     */
    public void renameRun(String oldRun, String newRun){
        if(oldRun == null || newRun == null){
            return;
        }
        // The renamed run moves to the end of the list rather than keeping its position.
        _runList.removeElement(oldRun);
        _runList.addElement(newRun);
        setModified(true);
    }

    /**
     * gets the newest modified time of this alternative and its child managers
     * @return time
     */
    @Override
    public long getLastModifiedTime() {
        // A superclass time of Long.MAX_VALUE is treated as 0 before the child managers are
        // checked.
        long modTime = super.getLastModifiedTime();
        if(modTime == Long.MAX_VALUE){
            modTime = 0;
        }
        // Each call receives the running value and returns the value passed on to the next. This
        // covers the data-set paths and, when water-quality options exist, each water-quality
        // manager id.
        modTime = getModTime(_systemPath, RssSystem.class.getName(), modTime);
        modTime = getModTime(_operationsPath, Operations.class.getName(), modTime);
        modTime = getModTime(_inputTSDataPath, TSDataSet.class.getName(), modTime);
        modTime = getModTime(_outputTSDataPath, TSDataSet.class.getName(), modTime);
        modTime = getModTime(_observedTSDataPath, TSDataSet.class.getName(), modTime);
        modTime = getModTime(_inputGVDataPath, GVDataSet.class.getName(), modTime);
        modTime = getModTime(_inputWQTSDataPath, TSDataSet.class.getName(), modTime);
        if(hasWaterQualityOptions()){
            AltWaterQualityOptions options = getWaterQualityOptions();
            modTime = getModTime(options.getParametersId(), ParameterSetManager.class.getName(), modTime);
            modTime = getModTime(options.getConstituentId(), ConstituentSetManager.class.getName(), modTime);
            modTime = getModTime(options.getDispersionCoefId(), DispersionSetManager.class.getName(), modTime);
            modTime = getModTime(options.getGeometryId(), WqGeometry.class.getName(), modTime);
            modTime = getModTime(options.getIcId(), InitialConditionSetManager.class.getName(), modTime);
            modTime = getModTime(options.getMassInjectionId(), MassInjectionSetManager.class.getName(), modTime);
            modTime = getModTime(options.getMetDataId(), MetData.class.getName(), modTime);
            modTime = getModTime(options.getObservedDataId(), ObsDatasetManager.class.getName(), modTime);
            modTime = getModTime(options.getBcId(), BoundaryConditionSetManager.class.getName(), modTime);
        }
        return modTime;
    }

    /**
     * Unloads the child managers of this alternative.
     */
    public void unloading(){
        // Releases the cached child managers.
        unloadManagers();
    }

    /**
     * unloads system, time series data sets, observed data set and global variable data set
     */
    void unloadManagers(){
        // Each cached manager is unloaded from the proxy list by its identifier, and the field is
        // cleared so the next getter loads it again. The output and observed paired-data caches
        // are not touched here.
        if(system != null){
            this._proxyList.unloadManager(system.getIdentifier());
            system = null;
        }
        if(inputTSDataSet != null){
            this._proxyList.unloadManager(inputTSDataSet.getIdentifier());
            inputTSDataSet = null;
        }
        if(observedTSDataSet != null){
            this._proxyList.unloadManager(observedTSDataSet.getIdentifier());
            observedTSDataSet = null;
        }
        if(_inputGVData != null) {
            this._proxyList.unloadManager(_inputGVData.getIdentifier());
            _inputGVData = null;
        }
        if (inputTSData != null){
            this._proxyList.unloadManager(inputTSData.getIdentifier());
            inputTSData = null;
        }
    }

    /**
     * Save the managers that are modified referenced by this manager.
     * @return whether there were problems saving
     */
    public boolean saveChildManagers() {
        // Saves each loaded child that is modified, then this alternative if it is modified.
        // Always returns true.
        String userId = hec.lang.UserId.getUserId();
        if (this.system != null) {
            if (this.system.isModified()) {
               this._proxyList.saveManager(userId, this.system);
            }
        }
        if (this.inputTSDataSet != null) {
          if (this.inputTSDataSet.isModified()) {
             this._proxyList.saveManager(userId, this.inputTSDataSet);
          }
        }
        if (this.observedTSDataSet != null) {
          if (this.observedTSDataSet.isModified()) {
              this._proxyList.saveManager(userId, this.observedTSDataSet);
          }
        }
        if (_inputGVData != null) {
            if (_inputGVData.isModified()) {
                this._proxyList.saveManager(userId, _inputGVData);
            }
        }
        if (null != inputTSData){
            if(inputTSData.isModified()){
                this._proxyList.saveManager(userId, inputTSData);
            }
        }
        if (isModified()) {
            _proxyList.saveManager(userId, this);
        }
        return true;
    }

    /**
     * Reload the managers that are modified referenced by this manager.
     * @return whether there were problems saving
     */
    public boolean reLoadChildManagers() {
        // Rereads each loaded, modified child from its file, then this alternative through
        // reLoadFile. Unsaved changes are discarded that way. Always returns true.
        if (this.system != null) {
            if (this.system.isModified()) {
                this.system.reLoadFile();
            }
        }
        if (this.inputTSDataSet != null) { 
          if (this.inputTSDataSet.isModified()) {
              this.inputTSDataSet.reLoadFile();
          }
        }
        if (this.observedTSDataSet != null) {
          if (this.observedTSDataSet.isModified()) {
              this.observedTSDataSet.reLoadFile();
          }
        }
        if (_inputGVData != null) {
            if (_inputGVData.isModified()) {
                _inputGVData.reLoadFile();
            }
        }
        if(null != inputTSData){
            if(inputTSData.isModified()){
                inputTSData.reLoadFile();
            }
        }
        if (isModified()) {
            reLoadFile();
        }
        return true;
    }

    @Override
    public void setModified(boolean val){
        // Ignored while readFile is parsing, so loading a file does not count as a user change.
        if(loaded){ //while loaded is set, the modified flag is not changed
            return;
        }
        super.setModified(val);
    }

    //------------------------------------------------------------------
    // Save As Methods:
    //------------------------------------------------------------------
    @Override
    public Manager saveManagerAs(String folder, String nameFrag, ManagerProxyListContainer container){
        if(container == null){
            container = this._proxyList.getContainer();
        }

        RssSystem sys = getSystem();
        if(sys == null){
            System.out.println("-----------------------------------------------------------------");
            System.out.println("NULL RSS System. Save As Can't Continue, Returning NULL");
            System.out.println("-----------------------------------------------------------------");
            return null;
        }
        // The copied network's file name is "<nameFrag>_<network file name>", converted for file
        // use. For example, fragment "Copy" with network Main gives a name built from "Copy_Main"
        // under <folder>/networks.
        String _fname = RMAIO.getFileNameNoExtension(sys.getIdentifier().getPath());
        String newFileName;
        if(nameFrag != null){
            newFileName = RMAIO.userNameToFileName(nameFrag+"_"+_fname);
        }else{
            newFileName = RMAIO.userNameToFileName(_fname);
        }
        String newFolder = RMAIO.concatPath(folder, "networks");
        String newHmsFileFullPath = RMAIO.concatPath(newFolder, newFileName);
        RssSystem newnet = (RssSystem)sys.saveManagerAs(newHmsFileFullPath, nameFrag, container);

        TSDataSet servTS = getInputTSDataSet();
        if(servTS == null){
            System.out.println("-----------------------------------------------------------------");
            System.out.println("NULL Time Series Data Set. Save As Can't Continue, Returning NULL");
            System.out.println("-----------------------------------------------------------------");
            return null;
        }
        hec.clientapp.model.Manager newts = servTS.saveManagerAs(folder, nameFrag, container);

        // Each variant is copied in its own try block, so a failure is printed and the remaining
        // variants are still copied.
        for (TsVariant ccrfcData : this._inputTsVariants) {
           try {
              System.out.println("saveManagerAs:copying TSDataSet variant " + ccrfcData.getName());
              TSDataSet servTsVariant = getInputTSDataSet(ccrfcData.getName(), ccrfcData.hasNonDefaultInput());
              if(servTsVariant == null){
                 System.out.println("-----------------------------------------------------------------");
                 System.out.println("NULL Time Series Data Set for Variant. " + ccrfcData);
                 System.out.println("-----------------------------------------------------------------");
              }
              else {
                 System.out.println("saveManagerAs:saving TSDataSet " + servTsVariant.getName() + " to " + folder);
                 hec.clientapp.model.Manager newVariantTs = servTsVariant.saveManagerAs(folder, nameFrag, container);
                 if (newVariantTs != null)
                    System.out.println("saveManagerAs:copied TSDataSet" + servTsVariant.getName() + " to " + newVariantTs.getIdentifier().getPath());
                 else System.out.println("saveManagerAs:ERROR: failed to save TSDataSet " + servTsVariant.getName() + " to " + folder);
              }
              // Water-quality variant sets are copied only when options exist and shouldRunWq() is
              // true.
              if (this.hasWaterQualityOptions() && _wqOpts.shouldRunWq()) saveWQDataSets(ccrfcData, folder, nameFrag, container);
            } catch (Exception ex) {
                System.out.println("saveManagerAs:ERROR getting input TS DataSet for variant " + ccrfcData.getName() + " Error:" + ex.toString());
            }
        }

        TSDataSet serviceobsTS = getObservedTSDataSet();
        Manager newObsTs = null;
        if(serviceobsTS != null) {
            newObsTs = serviceobsTS.saveManagerAs(folder, nameFrag, container);
        }
        GVDataSet srvGVData = getInputGVDataSet();
        if (srvGVData == null) {
            System.out.println("-----------------------------------------------------------------");
            System.out.println("NULL Global Variable Data Set. Save As Can't Continue, Returning NULL");
            System.out.println("-----------------------------------------------------------------");
            return null;
        }
        // The network is passed along with the global-variable set so it can be saved against it.
        // refreshData then copies the source set's data into the new set.
        Manager newManager = srvGVData.saveManagerAs(folder, nameFrag, container, sys);
        newManager.refreshData(srvGVData);
        for (TsVariant ccrfcData : this._inputTsVariants) {
           GVDataSet servGVVariant = getInputGVDataSet(ccrfcData.getName(), ccrfcData.hasNonDefaultInput());
           if(servGVVariant == null){
              System.out.println("-----------------------------------------------------------------");
              System.out.println("NULL Global Variable Data Set for Variant. " + ccrfcData);
              System.out.println("-----------------------------------------------------------------");
           }
           else {
               Manager newGVVariant = servGVVariant.saveManagerAs(folder, nameFrag, container, sys);
               newGVVariant.refreshData(servGVVariant);
           }
       }
        // The cached children are released before the new alternative is built. Later calls such
        // as getSystem() at the end reload them.
        unloadManagers();
        ManagerProxyList list = container.getManagerProxyList(this._proxyList.getModel());
        Manager newManag = list.newManager(this.getClass().getName());
        Identifier newID = getSaveAsId(folder, nameFrag, newManag.getIndex());
        if(newID == null){
            return null;
        }
        newManag.getIdentifier().copy(newID);
        // The new alternative is named "<nameFrag>:<old name>". getInputMetDataDSSFileName strips
        // everything up to the last ':' from such a name.
        newManag.getIdentifier().setName(nameFrag+":"+this.getName());
        newManag.setName(nameFrag+":"+this.getName());
        newManag.setDescription(this.getDescription());
        RssAlt newRssAltMang = (RssAlt)newManag;

        try{
            //copy the Water Quality Options, with ids pointing to the newly saved managers
            if(_wqOpts != null) newRssAltMang._wqOpts = _wqOpts.saveManagersAs(this, folder, nameFrag, container, newnet.getIndex());
        }catch(Exception e){
            System.out.println("saveManagerAs:error copying WQ options for "+this.getName()+" Error:"+e);
            printErrorMessage("Error Copying WQ options for "+this.getName()+" Error:"+e);
            e.printStackTrace(System.out);
        }
        newRssAltMang.setPerAvgFlow(this.isPerAvgFlow());
        // Both the index and the path of the copied network are set, so getSystem can find it
        // either way.
        newRssAltMang.setSystemIndex(newnet.getIndex());
        newRssAltMang.setSystemPath(newnet.getIdentifier().getPath());
        newRssAltMang.setDataSetPath(newts.getIdentifier().getPath());
        newRssAltMang._timeIncrement = this._timeIncrement;
        newRssAltMang._timeStep = this._timeStep;
        newRssAltMang._flowComputeType = this._flowComputeType;
        newRssAltMang._inputTsVariants.clear();
        newRssAltMang._inputTsVariants.addAll(this._inputTsVariants);
        if (newObsTs != null) {
            newRssAltMang.setObservedDataSetPath(newObsTs.getIdentifier().getPath());
        }
        // The selection tables, hindcast, inflow factors and embedded references are shallow
        // copies: new containers holding the same element objects.
        newRssAltMang._resOpSelectionTable = (Hashtable<intContainer,Integer>)_resOpSelectionTable.clone();
        newRssAltMang._divOpSelectionTable = (Hashtable<intContainer,Integer>)_divOpSelectionTable.clone();
        newRssAltMang._resSysOpSelectionTable = (Hashtable<Long,Integer>)_resSysOpSelectionTable.clone();
        newRssAltMang._hindcastData = (Vector) _hindcastData.clone();

        //copy over any inflow factors
        newRssAltMang._locationFactors = (List) ((ArrayList) _locationFactors).clone();
        newRssAltMang._embeddedAltRefList = (List) ((ArrayList) _embeddedAltRefList).clone(); //clone isn't a deep copy
        newRssAltMang._globalInflowFactor = _globalInflowFactor;
        newRssAltMang._inflowFactorType = _inflowFactorType;
        newRssAltMang._usingInflowFactors = _usingInflowFactors;
		newRssAltMang._hotstartOptions = _hotstartOptions.clone();
    	                                                   
        newRssAltMang._logLevel = _logLevel;
        newRssAltMang._computeUnReg = _computeUnReg;
        newRssAltMang._computeHoldout = _computeHoldout;
        newRssAltMang._computeCumLoc = _computeCumLoc;

        newRssAltMang._copyOverrides = _copyOverrides;

        //yield analysis flags and user specified results
        newRssAltMang._useYieldAnalysis = _useYieldAnalysis;

        newRssAltMang._outputVerticalDatumType = _outputVerticalDatumType;

        newRssAltMang._selectedYieldAnalysis = _selectedYieldAnalysis;
        if(_reservoirYieldAnalysis != null) {
            newRssAltMang._reservoirYieldAnalysis = (ReservoirYieldAnalysis) _reservoirYieldAnalysis.clone();
        }
        if(_reverseReservoirYieldAnalysis !=null) {
            newRssAltMang._reverseReservoirYieldAnalysis = (ReverseReservoirYieldAnalysis) _reverseReservoirYieldAnalysis.clone();
        }
        if(_waterAccountYieldAnalysis != null) {
            newRssAltMang._waterAccountYieldAnalysis = (WaterAccountYieldAnalysis) _waterAccountYieldAnalysis.clone();
        }
        if(_reverseWaterAccountYieldAnalysis != null) {
            //class specific copy method
            newRssAltMang._reverseWaterAccountYieldAnalysis = _reverseWaterAccountYieldAnalysis.copy();
        }
        if(_reservoirStorageVsYieldAnalysis != null) {
            newRssAltMang._reservoirStorageVsYieldAnalysis = _reservoirStorageVsYieldAnalysis.copyAnalysis();
        }
        newRssAltMang._useDiffAltResultsTable = (Hashtable) _useDiffAltResultsTable.clone(); //this is the user specified results 
        // The yield analyses, DSS output table, plugin data and hotstart options are copied by
        // their own clone or copy methods. Plugin copies are linked back to the new alternative.
        newRssAltMang._dssOutputData = (DssOutputData) _dssOutputData.clone();
        newRssAltMang._replaceAllReleaseOverrides = _replaceAllReleaseOverrides;
        newRssAltMang._waterAccountSetIndex = _waterAccountSetIndex;

        newRssAltMang._pluginDataList = new ArrayList<AltPluginData>();
        int size = _pluginDataList.size();
        for(int i = 0; i < size; i++){
            try{
                AltPluginData altData = _pluginDataList.get(i).clone();
                altData.setAlt(newRssAltMang);
                newRssAltMang._pluginDataList.add(altData);
            } catch(CloneNotSupportedException ex){
                System.out.println("RssAlt.saveManagerAs() AltPluginData.clone: Error in clone "+ex);
            }
        }

        // The new alternative is saved before its transient data caches are cleared, so later
        // access loads its own copies.
        list.saveManager(hec.lang.UserId.getUserId(), newManag);
        newRssAltMang.inputTSData = null;
        newRssAltMang._inputGVData = null;
        newRssAltMang.inputTSDataSet = null;
        //update the network element ids in Obs station references to the values of the new model network
        if( newRssAltMang._wqOpts != null )newRssAltMang._wqOpts.updateObsStationNetworkElements(
        		newRssAltMang.getSystem(),getSystem());

        return newManag;
    }
;
    
    /**
     * Saves the variant's four water-quality sets (input time series, input paired data, observed
     * time series, observed paired data) into the destination one after another. A missing set or
     * a failed save is printed, and the next set is still tried.
     */
    private void saveWQDataSets(
    		TsVariant variant, String destination, String destinationName,
    		ManagerProxyListContainer container)
    {
        // Save the Input Water Quality Time Series Data for this Variant.
        TSDataSet inputData = null;
        Manager manager = null;
        if ((inputData = getInputWQTSDataSet(variant.getName(), variant.hasNonDefaultInput())) == null)
        {
           System.out.println("-----------------------------------------------------------------");
           System.out.println("NULL WQ Input Time Series Data Set for Variant. " + variant);
           System.out.println("-----------------------------------------------------------------");
        } 
        else 
        {
           System.out.println("saveManagerAs:saving WQ Input TSDataSet " + inputData.getName() + " to " + destination);
           if ((manager = inputData.saveManagerAs(destination, destinationName, container)) == null)
           {
              System.out.println("saveManagerAs:ERROR: failed to save WQ Input TSDataSet "
                    + inputData.getName() + " to " + destination);
           } 
           else 
           {
              System.out.println("saveManagerAs:copied WQ Input TSDataSet" + inputData.getName() + " to "
                    + manager.getIdentifier().getPath());
           }
        }

        // Save the Input Water Quality Paired Data for this Variant.
        PDCDataSet pdcInputData = null;
        if ((pdcInputData = getInputWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput())) == null)
        {
           System.out.println("-----------------------------------------------------------------");
           System.out.println("NULL WQ Input PairedData Data Set for Variant. " + variant);
           System.out.println("-----------------------------------------------------------------");
        } 
        else 
        {
           System.out.println("saveManagerAs:saving WQ Input PDCDataSet " + pdcInputData.getName() + " to "
                 + destination);
           if ((manager = pdcInputData.saveManagerAs(destination, destinationName, container)) == null)
           {
              System.out.println("saveManagerAs:ERROR: failed to save WQ Input PDCDataSet "
                    + pdcInputData.getName() + " to " + destination);
           } 
           else
        	   System.out.println("saveManagerAs:copied WQ Input PDCDataSet" + pdcInputData.getName() + " to "
                    + manager.getIdentifier().getPath());
        }

        // Save the Observed Water Quality Time Series Data for this Variant.
        TSDataSet obsData = null;
        if ((obsData = getObsWQTSDataSet(variant.getName(), variant.hasNonDefaultInput())) == null)
        {
           System.out.println("-----------------------------------------------------------------");
           System.out.println("NULL Obs WQ Time Series Data Set for Variant. " + variant);
           System.out.println("-----------------------------------------------------------------");
        } 
        else 
        {
           System.out.println("saveManagerAs:saving Obs WQ TSDataSet " + obsData.getName() + " to " + destination);
           if ((manager = obsData.saveManagerAs(destination, destinationName, container)) == null)
           {
              System.out.println("saveManagerAs:ERROR: failed to save Obs WQ TSDataSet " + obsData.getName() + " to "
                    + destination);
           }
           else
           {
              System.out.println("saveManagerAs:copied WQ Input TSDataSet" + obsData.getName() + " to "
                    + manager.getIdentifier().getPath());
           }
        }

        // Save the Observed Water Quality Paired Data for the this Variant.
        PDCDataSet pdcObsData = null;
        if ((pdcObsData = getObsWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput())) == null)
        {
           System.out.println("-----------------------------------------------------------------");
           System.out.println("NULL Obs WQ PairedData Data Set for Variant. " + variant);
           System.out.println("-----------------------------------------------------------------");
        } 
        else 
        {
           System.out.println("saveManagerAs:saving Obs WQ PDCDataSet " + pdcObsData.getName() + " to "
                 + destination);
           if ((manager = pdcObsData.saveManagerAs(destination, destinationName, container)) == null)
           {
              System.out.println("saveManagerAs:ERROR: failed to save Obs WQ PDCDataSet " + pdcObsData.getName()
                    + " to " + destination);
           } 
           else 
           {
              System.out.println("saveManagerAs:copied Obs WQ PDCDataSet" + pdcObsData.getName() + " to "
                    + manager.getIdentifier().getPath());
           }
        }
    }

    @Override
    public boolean refreshData(Manager other)
    {
        if (other == null)
            return false;
        if (!(other instanceof RssAlt))
        {
            logger.atInfo().log("refreshData: the other manager is not a PriroVan Alternative it is a %s", other.getClass().getName());
            return false;
        }
        
        boolean rc = true;
        RssAlt otherAlt = (RssAlt) other;
        RssSystem otherSystem = otherAlt.getSystem();
        RssSystem mySystem = this.getSystem();
        if ((otherSystem == null) || (mySystem == null))
        {
            logger.atInfo().log("refreshData: Error didn't find needed networks. My Network=%s other Sys=%s", mySystem, otherSystem);
            return false;
        }
        
        if (otherSystem.isModified())
        {
            otherSystem.getProxyList().saveManager(UserId.getUserId(), otherSystem);
        }
        if (mySystem.isModified())
        {
            mySystem.getProxyList().saveManager(UserId.getUserId(), mySystem);
        }
        
        if (!mySystem.refreshData(otherSystem))
        {
            return false;
        }
        TSDataSet otherIn = otherAlt.getInputTSDataSet();
        TSDataSet myIn = this.getInputTSDataSet();

        TSDataSet otherObs = otherAlt.getObservedTSDataSet();
        TSDataSet myObs = this.getObservedTSDataSet();

        GVDataSet myGlobal = this.getInputGVDataSet();
        GVDataSet otherGlobal = otherAlt.getInputGVDataSet();
        
        if (!myIn.refreshData(otherIn))
        {
            logger.atInfo().log("refreshData: Error Input TS Data Set failed to refresh. My Input TS Data= %s other Input TS Data=%s", myIn, otherIn);
            return false;
        }
        else if (myObs != null && !myObs.refreshData(otherObs))
        {
            logger.atInfo().log("refreshData: Error Obs TS Data Set failed to refresh. My Obs TS Data=%s other Obs TS Data=%s", myObs, otherObs);
            return false;
        }
        else
        {
            // The other network's global-variable tables are copied into this network before the
            // global-variable set is refreshed.
            otherSystem.copyGlobalVariableTables(mySystem);
            if (!myGlobal.refreshData(otherGlobal))
            {
                logger.atInfo().log("refreshData: Error Input Global Variable Data Set failed to refresh. My Input GV Data=%s other Input GV Data=%s", myGlobal, otherGlobal);
                return false;
            }
            
            // If the WQ options object is valid, refresh the WQ manager references that it contains
            if (_wqOpts != null)
            {
            	if (!_wqOpts.refreshData(this, otherAlt))
            	{
                    logger.atInfo().log("refreshData:Error failed to refresh Water Quality Options.");
                    return false;
            	}
            }
            
            //Refresh the Time Series and GV Tables for the variants
            _inputTsVariants.clear();
            // The variant list is replaced by the other's list, sharing its TsVariant objects.
            // Each variant's time-series and global-variable sets are then fetched or created on
            // both sides and refreshed.
            _inputTsVariants.addAll(otherAlt._inputTsVariants);
            // set the other time series and GV data in variants. 
            for (int i=0; i< _inputTsVariants.size(); i++)
            {
            	TsVariant tsv = _inputTsVariants.get(i);
            	
            	TSDataSet otherTsvDs = otherAlt.getInputTSDataSet(tsv.getName(), 
			            tsv.hasNonDefaultInput());
            	TSDataSet myTsvDs = this.getInputTSDataSet(tsv.getName(), 
	                    tsv.hasNonDefaultInput());
            	if (otherTsvDs != null && myTsvDs != null)
            	{
            		myTsvDs.refreshData(otherTsvDs);
            	}
            	GVDataSet otherTsvGv = otherAlt.getInputGVDataSet(tsv.getName(), tsv.hasNonDefaultInput());
            	GVDataSet myTsvGv = this.getInputGVDataSet(tsv.getName(), 
	                    tsv.hasNonDefaultInput());
            	if (otherTsvGv != null && myTsvGv != null)
            	{
            		myTsvGv.refreshData(otherTsvGv);
            	}            		
            }
            
 // reset table run options for RssAlt
            _resOpSelectionTable=(Hashtable<intContainer,Integer>)otherAlt._resOpSelectionTable.clone();
            _divOpSelectionTable=(Hashtable<intContainer,Integer>)otherAlt._divOpSelectionTable.clone();
            _resSysOpSelectionTable=(Hashtable<Long,Integer>) otherAlt._resSysOpSelectionTable.clone();
 // store current
            int myIndex=this.getIndex();
            int mySysIndex=this.getSystemIndex();
            _waterAccountSetIndex = otherAlt._waterAccountSetIndex;
            String myName=this.getName();
            String myDesc=this.getDescription();
            String mySys=this.getSystemPath();
            String myOps=this.getOperationsPath();
            String myIn2=this.getInputTSDataPath();
            String myOut=this.getOutputTSDataName();
            String myObs2=this.getObservedTSDataPath();
            String myGV = this.getInputGVDataPath();
            String myWqIn = this.getInputWQTSDataPath();
            // clear hindcast data
            _hindcastData.clear();
            // store yield analysis
            if ( otherAlt.useYieldAnalysis() ) {
                _selectedYieldAnalysis = otherAlt._selectedYieldAnalysis;
                if ( otherAlt._reservoirYieldAnalysis != null) {
                    _reservoirYieldAnalysis = (ReservoirYieldAnalysis) otherAlt._reservoirYieldAnalysis.clone();
                }
                if ( otherAlt._reverseReservoirYieldAnalysis != null) {
                    _reverseReservoirYieldAnalysis = (ReverseReservoirYieldAnalysis) otherAlt._reverseReservoirYieldAnalysis.clone();
                }
                if ( otherAlt._waterAccountYieldAnalysis != null) {
                    _waterAccountYieldAnalysis = (WaterAccountYieldAnalysis) otherAlt._waterAccountYieldAnalysis.clone();
                }
                if ( otherAlt._reverseWaterAccountYieldAnalysis != null) {
                    _reverseWaterAccountYieldAnalysis = otherAlt. _reverseWaterAccountYieldAnalysis.copy();
                }
                if ( otherAlt._reservoirStorageVsYieldAnalysis != null) {
                    _reservoirStorageVsYieldAnalysis = otherAlt._reservoirStorageVsYieldAnalysis.copyAnalysis();
                }
            }
            // store the AltWaterQualityOptions
            AltWaterQualityOptions clonedWqOpts = _wqOpts;
        	if (clonedWqOpts != null)
        	{
        		clonedWqOpts = clonedWqOpts.clone();
        	}
 
            // Only a successful read leads to restoring the saved fields and writing. If the read
            // fails, rc stays true and nothing is written.
            if (this.readFile(other.getIdentifier()))
            {
            	_wqOpts = clonedWqOpts; 
                this.setIndex(myIndex);
                this.setName(myName);
                this._networkID = mySysIndex;
                this.setDescription(myDesc);
                this._systemPath = mySys;
                this._operationsPath = myOps;
                this._inputTSDataPath = myIn2;
                this._outputTSDataPath = myOut;
                this._observedTSDataPath = myObs2;
                this._inputGVDataPath = myGV;
                this._inputWQTSDataPath = myWqIn;
                rc = this.writeFile(this.getIdentifier());
            }
        }
        
        return rc;
    }

    @Override
    public Object clone()
    {
        try
        {
            RssAlt result = (RssAlt) super.clone();
            result._runList = (Vector)this._runList.clone();
            result._outputVerticalDatumType = this._outputVerticalDatumType;
            result._resOpSelectionTable = (Hashtable)this._resOpSelectionTable.clone();
            result._divOpSelectionTable = (Hashtable)this._divOpSelectionTable.clone();
            result._resSysOpSelectionTable = (Hashtable)this._resSysOpSelectionTable.clone();
            result._hindcastData = (Vector)this._hindcastData.clone();
            result._locationFactors = (List<InflowLocationFactor>)((ArrayList<InflowLocationFactor>)this._locationFactors).clone();
            result._embeddedAltRefList = (List<ModelReference>) ((ArrayList<ModelReference>) _embeddedAltRefList).clone();
            result._hotstartOptions = this._hotstartOptions.clone();
            result._usingInflowFactors = this._usingInflowFactors ;
            result._inflowFactorType = this._inflowFactorType;
            result._globalInflowFactor = this._globalInflowFactor;
            result._usingInflowFactors = _usingInflowFactors;
            result._useYieldAnalysis = _useYieldAnalysis;
            result._replaceAllReleaseOverrides = _replaceAllReleaseOverrides;
            result._useDiffAltResultsTable = (Hashtable)this._useDiffAltResultsTable.clone(); 
            result._dssOutputData = (DssOutputData) _dssOutputData.clone();
            result._selectedYieldAnalysis = _selectedYieldAnalysis;
            if ( _reservoirYieldAnalysis != null) {
                result._reservoirYieldAnalysis = (ReservoirYieldAnalysis) this._reservoirYieldAnalysis.clone();
            }
            if ( _reverseReservoirYieldAnalysis != null) {
                result._reverseReservoirYieldAnalysis = (ReverseReservoirYieldAnalysis) this._reverseReservoirYieldAnalysis.clone();
            }
                        if ( _waterAccountYieldAnalysis != null) {
                                result._waterAccountYieldAnalysis = (WaterAccountYieldAnalysis) this._waterAccountYieldAnalysis.clone();
                        }
                        if ( _reverseWaterAccountYieldAnalysis != null) {
                                result._reverseWaterAccountYieldAnalysis = this._reverseWaterAccountYieldAnalysis.copy();
                        }
                        if ( _reservoirStorageVsYieldAnalysis != null) {
                                result._reservoirStorageVsYieldAnalysis = this._reservoirStorageVsYieldAnalysis.copyAnalysis();
                        }
            result._waterAccountSetIndex = _waterAccountSetIndex;
            
            int size = _pluginDataList.size();
            result._pluginDataList = new ArrayList<>();
            for ( int i=0; i < size ;i++ ) {
                AltPluginData apd = this._pluginDataList.get(i);
                AltPluginData r = apd.clone();
                result._pluginDataList.add(r);
            }
			// clone the input TS
			result._inputTsVariants = new ArrayList<TsVariant>();
			for (int i = 0; i < _inputTsVariants.size(); ++i) {
				TsVariant tmp = _inputTsVariants.get(i);
				result._inputTsVariants.add((TsVariant) tmp.clone());
			}

            return result;
        }
        catch (CloneNotSupportedException ex)
        {
            System.out.println("RssAlt.clone: Error in clone " + ex);
        }
        return null;
    }
    
    /**
     * Turns this alternative into a copy of other: its name, description, paths, network index,
     * tables and settings. Cached child managers are unloaded first, so the getters reload them
     * from the copied paths. Tables and lists are shallow copies. Variants, hotstart, DSS output,
     * yield analyses, water-quality options and plugin data are cloned. Copying from itself is a
     * no-op, and a null source returns false.
     */
    public boolean copyInto(RssAlt other)
    {
        if (other == null)
            return false;
        if (other == this)
            return true;
        
        this.setName(other.getName());
        this.setDescription(other.getDescription());
        // clear all subcomponents
        if (system != null)
        	_proxyList.unloadManager(system.getIdentifier());
        
        system = null;
        operations = null;
        
        if (inputTSDataSet != null)
        	_proxyList.unloadManager(inputTSDataSet.getIdentifier());
        
        inputTSDataSet = null;
        
        if (outputTSDataSet != null)
        	_proxyList.unloadManager(outputTSDataSet.getIdentifier());
        
        outputTSDataSet = null;
        
        if (observedTSDataSet != null)
        	_proxyList.unloadManager(observedTSDataSet.getIdentifier());
        
        observedTSDataSet = null;
        
        if (_inputGVData != null)
        	_proxyList.unloadManager(_inputGVData.getIdentifier());
        
                _inputGVData= null;

        if (inputTSData != null)
        	_proxyList.unloadManager(inputTSData.getIdentifier());
        
        inputTSData = null;
        
        this._outputVerticalDatumType = other._outputVerticalDatumType;
        this._systemPath=other._systemPath;
        this._operationsPath=other._operationsPath;
        this._inputTSDataPath = other._inputTSDataPath;
        this._outputTSDataPath=other._outputTSDataPath;
        this._observedTSDataPath=other._observedTSDataPath;
        this._inputGVDataPath = other._inputGVDataPath;
        this._inputWQTSDataPath = other._inputWQTSDataPath;
        this._networkID=other._networkID;
        this._runList = (Vector)other._runList.clone();
        this._resOpSelectionTable = (Hashtable)other._resOpSelectionTable.clone();
        this._divOpSelectionTable = (Hashtable)other._divOpSelectionTable.clone();
        this._resSysOpSelectionTable = (Hashtable)other._resSysOpSelectionTable.clone();
        // Gives this alternative its own lookup key rather than sharing the other's mutable one.
        this.resOpKey = new intContainer(other.resOpKey);
        this._hindcastData = (Vector)other._hindcastData.clone();
        this._timeStep = other._timeStep;
        this._timeIncrement = other._timeIncrement;
        this._flowComputeType = other._flowComputeType;
        
        // Clone the input time series 
        _inputTsVariants.clear();
        if (other._inputTsVariants != null && other._inputTsVariants.size() > 0) 
        {
	        // A variant that cannot be cloned is printed and left out. The rest are still copied.
	        for (int i=0; i< other._inputTsVariants.size(); i++)
	        {
	        	TsVariant tsv = other._inputTsVariants.get(i);
	        	try
	        	{
	        		_inputTsVariants.add((TsVariant) tsv.clone());
	        	}
	        	catch (CloneNotSupportedException e)
	        	{
	        		System.out.println("copyInto:failed to clone TsVariant " + e);
	        	}
	        }
        }
        this._usingInflowFactors = other._usingInflowFactors;
        this._inflowFactorType = other._inflowFactorType;
        this._globalInflowFactor = other._globalInflowFactor;
        this._locationFactors = (List<InflowLocationFactor>)((ArrayList<InflowLocationFactor>)other._locationFactors).clone();
        this._embeddedAltRefList = (List<ModelReference>)((ArrayList<ModelReference>) (other._embeddedAltRefList)).clone();
        this._hotstartOptions = other._hotstartOptions.clone();
        this._flowComputeType = other._flowComputeType;
        this._logLevel = other._logLevel;
        this._computeHoldout = other._computeHoldout;
        this._computeUnReg = other._computeUnReg;
        this._computeCumLoc = other._computeCumLoc;
        this._copyOverrides = other._copyOverrides;
        this._useYieldAnalysis = other._useYieldAnalysis;
        this._selectedYieldAnalysis = other._selectedYieldAnalysis;
                if ( other._reservoirYieldAnalysis != null) {
                        this._reservoirYieldAnalysis = (ReservoirYieldAnalysis) other._reservoirYieldAnalysis.clone();
                }
                if ( other._reverseReservoirYieldAnalysis != null) {
                        this._reverseReservoirYieldAnalysis = (ReverseReservoirYieldAnalysis) other._reverseReservoirYieldAnalysis.clone();
                }
                if ( other._reverseWaterAccountYieldAnalysis != null) {
                        this._reverseWaterAccountYieldAnalysis = other._reverseWaterAccountYieldAnalysis.copy();
                }
                if ( other._waterAccountYieldAnalysis != null) {
                        this._waterAccountYieldAnalysis = (WaterAccountYieldAnalysis) other._waterAccountYieldAnalysis.clone();
                }
                if ( other._reservoirStorageVsYieldAnalysis != null) {
                        this._reservoirStorageVsYieldAnalysis = other._reservoirStorageVsYieldAnalysis.copyAnalysis();
                }
        this._waterAccountSetIndex = other._waterAccountSetIndex;
        this._useDiffAltResultsTable = (Hashtable)other._useDiffAltResultsTable.clone();
        this._replaceAllReleaseOverrides = other._replaceAllReleaseOverrides;
        this._dssOutputData = (DssOutputData) other._dssOutputData.clone();
        if (other._wqOpts != null)
        {
        	this._wqOpts = other._wqOpts.clone();
        }
        
        int size = other._pluginDataList.size();
        this._pluginDataList = new ArrayList<>();
        if (size > 0 ) {
            for (int i=0; i < size; i++) {
                try {
                    // Null plugin entries in the source are skipped, so the copy's list can be
                    // shorter.
                    if (other._pluginDataList.get(i) != null) {
                        this._pluginDataList.add(other._pluginDataList.get(i).clone());
                    }
                } catch (CloneNotSupportedException ex) {
                    System.out.println("RssAlt copyInto() AltPluginData.clone : Error in clone "+ex);
                }
            }
        }
        this.setModified(true);
        return true;
    }

  /**
   * Writes the target alternative's default and per-variant global-variable sets into this
   * alternative's files, then reloads this alternative's sets from those files. Clearing the path
   * first makes getGVDataSetPath derive it again from this alternative's identifier.
   */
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
        tsVariant = tsVariants.get(i);
        status = status | copyGVDataSetInto(targetAlt.getInputGVDataSet(tsVariant), tsVariant);
      }
    }
    return status;
  }

  /**
   * Returns true without doing anything for a null target. Otherwise the file id is obtained by
   * opening the file, or by creating it when opening gives null, and the target set is written
   * there. On success this alternative's matching set is reread from that file. A remote error, no
   * file id, or a failed write returns false.
   */
  private boolean copyGVDataSetInto(GVDataSet targetGVDS, TsVariant optionalTsVariant) {
    String inputFileName;
    GVDataSet inputGVDataSet;
    Identifier inputDataSetId = null;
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
    status = targetGVDS.writeFile(inputDataSetId);
    if (status && inputGVDataSet != null) {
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

  /**
   * Passing the list already held is a no-op. Without that check, clearing would empty the source
   * before copying. null leaves the list empty. Other lists are copied element by element.
   */
  public void setLocationInflowFactors(List<InflowLocationFactor> factors) {
    if (_locationFactors == factors) {
      return;
    }
    _locationFactors.clear();
    if (factors == null) {
      return;
    }
    _locationFactors.addAll(factors);
  }

  public List<InflowLocationFactor> getLocationInflowFactors() {
    // Returns a new list, so callers can change it without affecting the stored factors.
    List<InflowLocationFactor> list = new ArrayList<InflowLocationFactor>();
    list.addAll(_locationFactors);
    return list;
  }

  /**
   * Fills factors, in list order, with the values of every entry whose junction id equals the
   * junction's key string, stopping when the array is full. Entries past the matches keep their
   * old values. Example: matches 0.9 and 1.1 with a length-3 array give [0.9, 1.1, previous third
   * value]. A null junction fills the whole array with 1.0.
   */
  public double[] getLocationInflowFactors(JunctionElement junction, double[] factors) {

    if (junction == null) {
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

  /**
   * Decides through getFlowComputeType, using the step length in seconds. For example, a daily
   * step (86400 s) with the automatic setting leads to period average and true.
   */
  public boolean isPerAvgFlow() {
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

  /**
   * Converts the time step to seconds: minutes times 60, hours times 3600, days times 86400. An
   * unset step counts as 3600. An unknown increment code gives 0. Example: step 15 with increment
   * 1 gives 900.
   */
  private int getTimeStepSeconds() {

    int timeStepSeconds = 0;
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

  /**
   * Returns 1.0 when factors are off and the global factor for type 0. Otherwise it returns the
   * first entry matching both the junction's key string and the local flow name. A null argument
   * gives 1.0, and no match gives 1.0 with a warning.
   */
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
    // The proxy list is refreshed for this alternative before the per-node active proxies are
    // queried.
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
        if (elem.getNodeDir(nodeIdx) == 1) {
          inNodes.add(nodes.get(nodeIdx));
        }
      }
      for (int nodeIdx = 0; nodeIdx < inNodes.size(); nodeIdx++) {
        RssNode node = inNodes.get(nodeIdx);
        allProxies = node.getActiveTSProxies(allProxies, 1);
      }

      TSDataSet itsDs = (TSDataSet) alt.getInputTSDataSet();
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
        if (ePart == null || ePart.length() <= 0) {
          continue;
        }
        ePart = ePart.toUpperCase();
        // The E part is upper-cased before it is converted to an interval.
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
    int maxCount = 0;
    int interval = 0;
    // On a tie, the winner depends on
    // HashMap iteration order. Example: counts {1HOUR: 3, 1DAY: 2} pick 1HOUR.
    for (Integer interv : intervalToCountMap.keySet()) {
      intContainer val = intervalToCountMap.get(interv);
      if (val.value > maxCount) {
        maxCount = val.value;
        interval = interv.intValue();
      }
    }
    // An interval of 0 means no record gave a usable E part.
    if (interval > 0) {
      String timeStepEPart = HecTimeSeriesBase.getEPartFromInterval(interval);
      int[] startNend = RunTimeWindow.getTimeStep(timeStepEPart.toUpperCase());
      return startNend;
    }
    return none;
  }

  /**
   * A user setting of 1 or 2 wins. Otherwise a value already worked out is reused while a network
   * with a run is loaded. Without a network, intrval above 7200 gives period average and anything
   * else instantaneous. With a network, the headwater input records are checked, and the first
   * whose stored type is PER-AVER or whose E-part interval exceeds 7200 gives period average. If
   * none does, the same intrval threshold decides. The result is cached in
   * computedFlowComputeType.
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
    // Every record's D part is replaced with this text. It comes from the run start date when
    // there is a run with a start time, and is a fixed value otherwise.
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
        RssNode node = inNodes.get(nodeIdx);
        allProxies = node.getActiveTSProxies(allProxies, 1);
      }
      for (int idx2 = 0; idx2 < allProxies.size(); idx2++) {
        TSRecordProxy proxy = (TSRecordProxy) allProxies.get(idx2);
        // Points the proxy at the input set before its record is looked up.
        proxy.setTSDataSet(itsDs);
        TSRecord rec = itsDs.getTSRecord(proxy.getName(), proxy.getVariableId());
        if (rec == null) {
          continue;
        }
        pathname.setPathname(rec.getDSSPathname());
        pathname.setDPart(dPart);
        try {
          ident.setDSSPath(pathname.getPathname());
          // With a run, the record info is read from the run's output file. Otherwise it is read
          // from the record's own file, made absolute.
          String fileName = (run != null) ? run.getDSSOutputFile() : makeAbsolutePath(rec.getDSSFilename());
          ident.setFileName(fileName);
          // Fills typeContain with the stored data type of the record. A RemoteException skips
          // this record.
          manger.getTSRecordInfo(ident, timeA, timeB, unitsContain, typeContain);
        } catch (RemoteException re) {
          System.out.println("RemoteException " + re);
          continue;
        }
        String typeStr = typeContain.string;
        if ("PER-AVER".equalsIgnoreCase(typeStr)) {
          printMessage("Program-Determined Flow Computation Method: Period Average");
          computedFlowComputeType = 1;
          return computedFlowComputeType;
        }
        String epart = pathname.getEPart();
        // The status is preset to 1, and only a returned 0 makes the interval count.
        statusPtr[0] = 1;
        Heclib.zgintl(intervalPtr, epart, valuesPtr, statusPtr);
        if ((statusPtr[0] == 0) && (intervalPtr[0] > 7200)) {
          printMessage("Program-Determined Flow Computation Method: Period Average");
          computedFlowComputeType = 1;
          return computedFlowComputeType;
        }
      }
    }

    if (intrval > 7200) {
      computedFlowComputeType = 1;
      printMessage("Program-Determined Flow Computation Method: Period Average");
      return computedFlowComputeType;
    }
    printMessage("Program-Determined Flow Computation Method: Instantaneous");
    computedFlowComputeType = 2;
    return computedFlowComputeType;
  }

  /**
   * Clears the cached automatic flow type so this compute decides it again. It logs the user's
   * choice, if any, and the alternative type, then lets every plugin settings object prepare.
   */
  public void initCompute() {
    computedFlowComputeType = 0;

    int flowComputeType = getFlowComputeType();
    if (flowComputeType == 2)
      printMessage("User-Determined Flow Computation Method: Instantaneous");
    else if (flowComputeType == 1)
      printMessage("User-Determined Flow Computation Method: Period Average");

    printMessage("Alternative Type: " + getAltTypeName());
    Collection<PluginSettings> settingsList = _pluginSettings.values();
    for (Iterator<PluginSettings> i = settingsList.iterator(); i.hasNext(); ) {
      PluginSettings settings = i.next();
      settings.initCompute(this);
    }
  }

  private String getAltTypeName() {
    // Yield analysis takes precedence, then the computing plugin's type, then "Standard".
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
    return (cachedName != null) ? cachedName : super.toString();
  }

  /**
   * Keyed by runtime class name, so adding another settings object of the same class replaces the
   * earlier one. null is ignored.
   */
  public void addPluginSettings(PluginSettings pluginSettings) {
    if (pluginSettings == null) {
      return;
    }
    _pluginSettings.put(pluginSettings.getClass().getName(), pluginSettings);
  }

  public hec.rss.model.PluginSettings getPluginSettings(String className) {
    if (className == null) {
      return null;
    }
    return _pluginSettings.get(className);
  }

  public java.util.List<hec.rss.plugins.model.AltPluginData> getPluginDataList() {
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
    // Writes the header, the alternative and network names, the run window and the water account
    // index. The first computing plugin then writes the rest and its result is returned. A missing
    // plugin implementation returns false. An IOException is logged and the method still returns
    // true.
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

      out.write("WaterAccountSetIndex:       " + Integer.toString(_waterAccountSetIndex));
      out.newLine();

      out.newLine();

      AltPluginData data;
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


  @Override
  public void outputReport(AlternativeInputReport aInputReport, org.jdom.Element id)
  {
    id.setAttribute("Alt_Name", getDisplayName());
    id.setAttribute("Description", getDescription());

    if (aInputReport.getTreeItems().get(AltInputReportEnums.INPUT_DATA).isActive())
    {
      // input data node
      org.jdom.Element inputDataNode = new org.jdom.Element("Input_Data");
      id.addContent(inputDataNode);

      if (aInputReport.getTreeItems().get(AltInputReportEnums.RUN_CONTROLS).isActive())
      {
        // tab node
        org.jdom.Element runControlNode = new org.jdom.Element("Run_Control_Tab");
        inputDataNode.addContent(runControlNode);

        runControlNode.setAttribute("Time_Step", getTimeStepString());

        // Any other flow compute type writes no attribute.
        if (this.getFlowComputeType() == FLOW_COMPUTE_INSTANT)
        {
          runControlNode.setAttribute("Flow_Computation_Method", "Instantaneous");
        }
        else if (this.getFlowComputeType() == FLOW_COMPUTE_PERAVG)
        {
          runControlNode.setAttribute("Flow_Computation_Method", "Period Average");
        }

        runControlNode.setAttribute("Compute_Unreg_Flows", Boolean.toString(_computeUnReg));
        runControlNode.setAttribute("Compute_Holdouts", Boolean.toString(_computeHoldout));
        runControlNode.setAttribute("Log_Level", Integer.toString(getLogLevel()));
      }
      else
      {
        inputDataNode.setAttribute("Alternative_Type", "Standard");
      }

      if (aInputReport.getTreeItems().get(AltInputReportEnums.OPERATIONS).isActive())
      {
        // tab node
        org.jdom.Element operationsNode = new org.jdom.Element("Operations_Tab");
        inputDataNode.addContent(operationsNode);

        //reservoir system operations
        ReservoirSysOp[] rso = this.getSystem().getReservoirSysOps();
        if (rso != null && rso.length > 0)
        {
          org.jdom.Element rsSystemsNode = new org.jdom.Element("Reservoir_Systems");
          operationsNode.addContent(rsSystemsNode);

          for (int i = 0; i < rso.length; ++i)
          {
            org.jdom.Element rsNode = new org.jdom.Element("Reservoir_System");
            rsSystemsNode.addContent(rsNode);

            rsNode.setAttribute("ReservoirSystemName", rso[i].getName());

            // The selection comes from getResSysOpSetSelection, which falls back to the global
            // entry.
            int index = getResSysOpSetSelection(rso[i].getIndex());
            ResSystemOpSet setx = rso[i].getSystemOpSet(index);
            if (setx != null)
            {
              rsNode.setAttribute("StorageBalance", setx.getName());
            }
          }
        }

        //reservoir operations
        org.jdom.Element rsoperationsNode = new org.jdom.Element("Reservoir_Operation_Sets");
        operationsNode.addContent(rsoperationsNode);

        String[] names = system.getReservoirNames();
        for (int i = 0; i < names.length; ++i)
        {
          ReservoirElement rez = system.findReservoir(names[i]);
          if (rez != null)
          {
            org.jdom.Element rsOpNode = new org.jdom.Element("Reservoir_System");
            rsoperationsNode.addContent(rsOpNode);
            rsOpNode.setAttribute("Reservoir_Name", names[i]);

            ReservoirOp rOp = rez.getReservoirOp();
            if (rOp != null)
            {
              rOp.getOperationSets();
              int index = getResOpSetSelection(rez.getIndex());
              OpSet set = rOp.getOperationSet(index);
              rsOpNode.setAttribute("Operation_Set", set.getName());
              rsOpNode.setAttribute("Operation_Set_Description", set.getDescription());
            }
          }
        }
      }

      if (aInputReport.getTreeItems().get(AltInputReportEnums.LOOKBACK).isActive())
      {
        // lookback tab node
        org.jdom.Element lookbackNode = new org.jdom.Element("Lookback_tab");
        inputDataNode.addContent(lookbackNode);

        // Iterates a copy of the hindcast list.
        final Vector hindcastData = getHindcastData();
        for (int i = 0; i < hindcastData.size(); ++i)
        {
          HindcastData hindcast = (HindcastData) hindcastData.get(i);
          if (hindcast != null)
          {
            org.jdom.Element lookbackElement = new org.jdom.Element("Lookback");
            lookbackNode.addContent(lookbackElement);
            lookbackElement.setAttribute("Location", system.getNameForKeyString(hindcast.getObjectKey()));
            lookbackElement.setAttribute("Variable", RssModelVariableSet.getModelVariable(hindcast._varId).
              getName());
            lookbackElement.setAttribute("Type", hindcast.getTypeName());
            lookbackElement.setAttribute("Default_Values", hindcast.getValueString());
          }
        }
      }

      if (aInputReport.getTreeItems().get(AltInputReportEnums.TIMESERIES).isActive())
      {
        // timeseries tab node
        org.jdom.Element timeseriesNode = new org.jdom.Element("TimeSeries_tab");
        inputDataNode.addContent(timeseriesNode);

        // The proxy list is refreshed before the active proxies are read, so the report reflects
        // the current network.
        system.updateTSProxyList();
        final TSDataSet dataSet = (TSDataSet) getInputTSDataSet();
        final Vector tsProxyList = system.getActiveTSProxies(null, 1);
        if (tsProxyList != null)
        {
          for (int i = 0; i < tsProxyList.size(); ++i)
          {
            TSRecordProxy tsRec = (TSRecordProxy) tsProxyList.elementAt(i);
            if (tsRec != null)
            {
              org.jdom.Element tsNode = new org.jdom.Element("TimeSeries");
              timeseriesNode.addContent(tsNode);
              tsNode.setAttribute("Name", system.getNameForKeyString(tsRec.getName()));
              tsNode.setAttribute("Variable", RssModelVariableSet.getVariableName(tsRec.getVariableId()));
              // Records missing from the input set still get a node, but without file, pathname or
              // data.
              hec.model.TSRecord record = dataSet.getTSRecord(tsRec.getName(), tsRec.getVariableId());
              if (record != null)
              {
                tsNode.setAttribute("File_Name", record.getDSSFilename());
                tsNode.setAttribute("Pathname", record.getDSSPathname());
                if (aInputReport.getTreeItems().get(AltInputReportEnums.TIMESERIES_DATA).isActive())
                {
                  org.jdom.Element timeSeriesDataNode = new org.jdom.Element("Time_Series_Data");
                  tsNode.addContent(timeSeriesDataNode);

                  XMLUtilities.createArrayElements(timeSeriesDataNode, record.getTimeArray());
                  XMLUtilities.createArrayElements(timeSeriesDataNode, record.getTSArray());
                }
              }
            }
          }
        }
      }

      if (aInputReport.getTreeItems().get(AltInputReportEnums.OBSERVED).isActive())
      {
        org.jdom.Element observedNode = new org.jdom.Element("Observed_Tab");
        inputDataNode.addContent(observedNode);

        TSDataSet dataSet = getObservedTSDataSet();
        Vector obsData;
        if (dataSet != null && (obsData = dataSet.getTSRecords()) != null)
        {
          for (int i = 0; i < obsData.size(); ++i)
          {
            org.jdom.Element obs = new org.jdom.Element("Observed");
            observedNode.addContent(obs);
            TSRecord rec = (TSRecord) obsData.get(i);
            obs.setAttribute("Location", system.getNameForKeyString(rec.getName()));
            obs.setAttribute("Variable", RssModelVariableSet.getVariableName(rec.getVariableId()));
            obs.setAttribute("DSSFile", rec.getDSSFilename());
            obs.setAttribute("Pathname", rec.getDSSPathname());

            if (aInputReport.getTreeItems().get(AltInputReportEnums.OBESERVED_TIMESERIES_DATA).isActive())
            {
              org.jdom.Element timeSeriesDataNode = new org.jdom.Element("Observed_Time_Series_Data");
              obs.addContent(timeSeriesDataNode);

              XMLUtilities.createArrayElements(timeSeriesDataNode, rec.getTimeArray());
              XMLUtilities.createArrayElements(timeSeriesDataNode, rec.getTSArray());
            }
          }
        }
      }

      if (aInputReport.getTreeItems().get(AltInputReportEnums.HOTSTART).isActive())
      {
        org.jdom.Element hotStartNode = new org.jdom.Element("Hotstart_Tab");
        inputDataNode.addContent(hotStartNode);
        getHotstartOptions().outputReport(aInputReport, inputDataNode);
      }

      if (aInputReport.getTreeItems().get(AltInputReportEnums.DSS_OUTPUT).isActive())
      {
        org.jdom.Element outputNode = new org.jdom.Element("DSS_Output_Tab");
        inputDataNode.addContent(outputNode);

        DssOutputData outputData = getWriteDSSOutputDataTable();
        outputData.outputReport(aInputReport, outputNode);
      }

      // computing plugins report their own input
      for (int i = 0; i < _pluginDataList.size(); i++)
      {
        AltPluginData pluginAlt = _pluginDataList.get(i);
        if (pluginAlt.useCompute() == false || pluginAlt instanceof MissingAltPluginData)
          continue;
        String type = pluginAlt.getType();
        org.jdom.Element node = new org.jdom.Element(type);
        inputDataNode.addContent(node);
        pluginAlt.outputReport(aInputReport, node);
      }

    }

    if (aInputReport.getTreeItems().get(AltInputReportEnums.ALT_GLOBAL_VARS).isActive())
    {
      org.jdom.Element varsNode = new org.jdom.Element("Global_Variables");
      id.addContent(varsNode);
      AltGlobalVarData varData = getGlobalVariablesTable();
      varData.outputReport(aInputReport, varsNode);
    }

  }

  /**
   * Returns the computing plugin's type, or null when no plugin computes.
   */
  private String getComputingAltPluginType()
  {
    AltPluginData alt = getComputingAltPluginData();
    if (alt != null)
      return alt.getType();
    return null;
  }

  /**
   * The first plugin data with useCompute() true, in list order. Every caller uses this same
   * first-match rule.
   */
  private AltPluginData getComputingAltPluginData()
  {
    int size = _pluginDataList.size();
    for (int i = 0; i < size; i++)
    {
      AltPluginData data = _pluginDataList.get(i);
      if (data.useCompute())
      {
        return data;
      }
    }
    return null;
  }

  public PriroVanComputeLauncher getComputeLauncher()
  {
    // the system property forces the default compute
    if (Boolean.getBoolean("PriroVan.UseDefaultCompute"))
    {
      return new DefaultComputeLauncher();
    }
    // A computing plugin may supply its own launcher. The default launcher is used when there is
    // none or it returns null.
    PriroVanComputeLauncher launcher = null;
    AltPluginData pluginData = getComputingAltPluginData();
    if (pluginData != null)
    {
      launcher = pluginData.getComputeLauncher();
    }
    if (launcher == null)
    {
      launcher = new DefaultComputeLauncher();
    }
    return launcher;
  }

  public void setSystem(RssSystem aSystem)
  {
    // Only the cached field is set. The next getSystem call links the system back and updates
    // _networkID from its index.
    system = aSystem;
  }

  public void setTSDataSets(TSDataSet inputData, TSDataSet outputData)
  {
    inputTSDataSet = inputData;
    outputTSDataSet = outputData;
  }

  public void setReservoirYieldAnalysis(ReservoirYieldAnalysis analysis)
  {
    this._reservoirYieldAnalysis = analysis;
  }

  public void setReverseReservoirYieldAnalysis(ReverseReservoirYieldAnalysis analysis)
  {
    this._reverseReservoirYieldAnalysis = analysis;
  }

  public void setWaterAccountYieldAnalysis(WaterAccountYieldAnalysis analysis)
  {
    this._waterAccountYieldAnalysis = analysis;
  }

  public void setReverseWaterAccountYieldAnalysis(ReverseWaterAccountYieldAnalysis analysis)
  {
    this._reverseWaterAccountYieldAnalysis = analysis;
  }

  public void setReservoirStorageVsYieldAnalysis(ReservoirStorageVsYieldAnalysis analysis)
  {
    this._reservoirStorageVsYieldAnalysis = analysis;
  }

  public void setSelectedYieldAnalysis(YieldAnalysisType selectedYieldAnalysis)
  {
    this._selectedYieldAnalysis = selectedYieldAnalysis;
  }

  public ReservoirYieldAnalysis getReservoirYieldAnalysis()
  {
    return _reservoirYieldAnalysis;
  }

  public ReverseReservoirYieldAnalysis getReverseReservoirYieldAnalysis()
  {
    return _reverseReservoirYieldAnalysis;
  }

  public WaterAccountYieldAnalysis getWaterAccountYieldAnalysis()
  {
    return _waterAccountYieldAnalysis;
  }

  public ReverseWaterAccountYieldAnalysis getReverseWaterAccountYieldAnalysis()
  {
    return _reverseWaterAccountYieldAnalysis;
  }

  public ReservoirStorageVsYieldAnalysis getReservoirStorageVsYieldAnalysis()
  {
    return _reservoirStorageVsYieldAnalysis;
  }

  public YieldAnalysisType getSelectedYieldAnalysis()
  {
    return _selectedYieldAnalysis;
  }

  public YieldAnalysis getYieldAnalysis()
  {
    // Returns null when yield analysis is off, even if analyses are configured. Otherwise it
    // returns the configured analysis of the selected type, which may be null.
    if (!_useYieldAnalysis)
    {
      return null;
    }

    YieldAnalysis yieldAnalysis = null;
    switch (_selectedYieldAnalysis)
    {
      case RESERVOIR:
        yieldAnalysis = _reservoirYieldAnalysis;
        break;
      case WATER_ACCOUNT:
        yieldAnalysis = _waterAccountYieldAnalysis;
        break;
      case REVERSE_RESERVOIR:
        yieldAnalysis = _reverseReservoirYieldAnalysis;
        break;
      case REVERSE_WATER_ACCOUNT:
        yieldAnalysis = _reverseWaterAccountYieldAnalysis;
        break;
      case RESERVOIR_STORAGE_VS_YIELD_ANALYSIS:
        yieldAnalysis = _reservoirStorageVsYieldAnalysis;
        break;
    }
    return yieldAnalysis;
  }

  public void setWaterAccountSet(WaterAccountSet set)
  {
    // null clears the index to Integer.MIN_VALUE, the value meaning none. Neither case marks the
    // alternative modified.
    if (set == null)
    {
      _waterAccountSetIndex = Integer.MIN_VALUE;
      return;
    }
    _waterAccountSetIndex = set.getIndex();
  }

  public WaterAccountSet getWaterAccountSet()
  {
    // Looked up from the network on each call, or null when no index is set.
    waterAccountSet = null;
    if (_waterAccountSetIndex != Integer.MIN_VALUE)
    {
      waterAccountSet = getSystem().getWaterAccountSet(_waterAccountSetIndex);
    }
    return waterAccountSet;
  }

  public void setWaterAccountSetIndex(int index)
  {
    _waterAccountSetIndex = index;
  }

  public int getWaterAccountSetIndex()
  {
    return _waterAccountSetIndex;
  }

  /**
   * Get the names of TS variants for this alternative.
   */
  public List<String> getInputTSVariantNames()
  {
    List<String> names = new ArrayList<String>(_inputTsVariants.size());
    for (int index = 0; index < _inputTsVariants.size(); index++)
    {
      names.add(_inputTsVariants.get(index).getName());
    }
    return names;
  }

  public List<TsVariant> getInputTSVariants()
  {
    // Returns the live list, so changes by the caller affect this alternative directly.
    return _inputTsVariants;
  }

  /**
   * Get the variant used in this Alternative that matches the given name
   */
  public TsVariant getTsVariant(String variantName)
  {
    // Matches the name exactly and returns the first match. A miss is printed and returns null.
    if (variantName == null)
    {
      return null;
    }
    for (int index = 0; index < _inputTsVariants.size(); index++)
    {
      TsVariant v;
      v = _inputTsVariants.get(index);
      if (variantName.equals(v.getName()))
      {
        return v;
      }
    }
    System.out.println("getTsVarient:no Variant for " + variantName + " found.");
    return null;
  }

  /**
   * Only plugin data contribute proxies. The given vector is extended, or a new one is created
   * when it is null.
   */
  public Vector getActiveTSProxies(Vector allList, int type)
  {
    if (allList == null)
    {
      allList = new Vector();
    }
    if (this._pluginDataList != null)
    {
      for (AltPluginData altPluginData : this._pluginDataList)
      {
        allList = altPluginData.getActiveTSProxies(allList, type);
      }
    }
    return allList;
  }

  public AltWaterQualityOptions getWaterQualityOptions()
  {
    if (_wqOpts == null)
    {
      _wqOpts = new AltWaterQualityOptions();
    }
    return _wqOpts;
  }

  public boolean hasWaterQualityOptions()
  {
    if (_wqOpts != null)
    {
      return true;
    }
    return false;
  }

  public String getObsWQDataPath()
  {
    return _obsWQDataPath;
  }

  public void setObsWQDataSetPath(String s)
  {
    _obsWQDataPath = s;
    setModified(true);
  }

  public TSDataSet getObsWQTSDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getObsWQTSDataSet();
    }
    boolean hasNondefaultInput = variant.hasNonDefaultInput();
    String n = variant.getName();
    return getObsWQTSDataSet(n, hasNondefaultInput);
  }

  /**
   * Observed water-quality time series for a variant, from a ".wqits" file with the "Obs" tail.
   * The set is reconciled with the observed manager's records on a cache hit, after a successful
   * create, and after a load. A new set is seeded from getObsWQTSDataSet(). The variant is
   * registered and the alternative saved when the variant is new.
   */
  public TSDataSet getObsWQTSDataSet(String varname, boolean hasNondefaultInput)
  {
    if (varname == null || varname.isEmpty())
    {
      return getObsWQTSDataSet();
    }

    String dataSetName = getName().concat("-").concat(varname);

    if (dataSet != null && dataSetName.equals(dataSet.getName()))
    {
      List<TSRecord> recs = getObsWQTSRecordsFromManagers();
      ensureWqTsDataIsUptoDate(dataSet, recs);
      return dataSet;
    }
    System.out.println("getObsWQTSDataSet:loading Obs WQ TSDataSet for Variant " + varname);

    String filePath = createInputDataPath(varname, ".wqits", "Obs");
    Identifier identifier = new Identifier(filePath);
    TSDataSet tsData = null;
    try
    {
      tsData = (TSDataSet) _proxyList.loadManager(TSDataSet.class.getName(), identifier);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getObsWQTSData - RemoteException" + re);
      printMessage("Failed to load Obs WQ TSDataSet" + filePath + " for variant " + varname);
    }
    if (tsData == null)
    {
      System.out.println("getObsWQTSDataSet:creating Obs WQ TS Variant " + filePath);
      tsData = (TSDataSet) _proxyList.newManager("rss", TSDataSet.class.getName());
      if (tsData == null)
      {
        printErrorMessage("Failed to create ObsWQTSDataSet for Variant " + varname);
        return null;
      }
      identifier.setName(dataSetName);
      tsData.setName(dataSetName);
      tsData.setDescription(this.getDescription() + " (Obs WQ TS Data Set for " + varname + ")");

      // This call replaces dataSet with a fresh in-memory set. On a successful save the field is
      // reassigned to the variant set further down.
      TSDataSet temp = getObsWQTSDataSet();
      if (temp != null)
      {
        tsData.appendTSRecords((TSDataSet) temp);
      }

      if (_proxyList.saveManagerAs("rss", tsData, identifier) == false)
      {
        printErrorMessage("Failed to save ObsWQTSDataSet for Variant " + varname +
                          " to file " + filePath);
      }
      else
      {
        RmiWorkspace workspace = (RmiWorkspace) getWorkspace().getRemote();
        try
        {
          workspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getObsWQTSDataSet:error saving RmiWorkspace " + ex);
        }
        tsData.readFile(tsData.getIdentifier());
        dataSet = tsData;

        List<TSRecord> recs = getObsWQTSRecordsFromManagers();
        ensureWqTsDataIsUptoDate(dataSet, recs);
      }
    }
    else
    {
      dataSet = tsData;
      List<TSRecord> recs = getObsWQTSRecordsFromManagers();
      ensureWqTsDataIsUptoDate(dataSet, recs);
    }
    final TsVariant tsVariant = new TsVariant(varname);
    tsVariant.setHasNonDefaultInput(hasNondefaultInput);

    if (!_inputTsVariants.contains(tsVariant))
    {
      _inputTsVariants.add(tsVariant);
      this.setModified(true);
      this.getProxyList().saveManager(UserId.getUserId(), this);
    }

    return dataSet;
  }

  /**
   * Returns the observed manager's records built against the dataSet field, or an empty list when
   * there is no manager.
   */
  private List<TSRecord> getObsWQTSRecordsFromManagers()
  {
    List tsRecs = new ArrayList();

    ObsDatasetManager dataSetManager = this.getWaterQualityOptions().getObservedDataSetManager(this);
    if (dataSetManager != null)
    {
      tsRecs.addAll(collectWQTSRecords(dataSetManager, this.dataSet));
    }

    return tsRecs;
  }

  public TSDataSet getObsWQTSDataSet()
  {
    // Always builds a new set from the observed manager, replacing whatever dataSet held,
    // including a variant set.
    dataSet = new TSDataSet();
    dataSet.setName("WQobs for " + this.getName());
    dataSet.setWorkspace(this.getWorkspace());
    ObsDatasetManager dataSetManager = this.getWaterQualityOptions().getObservedDataSetManager(this);
    if (dataSetManager != null)
    {
      List<TSRecordProxy> recs = collectWQTSRecords(dataSetManager, dataSet);
      dataSet.getTSRecords().addAll(recs);
    }

    return dataSet;
  }

  public List<PairedDataContainer> getObsWQPairedData()
  {
    RunTimeWindow runWTimeWindow = getRunTimeWindow();
    return getObsWQPairedData(runWTimeWindow);
  }

  /**
   * Returns the observed manager's paired data for the network and window, or an empty list when
   * there is no manager.
   */
  public List<PairedDataContainer> getObsWQPairedData(RunTimeWindow timeWindow)
  {
    List<PairedDataContainer> container = new ArrayList<PairedDataContainer>();
    ObsDatasetManager dataSetManager = this.getWaterQualityOptions().getObservedDataSetManager(this);
    if (dataSetManager != null)
    {
      container = dataSetManager.getPairedData(getSystem(), timeWindow);
    }
    return container;
  }

  public PDCDataSet getObsWQPDCDataSet()
  {
    return getObsWQPDCDataSet(getRunTimeWindow());
  }

  public PDCDataSet getObsWQPDCDataSet(RunTimeWindow runTimeWindow) {
    // Always builds a new set, replacing _obsWQPDCData. Records are collected only when both the
    // observed manager and the network exist.
    _obsWQPDCData = new PDCDataSet();
    _obsWQPDCData.setName("WQobs for " + this.getName());
    _obsWQPDCData.setWorkspace(this.getWorkspace());
    ObsDatasetManager obsDatasetManager = getWaterQualityOptions().getObservedDataSetManager(this);
    if (obsDatasetManager != null && getSystem() != null) {
      List<PDCRecord> records = collectWQPDCRecords(obsDatasetManager, _obsWQPDCData, runTimeWindow);
      _obsWQPDCData.addAll(records);
    }
    return _obsWQPDCData;
  }

  @Override
  public UserInterface setUserInterface(UserInterface newUi) {
    // Passes the new user interface to the loaded input time-series and global-variable sets as
    // well.
    UserInterface rslt = super.setUserInterface(newUi);
    if (inputTSData != null) {
      inputTSData.setUserInterface(newUi);
    }
    if (inputTSDataSet != null) {
      inputTSDataSet.setUserInterface(newUi);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(newUi);
    }
    return rslt;
  }

  @Override
  public RemoteWrapper setUserInterface(RemoteWrapper newUi) {
    // The remote-wrapper version also reaches the input paired data and the network.
    RemoteWrapper rslt = super.setUserInterface(newUi);
    if (inputTSData != null) {
      inputTSData.setUserInterface(newUi);
    }
    if (inputTSDataSet != null) {
      inputTSDataSet.setUserInterface(newUi);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(newUi);
    }
    if (pdcDataSet != null) {
      pdcDataSet.setUserInterface(newUi);
    }
    if (system != null) {
      system.setUserInterface(newUi);
    }
    return rslt;
  }

  /**
   * Only a registered variant is deleted. Its four input sets (global-variable, time-series,
   * water-quality time-series, water-quality paired data) are fetched first, and any that are
   * missing get created on the way. Once the variant is removed from the list, each manager is
   * deleted and its file removed. Returns false when the variant is unknown or was not removed.
   */
  public boolean deleteVariant(TsVariant tsVar) {
    if (tsVar == null) {
      return false;
    }

    TsVariant found = this.getTsVariant(tsVar.getName());
    if (found == null) {
      logger.atInfo().log("Failed to find Variant " + tsVar.getName() + " to delete.");
      return false;
    }

    GVDataSet gvDataSet = getInputGVDataSet(found);
    TSDataSet tsDataSet = getInputTSDataSet(found);
    TSDataSet wqDataSet = getInputWQTSDataSet(found);
    PDCDataSet pdcDataSet = getInputWQPDCDataSet(found);
    if (_inputTsVariants.remove(found)) {
      deleteManager(gvDataSet);
      deleteManager(tsDataSet);
      deleteManager(wqDataSet);
      deleteManager(pdcDataSet);
      this.setModified(true);
      return true;
    }
    return false;
  }

  /**
   * Removes the manager from the proxy list, then deletes its file if it exists. Remote errors
   * during the file step are ignored.
   */
  private void deleteManager(Manager manager) {
    if (manager == null) {
      return;
    }
    Identifier id = manager.getIdentifier();
    this._proxyList.deleteManager(id);
    try {
      if (this.getFileManager().fileExists(id.getPath())) {
        this.getFileManager().deleteFile(id.getPath());
      }
    } catch (RemoteException ignored) {
    }
  }

  public boolean hasbeenAccepted() {
    // With water-quality options, returns the result of deleting their managers. Without them,
    // returns true.
    if (hasWaterQualityOptions()) {
      AltWaterQualityOptions wqOptions = getWaterQualityOptions();
      return wqOptions.deleteManagers(this);
    } else {
      return true;
    }
  }

  /**
   * Lets each water quality time series provider prepare for extraction.
   *
   * @param runTimeWindow The window to extract for.
   * @return the messages collected from the providers.
   */
  public List<String> prepareForExtract(RunTimeWindow runTimeWindow, RssAlt alt, DSSManager dssManger) {
    // Collects the messages from every water-quality time-series provider, in provider order.
    List<String> warns = new ArrayList<>();
    for (Iterator<WQTSDataProvider> itr = getWaterQualityOptions().getWQTSDataProviders(this).iterator();
         itr.hasNext(); ) {
      WQTSDataProvider prov = itr.next();
      warns.addAll(prov.prepareForExtract(runTimeWindow, alt, dssManger));
    }

    return warns;
  }

  public String getInputMetDataDSSFileName() {
    // Drops everything up to the last ':' in the name, such as the prefix saveManagerAs adds. For
    // example, "Copy:Base" gives <workspace>/rss/Base_MetData.dss. A leading ':' at index 0 is
    // kept.
    String altName = getName();
    int idx = altName.lastIndexOf(":");
    if (idx > 0) {
      altName = altName.substring(idx + 1);
    }
    return Paths.get(getWorkspacePath()).resolve("rss")
            .resolve(altName + "_" + MetData.class.getSimpleName() + ".dss").toString();
  }

}
