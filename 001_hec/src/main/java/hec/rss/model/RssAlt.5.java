package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSDataSet;
import hec.heclib.util.intContainer;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * Alternative manager that keeps the paths of its child managers (system, operations, time series
 * and global variable data sets) plus per-run settings. The child managers themselves are held in
 * transient fields and are released by unloadManagers().
 */
public class RssAlt extends hec.clientapp.model.Manager
implements AltInputReportInfc, Cloneable {

    //------------------------------------------------------------------
    // Instance Variable Declarations:
    //------------------------------------------------------------------
    //

    transient private hec.rss.model.RssSystem system = null;
    //TimeSeries is actual TimeSeries Data
    transient private hec.clientapp.model.TSDataSet inputTSDataSet = null; //actual data
    /**
     * Transient like the other loaded children, so only the path fields below persist.
     */
    transient private hec.clientapp.model.TSDataSet observedTSDataSet = null; //actual data
    
    /**
     * Persisted paths to the child managers; getLastModifiedTime() reads them to find the newest
     * child change.
     */
    String _systemPath = "";
    String _operationsPath = "";
    String _inputTSDataPath = "";
    String _outputTSDataPath = "";
    String _observedTSDataPath = "";
    Vector<String> _runList = new Vector<String>();
    Hashtable<intContainer,Integer> _resOpSelectionTable = new Hashtable<intContainer,Integer>(); //map a reservoir operation set to a reservoir
    Hashtable<intContainer,Integer> _divOpSelectionTable = new Hashtable<intContainer,Integer>(); //map a diversion operation set to a diversion
    Hashtable<Long,Integer> _resSysOpSelectionTable = new Hashtable<Long,Integer>(); //map an operation set to a reservoir system.

    private OutputVerticalDatumType _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;
    
    transient private hec.heclib.util.intContainer intHolder = new hec.heclib.util.intContainer();

    /**
     * While true, setModified() ignores every call, including setModified(false).
     */
    transient private boolean loaded = false;
    /**
     * Starts at -1 and is copied as-is to a save-as copy.
     */
    protected int _timeStep = -1;
    protected int _timeIncrement = -1;
    protected int _flowComputeType = 0;

    //Vector for holding hindcast data
    Vector _hindcastData = new Vector();   

    private Hashtable _useDiffAltResultsTable = new Hashtable();
    private boolean _replaceAllReleaseOverrides;
 
    private boolean _usingInflowFactors;
    private int _inflowFactorType;
    private double _globalInflowFactor = 1.0;
    private List<InflowLocationFactor>_locationFactors = new ArrayList<InflowLocationFactor>();

	private HotstartOptions _hotstartOptions = new HotstartOptions();

    boolean _computeHoldout = false;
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

    private List<AltPluginData> _pluginDataList = new ArrayList<AltPluginData>();

    private DssOutputData _dssOutputData = new DssOutputData(this);

    private List<ModelReference>_embeddedAltRefList = new ArrayList<ModelReference>();
    private List<TsVariant>_inputTsVariants = new ArrayList<TsVariant>();
    private boolean _copyOverrides;

    private AltWaterQualityOptions _wqOpts; //all the wq option for this alt
    private GVDataSet _inputGVData; //Global variable data set
    private String _inputGVDataPath; //Global variable data set path

    transient private TSDataSet inputTSData = null;

    private String _inputWQTSDataPath;

    /**
     * Deletes the files belonging to this alternative and its water quality managers
     */
    public void deleting() {
        //Remove the DSS File of the input data set
        String dssfilename = this.getDataSetPath();
        // Files are removed in this order: input data set, its .bak, observed data set, its .bak,
        // the .rsys file, its .bak, then the water quality managers. A failed or throwing delete
        // is only logged, and the remaining files are still tried.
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
        // The backup name is the full path plus ".bak", e.g. "base.rsys" becomes "base.rsys.bak".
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
          // Water quality managers are removed after all files, and only when options exist.
          getWaterQualityOptions().deleteManagers(this);
        }
    }

    /**
     * Rename the run, removes the old one and adds with the new one.
     * @param oldRun oldRun
     * @param newRun newRun
     */
    public void renameRun(String oldRun, String newRun){
        // A null on either side leaves the list and the modified flag untouched.
        if(oldRun == null || newRun == null){
            return;
        }
        // If oldRun is absent, newRun is still appended. Nothing stops a duplicate, and a renamed
        // run moves to the end of the list.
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
        long modTime = super.getLastModifiedTime();
        // The superclass value Long.MAX_VALUE is reset to 0 so it is not carried through the child
        // folds below as the newest time.
        if(modTime == Long.MAX_VALUE){
            modTime = 0;
        }
        // Each call receives the running value, so the result covers this manager and every listed
        // child path.
        modTime = getModTime(_systemPath, RssSystem.class.getName(), modTime);
        modTime = getModTime(_operationsPath, Operations.class.getName(), modTime);
        modTime = getModTime(_inputTSDataPath, TSDataSet.class.getName(), modTime);
        modTime = getModTime(_outputTSDataPath, TSDataSet.class.getName(), modTime);
        modTime = getModTime(_observedTSDataPath, TSDataSet.class.getName(), modTime);
        modTime = getModTime(_inputGVDataPath, GVDataSet.class.getName(), modTime);
        modTime = getModTime(_inputWQTSDataPath, TSDataSet.class.getName(), modTime);
        // Water quality set ids only count when options exist.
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
        unloadManagers();
    }

    /**
     * unloads system, time series data sets, observed data set and global variable data set
     */
    void unloadManagers(){
        // Each child is unloaded through the proxy list, and its reference is then cleared so it
        // is never unloaded twice from here.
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
        // Only modified children are saved, and this alternative is saved last. The method returns
        // true even if a save fails.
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
        // Only modified children reload, and this alternative reloads last. The method returns
        // true regardless.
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
        // This also drops the setModified(true) from renameRun() while loaded is set.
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
        // A null container falls back to this manager's own container.
        if(container == null){
            container = this._proxyList.getContainer();
        }

        // The system is copied first because its new index and path are written into the new
        // alternative.
        RssSystem sys = getSystem();
        if(sys == null){
            System.out.println("-----------------------------------------------------------------");
            System.out.println("NULL RSS System. Save As Can't Continue, Returning NULL");
            System.out.println("-----------------------------------------------------------------");
            // Returning null here or at the later aborts leaves any managers already copied in
            // place.
            return null;
        }
        // The name comes from the system file name without extension, prefixed with nameFrag, e.g.
        // nameFrag "B" and "net.rsys" give "B_net" before conversion to a file name.
        String _fname = RMAIO.getFileNameNoExtension(sys.getIdentifier().getPath());
        String newFileName;
        if(nameFrag != null){
            newFileName = RMAIO.userNameToFileName(nameFrag+"_"+_fname);
        }else{
            newFileName = RMAIO.userNameToFileName(_fname);
        }
        // System copies go to a "networks" subfolder of the target folder.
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

        // Each variant is copied on its own. An exception is logged and the loop moves on to the
        // next variant.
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
              // Water quality data sets are copied per variant only when options exist and
              // shouldRunWq() is true.
              if (this.hasWaterQualityOptions() && _wqOpts.shouldRunWq()) saveWQDataSets(ccrfcData, folder, nameFrag, container);
            } catch (Exception ex) {
                System.out.println("saveManagerAs:ERROR getting input TS DataSet for variant " + ccrfcData.getName() + " Error:" + ex.toString());
            }
        }

        // The observed data set is optional, unlike the input and global variable sets, which
        // abort the copy when null.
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
        // The global variable copy is given the original system, and its data is refreshed from
        // the source afterwards.
        Manager newManager = srvGVData.saveManagerAs(folder, nameFrag, container, sys);
        newManager.refreshData(srvGVData);
        // Unlike the time series variant loop, there is no catch here, so an exception ends the
        // save as.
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
        // Releases the children loaded by the getters above before the new alternative is built.
        unloadManagers();
        ManagerProxyList list = container.getManagerProxyList(this._proxyList.getModel());
        Manager newManag = list.newManager(this.getClass().getName());
        // The id is built from the new manager's index, so the manager must be created first.
        Identifier newID = getSaveAsId(folder, nameFrag, newManag.getIndex());
        if(newID == null){
            return null;
        }
        newManag.getIdentifier().copy(newID);
        // The new name is nameFrag, a colon and the old name, e.g. "B:Base".
        newManag.getIdentifier().setName(nameFrag+":"+this.getName());
        newManag.setName(nameFrag+":"+this.getName());
        newManag.setDescription(this.getDescription());
        RssAlt newRssAltMang = (RssAlt)newManag;

        // A failure copying water quality options is logged and the copy continues without them.
        try{
            //copy the Water Quality Options, with ids pointing to the newly saved managers
            if(_wqOpts != null) newRssAltMang._wqOpts = _wqOpts.saveManagersAs(this, folder, nameFrag, container, newnet.getIndex());
        }catch(Exception e){
            System.out.println("saveManagerAs:error copying WQ options for "+this.getName()+" Error:"+e);
            printErrorMessage("Error Copying WQ options for "+this.getName()+" Error:"+e);
            e.printStackTrace(System.out);
        }
        newRssAltMang.setPerAvgFlow(this.isPerAvgFlow());
        newRssAltMang.setSystemIndex(newnet.getIndex());
        newRssAltMang.setSystemPath(newnet.getIdentifier().getPath());
        newRssAltMang.setDataSetPath(newts.getIdentifier().getPath());
        newRssAltMang._timeIncrement = this._timeIncrement;
        newRssAltMang._timeStep = this._timeStep;
        newRssAltMang._flowComputeType = this._flowComputeType;
        // The list is refilled with the same TsVariant objects, not copies.
        newRssAltMang._inputTsVariants.clear();
        newRssAltMang._inputTsVariants.addAll(this._inputTsVariants);
        if (newObsTs != null) {
            newRssAltMang.setObservedDataSetPath(newObsTs.getIdentifier().getPath());
        }
        // These clones are shallow: keys and values are shared with this alternative.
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
		// Hotstart options get their own copy via clone().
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
        // Each yield analysis is copied only when set, so absent ones stay null in the copy.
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
            newRssAltMang._reverseWaterAccountYieldAnalysis = _reverseWaterAccountYieldAnalysis.copyAnalysis();
        }
        if(_reservoirStorageVsYieldAnalysis != null) {
            newRssAltMang._reservoirStorageVsYieldAnalysis = _reservoirStorageVsYieldAnalysis.copyAnalysis();
        }
        newRssAltMang._useDiffAltResultsTable = (Hashtable) _useDiffAltResultsTable.clone(); //this is the user specified results 
        newRssAltMang._dssOutputData = (DssOutputData) _dssOutputData.clone();
        newRssAltMang._replaceAllReleaseOverrides = _replaceAllReleaseOverrides;
        newRssAltMang._waterAccountSetIndex = _waterAccountSetIndex;

        // Each plugin entry is cloned and pointed at the new alternative. An entry whose clone
        // fails is logged and left out.
        newRssAltMang._pluginDataList = new ArrayList<AltPluginData>();
        int size = _pluginDataList.size();
        for(int i = 0; i < size; i++){
            try{
                AltPluginData altData = ((AltPluginData)_pluginDataList.get(i)).clone();
                altData.setAlt(newRssAltMang);
                newRssAltMang._pluginDataList.add(altData);
            } catch(CloneNotSupportedException ex){
                System.out.println("RssAlt.saveManagerAs() AltPluginData.clone: Error in clone "+ex);
            }
        }

        // The new alternative is saved before its transient data references are cleared, so it
        // holds no loaded child data afterwards.
        list.saveManager(hec.lang.UserId.getUserId(), newManag);
        newRssAltMang.inputTSData = null;
        newRssAltMang._inputGVData = null;
        newRssAltMang.inputTSDataSet = null;
        //update the network element ids in Obs station references to the values of the new model network
        if( newRssAltMang._wqOpts != null )newRssAltMang._wqOpts.updateObsStationNetworkElements((RssSystem)
        		newRssAltMang.getSystem(),(RssSystem) getSystem());

        return newManag;
    }

}
