package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSDataSet;
import hec.heclib.util.intContainer;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.wq.model.AltWaterQualityOptions;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to represent an alternative within Resource Simulation.
 * An alternative is effectively made up of two things: 1) a network 2) operations.
 */
public class RssAlt extends Manager implements AltInputReportInfc, Cloneable
{
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    private transient RssSystem system = null;
    private transient Operations operations = null;
    private transient TSDataSet inputTSDataSet = null;
    private transient TSDataSet outputTSDataSet = null;
    private transient TSDataSet observedTSDataSet = null;
    int _networkID=-1;
    String _systemPath="";
    String _operationsPath="";
    String _inputTSDataPath="";
    String _outputTSDataPath="";
    String _observedTSDataPath="";
    Vector<String> _runList = new Vector<String>();
    Hashtable<intContainer,Integer>_resOpSelectionTable=new Hashtable<intContainer,Integer>();
    Hashtable<intContainer,Integer>_divOpSelectionTable=new Hashtable<intContainer,Integer>();
    Hashtable<Long,Integer>_resSysOpSelectionTable=new Hashtable<>();
    private OutputVerticalDatumType _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;
    private transient intContainer resOpKey = new intContainer();
    private transient intContainer intHolder = new intContainer();
    private transient boolean loaded = false;
    protected int _timeStep = -1;
    protected int _timeIncrement = -1;
    protected int _flowComputeType = 0;
    Vector _hindcastData = new Vector();
    private Hashtable _useDiffAltResultsTable = new Hashtable();
    private boolean _replaceAllReleaseOverrides;
    private boolean _usingInflowFactors;
    private int _inflowFactorType;
    private double _globalInflowFactor=1.0;
    private List<InflowLocationFactor> _locationFactors = new ArrayList<InflowLocationFactor>();
    private HotstartOptions _hotstartOptions = new HotstartOptions();
    boolean _computeHoldout=false;
    boolean _computeUnReg = true;
    boolean _computeCumLoc = true;
    int _logLevel = 3;
    private boolean _useYieldAnalysis = false;
    private YieldAnalysisType _selectedYieldAnalysis = YieldAnalysisType.RESERVOIR;
                private ReservoirYieldAnalysis _reservoirYieldAnalysis;
                private ReverseReservoirYieldAnalysis _reverseReservoirYieldAnalysis;
                private WaterAccountYieldAnalysis _waterAccountYieldAnalysis;
                private ReverseWaterAccountYieldAnalysis _reverseWaterAccountYieldAnalysis;
                private ReservoirStorageVsYieldAnalysis _reservoirStorageVsYieldAnalysis;
    private int _waterAccountSetIndex = Integer.MIN_VALUE;
    private List<AltPluginData> _pluginDataList = new ArrayList<>();
    private DssOutputData _dssOutputData = new DssOutputData(this); 
    private List<ModelReference> _embeddedAltRefList = new ArrayList<ModelReference>();
    private List<TsVariant> _inputTsVariants = new ArrayList<TsVariant>();;
    private boolean _copyOverrides;

    private AltWaterQualityOptions _wqOpts;
    
    private GVDataSet _inputGVData;
    private String _inputGVDataPath;

    private transient TSDataSet inputTSData = null;
    private String _inputWQTSDataPath;
    
