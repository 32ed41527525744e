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

public class RssAlt extends Manager implements AltInputReportInfc, Cloneable {
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();

    public static final String FILE_EXT = ".ralt";
    public static final String TS_DATASET_FILE_EXT = ".fits";

    public static final String OBS_SUFFIX = "(Obs)";

    public static final String REPORT_EXT = ".rpt";

    public static final int PER_AVG_TIME = 7200;

    public static final int VERSION = 1001;
    private int _version = VERSION;
    
    public final static int INFLOW_FACTOR_GLOBAL = 0;
    public final static int INFLOW_FACTOR_LOCATION = 1;

    public static final int FLOW_COMPUTE_DEFAULT = 0;
    public static final int FLOW_COMPUTE_PERAVG = 1;
    public static final int FLOW_COMPUTE_INSTANT = 2;

    /**
     * Transient fields are not serialized. getSystem and the data set getters reload them on
     * demand from the stored IDs and paths.
     */
    private transient RssSystem system = null;
    private transient Operations operations = null;
    private transient TSDataSet inputTSDataSet = null;
    private transient TSDataSet outputTSDataSet = null;
    private transient TSDataSet observedTSDataSet = null;

    int _networkID = -1;
    String _systemPath = "";
    String _operationsPath = "";
    String _inputTSDataPath = "";
    String _outputTSDataPath = "";
    String _observedTSDataPath = "";

    Vector<String> _runList = new Vector<>();

    /**
     * Keys are reservoir or diversion indexes and values are the selected op set index. Lookups go
     * through the reusable keys declared below.
     */
    Hashtable<intContainer, Integer> _resOpSelectionTable = new Hashtable<>();
    Hashtable<intContainer, Integer> _divOpSelectionTable = new Hashtable<>();
    /**
     * Keyed by element ID, with Long.MIN_VALUE reserved for the global selection.
     */
    Hashtable<Long, Integer> _resSysOpSelectionTable = new Hashtable<>();

    private OutputVerticalDatumType _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;

    // Reusable lookup keys for the operation set selection tables
    private transient intContainer resOpKey = new intContainer();
    private transient intContainer intHolder = new intContainer();
    private transient boolean loaded = false;

    protected int     _timeStep = -1;
    protected int     _timeIncrement = -1;

    protected int _flowComputeType = FLOW_COMPUTE_DEFAULT;

    Vector _hindcastData = new Vector();

    private Hashtable _useDiffAltResultsTable = new Hashtable();

    private boolean _replaceAllReleaseOverrides;

	private boolean _usingInflowFactors;
	private int _inflowFactorType;
	
	private double _globalInflowFactor = 1.;
	
	private List<InflowLocationFactor> _locationFactors = new ArrayList<>();
	
	private HotstartOptions _hotstartOptions = new HotstartOptions();

    boolean _computeHoldout = false;
    boolean _computeUnReg = true;
    boolean _computeCumLoc = true;
    int     _logLevel = 3;

    private transient int computedFlowComputeType = FLOW_COMPUTE_DEFAULT;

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
    private ReverseReservoirYieldAnalysis _reverseReservoirYieldAnalysis;
    private WaterAccountYieldAnalysis _waterAccountYieldAnalysis;
    private ReverseWaterAccountYieldAnalysis _reverseWaterAccountYieldAnalysis;

    /**
     * Holds information about everything needed to run a Storage vs Yield full simulation yield analysis run.
     */
    private ReservoirStorageVsYieldAnalysis _reservoirStorageVsYieldAnalysis;

    private transient WaterAccountSet waterAccountSet;
    private int _waterAccountSetIndex = Integer.MIN_VALUE;

    private transient String cachedName;

    /**
     * Keep track of plugins this Alternative has been setup using.
     */
    private Map<String, PluginSettings> _pluginSettings = new HashMap<>();
    private List<AltPluginData> _pluginDataList = new ArrayList<>();

    private DssOutputData _dssOutputData = new DssOutputData(this);

    /**
     * List of references to embedded altenatives considered to be underneath this alternative.
     */
    private List<ModelReference> _embeddedAltRefList = new ArrayList<>();
    
    private List<TsVariant> _inputTsVariants = new ArrayList<TsVariant>();
    
    private boolean _useObsTSData = false;
	private boolean _copyOverrides;

	private AltWaterQualityOptions _wqOpts;
	
	private GVDataSet _inputGVData;
	private String _inputGVDataPath;
    private transient TSDataSet inputTSData = null;
    private transient PDCDataSet pdcDataSet = null;
	private String _inputWQTSDataPath;
    transient TSDataSet dataSet;
	private String _obsWQDataPath;
	private PDCDataSet _obsWQPDCData;
	private AltGlobalVarData _globalVarData;


