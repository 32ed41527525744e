package hec.rss.wq.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ChannelType;
import hec.rss.model.CoefRouting;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.IterationBlock;
import hec.rss.model.JunctionElement;
import hec.rss.model.LagAndKRouting;
import hec.rss.model.MuskingumCunge8ptRouting;
import hec.rss.model.MuskingumCungePrismRouting;
import hec.rss.model.MuskingumCungeRouting;
import hec.rss.model.MuskingumRouting;
import hec.rss.model.NullRouting;
import hec.rss.model.OpRule;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PDCDataSet;
import hec.rss.model.PulsChannelRoutingWithLosses;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssNode;
import hec.rss.model.RssReturnStatusConstants;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSRecordImpl;
import hec.rss.model.Spillway;
import hec.rss.model.SsarrRouting;
import hec.rss.model.StateVariable;
import hec.rss.model.WorkingRDRouting;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.plugins.waterquality.model.RssWQTime;
import hec.rss.wq.dataSources.WQDataProvider;
import hec.rss.wq.dataSources.WQPairedDataProvider;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.ConservationType;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.DataProvider;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.Library;
import hec.wqenginecore.OutputVariableOptions;
import hec.wqenginecore.StateVariableIdentifier;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.WQEngineAdapter.STATE;
import hec.wqenginecore.WQException;
import hec.wqenginecore.WQFlowComputeType;
import hec.wqenginecore.WQIO;
import hec.wqenginecore.WQParamTimeVarData;
import hec.wqenginecore.WQRoutingMethod;
import hec.wqenginecore.WQTime.TIME_STEP_INFO;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqenginecore.parameter.ParameterSettingValue;
import hec.wqenginecore.parameter.WQParameterTimeSeriesType;
import hec.wqenginecore.parameter.WQParameterType;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.WQLibraryRegistryImpl;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;
import hec.wqengineimpl.libraries.BaseWQLibrary;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.parameter.WQParameterSet;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;
import hec.wqengineimpl.parameter.WQParameterSettingStateVariableValue;
import hec.wqengineimpl.parameter.WQParameterSettingTimeSeriesValue;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import mil.army.usace.hec.metadata.constants.NumericalConstants;
import mil.army.usace.hec.rmi.csinterface.DSSManager;

import org.openide.util.lookup.Lookups;

import rma.util.RMAIO;

public class WQRun  implements RssReturnStatusConstants {
	public final static Logger logger = Logger.getLogger(WQRun.class.getName());
	
	// //////////////////////////////
	// Private Data Members
	// //////////////////////////////

	private static final String _testName = "defaultTest";

	// The member variables point to the managers that will load the corresponding data
	private RssSystem _rssSystem = null;
	private RssAlt _rssAlt = null;
	private RssRun _rssRun = null;
	
	// The RssWQ Geometry, WQ, BC, and overall flow time
	private RssWQGeometry _wqGeo = null;
	private WqGeometry _wqGeoUI = null;
	private RssWQTime _wqTime = null;
	
	// Below member variables are loaded by the corresponding managers
	private WQEngineAdapter _wqEngine = null;
	private WQIO _wqio = null;
	private ConstituentSet _wqConstitSet = null;
	private BoundaryConditionSet _bcSet = null;
	private ParameterSet _wqParameterSet = null;
	private InitialConditionSet _icSet = null;
	private WQDispersionCoefSettings _dispCoefSet = null;
	private MassInjectionSet _massInjectionSet = null;
	private List<MassInjectionSite> _massInjectionSites = null;
	private MetStationSet _metDataSet = null;
	private ObsStationSet _obsDataSet = null;

	// Flow compute type.
	private WQFlowComputeType _flowComputeType = WQFlowComputeType.INSTANTANEOUS;
	
	/**
	 * The engine fills this list in setWQParameterData, and it is read on every WQ step.
	 */
	private ArrayList<WQParamTimeVarData> _timeVaryingWQParams =  new ArrayList<>();
	
	private List<RssComputeWQObsStation> _outputObsStations = new ArrayList<>();

	// Enumeration of state variables that can set WQ data
	private static final String STATE_VAR_BOUND_TEMP_SOURCE = "wq_bound_temp_src";
	private static final String STATE_VAR_INFLOW_DEPTH_STRING = "wq_inflow_depth";
	private static final String STATE_VAR_MIN_DZ_STRING = "wq_min_dz";
	
	// //////////////////////////////
	// Constructors
	// //////////////////////////////

	public WQRun(){
		_wqEngine = new WQEngineAdapter();
	}

	public WQRun(RssSimRun simRun, RssRun series) {
		this(simRun.getRssAlt(), series);
	}

	public WQRun(RssAlt rssAlt, RssRun series) {

		_wqEngine = new WQEngineAdapter();
		_rssAlt = rssAlt;
		_rssRun = series;
		if (_rssAlt != null) {
			_rssSystem = _rssAlt.getSystem();
		}
	}
	
	/**
	 * _rssSystem is not updated here. loadData re-reads it from the alternative.
	 */
	public void setAlternative(RssAlt alt) {
		_rssAlt = alt;
	}

	// //////////////////////////////
	// Public Methods for running test
	// //////////////////////////////

	@Deprecated
	public boolean runTest() {
		_rssRun.printMessage("Running Test: " + _testName);

		try {

			loadData();
			
			createWQGeometry();
			
			initConstituentSet();

			// initialize the hdf5 output. do now so we can output init values.
			initHDF5Output(1);

			initWQEngine();

			computeUncoupled();

			finalizeCompute();

		} catch (WQException e) {
			_rssRun.printMessage("WQTest.runTest failed");
			return false;
		}
		return true;
	}

	// //////////////////////////////
	// Public Methods to initialize data
	// //////////////////////////////

	public boolean initialize()  {
		
		if (isComputeCanceled()) {
			return false;
		}
		
		try {
			// This must run before loadData, because loadData calls loadFlowTable on _wqGeo.
			initRssWQGeometry(true); // must load managers when need variable geometry.
			loadData(); // must load managers to load geometry tables
			
			initConstituentSet();

			initParameterSet();

			initInitialConditionsSet();

			initBoundaryConditionSet();

			initMetDataSet();

			initObsDataSet();

			initDispersionSet();

			initMassInjectionSet();

			if(isComputeCanceled()) {
				return false;
			}
			
			// The inputs are checked before the engine allocates anything, so input errors stop
			// initialisation early.
			if(!checkWQRunDatasets()) {
				return false;
			}
			
			initWQEngine();
			
			if (isComputeCanceled()) {
				return false;
			}
			
			// initialize the hdf5 output. do now since we can output init values.
			initHDF5Output(_rssSystem.getUnitSystem());
			
			if (isComputeCanceled()) {
				return false;
			}
			
			checkStateVariables();
			
			initObsStatsDssOutput();

		} catch (WQException e) {
			printWQErrorMessages(e);
			logger.log(Level.WARNING, "WQEngine Init failed",e);
			return false;
		}
		return true;
	}


	public boolean checkWQRunDatasets() {
		WQInputDataSetCollection datasets = new WQInputDataSetCollection();
		datasets.setSystem(_rssAlt.getSystem());
		datasets.setAlt(_rssAlt);
		datasets.setRun(_rssRun);
		datasets.setRssGeometry(_wqGeo);
		datasets.setGeometry(_wqGeoUI);
		datasets.setConstituents(_wqConstitSet);   
		datasets.setParameters(_wqParameterSet);  
		datasets.setInitialConditions(_icSet);
		datasets.setBoundaryConditions(_bcSet);
		datasets.setMetStations(_metDataSet);
		datasets.setDispersionCoefSettings(_dispCoefSet);
		datasets.setObsStations(_obsDataSet);
		datasets.setMassInjectionSet(_massInjectionSet);
		if (_massInjectionSet != null) {
			datasets.setMassInjectionSites(getMassInjectionSites());
		}
		datasets.setWindow(_rssRun.getRunTimeWindow());

		WQInputsChecker checker = new WQInputsChecker(datasets);
		_rssRun.printMessage("\n");
		_rssRun.printMessage(WqI18n.create("WQRun.CheckDataSets.Header.Overall").getText());	
		checker.checkAll(true);

		boolean check = checker.hasErrors();
		
		return !check;//interface wants true == ok;
	}
	
	/**
	 * _rssSystem is re-read from the alternative on every call, so setAlternative takes effect
	 * here. A run and a system are required, and _wqGeo must already be set.
	 */
	private void loadData()  throws WQException{
		// System
		_rssSystem = null;
		if (_rssAlt != null) {
			_rssSystem = _rssAlt.getSystem();
		}
		
		// RssRun is required
		if ((_rssRun == null)){
			throw new WQException(WqI18n.create("WQRun.Init.RssRun.Error").getText());	
		}
		
		if ((_rssSystem == null)){
			throw new WQException(WqI18n.create("WQRun.Init.RssSystem.Error").getText());	
		}
		
		// loads the flow table from the RAS steady flow path
		Path flowFile = getRasSteadyFlowPath();
		_rssRun.printMessage(WqI18n.create("WQRun.Init.RASSteadyFlow.Msg").format(flowFile));  
		_wqGeo.loadFlowTable(flowFile,_rssSystem.getUnitSystem());
	}
	
	/**
	 * This returns null when the alternative's geometry manager is not in the run's proxy list.
	 */
	private Path getRasSteadyFlowPath() {
		Path pth = null;
			ManagerProxyList proxyList = _rssRun.getProxyList();
			String geomName = _rssAlt.getWaterQualityOptions().getGeometryName();
			WqGeometry wqu = this.getManager(proxyList, WqGeometry.class, geomName);
			if (wqu != null) {
				pth = wqu.getSteadyFlowPath(); 
			}
		return pth;
	}
	
	
	// //////////////////////////////
	// Protected methods to read data from the various managers
	// //////////////////////////////