    /**
     * Saves the input and observed water quality time series and paired data sets of one variant
     * to the destination. The four saves run in turn and do not depend on each other. A missing
     * data set or a failed save is only logged and never stops the remaining saves.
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
           // A null from saveManagerAs means the save failed. Otherwise the returned manager gives
           // the path of the saved copy.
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
        // Returns false for a null manager or for one that is not an RssAlt, before anything is
        // saved or changed.
        if (other == null)
            return false;
        if (!(other instanceof RssAlt))
        {
            ((FluentLogger.Api) logger.atInfo()).log("refreshData: the other manager is not a PriroVan Alternative it is a %s", other.getClass().getName());
            return false;
        }
        
        boolean rc = true;
        RssAlt otherAlt = (RssAlt) other;
        RssSystem otherSystem = otherAlt.getSystem();
        RssSystem mySystem = this.getSystem();
        // Both alternatives need a network; without one nothing is refreshed.
        if ((otherSystem == null) || (mySystem == null))
        {
            ((FluentLogger.Api) logger.atInfo()).log("refreshData: Error didn't find needed networks. My Network=%s other Sys=%s", mySystem, otherSystem);
            return false;
        }
        
        // Any unsaved edits to either network are written through its proxy list before the
        // networks are refreshed against each other.
        if (otherSystem.isModified())
        {
            otherSystem.getProxyList().saveManager(UserId.getUserId(), otherSystem);
        }
        if (mySystem.isModified())
        {
            mySystem.getProxyList().saveManager(UserId.getUserId(), mySystem);
        }
        
        // A failed network refresh ends the method before any time series, global variable or
        // water quality data is touched.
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
        
        // The input time series set is always refreshed. The observed set is refreshed only when
        // this alternative has one. The first failure returns false and stops the remaining steps.
        if (!myIn.refreshData(otherIn))
        {
            ((FluentLogger.Api) logger.atInfo()).log("refreshData: Error Input TS Data Set failed to refresh. My Input TS Data= %s other Input TS Data=%s", myIn, otherIn);
            return false;
        }
        else if (myObs != null && !myObs.refreshData(otherObs))
        {
            ((FluentLogger.Api) logger.atInfo()).log("refreshData: Error Obs TS Data Set failed to refresh. My Obs TS Data=%s other Obs TS Data=%s", myObs, otherObs);
            return false;
        }
        else
        {
            // The other network's global variable tables are copied into this network before the
            // global variable data set is refreshed.
            otherSystem.copyGlobalVariableTables(mySystem);
            if (!myGlobal.refreshData(otherGlobal))
            {
                ((FluentLogger.Api) logger.atInfo()).log("refreshData: Error Input Global Variable Data Set failed to refresh. My Input GV Data=%s other Input GV Data=%s", myGlobal, otherGlobal);
                return false;
            }
            
            // If the WQ options object is valid, refresh the WQ manager references that it contains
            if (_wqOpts != null)
            {
            	// Water quality options are refreshed only when this alternative has them. A
            	// failure aborts the whole refresh.
            	if (!_wqOpts.refreshData(this, otherAlt))
            	{
                    ((FluentLogger.Api) logger.atInfo()).log("refreshData:Error failed to refresh Water Quality Options.");
                    return false;
            	}
            }
            
            //Refresh the Time Series and GV Tables for the variants
            _inputTsVariants.clear();
            _inputTsVariants.addAll(otherAlt._inputTsVariants);
            // set the other time series and GV data in variants. 
            for (int i=0; i< _inputTsVariants.size(); i++)
            {
            	TsVariant tsv = _inputTsVariants.get(i);
            	
            	TSDataSet otherTsvDs = otherAlt.getInputTSDataSet(tsv.getName(), 
			            tsv.hasNonDefaultInput());
            	TSDataSet myTsvDs = this.getInputTSDataSet(tsv.getName(), 
	                    tsv.hasNonDefaultInput());
            	// A variant's data set is refreshed only when both alternatives have one for it.
            	// The result of each refresh is ignored, so a failure here does not change the
            	// return value.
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
 
            // The saved values are put back and the file is written only when the read succeeds.
            // In that case the result of the write becomes the return value. If the read fails, rc
            // keeps its earlier value.
            if (this.readFile(other.getIdentifier()))
            {
            	_wqOpts = clonedWqOpts; 
                this.setIndex(myIndex);
                this.setName(myName);
                // The saved system index goes back into _networkID, not into a setter.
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

    /**
     * Copies the alternative. The run list, the selection tables, the hindcast data and the
     * location factor and embedded reference lists get new containers that share their elements.
     * The hotstart options, DSS output data, yield analyses, plugin data and input variants are
     * cloned one by one. Returns null if cloning is not supported.
     */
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
            result._locationFactors = _locationFactors;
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
            
            // Each plugin data entry is cloned into a fresh list, so the copy can change its
            // plugin settings without touching this alternative.
            int size = _pluginDataList.size();
            result._pluginDataList = new ArrayList<>();
            for ( int i=0; i < size ;i++ ) {
                AltPluginData apd = this._pluginDataList.get(i);
                AltPluginData r = apd.clone();
                result._pluginDataList.add(r);
            }
			// clone the input TS
			result._inputTsVariants = new ArrayList<TsVariant>();
			// Each input variant is cloned, so renaming or editing a variant in the copy leaves
			// this alternative's variants unchanged.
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
     * Makes this alternative a copy of the other while keeping its own proxy list. Returns false
     * for null and true at once when given itself.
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
        // The containers are cloned so that later edits to either alternative's run list, tables
        // or hindcast data do not show up in the other.
        this._runList = (Vector)other._runList.clone();
        this._resOpSelectionTable = (Hashtable)other._resOpSelectionTable.clone();
        this._divOpSelectionTable = (Hashtable)other._divOpSelectionTable.clone();
        this._resSysOpSelectionTable = (Hashtable)other._resSysOpSelectionTable.clone();
        // A new key object is built from the other's, so the two alternatives never share a
        // mutable key holder.
        this.resOpKey = new intContainer(other.resOpKey);
        this._hindcastData = (Vector)other._hindcastData.clone();
        this._timeStep = other._timeStep;
        this._timeIncrement = other._timeIncrement;
        this._flowComputeType = other._flowComputeType;
        
        // Clone the input time series 
        _inputTsVariants.clear();
        // A variant that fails to clone is logged and skipped. The list can then be shorter than
        // the other alternative's.
        if (other._inputTsVariants != null && other._inputTsVariants.size() > 0) 
        {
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
                // Each yield analysis is copied only when the other has one. Where the other's is
                // null, this alternative keeps its own.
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
        // Water quality options are copied only when the other alternative has them; otherwise the
        // current ones stay.
        if (other._wqOpts != null)
        {
        	this._wqOpts = other._wqOpts.clone();
        }
        
        int size = other._pluginDataList.size();
        this._pluginDataList = new ArrayList<>();
        if (size > 0 ) {
            for (int i=0; i < size; i++) {
                try {
                    // Null plugin entries are skipped, and an entry that fails to clone is logged
                    // and left out, so the new list may be shorter.
                    if (other._pluginDataList.get(i) != null) {
                        this._pluginDataList.add(other._pluginDataList.get(i).clone());
                    }
                } catch (CloneNotSupportedException ex) {
                    System.out.println("RssAlt copyInto() AltPluginData.clone : Error in clone "+ex);
                }
            }
        }
        // The alternative is marked modified so that the copied settings get saved; copyInto
        // itself writes nothing.
        this.setModified(true);
        return true;
    }
}