    static
    {
        // Runs once when the class is initialized. If the native library cannot be found, the
        // first use of RssAlt fails with UnsatisfiedLinkError.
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

    public void setUseObsTSData(boolean useObs){
    	// Marks modified only on an actual change, so setting the same value leaves the
    	// alternative unmodified.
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
        // The entries are copied, so later changes to the caller's list do not affect this one. A
        // null list just leaves it empty.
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
        // Only workspace and class names are compared, ignoring case. Entries with a null name
        // never match.
        if (ref == null || ref.wkspName == null || ref.className == null) {
            // return negative value to indicate not found
            return -1;
        }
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
        // The old matching entry is removed first, so a re-added reference moves to the end rather
        // than appearing twice. A null ref removes nothing, since its index is -1.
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
        return YieldAnalysisRuleRef.createRuleRefsForSystem(this, this.getSystem(), true);
    }

    public List<YieldAnalysisRuleRef> getYieldAnalysisHydropowerRules() {
        return YieldAnalysisRuleRef.createRuleRefsForSystem(this, this.getSystem(), false);
    }

    public boolean modifiyForSaveAs()
    {
        // Run results tied to the old alternative are cleared so the copy starts with an empty run
        // list.
        _runList.clear();   // We want to allow "save as" on this but run list needs to be reset.
        setModified(true);
        return true;
   }


   public void addResOpSetSelection(int resIndex, int selectedSetIndex)
   {
        // A new key object is stored for each entry, so the reusable lookup keys are never placed
        // in the table.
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
        // Long.MIN_VALUE as the id stores the global selection read by getResSysOpSetSelection.
        _resSysOpSelectionTable.put(new Long(id), selectedSetIndex);
        setModified(true);
   }
   
   public void removeResSysOpSetSelection(long id)
   {
        _resSysOpSelectionTable.remove(new Long(id));
        setModified(true);
   }


   public void setHindcastData(Vector hindcastData){
	   if (hindcastData == null)
		   return;
	   // Stores the caller's Vector itself, not a copy, and does not mark the alternative
	   // modified. Null is ignored.
	   _hindcastData = hindcastData;
   }

 /**
  *   Returns a copy of the hindcast data of this Alternative.
  */
   public Vector getHindcastData( ){
	   // Vector.clone is shallow: the elements themselves are shared with the stored list.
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
       // The shared key object is overwritten on every call. Integer.MIN_VALUE means no selection
       // is stored for this reservoir.
       resOpKey.value = resIndex;
       Integer opSetIndex;

       opSetIndex = (Integer)_resOpSelectionTable.get(resOpKey);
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
    * With searchSystem false, only an explicit selection counts, and Integer.MIN_VALUE means none
    * was made.
    */
   int getDivOpSetSelection(int divIndex, boolean searchSystem)
   {
       intHolder.value = divIndex;

       Integer opSetIndex = (Integer)_divOpSelectionTable.get(intHolder);

       // With no explicit selection, the System's diversion with a matching index supplies its
       // "Default" op set. Integer.MIN_VALUE means nothing was found at any step.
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

   public int getResSysOpSetSelection(int id)
   {
       // First Try an ID SPECIFIC OpSet
       Integer opSetIndex = (Integer)_resSysOpSelectionTable.get(new Long(id));

       if (opSetIndex == null)
       {
           //  Get the GLOBAL setting, if not ID SPECIFIC
           opSetIndex = (Integer)_resSysOpSelectionTable.get(new Long(Long.MIN_VALUE));

           if (opSetIndex == null)
               return Integer.MIN_VALUE;
       }
       return opSetIndex.intValue();

   }

    public void init()
    {
    }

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
            // Runs on every call, so the returned system is always pointed back at this
            // alternative.
            system.setAlternative(this);

            // Keeps the stored ID in step with whatever system was actually loaded (by ID or by
            // path), marking the alternative modified only when it changes.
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
        try {
            system = (RssSystem)_proxyList.openManager(
                RssSystem.class.getName(), _networkID);
            if (system != null) {
                // Loading by ID is authoritative: a stored path that differs from the loaded
                // system's path is overwritten and the alternative marked modified.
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
            // Records the index so later getSystem calls can reopen the system by ID instead of by
            // path.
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
    
	public GVDataSet getInputGVDataSet() {
		// The cache is only valid for the default set, whose name equals the alternative name. A
		// cached variant set (named "alt-variant") forces a reload here.
		if (_inputGVData != null && getName().equals(_inputGVData.getName()))
			return _inputGVData;
		String path = getGVDataSetPath();
		Identifier id = new Identifier(path);
		try {
			_inputGVData = (GVDataSet) _proxyList.loadManager(GVDataSet.class.getName(), id);
			// No data set is registered at the path, so one is built. Any file already on disk at
			// that path is read into it before the first save.
			if (_inputGVData == null) {
				_inputGVData =  (GVDataSet) _proxyList.newManager("rss", GVDataSet.class.getName());
				_inputGVData.setName(getName());
				_inputGVData.setDescription(getDescription() + " (Global Variable Data Set)");
				id.setName(getName());
				id.setDescription(_inputGVData.getDescription());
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
					// Re-reads from the saved identifier so the in-memory set matches what was
					// written. If the save fails, the unsaved in-memory set is returned instead.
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
		// An unset or empty path is derived from the alternative's own file and cached. Example:
		// ".../Base.ralt" gives ".../Base.igv". Caching here does not mark the alternative
		// modified.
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
		// Only null triggers derivation; an empty path is returned as is. Example: ".../Base.ralt"
		// gives ".../Base.wqits".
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
    	// Null or empty names fall back to the default data set, whose name is the plain
    	// alternative name.
    	if (variantName == null || variantName.isEmpty()) {
    		return getInputGVDataSet();
    	}
    	// Variant data sets are named "altName-variantName". The cache check below depends on this
    	// name.
    	String expName = getName().concat("-").concat(variantName);
    	// Can just return the loaded copy.
		if (_inputGVData != null && expName.equals(_inputGVData.getName()))
			return _inputGVData;
		System.out.println("getInputGVDataSet:loading GVDataSet for Variant " + variantName);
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
				// A new variant starts with every record of the default set.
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
				_inputGVData = vGvData;
			}
		}
		else {
			// There is already data; bring it in line with the default set.
			GVDataSet inp = getInputGVDataSet();
			if (inp != null) {
				updateVariantInputGVDataSet(vGvData, inp);
			}
			_inputGVData = vGvData;
		}
		// Add the variant name to the model's list.
		TsVariant v = new TsVariant(variantName);
		v.setHasNonDefaultInput(hasInput);
		// TsVariant registration saves this alternative right away, so the variant list is
		// persisted even if the caller never saves.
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
    	if (variant == null || update == null)
    		return;
    	List<GlobalVariableData> varRecords = variant.getGVRecords();
    	List<GlobalVariableData> updRecords = update.getGVRecords();
    	// Records are matched through GlobalVariableData equals/hashCode, not by list position.
    	// Example: variant {A, B}, default {B, C} gives C cloned and appended, then A removed,
    	// leaving {B, C}.
    	Set<GlobalVariableData> varSet = new HashSet<GlobalVariableData>(varRecords);
    	Set<GlobalVariableData> updSet = new HashSet<GlobalVariableData>(updRecords);
    	updSet.removeAll(varSet); // get items in update but not in variant.
    	if (!updSet.isEmpty()) { // New records exist to be added.
    		for (GlobalVariableData updRec : updSet) {
    			// Clones so the variant never shares record objects with the default set.
    			GlobalVariableData vUpdRec = updRec.clone();
    			varRecords.add(vUpdRec);
    		}
    		variant.setModified(true);
    	}
    	// Remove orphaned records in the variant set (items in update not found).
    	varSet.removeAll(new HashSet<GlobalVariableData>(updRecords));
    	// List.removeAll drops every occurrence of an orphaned record, duplicates included.
    	varRecords.removeAll(varSet);
    }
    
    private String createInputGVDataPath(String name) {
    	return createInputDataPath(name, ".igv");
    }
    
	private String createInputDataPath(String name, String ext) {
		return createInputDataPath(name, ext, null);
	}

    private String createInputDataPath(String name, String ext, String tail){
    	String inPath = getIdentifier().getPath();
    	// Cuts at the last '.', dropping the alternative file's extension. A path with no '.' is
    	// used whole.
    	int i = inPath.lastIndexOf('.');
    	String basePath = inPath;
    	if (i >= 0)
    		basePath = basePath.substring(0, i);
    	if(tail!=null)
    		basePath = basePath.concat(tail);
    	basePath.concat("-");
    	// The variant name is converted to a file-name-safe form before being appended.
    	basePath = basePath.concat(RMAIO.userNameToFileName(name));
    	basePath = basePath.concat(ext);
    	System.out.println("createInputDataPath:created path for variant:"+name+" path:"+basePath);
    	return basePath;
    }
public TSDataSet getInputTSDataSet(TsVariant v) {
	if (v == null) {
		return getInputTSDataSet();
	}
	else {
		return getInputTSDataSet(v.getName(), v.hasNonDefaultInput());
	}
}
public TSDataSet getInputTSDataSet(String variantName, boolean hasInput) {
	if (variantName == null || variantName.isEmpty()) {
		return getInputTSDataSet();
	}
	String expName = getName().concat("-").concat(variantName);
	// Same caching rule as the global variable sets: only a loaded set carrying the variant's
	// "altName-variantName" name is reused.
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

public TSDataSet getInputTSDataSet()
{
    // The cache is reused only when the loaded set's name equals the alternative name.
    if (inputTSDataSet != null && getName().equals(inputTSDataSet.getName()))
        return inputTSDataSet;
    Identifier id = new Identifier(getDataSetPath());

    try {
        inputTSDataSet = (TSDataSet)_proxyList.loadManager(
            TSDataSet.class.getName(), id);
        if (inputTSDataSet != null) {
            inputTSDataSet.setUserInterface(getUserInterface());
            // The loaded set is renamed after loading, and its user interface is taken from this
            // alternative.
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

}