	// get a list of the new tsr records associated with the hec.rss.rss object
	private void initTSrecords(RunTimeWindow rtwBlk) throws WQException {
		
		if (_rssRun == null) {
			return;
		}
		
		_rssRun.clearOutputTSData();
		
		// load regulation tsdataset input and output associated with this time block
		TSDataSet regTs = _rssRun.getRegOutputTSData();
		if (regTs != null){
			initTSDataSet(regTs, rtwBlk);
		}

		// load wq tsdataset input and output associated with this time block
		TSDataSet wqTs = _rssRun.getWQOutputTSData();
		if (wqTs != null){
			initTSDataSet(wqTs, rtwBlk);
		}
	}
	
	
	/** initialize a collection of TS records */
	public void initTSDataSet(TSDataSet tsds, RunTimeWindow rtwBlk) throws WQException {
		tsds.initialize(rtwBlk);
		List<TSRecord> tsrl = tsds.getTSRecords();
		
		int sz = tsrl.size();
		for (int i = 0; i < sz; i++){
			TSRecord tsr = tsrl.get(i);
			
			// do this check since dssecords may not have dssFile pathnames
			// if they are loaded from another manager
			String pathname = tsr.getDSSPathname();
			if (pathname != null && !pathname.isEmpty()) {
				
				if(tsr instanceof RssTSRecordImpl) {
					((RssTSRecordImpl) tsr).setRssRun(_rssRun);
				}
				
				try {
	
					tsr.loadTSData(rtwBlk.getLookbackTime(), rtwBlk.getEndTime());
				} catch (Exception e) {
					throw(new WQException(WqI18n.create("WQRun.Init.TSRecord.Error")
							.format(new Object[] { tsr.getName(), tsr.getDSSFilename(), tsr.getDSSPathname()})));
				}
			}
		}
		
	}
	
	
	/**
	 * Each record is stored as doubles. The first RemoteException returns false, and any records
	 * written before it stay written.
	 */
	public boolean writeWQTSRecords(TSDataSet tsds) {
		
		DSSManager dssFileMan = tsds.getDSSFileManager();	
		List<TSRecord> tsrl = tsds.getTSRecords();
	
			for (TSRecord tsr : tsrl) {
				TimeSeriesContainer tsc = tsr.getTimeSeriesContainer();
				tsc.setStoreAsDoubles(true);
				try{
					dssFileMan.write(tsc);
					
				} catch (RemoteException e) {
					logger.log(Level.WARNING, "Failed to write ts tsRecord " + tsr.getName() + "\nDSS file: " + tsr.getDSSFilename()
							+ "\nDSS pathname: " + tsr.getDSSPathname(), e);
					return false;
				}
			}
		return true;
	}



	private void createWQGeometry() throws WQException {
		_wqGeo.createGeometry(_rssSystem);
		_wqGeo.createBoundaries();
		_wqGeo.createLocalBoundaries(_rssSystem);
		_wqGeo.associateBoundaries(); // do after creating all boundaries	    	
	}

	private void initConstituentSet() throws WQException {
		_wqConstitSet = 
				_rssAlt.getWaterQualityOptions().getConstituentSetManager(_rssAlt).getSet();

		if (_wqConstitSet == null){
			throw new WQException(WqI18n.create("WQRun.Init.ConstitSet.Error").format( _rssAlt.getWaterQualityOptions().getConstituentName()));	
		}
	}

	private void initParameterSet() throws WQException {
		JsonManager constitMan = _rssAlt.getWaterQualityOptions().getConstituentSetManager(_rssAlt);

		_wqParameterSet = 
				_rssAlt.getWaterQualityOptions().getParameterSetManager(_rssAlt).getSet(
						constitMan.getIndex()); // use constitMan index, since we know the constitset loaded ok 

		if (_wqParameterSet == null) {
			throw new WQException(WqI18n.create("WQRun.Init.ParamSet.Error").format(
					_rssAlt.getWaterQualityOptions().getParametersName()));	
		}
	}

	private void initBoundaryConditionSet() throws WQException {
		_bcSet = 
				_rssAlt.getWaterQualityOptions().getBcManager(_rssAlt).getSet();

		if (_bcSet == null){
			throw new WQException(WqI18n.create("WQRun.Init.BCSet.Error").format( _rssAlt.getWaterQualityOptions().getBcName()));	
		}
	}

	private void initDispersionSet() throws WQException {
		_dispCoefSet = 
				_rssAlt.getWaterQualityOptions().getDispersionSetManager(_rssAlt).getSet();

		if (_dispCoefSet == null){
			throw new WQException(WqI18n.create("WQRun.Init.DispSet.Error").format( _rssAlt.getWaterQualityOptions().getDispersionCoefName()));	
		}
	}

	private void initObsDataSet() throws WQException {
		String obsName = _rssAlt.getWaterQualityOptions().getObservedDataName();
		// Observed data is optional. With no name, the set stays null and no station output is
		// produced.
		if (obsName != null) {
			_obsDataSet = _rssAlt.getWaterQualityOptions().getObservedDataSetManager(_rssAlt).getObsStationSet();
			if (_obsDataSet == null) {
				throw new WQException(WqI18n.create("WQRun.Init.ObsSet.Error").format(obsName));				
			}
		}
	}

	private void initMetDataSet() throws WQException {
		String metDataName = _rssAlt.getWaterQualityOptions().getMetDataName();
		// Met data is optional. With no name, no met stations are given to the engine.
		if (metDataName != null) {
			_metDataSet = _rssAlt.getWaterQualityOptions().getMetDataManager(_rssAlt).getMetStationSet();
			if (_metDataSet == null) {

				throw new WQException(WqI18n.create("WQRun.Init.MetDataSet.Error").format(metDataName));
			}

			// Determines if derived data is required and generates any needed derived data
			String DSS_OUTPUT_INTERVAL = CloudinessUtils.DSS_OUTPUT_INTERVAL;
			MetData.computeStationDerivedData(_metDataSet, _rssRun.getRunTimeWindow(), 								
					_rssRun.getDSSOutputFile(),  _rssRun.getDSSFileManager(), DSS_OUTPUT_INTERVAL);			
		} 
	}

	private void initMassInjectionSet() throws WQException {
		String massName = _rssAlt.getWaterQualityOptions().getMassInjectionName();
		// Mass injection is optional. Both the set and the sites must be non-null before the
		// engine receives them.
		if (massName != null) {
			MassInjectionSetManager manSet  = _rssAlt.getWaterQualityOptions().getMassInjectionSetManager(_rssAlt); 
			_massInjectionSet = manSet.getSet();
			if (_massInjectionSet == null) {
				throw new WQException(WqI18n.create("WQRun.Init.MassInject.Error").format(massName));
			} 
			_massInjectionSites = getMassInjectionSites();
		}		
	}

	private void initRssWQGeometry(boolean loadManager) throws WQException {
		_wqGeo = _rssAlt.getWaterQualityOptions().getGeometryManager(_rssAlt).getRssWqGeometry();
		String geomName = _rssAlt.getWaterQualityOptions().getGeometryName();
		if (_wqGeo == null){
			throw new WQException(WqI18n.create("WQRun.Init.WQGeom.Error").format(geomName));
		}
		
		ManagerProxyList proxyList = _rssAlt.getProxyList();
		String wqGeomName = _rssAlt.getWaterQualityOptions().getGeometryName();
		// gets the user interface WqGeometry, needed for the geometry tables. 
		_wqGeoUI = getManager(proxyList, WqGeometry.class, wqGeomName);
		if (_wqGeoUI == null) {
			throw new WQException(WqI18n.create("WQRun.Init.WQGeomUI.Error").format(geomName));
		}
		
	}

	@Scriptable
	public RssWQGeometry getRssWQGeometry() {
		
		if(_wqGeo == null) {
			try {
				initRssWQGeometry(false);
			} catch (WQException e) {
				logger.log(Level.WARNING, "Failed to get RssWQGeometry", e);		
			}
		}
		return _wqGeo;
	}
	
	public ObsStationSet getObsStationSet() {
		
		if (_obsDataSet == null) {
			try {
				initObsDataSet();
			} catch (WQException e) {
				String msg = WqI18n.create("WQRun.Init.ObsSet.Error").format(_rssAlt.getWaterQualityOptions().getObservedDataName()); 
				logger.log(Level.WARNING, msg, e);	
				_rssRun.printWarningMessage(msg);
			}
		}
		return _obsDataSet;
	}
	
	public List<RssComputeWQObsStation> getOutputObsStations() {
		return _outputObsStations;
	}
	
	private void initInitialConditionsSet() throws WQException {
		 _icSet = _rssAlt.getWaterQualityOptions().getInitialConditionsSetManager(_rssAlt).getSet();

		if  (_icSet == null) {
			throw new WQException(WqI18n.create("WQRun.Init.ICSet.Error").format(_rssAlt.getWaterQualityOptions().getIcName()));
		}
	}

	/**
	 * Returns null when either the set manager or the site manager is missing.
	 */
	private List<MassInjectionSite> getMassInjectionSites() {
		MassInjectionSetManager setManager = _rssAlt.getWaterQualityOptions().getMassInjectionSetManager(_rssAlt);
		MassInjectionManager siteManager = getMassInjectionSiteManager();
		if (setManager == null || siteManager == null)  {
			return null;
		}
		List<WQMassInjectionSite> ids = siteManager.getMassInjectionSites();
		ArrayList<WQMassInjectionSite> arrayList = new ArrayList<>(ids);
		
		List<MassInjectionSite> massInjectionSiteList = setManager.getSet().getMassInjectionSiteList(arrayList);
		return massInjectionSiteList;
	}

	/* Gets the mass injection site manager through the base workspace:
	 * goes down to the RssRmiWorkspace, gets the "base" workspace,
	 * then uses it to get the "rss" child workspace and its MassInjectionManager
	 */
	private MassInjectionManager getMassInjectionSiteManager() {
		
		RssRmiWorkspace rrw = (RssRmiWorkspace) _rssRun.getWorkspace().getRemote();
		RmiWorkspace rw;
		MassInjectionManager manager = null;
		try {
			rw = rrw.getChildWorkspace("");
			if (rw instanceof HecRmiWorkspace) {
				rw = ((HecRmiWorkspace)rw).getBaseWorkspace();
				if (rw != null) {
					rrw = (RssRmiWorkspace)rw.getChildWorkspace("rss");				
					ManagerProxyList rssWorkspaceProxyList = rrw.getManagers();
					Vector<Identifier> massIdList;
					massIdList = rssWorkspaceProxyList.getManagerIDList(MassInjectionManager.class.getName()); 			
					if (!massIdList.isEmpty()) {
						Identifier id = massIdList.elementAt(0); 
						if (id != null) {
							ManagerProxy massProxy = rssWorkspaceProxyList.getManager(id);
							manager = (MassInjectionManager) massProxy.loadManager(null, null); 
							if (manager == null) {
								_rssRun.printErrorMessage(WqI18n.create("WQRun.Init.MassInjectMan.Error").getText());
							}
						}
					}
				}
			}
		} catch (RemoteException e) {
			System.out.println("WQRun: exception getting base wksp options" + e);
			_rssRun.printErrorMessage(WqI18n.create("WQRun.Init.BaseWorkspace.Error").getText());
			return null;
		}
		return manager;
	}

	private void initHDF5Output(int unitSystem) throws WQException {
		String outputFileName =  RMAIO.userNameToFileName(_rssRun.getName()) + ".h5";
		// beside the run's file, where the run's result views read it
		Path outputFilePath = Paths.get(_rssRun.getOutputFile(false)).resolveSibling(outputFileName);

		_wqio = new WQIO(outputFilePath.toString());

		// open the hdf5 file
		String verNum = _wqEngine.getVersionNumber();
		_wqio.init(verNum);

		// write the geometry to hdf5
		_wqio.writeGeoHDF5(_wqGeo);

		// initialize (create) all the results variables in hdf5
		AltWaterQualityOptions wqOptions = _rssAlt.getWaterQualityOptions();
		int numWQSteps = wqOptions.getNumberOutputTimeSteps();
		OutputVariableOptions outputVariableOptions = wqOptions.getOutputVariableOptions();
		RunTimeWindow runTimeWindow = _rssRun.getRunTimeWindow();
		int timestepMinutes = wqOptions.getTimestepMinutes();

		_wqio.initHDF5Results(_wqGeo, _wqConstitSet, unitSystem, outputVariableOptions, _wqEngine, runTimeWindow, numWQSteps, timestepMinutes);
	}

	/**
	 * Initialize WQ routines and load all WQ data into the WQ DLL
	 */
	private void initWQEngine() throws WQException{
		
		String logFileName =  RMAIO.userNameToFileName(_rssRun.getName()) + ".wqEngineLog";
		Path logFilePath =  Paths.get(_rssAlt.getWorkspacePath(), "rss", logFileName); 	 

		_wqEngine.setLogFile(logFilePath.toString());
		int unitSystem = _rssSystem.getUnitSystem();
		_wqEngine.initCompute(unitSystem);

		int numThreads = -1;
		int solFuncOrder=1;
		int consType = ConservationType.CONSERVE_MASS.getId();
		AltWaterQualityOptions wqOptions;

		if((wqOptions = _rssAlt.getWaterQualityOptions()) != null){
			numThreads = wqOptions.getNumberThreads();

			if(wqOptions.getFirstOrderSolution() == false){
				solFuncOrder = 2;
			}
			
			// preserves concentraion (otherwise mass)
			if (wqOptions.getPreserveConcentration()) {
				consType = ConservationType.CONSERVE_CONCENTRATION.getId();
			}
		}	
		_wqEngine.setNumThreads(numThreads);
		_wqEngine.setSolutionOrder(solFuncOrder);
		_wqEngine.setConservationType(consType);
		
		
		// Boolean.getBoolean reads a JVM system property and is true only when it is set to
		// "true", ignoring case. The property can only switch reservoir thermal mixing off.
		if(Boolean.getBoolean("reservoirThermalMixingOff")){		
			_wqEngine.setResThermalMixing(false);
		}
		
		// load geometry data
		_wqEngine.setGeoData(_wqGeo);

		// load routing data
        setRoutingData();

		_wqEngine.setBoundaryGeoData(_wqGeo);
		_wqEngine.setWQControlDeviceData(_wqGeo);

		// Junctions are updated for the extent before they are passed to the engine.
		_wqGeo.updateWQJunctionsForExtent();

		_wqEngine.setWQJnctGeoData(_wqGeo);
		_wqEngine.setWQRegions(_wqGeo);

		// Create time info for the watershed (run);
		_wqTime = new RssWQTime();
		RunTimeWindow _rtw = _rssRun.getRunTimeWindow();
		_wqTime.setWQTimeFromRTW(_rtw);

		int hydTimeInt = wqOptions.getTimestep();
		int compIntMult = wqOptions.getTimestepIncrement();
		_wqTime.setWQTimeStep(hydTimeInt, compIntMult);
		_wqEngine.setRunTimeInfo(_wqTime);

		// the data provider (tsdataset) has already been linked with the RssTSRecords (can be regOutput or regInput);
		TSDataSet inputTSDataSet = _rssRun.getInputWQTSDataSet(true);
		initTSDataSet(inputTSDataSet, _rtw);
		PDCDataSet inputPDCDataSet = _rssRun.getInputWQPDCDataSet();
		
		// set path for shared library files
		setParamFilePaths();

		// load constituent data
		OutputVariableOptions wqOutputOptions;
		
		if (wqOptions.getOutputVariableOptions() != null) {
			wqOutputOptions = wqOptions.getOutputVariableOptions();
		} else {
			wqOutputOptions = new OutputVariableOptions();
		}
		
		_wqEngine.setWQConstituentData(_wqConstitSet, wqOutputOptions);		
		
		Set<Parameter> types = ((WQParameterSet) _wqParameterSet).getParametersForConstituentSet(_wqConstitSet);
		//all parameter data.
		_wqEngine.setWQParameterData(_wqParameterSet, _wqGeo, types, _timeVaryingWQParams); //_timeVaryingParams is modified when parameters are set
		
		if(_wqConstitSet.usesNSM1()) {
			_wqEngine.setLightFieldParams();
		}
		
		// load met data
		if (_metDataSet != null) {
			_wqEngine.setMetStations(_metDataSet,_wqGeo);

			DataProvider dataProvider = new WQDataProvider(inputTSDataSet);
			_wqEngine.setMetData(_metDataSet, dataProvider, _wqTime);
		}

		// load boundary conditions
		DataProvider dataProvider = new WQDataProvider(inputTSDataSet);

		_wqEngine.setBoundaryConcentrations(_bcSet, _wqConstitSet, _wqGeo, dataProvider, _wqTime);

		// pass initial condition paired data provider to the IC set
		if (_icSet instanceof WQInitialConditionSet2) {
			((WQInitialConditionSet2) _icSet).setPairedDataProvider(new WQPairedDataProvider(inputPDCDataSet, _wqTime));
		}
		
		// load initial conditions
		_wqEngine.setInitialConditions(_icSet, _wqGeo, _wqConstitSet);

		// load dispersion
		_wqEngine.setDispersionDataReaches(_dispCoefSet, _wqGeo);
		_wqEngine.setDispersionDataReservoirs(_dispCoefSet, _wqGeo);

		// load mass injection
		if (_massInjectionSet != null && _massInjectionSites != null) {
			_wqEngine.setMassInjectionData(_massInjectionSet, _massInjectionSites, _wqGeo, _wqConstitSet, dataProvider, _wqTime);
		}

		// finalize the wqEngine initialization (allocate and init large arrays within the wqEngine)
		_wqEngine.finalizeInitialization();
	}

	/**
	 * These prefixes only produce warnings and never stop initialisation.
	 */
	private void checkStateVariables() {
		List svList = _rssSystem.getStateVariableList();
		for (Object obj : svList) {
			StateVariable sv = (StateVariable) obj;
			String name = sv.getName();

			if(name.startsWith("wq_shading_coef")) {
				_rssRun.printWarningMessage(WqI18n.create("WQRun.Init.ShadingStateVar.Warning").format(name));
			}

			if(name.startsWith("wq_sheltering_coef")) {
				_rssRun.printWarningMessage(WqI18n.create("WQRun.Init.ShelteringStateVar.Warning").format(name));
			}

			if(name.startsWith("wq_entrain_coef")) {
				_rssRun.printWarningMessage(WqI18n.create("WQRun.Init.EntrainmentStateVar.Warning").format(name));
			}

			if(name.startsWith("wq_ssc")) {
				_rssRun.printWarningMessage(WqI18n.create("WQRun.Init.SscStateVar.Warning").format(name));
			}

			if(name.startsWith("wq_tcd")) {
				_rssRun.printWarningMessage(WqI18n.create("WQRun.Init.TcdStateVar.Warning").format(name));
			}
		}
	}

	private void initObsStatsDssOutput() {
		if(_obsDataSet != null) {
			// The list is cleared so that a repeated initialisation does not duplicate stations.
			// Only active stations are kept, and only their warnings are printed.
			_outputObsStations.clear();
			// do here since at the end of init you have the boundaries, junctions and reaches set up
			Collection<Constituent> constitList = _wqConstitSet.getConstituentList();
			List<ObsStation> obsStations = _obsDataSet.getActiveStations();
			for(ObsStation station : obsStations) {
				WQObsStation wqObs = (WQObsStation)station;
				RssComputeWQObsStation compObsStation = new RssComputeWQObsStation(wqObs);
				compObsStation.init(_rssSystem, this, _wqGeo, constitList);
				if(compObsStation.isActive()) {
					_outputObsStations.add(compObsStation);
					List<String> warnings = compObsStation.getWarnings();
					for(String warning : warnings) {
						_rssRun.printWarningMessage(warning);
					}
				}
			}
		}
	}

	/**
	 * Returns the state variables referenced by time-varying WQ parameters whose region
	 * contains an element of the edited block. Each returned state variable is marked as always compute.
	 * 
	 * @param editedBlock the edited block
	 * @return the state variables that should always be computed
	 */
	public Set<StateVariable> getWQStateVariables(IterationBlock editedBlock) {
		Set<StateVariable> stateVars = new HashSet<>();
		for (WQParamTimeVarData td : _timeVaryingWQParams) {
			ParameterSetting paramSetting = td.paramSetting;
			ParameterSettingValue<?> setValue = paramSetting.getParameterValue();
			
			WQParameterType type = setValue.getType();
			if (type == WQParameterType.TimeSeries) {
				WQParameterSettingTimeSeriesValue tsObj = (WQParameterSettingTimeSeriesValue)setValue;
				WQParameterTimeSeriesType tsType = tsObj.getTimeSeriesType();
				if( tsType == WQParameterTimeSeriesType.StateVariable) {
					boolean setAlwaysCompute = false;
					int regionId = td.regionId;
					WQRegionSet regionSet = _wqGeo.getRegionSet();
					WQRegion region = (WQRegion) regionSet.getRegion(regionId);
					Set<SubDomainRef> subDomainIds = region.getElements();
					for (SubDomainRef rt : subDomainIds) {
						int subDomainId = rt.getSubDomain(_wqGeo).getElementId();
						if(editedBlock.hasElementWithIndex(subDomainId)) {
							setAlwaysCompute = true;
							break;
						}
					}
					if(setAlwaysCompute) {
						WQParameterSettingStateVariableValue stateVar = (WQParameterSettingStateVariableValue) setValue;
						StateVariableIdentifier svi = stateVar.getValue();
						int stridx = svi.getIndex();
						StateVariable sv = _rssRun.getNetwork().getStateVariable(stridx);
						if(sv != null) {
							sv.setAlwaysCompute(true);
							
							stateVars.add(sv);
						}else {
							_rssRun.printWarningMessage(WqI18n.create("WQRun.Init.StateVarNotFound.Warning").format(svi.getName()));
						}
					}
				}
			}
		}
		return stateVars;
	}

	/**
	 * Alternative type 0 defers to the computed type, and if that is also 0 the run fails. Type 1
	 * means period average and 2 means instantaneous. Any other value returns -1 and leaves
	 * _flowComputeType at its current value.
	 */
	private int getFlowComputeType() throws WQException {
		int flowCompType = _rssAlt.getFlowComputeType();

		int computedFlowComputeType = 0;
		if (flowCompType == 0) {
			computedFlowComputeType = _rssAlt.getComputedFlowComputeType();
			flowCompType = computedFlowComputeType;
		}

		int wqFlowCompType = -1;
		if (flowCompType == 0){
				throw new WQException(WqI18n.create("WQRun.Init.FlowCompType.Error").getText());
				
		} else if (flowCompType == 1) {
			// period average
			wqFlowCompType =  WQFlowComputeType.PERIOD_AVERAGE.id();
			_flowComputeType = WQFlowComputeType.PERIOD_AVERAGE;
		} else if (flowCompType == 2) {
			// instantaneous
			wqFlowCompType = WQFlowComputeType.INSTANTANEOUS.id();
			_flowComputeType = WQFlowComputeType.INSTANTANEOUS;
		}
		
		return wqFlowCompType;		
	}

	/**
	 * Only 1D reach subdomains backed by a ReachElement get routing info. A routing function with
	 * no WQ equivalent leaves the reach without routing info.
	 */
	private void setRoutingData() throws WQException {

		List subDomains = _wqGeo.getSubDomainsInExtent();

		for (Iterator iter = subDomains.iterator(); iter.hasNext(); ) {
			SubDomain subDomain = (SubDomain) iter.next();

			if (subDomain.getType() == SubDomainType.REACH_1D) {

				Element element = _rssSystem.getElement(subDomain.getElementId());	

				if (element instanceof ReachElement) {

					ReachElement reachElement = (ReachElement) element;
					reachElement.initializeRoutingForWQ(_rssSystem.getRssRun().getRunTimeWindow());
					
					Function routingFunction = reachElement.getFunction();
					WQRoutingMethod routingType = getWQReachRoutingMethod(routingFunction);

					if (routingType != null) {
						int routingTypeID = routingType.id();
						_wqEngine.setReachRoutingInfo(subDomain, routingTypeID);
					}
				}
			}
		}
	}
	
	/**
	 * The instanceof tests run in order, so a function matching an earlier class never reaches a
	 * later branch.
	 */
	private WQRoutingMethod getWQReachRoutingMethod(Function function) {
		
		if (function instanceof NullRouting) {
			
			return WQRoutingMethod.NULL_ROUTING;
		
		} else if(function instanceof CoefRouting) {

			return WQRoutingMethod.COEF_ROUTING;
			
		} else if (function instanceof MuskingumRouting) {

			return WQRoutingMethod.MUSK_ROUTING;

		} else if (function instanceof MuskingumCungeRouting) {

			// Channel types other than eight-point, circle or trapezoid map to Muskingum routing.
			if(((MuskingumCungeRouting) function).getChannelType() == ChannelType.EIGHT_POINT) {
				return WQRoutingMethod.MUSK8PT_ROUTING;
				
			} else if (((MuskingumCungeRouting) function).getChannelType() == ChannelType.CIRCLE || ((MuskingumCungeRouting) function).getChannelType() == ChannelType.TRAPEZOID){
				return WQRoutingMethod.MUSKPRISM_ROUTING;
				
			} else {
				// Use Musk routing if not MusKCge8pt or MuskCgePrism
				return WQRoutingMethod.MUSK_ROUTING;
			}

		} else if (function instanceof MuskingumCunge8ptRouting) {
			
			return WQRoutingMethod.MUSK8PT_ROUTING;

		} else if (function instanceof MuskingumCungePrismRouting) {
			
			return WQRoutingMethod.MUSKPRISM_ROUTING;

		} else if (function instanceof WorkingRDRouting) {
			
			return WQRoutingMethod.WORKINGRD_ROUTING;

		} else if (function instanceof PulsChannelRoutingWithLosses) {

			return WQRoutingMethod.MODPULS_ROUTING;

		} else if (function instanceof SsarrRouting) {

			return WQRoutingMethod.SSARR_ROUTING;

		} else if (function instanceof LagAndKRouting) {

			return WQRoutingMethod.VARLAGK_ROUTING;

		} else {

			return null;
		}
	}

	// //////////////////////////////
	// Methods to run simulation
	// //////////////////////////////

	/** print WQErrorMessages*/
	public void printWQErrorMessages(WQException exceptionWQ) {

		if (exceptionWQ.isNativeException()) {
				_rssRun.printLogMessage(WqI18n.create("WQRun.WQNative.Exception").getText());
				_rssRun.printLogMessage(exceptionWQ.getNativeExceptionMessage());
				_rssRun.printErrorMessage(WqI18n.create("WQRun.WQNative.Exception").getText());
				_rssRun.printErrorMessage(exceptionWQ.getNativeExceptionMessage());
		}

		if (exceptionWQ.getMessage() != null){
			_rssRun.printLogMessage( exceptionWQ.getMessage());
			_rssRun.printErrorMessage( exceptionWQ.getMessage());
		}

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		exceptionWQ.printStackTrace(printWriter);
		printWriter.flush();
		String stackTrace = stringWriter.toString();
		_rssRun.printLogMessage(stackTrace);
	}

	/**
	 * The stream is lazy, so only the first proxy whose name equals manName is loaded.
	 * Objects.equals lets a null name match a null proxy name. Returns null when no proxy matches.
	 */
	private <T extends Manager> T getManager(ManagerProxyList managerProxyList, Class<T> manClass, String manName){
		
		List<ManagerProxy> managerProxies = getProxies(managerProxyList, manClass);

		return (T) managerProxies.stream()
				.filter(p -> Objects.equals(manName,  p.getName()))
				.map(p->p.loadManager(null, null))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Returns an empty list when the proxy list is null. The list's proxies of the class in the
	 * alternative's folder are taken, a simulation's copies among them: a simulation's run
	 * computes with its own copies, named as those of the other simulations of the watershed.
	 */
	private  List<ManagerProxy> getProxies(ManagerProxyList managerProxyList, Class manClass) {
		List<ManagerProxy> managerProxies = Collections.emptyList();
		if (managerProxyList != null) {
			String altFolder = new File(_rssAlt.getIdentifier().getPath()).getAbsoluteFile().getParent() + File.separator;
			managerProxies = managerProxyList.stream()
					.filter(p -> manClass.getName().equals(p.getClassName()))
					.filter(p -> p.getId() != null && p.getId().getPath() != null
							&& new File(p.getId().getPath()).getAbsolutePath().startsWith(altFolder))
					.collect(Collectors.toList());
		}
		return managerProxies;
	}


	public RssRun getRssRun() {
		return _rssRun;
	}

	/**
	 * The run, then the system, then the alternative are checked, and at most one warning is
	 * printed per call.
	 */
	public boolean isComputeCanceled() {
		boolean computeCanceled = false;
		if(_rssRun != null &&_rssRun.isCanceled()) {
			computeCanceled = true;
			_rssRun.printWarningMessage(WqI18n.create("WQRun.Canceled.Run.Msg").getText());
		}
		if(_rssSystem != null && !computeCanceled && _rssSystem.isComputeCanceled()) {
			computeCanceled = true;
			_rssRun.printWarningMessage(WqI18n.create("WQRun.Canceled.System.Msg").getText());
		}
		if(_rssAlt != null && !computeCanceled && _rssAlt.isCanceled()) {
			computeCanceled = true;
			_rssRun.printWarningMessage(WqI18n.create("WQRun.Canceled.Alt.Msg").getText());
		}
		return computeCanceled;
	}
	
	public boolean computeUncoupled() {

		if (isComputeCanceled()){
			return false;
		}
		
		_rssRun.printMessage("\n");
		_rssRun.printMessage(WqI18n.create("WQRun.Simulation.Start.Msg").getText());

		List<RunTimeWindow> timeBlocks = _rssRun.getTimeBlocks();
		final int numT = timeBlocks.size();

		for (int tb = 0; tb < timeBlocks.size(); tb++) {
			
			if(numT > 1) {
				_rssRun.printMessage("\n  Time Block " + (tb + 1) + " of " + numT);
			}
			
			RunTimeWindow rtwBlk = timeBlocks.get(tb);

			try {

				_rssRun.printStatus("Loading Input time-series");
				initTSrecords(rtwBlk);
				
				_wqTime.setTimeOffset(rtwBlk, _rssRun.getRunTimeWindow());

				long chrono = System.currentTimeMillis();	// for timing block turnarounds

				initHydro(tb); 

				AltWaterQualityOptions wqOptions;
				OutputVariableOptions outputVariableOptions;
				int numWQSteps;
				if ((wqOptions = _rssAlt.getWaterQualityOptions()) != null) {
					outputVariableOptions = wqOptions.getOutputVariableOptions();
					numWQSteps = wqOptions.getNumberOutputTimeSteps();
				} else {
					outputVariableOptions = new OutputVariableOptions();
					numWQSteps = 1;
				}
				
				_wqTime.setCurrentTimeForStep(0,0);
				// The trial state is saved after hydro initialisation. Later blocks then overwrite
				// the engine state with the time-block state saved at the end of the previous
				// block, so WQ continues from there. Only the first block writes snapshot 0.
				_wqEngine.saveState(STATE.TRIAL);

				if (tb ==0) {
					_wqio.saveSnapshot(_wqEngine, _wqGeo, _wqConstitSet, _wqTime, TIME_STEP_INFO.START_AND_END_OF_STEP, 0, outputVariableOptions);
				} else {
					_wqEngine.restoreState(STATE.TIMEBLOCK);

				}
				
				// Loop through Forecast Steps/////
				final int forecastSteps = rtwBlk.getForecastSteps();
				int lookbackSteps = rtwBlk.getNumLookbackSteps();
				final int wqStepsPerHydroStep = _wqTime.getWqStepsPerHydroStep();
				final int redoSteps = _wqTime.getRedoSteps();

				TSDataSet wqOutputTSDataSet = _rssRun.getWQOutputTSData();
				
				int fi = 0;
				for (; fi < forecastSteps; fi++) {

					// Cancelling returns at once, so the block's state is not saved and its
					// records are not written.
					if (isComputeCanceled()){
						return false;
					}
					
					// Status is shown every 10 steps. For example, fi 25 of 200 is shown as 12.5.
					if(fi%10 == 0) {
						_rssRun.printStatus(WqI18n.create("WQRun.Simulation.Status.Msg")
								.format(String.format("%.1f", ((float)fi/(float)forecastSteps)*100.0f)));
					}
					
					// hydro steps start at 1 and include the lookback steps
					int hydroStep = lookbackSteps + 1 + fi; 	

					_wqGeo.setHydroForStep(_rssSystem, _rssRun, this, _wqEngine, _flowComputeType, hydroStep);
					_wqEngine.updateHydro(_wqGeo, TIME_STEP_INFO.START_AND_END_OF_STEP.id);
					
					// The first redoSteps forecast steps only advance the hydraulics. No WQ is
					// computed for them and nothing is written to DSS.
					if (fi >= redoSteps) {

						passStateVariables(hydroStep);

						// WQ step loop
						int wqOutputStepNum = (fi + _wqTime.getOffset()) * wqStepsPerHydroStep +1; 
						for (int step = 0; step < wqStepsPerHydroStep; step++) {
							updateWQParameters(rtwBlk, hydroStep, fi+step);
							
							_wqEngine.computeStep(fi + _wqTime.getOffset(), step);
							
							// update current time
							_wqTime.setCurrentTimeForStep(fi, step + 1);

							// The test counts WQ steps from the start of the run. With output every
							// 3 WQ steps, snapshots follow WQ steps 3, 6, 9 and so on, and the slot
							// number counts output snapshots from the start of the run.
							if ((wqOutputStepNum % numWQSteps) == 0){
								_wqio.saveSnapshot(_wqEngine, _wqGeo, _wqConstitSet, _wqTime, TIME_STEP_INFO.END_OF_STEP, wqOutputStepNum / numWQSteps, outputVariableOptions);
							}
							wqOutputStepNum++;
						}

						//Hydrostep + 1, subStep = 0 represents the final WQ concentration values at the end of 
						// each hydrostep
						_wqTime.setCurrentTimeForStep(fi + 1, 0);
						
						// hydro tsrecords start at hydroStep 1
						outputWQToDSS(wqOutputTSDataSet, hydroStep);
					}
				}

				// Save model state for new time block
				_wqEngine.saveState(STATE.TIMEBLOCK);

				double runTimeSecs = ((double)(System.currentTimeMillis() - chrono))/1000.;
				
				_rssRun.printMessage(WqI18n.create("WQRun.Simulation.CompTime.Msg").format(String.format("%.1f", runTimeSecs)));
				
				if (fi!= forecastSteps) {
				_rssRun.printWarningMessage(WqI18n.create("WQRun.Simulation.Incomplete.Msg").format(fi));
				}	
				
				if (numT != tb+1) { // write to dss after each time-block except the last
					writeWQTSRecords(wqOutputTSDataSet);
				}

			} catch (WQException exceptionWQ) {
				_rssRun.printErrorMessage(WqI18n.create("WQRun.Simulation.Fail.Msg").getText());
				printWQErrorMessages(exceptionWQ);
				return false;
			}
		}

		return true;
	}
	
	/////
	////
	//// Helpers
	///
	///
	////
	
	private void initHydro(int tb) throws WQException {
		// The flow compute type is sent to the engine once. getFlowComputeType also sets
		// _flowComputeType, which later blocks reuse.
		if (tb == 0) {
			int wqFlowCompType = getFlowComputeType();
			_wqEngine.setFlowComputeType(wqFlowCompType);
		}
		
		_wqGeo.initHydro(_rssSystem, _rssRun, this, _wqEngine, _flowComputeType);

		// Hydro steps are 1-based, so lookback steps 1 through N are applied in order. With 3
		// lookback steps this is steps 1, 2 and 3.
		for (int i = 1; i < _wqTime.getNumLookbackSteps() + 1; i++) {
			_wqGeo.setHydroForStep(_rssSystem, _rssRun, this, _wqEngine, _flowComputeType, i);

		}
		
		// set current hydro to lookback vol and prism size
		_wqEngine.updateHydro(_wqGeo, TIME_STEP_INFO.START_OF_STEP.id);
		// Both the start-of-step and end-of-step hydro hold the lookback-end values, so the first
		// computed step starts from a consistent state.
		_wqEngine.updateHydro(_wqGeo, TIME_STEP_INFO.END_OF_STEP.id);

		// Initial cell volumes are set only for the first block. Later blocks keep the volumes
		// carried in the restored engine state.
		if (tb == 0) {
			_wqEngine.setInitialCellVolumes(_wqGeo);
		}
	}

	/**
	 * Transfer values to datasource for DSS writer
	 * @param tsds
	 * @param step
	 * @throws WQException
	 */
	private void outputWQToDSS(TSDataSet tsds, int step) throws WQException {

		outputWQToDSSJncts(tsds, step);
		outputWQToDSSReaches(tsds, step);
		outputWQToDSSDiversions(tsds, step);
		outputWQToDSSResOutlets(tsds, step);
		outputWQToDSSObsStations(tsds, step);
	}

	private void outputWQToDSSJncts(TSDataSet tsds, int step) throws WQException {		

		List subDomainJncts = _wqGeo.getWQJunctionsInExtent();

		// output a value for each constituent at the junction
		Collection constList = _wqConstitSet.getConstituentList();

		for (Iterator iter = subDomainJncts.iterator(); iter.hasNext(); ){

			SubDomainJunction jnctSubDomain = (SubDomainJunction) iter.next();
			int jnctEngineId = jnctSubDomain.getId();

			// junction element index
			int jnctElemIndex = jnctSubDomain.getJnctId();
			JunctionElement jnctElem = (JunctionElement ) _rssSystem.getElement(jnctElemIndex);
			RssNode downNode = jnctElem.getDownstreamNode();;

			for  (Iterator iter2 = constList.iterator(); iter2.hasNext(); ) {
				Constituent constituent = (Constituent) iter2.next();
				int constId = constituent.getId();

				double val = _wqEngine.getConstitResultAtJnct(jnctEngineId, constId);
				if (val == -9999.0) {
					val = Double.NEGATIVE_INFINITY;
				}

				outputWQValToDSSRec(constituent, downNode, tsds, step, val);
			}
		}
	}

	private void outputWQToDSSReaches(TSDataSet tsds, int step) throws WQException {		

		List subdomains = _wqGeo.getSubDomainsInExtent();

		// output a value for each constituent at the reach end
		Collection constList = _wqConstitSet.getConstituentList();

		for (Iterator iter = subdomains.iterator(); iter.hasNext(); ){

			SubDomain subDomain = (SubDomain) iter.next();

			// Every subdomain that is not a 1D reservoir is treated as a reach element here.
			if( subDomain.getType() != SubDomainType.RESERVOIR_1DV){

				int subDomainIndex = subDomain.getId();

				// reach or res element index
				int elemIndex = subDomain.getElementId();
				ReachElement elem = (ReachElement ) _rssSystem.getElement(elemIndex);
				RssNode downNode = elem.getDownstreamNode();

				for  (Iterator iter2 = constList.iterator(); iter2.hasNext(); ) {
					Constituent constituent = (Constituent) iter2.next();
					int constId = constituent.getId();

					double val = _wqEngine.getConstitResultAtReachEnd(subDomainIndex, constId);
					if (val == -9999.0) {
						val = Double.NEGATIVE_INFINITY;
					}

					outputWQValToDSSRec(constituent, downNode, tsds, step, val);
				}
			}
		}
	}

	private void outputWQToDSSDiversions(TSDataSet tsds, int step) throws WQException {		

		List boundaries = _wqGeo.getBoundariesInExtent();

		// output a value for each constituent at the diversion
		Collection constList = _wqConstitSet.getConstituentList();

		for (Iterator iter = boundaries.iterator(); iter.hasNext(); ) {
			SubDomainBoundary boundary = (SubDomainBoundary) iter.next();

			SubDomainBoundary localDiv = boundary;
			// A local diversion boundary is matched to a junction diversion by the name "junction
			// - diversion". For example, junction "Alpha" with diversion "Canal" matches "Alpha -
			// Canal". The value is written at the diversion's upstream node.
			if (boundary.getBoundaryType() == BoundaryType.LOCAL_DIVERSION) {

				int jnctIndex = localDiv.getJnctId();
				int divIndex = localDiv.getId();
				
				Element elem = _rssSystem.getElement(jnctIndex);
				if (elem instanceof JunctionElement) {

					JunctionElement jnctElement = (JunctionElement) elem;

					Vector diversions = new Vector();
					diversions = jnctElement.getDiversions(null);
					int numDiversions = diversions.size();

					for (int i=0; i < numDiversions; ++i) {

						DiversionElement divElement = (DiversionElement) diversions.elementAt(i);
						Element elem3 = (Element) divElement;
						String divName = divElement.getName();
						RssNode riverNode = elem3.getUpstreamNode();

						String diversionName = jnctElement.getName() + " - " + divName;

						if (diversionName.equals(localDiv.getName())) {

							for  (Iterator iter2 = constList.iterator(); iter2.hasNext(); ) {
								Constituent constituent = (Constituent) iter2.next();
								int constId = constituent.getId();

								double val = _wqEngine.getConstitResultAtBoundary(divIndex, constId);
								if (val == -9999.0) {
									val = Double.NEGATIVE_INFINITY;
									}

								outputWQValToDSSRec(constituent, riverNode, tsds, step, val);
							}
							
							break; // found match, so jump to next boundary
						}
					}
				}
			}
		}
	}

	private void outputWQToDSSResOutlets(TSDataSet tsds, int step) throws WQException {		

		List subdomains = _wqGeo.getSubDomainsInExtent();

		// output a value for each constituent at each reservoir outlet
		Collection constList = _wqConstitSet.getConstituentList();

		for (Iterator iter = subdomains.iterator(); iter.hasNext(); ) {

			SubDomain subDomain = (SubDomain) iter.next();

			// Every subdomain that is not a 1D reach is treated as a reservoir element here.
			if (subDomain.getType() != SubDomainType.REACH_1D){

				int subDomainIndex = subDomain.getId();

				// reach or res element index
				int elemIndex = subDomain.getElementId();

				Element element = _rssSystem.getElement(elemIndex);
				ReservoirElement resElement = (ReservoirElement) element;

				ArrayList<RssNode> resOutlets = getReservoirOutletNodes(resElement);
				int numOutlets = resOutlets.size();

				for (Iterator iterator = constList.iterator(); iterator.hasNext();) {
					Constituent constituent = (Constituent) iterator.next();
					int constId = constituent.getId();

					// The engine returns one value per outlet, in the order built by
					// getReservoirOutletNodes. That order must match the engine's outlet order.
					double[] vals = _wqEngine.getConstitResultOutlets(subDomainIndex, constId, numOutlets);

					for (int i = 0; i < numOutlets; ++i) {
						RssNode outlet = resOutlets.get(i);

						double val= vals[i];
						if (val == -9999.0) {
														val = Double.NEGATIVE_INFINITY;
												}

						outputWQValToDSSRec(constituent, outlet, tsds, step, val);
					}
				}
			}
		}
	}


	/**
	 * Transfers the computed values at the wq obs stations, whose lookups were computed once at initialization
	 * 
	 * @param tsds
	 * @param hydroStep
	 * @throws WQException
	 */
	private void outputWQToDSSObsStations(TSDataSet tsds, int hydroStep) throws WQException {
		Collection<Constituent> constList = _wqConstitSet.getConstituentList();
		for(RssComputeWQObsStation compObsStation : _outputObsStations) {
			WQObsStation obsStat = compObsStation.getObsStation();
			// Only the constituents this station observes are written.
			Collection<Constituent> constituentSet =  (Collection) constList.stream()
					.filter(obsStat::hasConstituent)
					.collect(Collectors.toList());

			if(compObsStation.getGeometryType() == RssComputeWQObsStation$ObsStatOutputGeomType.REACH) {
				outputWQObsStatReach(tsds, hydroStep, compObsStation, constituentSet);
			}else if(compObsStation.getGeometryType() == RssComputeWQObsStation$ObsStatOutputGeomType.JUNCTION) {
				outputWQObsStatJnct(tsds, hydroStep, compObsStation, constituentSet);
			}else if(compObsStation.getGeometryType() == RssComputeWQObsStation$ObsStatOutputGeomType.BOUNDARY) {
				outputWQObsStatBdry(tsds, hydroStep, compObsStation, constituentSet);
			}else if(compObsStation.getGeometryType() == RssComputeWQObsStation$ObsStatOutputGeomType.RES_OUTLET) {
				outputWQObsStatResOutlet(tsds, hydroStep, compObsStation, constituentSet);
			}
		}
	}

	private void outputWQObsStatJnct(TSDataSet tsds,
			int HydroStep, RssComputeWQObsStation compObsStat, Collection<Constituent> constituentSet)
					throws WQException {
		RssNode riverNode = compObsStat.getNode();
		int junctionSubdomainId = compObsStat.getEngineId();
		for(Constituent constituent : constituentSet) {
			int constituentId = constituent.getId();
			double val = _wqEngine.getConstitResultAtJnct(junctionSubdomainId, constituentId);
			if(val == -9999.0) {
				// Observation-station outputs replace an engine result of -9999.0 with the
				// negative of Float.MAX_VALUE, whereas the element outputs above use negative
				// infinity.
				val = -Float.MAX_VALUE;
			}
			outputWQValToDSSRec(constituent, riverNode, tsds, HydroStep, val);
		}
	}

	private void outputWQObsStatReach(TSDataSet tsds,
			int HydroStep, RssComputeWQObsStation compObsStat, Collection<Constituent> constituentSet)
					throws WQException {
		RssNode riverNode = compObsStat.getNode();
		int reachSubdomainId = compObsStat.getEngineId();
		// The output index selects one fraction out of the count of reach fractions returned by
		// getSubIndex.
		int desiredFraction = compObsStat.getOutputIndex();
		int numReachFractions = compObsStat.getSubIndex();
		for(Constituent constituent : constituentSet) {
			int constituentId = constituent.getId();
			double[] val = _wqEngine.getConstitResult(reachSubdomainId, constituentId, TIME_STEP_INFO.END_OF_STEP.id, numReachFractions);
			if(val[desiredFraction] == -9999.0) {
				val[desiredFraction] = -Float.MAX_VALUE;
			}
			outputWQValToDSSRec(constituent, riverNode, tsds, HydroStep, val[desiredFraction]);
		}
	}

	private void outputWQObsStatBdry(TSDataSet tsds,
			int HydroStep, RssComputeWQObsStation compObsStat, Collection<Constituent> constituentSet)
					throws WQException {
		RssNode riverNode = compObsStat.getNode();
		int boundarySubdomainId = compObsStat.getEngineId();
		for(Constituent constituent : constituentSet) {
			int constituentId = constituent.getId();
			double val = _wqEngine.getConstitResultAtBoundary(boundarySubdomainId, constituentId);
			if(val == -9999.0) {
				val = -Float.MAX_VALUE;
			}
			outputWQValToDSSRec(constituent, riverNode, tsds, HydroStep, val);
		}
	}
	
	private void outputWQObsStatResOutlet(TSDataSet tsds,
			int HydroStep, RssComputeWQObsStation compObsStat, Collection<Constituent> constituentSet)
					throws WQException {
		RssNode riverNode = compObsStat.getNode();
		int resSubdomainId = compObsStat.getEngineId();
		int outputIndex = compObsStat.getOutputIndex();
		int numOutlets = compObsStat.getSubIndex();
		for(Constituent constituent : constituentSet) {
			int constituentId = constituent.getId();
			double[] vals = _wqEngine.getConstitResultOutlets(resSubdomainId, constituentId, numOutlets);
			double val = vals[outputIndex];
			// The int -9999 is promoted to double, so this is the same test as -9999.0 elsewhere.
			if(val == -9999) {
				val = -Float.MAX_VALUE;
			}
			outputWQValToDSSRec(constituent, riverNode, tsds, HydroStep, val);
		}
	}

	private void outputWQValToDSSRec(Constituent constituent, RssNode node, TSDataSet tsds, int timeIndex, double val) {
		// The output variable index is the constituent id offset by 2000, so constituent id 3 is
		// looked up as variable 2003 on the node. A node without such a record is skipped without
		// any message.
		int varIndex = constituent.getId() + RssModelVariableConstants.WQID_OFFSET;
		
		// it is possible that this record does not exist in the ts data set
		String outputRecordName = node.getTSRecordProxy(varIndex).getName();
		TSRecord tsRecord = tsds.getTSRecord(outputRecordName, varIndex);
		if (tsRecord !=null) {
			tsRecord.setCurrentValue(timeIndex, val);
		}
	}

	/**
	 * Outlet nodes are collected depth first. Spillway and adjustable-flow elements add their
	 * downstream node, and outlet groups are searched recursively. Other elements add nothing. The
	 * resulting list order is the outlet index used with the engine.
	 */
	public ArrayList<RssNode> getReservoirOutletNodes(ReservoirElement resElement) {

		List upstreamElements = resElement.getReservoirOutletElements(null);

		ArrayList<RssNode> outletNodes = new ArrayList<RssNode>();

		for (int i=0; i < upstreamElements.size(); ++i) {

			Element element = (Element) upstreamElements.get(i);

			//get reservoir outlet nodes
			Vector outletElements = element.getElementVector();
			getReservoirOutletNodes(outletElements, outletNodes);
		}

		return outletNodes;
	}

	public void getReservoirOutletNodes(Vector upstreamElements, ArrayList<RssNode> outletNodes) {

		ArrayList<Element> upstreamElementList = new ArrayList(upstreamElements);

		for (Iterator iter = upstreamElementList.iterator(); iter.hasNext(); ) {
			Element element = (Element) iter.next();

			RssNode downNode = element.getDownstreamNode();

			Function function = element.getFunction();

			if (function instanceof Spillway || function instanceof AdjustableFlow) {
				outletNodes.add(downNode);

			} else {
				if (element instanceof OutletGroupElement) {
					//get reservoir outlet nodes
					Vector outletElements = element.getElementVector();
					getReservoirOutletNodes(outletElements, outletNodes);
				}
			}
		}
	}

	/**
	 * An engine finalisation error does not prevent the HDF5 file from being closed.
	 */
	public void finalizeCompute() {

		_rssRun.printMessage(WqI18n.create("WQRun.Simulation.Complete.Msg").getText());

		try {
			_wqEngine.finalizeCompute();

		} catch (WQException exceptionWQ) {
			printWQErrorMessages(exceptionWQ);
		}

		if (_wqio != null) {
			try {
				_wqio.closeFile();

			} catch (WQException exceptionWQ) {
				printWQErrorMessages(exceptionWQ);
			}
		}
	}

	/**
	 * Every BaseWQLibrary must have a parameter file path, or initialisation fails. Other library
	 * types are ignored.
	 */
	protected void setParamFilePaths() throws WQException {

		WQLibraryRegistryImpl wqLibRegistryImpl = new WQLibraryRegistryImpl();
		Collection<Library> allLibraries = (Collection<Library>) (Collection) wqLibRegistryImpl.getLibraries();		

		for (Library libraryObj : allLibraries) {

			if (libraryObj instanceof BaseWQLibrary) {

				BaseWQLibrary library = (BaseWQLibrary) libraryObj;

				String libName = library.getName();
				Path paramFilePath = library.getParamFilePath();

				if (paramFilePath != null) {
					_wqEngine.setParamFilePaths(libName, paramFilePath);
				} else {
					throw new WQException(WqI18n.create("WQRun.Init.WQLibary.Path.Error").format(libName));
				}
			}
		}
	}

	/*************************************************
	 * Methods for Coupled WQ Model
	 *************************************************/

	/**
	 * Simulate a single WQ step
	 * 
	 * @param stepRequest the current run time step, where the step refers it to to be regulated by RSS, not the WQ step
	 * @param wqCurrentStep not used
	 * @param flowTimeWindow the current time window, where hyd (not RSS) steps take lookback into account
	 * @return success (0), failure (1) or canceled (50)
	 */
	public int simulateStep(RunTimeStep stepRequest, int wqCurrentStep, RunTimeWindow flowTimeWindow) {
		if (isComputeCanceled()){
			return 50;
		}
		
		AltWaterQualityOptions wqOptions;
		OutputVariableOptions outputVariableOptions;
		int numWQSteps;
		if ((wqOptions = _rssAlt.getWaterQualityOptions()) != null) {
			outputVariableOptions = wqOptions.getOutputVariableOptions();
			numWQSteps = wqOptions.getNumberOutputTimeSteps();
		} else {
			outputVariableOptions = new OutputVariableOptions();
			numWQSteps = 1;
		}

		int stepReg = stepRequest.step;
		// Regulation steps are 1-based and include lookback. With 3 lookback steps, step 4 is
		// forecast index 0.
		int fi = stepReg - (stepRequest.rtw.getNumLookbackSteps() + 1);

		_wqTime.setCurrentStep(fi);

		final int wqStepsPerHydroStep = _wqTime.getWqStepsPerHydroStep();

		_wqTime.setTimeOffset(flowTimeWindow, _rssRun.getRunTimeWindow()); 

		int wqOutputStepNum = (fi + _wqTime.getOffset()) * wqStepsPerHydroStep +1; 

		// for the output of computed WQ data (DSS, Tables) get all tsrecords associatid with the wq vars
		TSDataSet wqOutputTSDataSet = _rssRun.getWQOutputTSData();

		try {

			// The offset must reach the engine before hydro and WQ steps are computed.
			_wqEngine.updateTimeOffset(_wqTime.getOffset());

			_wqGeo.setHydroForStep(_rssSystem, _rssRun, this, _wqEngine, _flowComputeType, stepReg);
			_wqEngine.updateHydro(_wqGeo, TIME_STEP_INFO.START_AND_END_OF_STEP.id);

			passStateVariables(stepReg);

			// WQ step loop
			for (int step = 0; step < wqStepsPerHydroStep; step++) {
				updateWQParameters(flowTimeWindow, stepReg, fi + step);

				// The time-block offset was already given to the engine by updateTimeOffset above,
				// so only the forecast index is passed here.
				_wqEngine.computeStep(fi, step);

				// update current time
				_wqTime.setCurrentTimeForStep(fi, step + 1);

				// output on every numWQSteps-th WQ step, counted from the start of the run, in the
				// slot that counts output snapshots from the start of the run
				if ((wqOutputStepNum % numWQSteps) == 0){											
					_wqio.saveSnapshot(_wqEngine, _wqGeo, _wqConstitSet, _wqTime, TIME_STEP_INFO.END_OF_STEP, wqOutputStepNum / numWQSteps, outputVariableOptions);
				}

				// As in the uncoupled loop, the WQ step count advances on every WQ step, written or
				// not.
				wqOutputStepNum++;

			}

			//Hydrostep + 1, subStep = 0 represents the final WQ concentration values at the end of 
			// each hydrostep
			_wqTime.setCurrentTimeForStep(fi + 1, 0);

			// hydro tsrecords start at hydroStep 1
			outputWQToDSS(wqOutputTSDataSet, stepReg);

		} catch (WQException exceptionWQ) {
			printWQErrorMessages(exceptionWQ);
			return 1;
		}
		return 0;
	}

	/**
	 * Simulate all WQ step of a period
	 * 
	 * @param timeWindow the current time window, where hyd (not RSS) steps take lookback into account.
	 * @param startStepP1 the 1-based step of the period's start. Includes lookback steps.
	 * @param endStepP1 the 1-based step of the period's end. Includes lookback steps.
	 * @return success (0), failure (1) or canceled (50)
	 */
	public int simulatePeriod(RunTimeWindow timeWindow,  int startStepP1, int endStepP1) {

		AltWaterQualityOptions wqOptions;

		OutputVariableOptions outputVariableOptions;
		int numWQSteps;

		if ((wqOptions = _rssAlt.getWaterQualityOptions()) != null) {
			outputVariableOptions = wqOptions.getOutputVariableOptions();
			numWQSteps = wqOptions.getNumberOutputTimeSteps();
		} else {
			outputVariableOptions = new OutputVariableOptions();
			numWQSteps = 1;
		}

		int stepReg;
		int fi = startStepP1 - (timeWindow.getNumLookbackSteps() + 1);

		final int wqStepsPerHydroStep = _wqTime.getWqStepsPerHydroStep();

		// for the output of computed WQ data (DSS, Tables) get all tsrecords associatid with the wq vars
		TSDataSet wqOutputTSDataSet = _rssRun.getWQOutputTSData();
		
		_wqTime.setCurrentStep(fi);

		try {

			// endStepP1 is exclusive. With startStepP1 4, endStepP1 7 and 3 lookback steps, steps
			// 4, 5 and 6 are computed as forecast indices 0 to 2.
			for (int i = startStepP1; i < endStepP1; i++) {
				stepReg = i;
				fi = stepReg - (timeWindow.getNumLookbackSteps() + 1);
				
				if (isComputeCanceled()){
					return 50;
				}

				// WQ needs results for each time-step, so run sequential hydStep operation. and not calling wq loop.
				_wqGeo.setHydroForStep(_rssSystem, _rssRun, this, _wqEngine, _flowComputeType, stepReg);
				_wqEngine.updateHydro(_wqGeo, TIME_STEP_INFO.START_AND_END_OF_STEP.id);

				passStateVariables(stepReg);

				// WQ step loop
				for (int step = 0; step < wqStepsPerHydroStep; step++) {
					updateWQParameters(timeWindow, stepReg, fi + step);

					_wqEngine.computeStep(fi, step);

					// update current time
					_wqTime.setCurrentTimeForStep(fi, step + 1);

					// Note: the outputted step goes from 1..numWqSteps (ie. WQ step 0 is not outputted)
					final int curWqStep = step +1;
					if ( curWqStep% numWQSteps == 0){	

						// The snapshot number counts output snapshots from the start of the run.
						// For example, with fi 2, 4 WQ steps per hydro step, curWqStep 4 and
						// output every 2 steps, it is (8 + 4) / 2 = 6. Snapshot 0 is the initial
						// state written by initSimulation.
						int snapshotNum = (fi * wqStepsPerHydroStep + curWqStep)/ numWQSteps;
						_wqio.saveSnapshot(_wqEngine, _wqGeo, _wqConstitSet, _wqTime, TIME_STEP_INFO.END_OF_STEP, snapshotNum, outputVariableOptions);
					}
				}

				//Hydrostep + 1, subStep = 0 represents the final WQ concentration values at the end of 
				// each hydrostep
				_wqTime.setCurrentTimeForStep(fi + 1, 0);

				// hydro tsrecords start at hydroStep 1
				outputWQToDSS(wqOutputTSDataSet, stepReg);
			}

		} catch (WQException exceptionWQ) {
			printWQErrorMessages(exceptionWQ);
			return 1;
		}

		return 0;
	}

	/**
	 * Maps a res sim save state type to the WQ engine state; 0 maps to null.
	 * 
	 * @param type the res sim save state type
	 * @return the WQ engine state, or null
	 */
	private STATE priroVanStateToWQState(int type) throws WQException{

		// Res sim save state type 0 yields null, and any value outside 0 to 6 throws.
		STATE retVal = null;

		switch (type) {

		case 2:
			retVal = STATE.TRIAL;
			break;

		case 1:
			retVal = STATE.OUTERLOOP;
			break;

		case 3:
			retVal = STATE.INNERLOOP;
			break;

		case 4:
			retVal = STATE.TIMEBLOCK;
			break;

		case 5:
			retVal = STATE.TIMEBLOCK2;
			break;
			
		case 6:
			retVal = STATE.PRECOMPUTE;
			break;

		case 0:
			// (default to null)	
			retVal = null;
			break;

		default:
			throw new WQException(WqI18n.create("WQRun.SaveState.Error").format(type));
		
		} 

		return retVal;
	}

	public void restoreElementState(int stateType) throws WQException {

		STATE wqState = priroVanStateToWQState(stateType);

		if (wqState != null) {
			_wqEngine.restoreState(wqState);

			// inner state variables and water quality data are restored within the wq engine. element hydro data variables are not
			// restored. elements must be updated from the engine
			if (wqState != STATE.INNERLOOP) 
			{
				_wqGeo.restoreElementState(wqState);
			}
			if (wqState == STATE.TRIAL) {
				// set prevVolCell and prevPrismSize from just-restored hydro values
				_wqEngine.setInitialCellVolumes( _wqGeo);
			}
		}
	}
	
	public void saveElementState(int stateType)  throws WQException {

		STATE wqState = priroVanStateToWQState(stateType);

		_wqEngine.saveState(wqState);
		_wqGeo.saveElementState(wqState);
	}


	public int initSimulation (RunTimeWindow rtwBlk) {

		_rssRun.printMessage("\n");
		_rssRun.printMessage(WqI18n.create("WQRun.Simulation.Start.Msg").getText());

		boolean isFirstBlck = false;
		if (rtwBlk.getStartTime().equalTo(_rssRun.getRunTimeWindow().getStartTime())){
			isFirstBlck = true;
		}

		try {
			// if first block set first arg to 0
			int iniVal = 1;
			if (rtwBlk.getStartTime().compareTimes(_rssRun.getRunTimeWindow().getStartTime()) == 0){
				iniVal = 0;
			}
			// initHydro only checks whether its argument is zero, so 0 marks the first block and 1
			// marks any later one.
			initHydro(iniVal); 

			AltWaterQualityOptions wqOptions;
			OutputVariableOptions outputVariableOptions;
			if ((wqOptions = _rssAlt.getWaterQualityOptions()) != null) {
				outputVariableOptions = wqOptions.getOutputVariableOptions();
			} else {
				outputVariableOptions = new OutputVariableOptions();
			}

			_wqTime.setCurrentTimeForStep(0,0); // reset wqTime
			// The trial state is saved after the hydro is set, so restoring TRIAL returns to the
			// start of this block.
			_wqEngine.saveState(STATE.TRIAL);

			if (isFirstBlck) {
				_wqio.saveSnapshot(_wqEngine, _wqGeo, _wqConstitSet, _wqTime, TIME_STEP_INFO.START_AND_END_OF_STEP, 0, outputVariableOptions);
			}


		} catch (WQException  exceptionWQ) {
			printWQErrorMessages(exceptionWQ);
			return 1;
		}

		return 0;
	}


	//////////////////////////////////
	//// WQParameters
	////
	
	/**
	 * 
	 * Processes all WQ parameters for this hydro and WQ step.</p>
	 * 
	 * @param rtw
	 * @param hydroStep
	 * @param wqStep
	 * @return 0 on success, 1 if setting a parameter failed
	 * @throws WQException
	 */
	
	private <T extends ParameterSettingValue<?>> int updateWQParameters(RunTimeWindow rtw, int hydroStep, int wqStep) throws WQException {
		// Each time-varying parameter starts from its default value. A processor registered under
		// the value's lookup path may replace it, and a null result keeps the default. The first
		// engine failure returns 1, and the remaining parameters are left unset for this step.
		for (WQParamTimeVarData td : _timeVaryingWQParams) {
			ParameterSetting paramSetting = td.paramSetting;
			ParameterSettingValue<?> setValue = paramSetting.getParameterValue();
			double value = td.defaultVal;
			int regionId = td.regionId;
			String subDomainName = this._wqGeo.getRegionSet().getRegion(regionId).getName();
			WQParameterProcessor<T> processor = Lookups.forPath(setValue.getLookupPath()).lookup(WQParameterProcessor.class);
			if(processor != null) {
				Double computedValue = processor.processParameter(paramSetting, (T)setValue, rtw, hydroStep, wqStep, this, td, subDomainName);
				if(computedValue != null) {
					value = computedValue;
				}
			}
			try {
				_wqEngine.setWQParameterDataSingleRegion(paramSetting.getParameterId(), td.regionId, value, paramSetting.getTheta());
			} catch (WQException e) {
				printWQErrorMessages(e);
				return 1;
			} 										
		}
		return 0;		
	}
	
	double[] getWQParameterTSRecord(int parameterId, int regionId, boolean baseRegion, WQParameterSettingDSSValue value) {
		String name = "WQ Parameter Id " +parameterId;
		String subDomainName = baseRegion ? "Base Region" : this._wqGeo.getRegionSet().getRegion(regionId).getName();
		TSDataSet inputTSDataSet = _rssRun.getInputWQTSDataSet(false);
		DataProvider dataProvider = new WQDataProvider(inputTSDataSet);
		DssData dssData = value.getValue();
		return dataProvider.getDataValues(dssData, _wqTime, subDomainName, name);
	}
		
	//******* State Variables ***************
	
	private boolean passStateVariables(int hydroSimStep) throws WQException {

		List stateVariables = _rssSystem.getStateVariableList();

		for (Object item : stateVariables) {

			StateVariable stateVar = (StateVariable) item;

			String name = stateVar.getName();

			// InflowDepth - integer boundary engine id specifies the upstream
			// boundary
			if (name.startsWith(STATE_VAR_INFLOW_DEPTH_STRING)) {
				
				ReservoirElement resElement = findResForSV(stateVar);

				if (resElement != null) {
					int dsSubDomainId = findSubDomainIdForElem(resElement);

					if (dsSubDomainId >= 0) {
						List boundaries = _wqGeo.getBoundariesInExtent();
						TSRecord record = stateVar.getTimeSeries();
						double val = record.getValue(hydroSimStep);
						if (NumericalConstants.isValidValue(val)) {
							for (Object obj : boundaries) {
								SubDomainBoundary boundary = (SubDomainBoundary) obj;
								if (boundary.getDownstreamSubDomainId() == dsSubDomainId) {
									int boundIndex = boundary.getId();
									_wqEngine.setBoundaryInflowDepth(boundIndex, val);
								}
							}
						}
					}
				}
			}

			// BoundaryTempSource - integer id specifies the upstream boundary
			if (name.startsWith(STATE_VAR_BOUND_TEMP_SOURCE)) {

				DivertedOutletElement divOutletElem = findDivOutletForSV(stateVar);

				if (divOutletElem != null) {
					int upstreamSubDomainBoundaryId = findSubDomainBoundIdForDivOutlet(divOutletElem);

					if (upstreamSubDomainBoundaryId >= 0) {

						TSRecord record = stateVar.getTimeSeries();
						double val = record.getValue(hydroSimStep);
						if (NumericalConstants.isValidValue(val)) {
							_wqEngine.setBoundaryTempSource(upstreamSubDomainBoundaryId, val);
						}
					}
				}
			}
			
			// MinDz - integer id specifies sub domain
			if (name.startsWith(STATE_VAR_MIN_DZ_STRING)) {
				
				ReservoirElement resElement = findResForSV(stateVar);

				if (resElement != null) {
					int subDomainId = findSubDomainIdForElem(resElement);

					if (subDomainId >= 0) {
						TSRecord record = stateVar.getTimeSeries();
						double val = record.getValue(hydroSimStep);

						if (NumericalConstants.isValidValue(val)) {
							_wqEngine.setMinDz(subDomainId, val);
						}
					}
				}
			}
		}
		return true;
	}

	
	// finds the reservoir operation rule that references the passed
	// state variable and return the associated reservoir
	public ReservoirElement findResForSV(StateVariable stateVar) {

		ReservoirElement foundResElement = null;

		Vector reservoirElements = _rssSystem.getElementVectorByClass(ReservoirElement.class.getName());

		// actually found the reservoir
		boolean found = false;

		// go through all the reservoir
		for (int i = 0; i < reservoirElements.size(); ++i) {

			ReservoirElement hecReservoirElement = (ReservoirElement) reservoirElements.get(i);

			int reservoirIndex = hecReservoirElement.getIndex();

			int reservoirOpSetIndex = _rssAlt.getResOpSetSelection(reservoirIndex);

			// get the enabled rules of the current reservoir op set
			List orderedRules = hecReservoirElement.getReservoirOp().getOperationSet(reservoirOpSetIndex).getEnabledRules(null);

			// go through all the rules
			for (int j = 0; j < orderedRules.size(); ++j) {

				OpRule rule = (OpRule) orderedRules.get(j);

				// get list of stored state variables
				List <StateVariable>stateVariables = new ArrayList();
				rule.getReferencedStateVariables(stateVariables);

				// did we find one?
				for (Object obj : stateVariables) {

					StateVariable storedStateVar = (StateVariable) obj;

					// does it match?
					if (storedStateVar.equals(stateVar)){

						// found it - what reservoir are we referencing
						found = true;
						foundResElement = hecReservoirElement;
						break;
					}
				}

				if (found){
					break;
				}
			}
			if (found){
				break;
			}
		}
		return foundResElement;
	}

	// finds the reservoir operation rule with a diverted outlet release element that references
	// the passed state variable and returns that diverted outlet
	public DivertedOutletElement findDivOutletForSV(StateVariable stateVar) {

		DivertedOutletElement foundDivOutlet = null;

		Vector reservoirElements = _rssSystem.getElementVectorByClass(ReservoirElement.class.getName());

		// actually found the diverted outlet
		boolean found = false;

		// go through all the reservoir
		for (Object obj : reservoirElements) {

			ReservoirElement hecReservoirElement = (ReservoirElement) obj;

			int reservoirIndex = hecReservoirElement.getIndex();

			int reservoirOpSetIndex = _rssAlt.getResOpSetSelection(reservoirIndex);

			// get the rules of the current reservoir op set
			List orderedRules = hecReservoirElement.getReservoirOp().getOperationSet(reservoirOpSetIndex).getRules(null);

			// go through all the rules 
			for (Iterator iterator = orderedRules.iterator(); iterator.hasNext();) {

				OpRule rule = (OpRule) iterator.next();

				// get the release element of the rule's controller
				Element controller = rule.getController().getReleaseElement();

				if (controller instanceof DivertedOutletElement){

					// get list of stored state variables
					List <StateVariable>stateVariables = new ArrayList();
					rule.getReferencedStateVariables(stateVariables);

					// did we find one?
					for (Object storedObj : stateVariables) {

						StateVariable storedStateVar = (StateVariable) storedObj;

						// does it match?
						if (storedStateVar.equals(stateVar)){

							foundDivOutlet = (DivertedOutletElement) controller;

							found = true;
							break;
						}
					}

					if (found){
						break;
					}
				}
			}

			if (found){
				break;
			}
		}

		return foundDivOutlet;
	}
	

	/**
	 * Returns -1 when the element has no subdomain in the extent.
	 */
	private int findSubDomainIdForElem(Element resElem) {

		// do the loop explicitly
		int dsSubDomainId = -1;
		List subDomains = _wqGeo.getSubDomainsInExtent();
		for (Iterator iter = subDomains.iterator(); iter.hasNext(); ){
			SubDomain subDomain = (SubDomain) iter.next();  
			if (resElem.getIndex() == ((WQGeoSubDomain)subDomain).getElementId()) {
				dsSubDomainId = subDomain.getId();
				break;
			}
		}

		return dsSubDomainId;
	}

	// finds the boundary from the diverted outlet's parent element to the subdomain
	// whose upstream elements contain the element downstream of the outlet
	private int findSubDomainBoundIdForDivOutlet(DivertedOutletElement controller) {

		int foundId = -1;

		Element destBoundElem = controller.getParent();

		Element riverElem = controller.getDownstreamNode().getDownstreamElement();

		// match the river downstream with the destination boundary
		List boundaries =  _wqGeo.getBoundariesInExtent();
		for (Iterator iter = boundaries.iterator(); iter.hasNext(); ){

			SubDomainBoundary boundary = (SubDomainBoundary) iter.next();

			int srcBoundSubDomainId = boundary.getUpstreamSubDomainId();
			int dstBoundSubDomainId = boundary.getDownstreamSubDomainId();

			// Boundaries with no subdomain on either side are skipped.
			if( (srcBoundSubDomainId < 0) || (dstBoundSubDomainId < 0) ){
				continue;
			}

			SubDomain srcBoundSubDomain = _wqGeo.getSubDomain(srcBoundSubDomainId);
			SubDomain dstBoundSubDomain = _wqGeo.getSubDomain(dstBoundSubDomainId);

			int srcBoundElemId =  srcBoundSubDomain.getElementId();

			// does the inbound boundary from the river match the destination Outlet
			if (srcBoundElemId == destBoundElem.getIndex()) {

				// does the downstream boundary end at an element the same as the downstream Element
				List upstreamRegionSubDomainIds = dstBoundSubDomain.getUpstreamElemIds();

				if(upstreamRegionSubDomainIds.contains(riverElem.getIndex())) {

					foundId  = boundary.getId();
					break;
				}
			}
		}

		return foundId;

	}

	@Scriptable
	public WQEngineAdapter getWQEngineAdapter() {
		return _wqEngine;
	}

	@Scriptable
	public WQConstituent getWQConstituent(String displayName) {
		// The display name must match exactly. Returns null when there is no set or no match.
		if (_wqConstitSet != null && _wqConstitSet.getConstituentList() != null) {
			for (Constituent constituent : (Collection<Constituent>) (Collection) _wqConstitSet.getConstituentList()) {
				if (constituent.getDisplayName().equals(displayName)) {
					return (WQConstituent) constituent;
				}
			}
			return null;
		}
		return null;
	}

}
