package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.util.RMAConst;

/**
 * contains the structure and attributes of a water account
 *
 */
public class WaterAccount extends RssTSLocationObject 
	implements AsciiSerializable, Cloneable {
	
	/**
	 * Set by applyHindcastData and read by initialize, computeHindcastStep and getActiveTSProxies.
	 */
	int _hindcastCondition = 0;
	private transient doubleArrayContainer lookbackStorageTS;
	private transient double initialStorage = 0;
	private boolean		_usePercentOfCon 	= true;
	private double 		_percentOfCon 		= 0;
	private double 		_maxStorage 		= 0;
	private List<YieldAnalysisRuleRef> _ruleRefs = null;

	private String 		_name;
	private String 		_description 		= "";
	/**
	 * Integer.MIN_VALUE means no set index. updateTSProxyList builds no prefix while it holds that
	 * value.
	 */
	private int			_waterAccountSetIndex = Integer.MIN_VALUE;
		
	// time series arrays
	private transient  doubleArrayContainer volumeTS;
	private transient  doubleArrayContainer maxVolumeTS;
	private transient  doubleArrayContainer inflowTS;
	private transient  doubleArrayContainer demandTS;	
	private transient  doubleArrayContainer ruleDemandTS;
	private transient  doubleArrayContainer surplusTS;
	private transient  doubleArrayContainer transfersTS;
	private transient  doubleArrayContainer creditTS;
	private transient  doubleArrayContainer lossesTS;
	private transient  doubleArrayContainer chargesTS;
	private transient  doubleArrayContainer pumpbackTS;
	
	protected transient RssSystem 			system;
	private transient String tsPrefix 		= "";
		
	private transient StorageZone storageZone;
	private transient ReservoirElement reservoir;
	private transient double lowerStorageLimit;
	private int	_index = Integer.MIN_VALUE;
	private transient boolean fullFlag;
	private transient boolean emptyFlag;
	private transient double excessInflowVol;
	private transient boolean hasYieldAnalysisFlag = false;
	
	private transient boolean defaultFlag = false;
	private transient double currentFractionOfCon;
	
	private transient boolean useStorageScaleFlag = false;
	private transient double storageScale = 0;
	
	private transient double resExcessInflowVol =0;
	private transient double totalGCOpDemand = 0;
	private transient boolean initializedFlag = false;
	private transient boolean inflowEvaledFlag;
	
	/**
	 * Threshold for pumpback changes, redistribution and convergence.
	 */
	public static final double FLOW_TOLERANCE = 0.01;
	public static final int MAX_ITERATIONS = 10;
		
	/**
	* Default Constructor
	 */
	public WaterAccount() {
	}
	
	/**
	* Constructor with required data
	* @param	name the water account name
	* @param	description
	* @param	_WASetIndex the water account set index for this water account
	* @param	index the water account index
	 */
	public WaterAccount(String name, String description, int _WASetIndex, int index) {
		super(name);
		setName(name);
		setDescription(description);
		this.setWaterAccountSetIndex(_WASetIndex);
		_index = index;
	}
		
	@Override
	public int getIndex() {
		return _index;
	}
	
	/**
	 * @param _WASetIndex
	 */
	private void setWaterAccountSetIndex(int _WASetIndex) {
		_waterAccountSetIndex = _WASetIndex;
	}
	
	/**
	 * @param 	defaultFlag true if this is the default water account
	 */
	public void setDefaultFlag(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
	
	/**
	 * @return	defaultFlag
	 */
	public boolean getDefaultFlag() {
		return defaultFlag;
	}
	
	/**
	 * @return _WASetIndex
	 */
	public int getWaterAccountSetIndex() {
		return _waterAccountSetIndex;
	}

	/**
	 * @param 	reservoir
	 */
	public void setReservoir(ReservoirElement reservoir) {
		this.reservoir = reservoir;
	}
	
	/**
	 * @param 	reservoir
	 * @param 	timeStep
	 */
	public void setReservoirs(ReservoirElement reservoir, RunTimeStep timeStep) {
		// Also pushes the reservoir, storage zone and lower limit into every account of this
		// reservoir.
		setReservoir (reservoir,timeStep);
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			WAList.get(i).setReservoir(reservoir, timeStep);
		}
	}
	
	/**
	 * @param 	reservoir
	 * @param 	timeStep
	 */
	public void setReservoir(ReservoirElement reservoir, RunTimeStep timeStep) {
		this.reservoir = reservoir;
		setStorageZone();
		setLowerStorageLimit(timeStep);
	}
	
	/**
	 * @return reservoir
	 */
	public ReservoirElement getReservoir() {
		return reservoir;
	}	
	
	/**
	 * sets the storage zone of reservoir used by this water account
	 */
	public void setStorageZone() {
		WaterAccountSet WaterAccountSet;

		// The default account reads the alternative's set, and other accounts read the set at
		// their own index. The first zone reference for this reservoir wins. A reference without a
		// zone resolves it through its operation set. With no matching reference the zone becomes
		// null.
		if (getDefaultFlag()) {
			WaterAccountSet = system.getAlternative().getWaterAccountSet();
		} else {
			WaterAccountSet = system.getWaterAccountSet(getWaterAccountSetIndex());
		}
		List<StorageZoneRef> resZoneRefs = WaterAccountSet.getResZoneRefs();
		StorageZone storageZone = null;
		int i = 0;
		while (i < resZoneRefs.size()) {
			int resIndex = (resZoneRefs.get(i)).getReservoirIndex();
			if (reservoir.getIndex() == resIndex) {
				storageZone = (resZoneRefs.get(i)).getStorageZone();
				if (storageZone == null) {
					OpSet opSet = this.reservoir.getReservoirOp().getOperationSet((resZoneRefs.get(i)).getOpsetId());
					int zoneIndex = (resZoneRefs.get(i)).getZoneIndex();
					storageZone = opSet.getZone(zoneIndex);
				}
				break;
			}
			i++;
		}
		this.storageZone = storageZone;
	}
	
	/**
	 * @return storageZone
	 */
	public StorageZone getStorageZone() {
		return storageZone;
	}
	
	/**
	 * @param timeStep
	 * sets the lower storage limit based on the lower elevation of the storage zone
	 */
	public void setLowerStorageLimit(RunTimeStep timeStep) {
		// Requires storageZone to be set for the reservoir, so setStorageZone must run first, as
		// in setReservoir.
		double lowerElevation = storageZone.getElevation(timeStep);
		lowerStorageLimit = reservoir.getStorageFunction().elevationToStorage(lowerElevation);
	}
	
	/**
	 * @return lowerStorageLimit
	 */
	public double getLowerStorageLimit() {
		return lowerStorageLimit;
	}
	
	/**
	 * initializes all the TS array objects used by the water account object
	 * and gets and initialized the time-series array for the lookback storages
	 */
	public void initialize() {
		// These variable ids must match the ones registered in updateTSProxyList. Non-default
		// accounts read and write their series under tsPrefix + name.
		volumeTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_VOLUME);
		maxVolumeTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_MAX_VOLUME);
		inflowTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_ACCOUNT_INFLOW);
		demandTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_ACCOUNT_DEMAND);
		surplusTS 			= getTSContainer(tsPrefix + getName(),  VID_WA_SURPLUS);
		transfersTS			= getTSContainer(tsPrefix + getName(),  VID_WA_TRANSFERS);
		chargesTS			= getTSContainer(tsPrefix + getName(),  VID_WA_CHARGES);
		creditTS 			= getTSContainer(tsPrefix + getName(),  VID_WA_CREDIT);
		lossesTS 			= getTSContainer(tsPrefix + getName(),  VID_WA_LOSSES);
		pumpbackTS 			= getTSContainer(tsPrefix + getName(),  VID_WA_PUMPBACK);
		// hasYieldAnalysisFlag must be set through updateTSProxyList(boolean) before this runs.
		// Otherwise the rule demand series is neither fetched nor filled.
		if (hasYieldAnalysisFlag) {
			ruleDemandTS			= getTSContainer(tsPrefix + getName(),  VID_WA_RULE_DEMAND);
		}
		
		fillTSArrays();
		
		// _hindcastCondition comes from applyHindcastData, so that call must come first. Only
		// condition 0 needs the lookback series. If that series is missing, the failure is
		// reported but initialization continues, and computeHindcastStep returns 1 later.
		if (this._hindcastCondition == 0) {
			lookbackStorageTS 	= getTSContainer(tsPrefix + getName(),  VID_WA_HINDSTOR);
			if (lookbackStorageTS == null) {
		        system.printErrorMessage("Failed to get lookback storage TS array for Water Account " + tsPrefix + getName());
		    }

		}
		initializeRules(system);
		initializedFlag = true;
	}
	
	private void fillTSArrays() {
		// -3.4028234663852886E38 fills every slot before a run. getAvailableVolume tests for
		// exactly this value, so the fill value and that test must stay identical.
		Arrays.fill(volumeTS.array, -3.4028234663852886E38);
		Arrays.fill(maxVolumeTS.array, -3.4028234663852886E38);
		Arrays.fill(inflowTS.array, -3.4028234663852886E38);
		Arrays.fill(demandTS.array, -3.4028234663852886E38);
		Arrays.fill(surplusTS.array, -3.4028234663852886E38);
		Arrays.fill(transfersTS.array, -3.4028234663852886E38);
		Arrays.fill(chargesTS.array, -3.4028234663852886E38);
		Arrays.fill(creditTS.array, -3.4028234663852886E38);
		Arrays.fill(lossesTS.array, -3.4028234663852886E38);
		Arrays.fill(pumpbackTS.array, -3.4028234663852886E38);
		if (hasYieldAnalysisFlag) {
			Arrays.fill(ruleDemandTS.array, -3.4028234663852886E38);
		}	
		
	}
	
	/**
	 * tells if the water account has been initialized
	 * @return initializedFlag
	 */
	public boolean isInitialized() {
		return initializedFlag;
	}
	
	/**
	 * initializes a defaul water account
	 */
	public void initializeDefault() {
		// The default account uses its bare name without tsPrefix, matching updateTSProxyList. It
		// has no lookback series, and initializedFlag is not set here.
		volumeTS	 		= getTSContainer(getName(),  VID_WA_CURRENT_VOLUME);
		maxVolumeTS	 		= getTSContainer(getName(),  VID_WA_CURRENT_MAX_VOLUME);
		inflowTS	 		= getTSContainer(getName(),  VID_WA_ACCOUNT_INFLOW);
		demandTS	 		= getTSContainer(getName(),  VID_WA_ACCOUNT_DEMAND);
		surplusTS			= getTSContainer(getName(),  VID_WA_SURPLUS);
		transfersTS	 		= getTSContainer(getName(),  VID_WA_TRANSFERS);
		chargesTS	 		= getTSContainer(getName(),  VID_WA_CHARGES);
		creditTS	 		= getTSContainer(getName(),  VID_WA_CREDIT);
		lossesTS	 		= getTSContainer(getName(),  VID_WA_LOSSES);
		pumpbackTS	 		= getTSContainer(getName(),  VID_WA_PUMPBACK);	
		fillTSArrays();
		initializeRules(system);
	}
	
	/**
	 * gets a list of known time-series 'HindcastData' objects that need to be read from file, such as storage or other required inputs
	 * @param hindcastDataList
	 * @return hindcastDataList
	 */
	public Vector getHindcastDataList(Vector hindcastDataList) {
		// A null list is replaced by a new Vector. Every account requests variable 195 under its
		// system key.
		if (hindcastDataList == null) {
			hindcastDataList = new Vector();
		}
		String tsLoc = system.getKeyStringForObject(this);
		hindcastDataList.add(new HindcastData(tsLoc, VID_WA_HINDSTOR, HindcastData.TIME_SERIES_TYPE_ID));
		return hindcastDataList;
	}
	
	/**
	 * initializes the yield analysis rules and sets a link 
	 * from the rule to this water account object if it
	 * is a demand-type rule
	 * @param system
	 * @return
	 */
	public boolean initializeRules(RssSystem system) {
		// system is stored even when null. The method returns false for a null system or a null
		// rule list and true otherwise. Demand-type rules get a link back to this account.
		this.system = system;
		if (this.system == null) {
			return false;
		}
		
		if (getRuleRefs() == null) {
			return false;
		}
		
		for (int i = 0; i < getRuleRefs().size(); i++) {
			YieldAnalysisRuleRef ruleRef = getRuleRefs().get(i);
			ruleRef.initializeData(this.system);
			if (ruleRef.getRule() != null) {
				if (ruleRef.getRule() instanceof DemandRuleInf) {
					((DemandRuleInf)ruleRef.getRule()).setWaterAccount(this);
				}
			}
		}
		
		return true;
	}

	/**
	 * tells wheanter the water account is full (volume = maximum volume)
	 * @return fullFlag
	 */
	public boolean isFull() {
		return fullFlag;
	}
	
	/**
	 * tells wheanter the water account is empty (volume = 0)
	 * @return emptyFlag
	 */
	public boolean isEmpty() {
		return emptyFlag;
	}
	
	/**
	 * gets the excess inflow volume for this WA
	 * @return excessInflowVol
	 */
	public double getExcessInflowVol() {
		return excessInflowVol;
	}
	
	/**
	 * determines if all accounts are filled
	 * @return allFull
	 */
	public boolean allAccountsFull() {
		boolean allFull = true;
		
		// The reservoir's default account is checked as well as the listed accounts.
		if (reservoir.getDefaultWaterAccount().isFull() == false) {
			allFull = false;
		}
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			if (WAList.get(i).isFull() == false) {
				allFull = false;
				break;
			}
		}
		
		return allFull;
	}

	/**
	 * determines if all accounts are empty
	 * @return allEmpty
	 */
	public boolean allAccountsEmpty() {
		boolean allEmpty = true;
		
		if (reservoir.getDefaultWaterAccount().isEmpty() == false) {
			allEmpty = false;
		}
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			if (WAList.get(i).isEmpty() == false) {
				allEmpty = false;
				break;
			}
		}
		
		return allEmpty;
	}
	
	/**
	 * @param excessInflowVol
	 */
	public void setExcessInflowVol(double excessInflowVol) {
		this.excessInflowVol = excessInflowVol;
	}
	
	/**
	 * @return _name
	 */
	@Override
	public String toString(){
		return _name;
	}
	
	/**
	 * initializes the single time step evaluation of a water account
	 * @param timeStep
	 * @param reservoir
	 * @return
	 */
	public int initEvalControllerDecision(RunTimeStep timeStep, ReservoirElement reservoir) {
		// Only the default account drives the per-step evaluation. Any other account returns 1
		// without changing state.
		if (defaultFlag == false) {
			return 1;
		}
		
		// Order matters. setReservoirs sets the storage zone and lower limit. setAccountFractions
		// then sets the fractions that the charges, credits, inflow shares and maximum volumes
		// below are multiplied by.
		setReservoirs(reservoir, timeStep);
		int returnVal = setAccountFractions(timeStep);
		if (returnVal != 0) {
			return returnVal;
		}
		// Charges are first set with a guide-curve operation demand of 0.
		updateCharges(timeStep, 0);
		RunTimeStep prevTimeStep = new RunTimeStep(timeStep);
		prevTimeStep.step = timeStep.step - 1;
		double currentStorage = reservoir.getStorageFunction().getPreviousStorage(timeStep);
		// Storage above the guide curve is measured against the guide curve of the previous step
		// and is never negative.
		double guideCurveStorage = reservoir.getReservoirOp().getGuideCurveStorage(prevTimeStep);
		double storageAboveGuideCurve = Math.max(currentStorage - guideCurveStorage, 0);
		setCreditAbvGC(timeStep, storageAboveGuideCurve);
		allocateInflow(timeStep);
		setMaxStorages(timeStep);
		
		return 0;
	}
	
	/**
	 * updates the charge and/or credit time series variables to use in time step evaluation
	 * @param timeStep
	 * @param totalGCOpDemand
	 */
	public void updateCharges(RunTimeStep timeStep, double totalGCOpDemand) {
		double flow = 0;
		Storage storageFunction = reservoir.getStorageFunction();
		double previousStorage = storageFunction.getPreviousStorage(timeStep);
			
		// When the reservoir was below the lower storage limit at the previous step, the volume
		// needed to refill it is charged as a flow over one step. Example: a shortfall of 100 over
		// a 3600 s step adds 100 / 3600 × DSDT_TO_Q. The guide-curve demand is added on top, and
		// the total is split by each account's current fraction.
		if (previousStorage < lowerStorageLimit) {
			double requiredMakeupStorage = lowerStorageLimit - previousStorage;
			flow = requiredMakeupStorage / timeStep.getTimeStepSeconds() * Storage.DSDT_TO_Q;
		}
		setTotalGCOpDemand(totalGCOpDemand);

		flow += totalGCOpDemand;

		double charge = getCurrentFractionOfCon() * flow;
		setCharges(timeStep, charge);

		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> waList = waSet.getWaterAccounts(reservoir);
		for (int i = 0; i < waList.size(); i++) {
			WaterAccount WA = waList.get(i);
			double WAcharge = WA.getCurrentFractionOfCon() * flow;
			WA.setCharges(timeStep, WAcharge);
		}
	}
	
	/**
	 * computes and sets the unused storage between guide curve and max storage (energy) zone
	 * @param timeStep
	 * @param storageAboveGuideCurve
	 */
	private void setCreditAbvGC(RunTimeStep timeStep, double storageAboveGuideCurve) {

		// The storage above the guide curve becomes a flow over one step and is shared by
		// fraction, like the charges.
		double credit = storageAboveGuideCurve * Storage.DSDT_TO_Q/ timeStep.getTimeStepSeconds();
		setCredit(timeStep, getCurrentFractionOfCon() * credit);
		
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> waList = waSet.getWaterAccounts(reservoir);
		for (int i = 0; i < waList.size(); i++) {
			WaterAccount WA = waList.get(i);
			double WAcredit = WA.getCurrentFractionOfCon() * credit;
			WA.setCredit(timeStep, WAcredit);
		}

	}
	
	/**
	 * allocates reservoir inflow per water account to be used at the current time step
	 * @param timeStep
	 */
	private void allocateInflow(RunTimeStep timeStep) {
		Storage storageFunction = reservoir.getStorageFunction();
		double netInflow = storageFunction.getNetInflow(timeStep);
		double inflow = storageFunction.getInflow(timeStep);
		double pumpbackFlow = storageFunction.getPumpbackFlow(timeStep);
		// Losses come from the mass balance: inflow 100, pumpback 10 and net inflow 95 give losses
		// of 15.
		double losses = inflow + pumpbackFlow - netInflow;
		// Surplus and transfers start each step at 0 and are built up later by redistributeInflow.
		double surplus = 0;
		double transfers = 0;

		double fractionOfCon = getCurrentFractionOfCon();
		setCurrentInflow(timeStep, fractionOfCon * inflow);
		// Current volumes are reset to 0 here. updateCurrentVolume recomputes them from the
		// previous volume and these flows.
		setCurrentVolume(timeStep, 0);
		setLosses(timeStep, fractionOfCon * losses);
		setSurplus(timeStep, fractionOfCon * surplus);
		setTransfers(timeStep, fractionOfCon * transfers);
		// Only a negative pumpback flow is kept on this account, and zero or a positive value is
		// stored as 0. The listed accounts always start the step with 0 pumpback.
		if (pumpbackFlow >= 0) {
			pumpbackFlow = 0.;
		}
		setPumpback(timeStep, pumpbackFlow);
								
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> waList = waSet.getWaterAccounts(reservoir);
		for (int i = 0; i < waList.size(); i++) {
			WaterAccount WA = waList.get(i);
			fractionOfCon = WA.getCurrentFractionOfCon();
			WA.setCurrentInflow(timeStep, fractionOfCon * inflow);
			WA.setCurrentVolume(timeStep, 0);
			WA.setLosses(timeStep, fractionOfCon * losses);
			WA.setPumpback(timeStep, 0);
			WA.setSurplus(timeStep, fractionOfCon * surplus);
			WA.setTransfers(timeStep, fractionOfCon * transfers);
		}
	}
	
	/**
	 * updates the losses based on evaporation calculations or other informationen
	 * @param timeStep
	 * @param evapLosses
	 */
	public void updateLosses(RunTimeStep timeStep, double evapLosses) {
		Storage storageFunction = reservoir.getStorageFunction();
		double netInflow = storageFunction.getNetInflow(timeStep);
		double inflow = storageFunction.getInflow(timeStep);
		double pumpbackFlow = storageFunction.getPumpbackFlow(timeStep);
		// Evaporation losses are added to the balance-derived losses. The total is shared by
		// fraction again and replaces the values set by allocateInflow.
		double losses = inflow + pumpbackFlow - netInflow + evapLosses;
		
		setLosses(timeStep, getCurrentFractionOfCon() * losses);
		
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			WaterAccount WA = WAList.get(i);
			double fractionOfCon = WA.getCurrentFractionOfCon();
			WA.setLosses(timeStep, fractionOfCon * losses);
		}
	}
	
	/**
	 *  initializes and zeros the demand time series parameters used by the time step evaluation
	 * @param timeStep
	 */
	public void initializeWADemands(RunTimeStep timeStep) {
		// inflowEvaledFlag stays false until updateCurrentVolume runs. Rule demand is reset only
		// for accounts with yield analysis, since only they keep that series.
		setDemand(timeStep, 0);
		inflowEvaledFlag = false;
		
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			WaterAccount WA = WAList.get(i);
			WA.setDemand(timeStep, 0);
			if (WA.hasYieldAnalysis()) {
				WA.setRuleDemand(timeStep, 0);
			}
		}
	}
		
	/**
	 * sets all of the account maximum storages/volumes allowed in time evaluation
	 * @param timeStep
	 */
	private void setMaxStorages(RunTimeStep timeStep) {
		double resStorage = reservoir.getGuideCurveStorage(timeStep);
		// maxStorage is the storage between the lower limit and the guide curve. Every account
		// gets the same figure and scales it by its own rule.
		double maxStorage = resStorage - lowerStorageLimit;
		setMaxStorage(timeStep, maxStorage);
		

		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);

		for (int i = 0; i < WAList.size(); i++) {
			WaterAccount WA = WAList.get(i);
			WA.setMaxStorage(timeStep, maxStorage);
		}
		
	}
	
	/**
	 * sets the account maximum storage/volume for this account
	 * @param timeStep
	 * @param maxStorage
	 */
	private void setMaxStorage(RunTimeStep timeStep, double maxStorage) {
		double maxVolume;

		// Example with 1000 available: the default account at fraction 0.2 gets 200, and a 30 %
		// account gets 300. An account with a fixed maximum of 400 gets 400, and never more than
		// the 1000.
		if (getDefaultFlag()) {
			maxVolume = maxStorage * getCurrentFractionOfCon();
		} else {
			if (usePercentOfCon()) {
				maxVolume = maxStorage * getPercentOfCon() / 100;
			} else {
				maxVolume = Math.min(getMaxStorage(), maxStorage);
			}			
		}
		
		setMaxVolTS(timeStep,  maxVolume);
	}
	
	/**
	 * gets the volume available in an account including inflow for a single time step evaluation
	 * @param timeStep
	 * @return
	 */
	public double getAvailableVolume(RunTimeStep timeStep) {
		double prevVolume = getPrevVolume(timeStep);
		
		// The fill value from fillTSArrays marks a previous volume that has not been computed yet.
		// In that case the volume is derived from reservoir storage above the storage zone at the
		// previous step and limited by the account's percentage or maximum. It is then stored at
		// the previous step. At step 0 the clamp makes that the current step's own slot.
		if (prevVolume == -3.4028234663852886E38) {
			//first iteration, get storage zone volume
			RunTimeStep prevTimeStep = new RunTimeStep(timeStep);
			prevTimeStep.step--;							// previous timeStep
			if (prevTimeStep.step < 0) {
				prevTimeStep.step = 0;
			}
			Storage storageFunction = reservoir.getStorageFunction(); 
			double reservoirStorage = storageFunction.getPreviousStorage(timeStep);		// reservoir storage at the previous time step
			double lowerStorageLimit = reservoir.getStorageFunction().elevationToStorage(storageZone.getElevation(prevTimeStep));

			prevVolume = reservoirStorage - lowerStorageLimit;

			if (usePercentOfCon()) {
				prevVolume = prevVolume * getPercentOfCon() / 100;
			} else {
				if (prevVolume > getMaxStorage()) {
					prevVolume = getMaxStorage();
				}
			}
			setCurrentVolume(prevTimeStep, prevVolume);
		}

		//add account inflow to previous volume
		double availVolume = prevVolume + getTotalInflow(timeStep) * timeStep.getTimeStepSeconds() / Storage.DSDT_TO_Q;
		
		return availVolume;
	}
	
	/**
	 *  checks convergence for water account redistribution
	 * @param iterCounter
	 * @param maxIterReached
	 * @return
	 */
	public boolean evalConvergence(int iterCounter, boolean maxIterReached) {
		// Convergence is never reported before the third pass, so the redistribution loops run at
		// least three times (i = 0, 1, 2) unless they hit their limit of 10. A true maxIterReached
		// always yields false.
		if (iterCounter < 2) {
			return false;
		}
		if (maxIterReached) {
			return false;
		}

		// When every account of the reservoir is full, or every one is empty, there is nowhere
		// left to move water. The result is then accepted whatever excess remains.
		if (allAccountsFull() || allAccountsEmpty()) {
			return true;
		} else {
			if (Math.abs(getResExcessInflowVol()) > FLOW_TOLERANCE) {
				return false; 
			}
			
			return true;
			
		}
			
	}

	
		
	/**
	 * compute maximum water available in water account as current volume plus inflow
	 * this method sets the variable currentVolume
	 * @param timeStep
	 */
	public void updateCurrentVolume(RunTimeStep timeStep) {
		double maxVol = getMaxVolTS(timeStep);
		double prevVolume = getPrevVolume(timeStep);
		double demand = getDemand(timeStep);
		// Volume change = net account flow × step seconds / DSDT_TO_Q. The same conversion,
		// inverted, turns volumes back into flows throughout this class.
		double currentVolume = prevVolume + (getTotalInflow(timeStep) - demand) * timeStep.getTimeStepSeconds() / Storage.DSDT_TO_Q;
		
		// A volume within 0.001 below the maximum, or above it, counts as full, and any overflow
		// is kept in excessInflowVol as a positive value. A volume below 0.001 counts as empty,
		// and its raw value, usually negative, becomes excessInflowVol as a shortfall. The stored
		// volume is then clamped to the maximum or to 0. Example: with a maximum of 500, a
		// computed 520 gives excess 20 and volume 500, and a computed -15 gives excess -15 and
		// volume 0.
		if (currentVolume - maxVol > -0.001) {
			excessInflowVol = currentVolume - maxVol;
			fullFlag = true;
			emptyFlag = false;
			currentVolume = maxVol;
		} else if (currentVolume < 0.001) {
			excessInflowVol = currentVolume;
			fullFlag = false;
			emptyFlag = true;
			currentVolume = 0;
		} else {
			excessInflowVol = 0.;
			fullFlag = false;
			emptyFlag = false;
		}
		inflowEvaledFlag = true;
		setCurrentVolume(timeStep, currentVolume);
	}

	/**
	*  set full/empty flag status for all accounts
	* @param timeStep
	 */
	public void updateWAStates(RunTimeStep timeStep) {		
		checkFullEmpty(timeStep);
		
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			WaterAccount WA = WAList.get(i);
			WA.checkFullEmpty(timeStep);
		}
		
	}
	
	/**
	 * check full/empty flag status for account
	 * @param timeStep
	 */
	private void checkFullEmpty(RunTimeStep timeStep) {
		double maxVol  = getMaxVolTS(timeStep);
		double currentVolume = getCurrentVolume(timeStep);
		double diff = (currentVolume - maxVol);

		if (diff > -0.001) {
			fullFlag = true;
			emptyFlag = false;
		} else if (currentVolume < 0.001) {
			fullFlag = false;
			emptyFlag = true;
		} else {
			fullFlag = false;
			emptyFlag = false;
		}
	}
		
	
	/**
	 * distributes the temporarily unallocated water account inflow to other accounts in a proportional fashion
	 * @param timeStep
	 */
	public void redistributeInflow(RunTimeStep timeStep) {
		// The excess of every account, this one included, is summed first. If that total converts
		// to a flow below FLOW_TOLERANCE, no account is changed.
		sumResExcessInflowVol();
		double resExcessVol = getResExcessInflowVol();
		double resExcessFlow = resExcessVol * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds();
		
		if (Math.abs(resExcessFlow) < FLOW_TOLERANCE) {
			return;
		}
		
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> WAList = waSet.getWaterAccounts(this.reservoir);

		// Before sharing, each full account's overflow moves from its transfers to its surplus.
		// Each empty account's shortfall, a negative excess volume, is subtracted from its
		// transfers, so its transfers rise by the amount it was short.
		for (int i = 0; i < WAList.size(); i++) {
			WaterAccount WA = WAList.get(i);
			if (WA.isFull()) {
				double excessInflowVol = WA.getExcessInflowVol();
				double excessInflow = excessInflowVol * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds();
				WA.incrementSurplus(timeStep, excessInflow);
				WA.incrementTransfers(timeStep, -excessInflow);
			} else if (WA.isEmpty()) {
				double lackingVol = WA.getExcessInflowVol();
				double lackingInflow = lackingVol * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds();
				WA.incrementTransfers(timeStep, -lackingInflow);
			}
			
		}
		if (isFull()) {
			double excessInflowVol = getExcessInflowVol();
			double excessInflow = excessInflowVol * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds();
			incrementSurplus(timeStep, excessInflow);
			incrementTransfers(timeStep, -excessInflow);
		} else if (this.isEmpty()) {
			double lackingVol = getExcessInflowVol();
			double lackingInflow = lackingVol * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds();
			incrementTransfers(timeStep, -lackingInflow);
		}
		
		// The remaining reservoir excess is shared among accounts that can still take it. A
		// positive excess goes to accounts that are not full, and a deficit is charged to accounts
		// that are not empty, each in proportion to its current fraction. Example: an excess flow
		// of 10 with two open accounts at 0.2 and 0.3 gives them 4 and 6. If no account is open,
		// no account receives a share.
		if (resExcessFlow > 0) {
			double sumFractions = 0;
			for (int i = 0; i < WAList.size(); i++) {
				WaterAccount WA = WAList.get(i);
				if (!WA.isFull()) {
					sumFractions += WA.getCurrentFractionOfCon();
				}
			}
			if (!isFull()) {
				sumFractions += getCurrentFractionOfCon();
			}
			for (int i = 0; i < WAList.size(); i++) {
				WaterAccount WA = WAList.get(i);
				if (!WA.isFull()) {
					WA.incrementTransfers(timeStep, resExcessFlow * (WA.getCurrentFractionOfCon() / sumFractions));
				}
			}
			if (!isFull()) {
				incrementTransfers(timeStep,  resExcessFlow * (getCurrentFractionOfCon() / sumFractions));
			}
		} else if (resExcessFlow < 0) {
			double sumFractions = 0;
			for (int i = 0; i < WAList.size(); i++) {
				WaterAccount WA = WAList.get(i);

				if (!WA.isEmpty()) {
					sumFractions += WA.getCurrentFractionOfCon();
				}
			}
			if (!isEmpty()) {
				sumFractions += getCurrentFractionOfCon();
			}
			for (int i = 0; i < WAList.size(); i++) {
				WaterAccount WA = WAList.get(i);
				if (!WA.isEmpty()) {
					WA.incrementTransfers(timeStep, resExcessFlow * (WA.getCurrentFractionOfCon() / sumFractions));
				}		
			}
			
			if (!isEmpty()) {
				incrementTransfers(timeStep,  resExcessFlow * (getCurrentFractionOfCon() / sumFractions));
			}
		}		
		
		
	}
	
	/**
	 * compute the sum demand for all accounts linked to a reservoir
	 * @param timeStep
	 * @param gcOpDemand
	 * @return
	 */
	public double sumWADemands(RunTimeStep timeStep, double gcOpDemand) {
		// The total includes the guide-curve operation demand, this account's demand and the
		// demand of every listed account.
		double demand = gcOpDemand;

		demand += getDemand(timeStep);
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> WAList = waSet.getWaterAccounts(reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			demand += WAList.get(i).getDemand(timeStep);
		}
		
		return demand;
	}
	
	/**
	 * computes the remaining volumes in each account
	 * @param timeStep
	 */
	public void updateVolumes(RunTimeStep timeStep) {
		updateCurrentVolume(timeStep);
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> WAList = waSet.getWaterAccounts(reservoir);
		for (int i = 0; i < WAList.size(); i++) {
			WAList.get(i).updateCurrentVolume(timeStep);
		}
	}
	
	/**
	 * updates all water accounts when only the source to this account was selected for pumpback
	 * @param timeStep
	 * @param pumpback
	 */
	public void updatePumpbackDestinationOnlyDefault(RunTimeStep timeStep, double pumpback) {
		double currentVolume = getCurrentVolume(timeStep);
		double maxVolume = getMaxVolTS(timeStep);
		double pumpbackVolume = pumpback * timeStep.getTimeStepSeconds() / Storage.DSDT_TO_Q;
		setPumpback(timeStep, pumpback);
		
		// If the added pumpback overflows, the account is capped at its maximum, the overflow is
		// recorded as excess, and all account states are refreshed before redistribution. If it
		// fits, no redistribution runs.
		if (currentVolume + pumpbackVolume > maxVolume) {
			double excessVolume = (currentVolume + pumpbackVolume) - maxVolume;
			setCurrentVolume(timeStep, maxVolume);
			setExcessInflowVol(excessVolume);
			updateWAStates(timeStep);
		} else {
			setCurrentVolume(timeStep, currentVolume + pumpbackVolume);
			return;
		}
		
		for (int i = 0; i < 10; i++) {
			redistributeInflow(timeStep);
			updateVolumes(timeStep);
			if (evalConvergence(i, false)) {
				break;
			}
		}
		return;
	}
	
	
	/**
	 * updates all accounts for a reservoir when pumpback is selected for this account and intra reservoir/account transfers are selected
	 * @param timeStep
	 * @param pumpback
	 */
	public void updatePumpbackDestinationAllAccounts(RunTimeStep timeStep, double pumpback) {
		double remainingPumpbackVolume = pumpback * timeStep.getTimeStepSeconds() / Storage.DSDT_TO_Q;
		
		// These maps are working copies keyed by account. Volumes and pumpbacks are written back
		// to the accounts only after the loop, so no pass reads a half-updated account.
		Map<WaterAccount, Double> updatedVols = new HashMap<>();
		Map<WaterAccount, Double> updatedPumpbacks = new HashMap<>();
		Map<WaterAccount, Double> currentFractionsOfCon = new HashMap<>();
		Map<WaterAccount, Boolean> accountFulls = new HashMap<>();
		updatedVols.put(this, getCurrentVolume(timeStep));
		updatedPumpbacks.put(this, 0.);
		currentFractionsOfCon.put(this, getCurrentFractionOfCon());
		accountFulls.put(this, false);
		
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> WAList = waSet.getWaterAccounts(reservoir);
		for (WaterAccount WA : WAList) {
			updatedVols.put(WA, WA.getCurrentVolume(timeStep));
			updatedPumpbacks.put(WA, 0.);
			currentFractionsOfCon.put(WA, WA.getCurrentFractionOfCon());
			accountFulls.put(WA, false);
		}
		
		// Each pass offers the remaining pumpback volume to the accounts that are not yet full, in
		// proportion to their normalized fractions. Whatever a full account cannot take is pooled
		// and offered again on the next pass. Example: 100 of pumpback, two accounts at 0.5 each,
		// A with room for 20 and B with room for 80. Pass one gives A 20 and B 50 and leaves 30.
		// Pass two renormalizes B to 1.0 and gives it the last 30. At most 10 passes run, so
		// volume still left after the last pass is not placed in any account.
		for (int i = 0; i < 10; i++) {
			//allocate pumpback to accounts based on current fraction of controlled storage
			double totalExcessPumpbackVolume = 0;
			if (!accountFulls.get(this)) {
				double currentAcctVolume = updatedVols.get(this);
				double maxAcctVolume = getMaxVolTS(timeStep);
				double maxPumpbackVolume = currentAcctVolume + remainingPumpbackVolume * currentFractionsOfCon.get(this);
				updatedVols.put(this, Math.min(maxPumpbackVolume, maxAcctVolume));
				// The recorded pumpback is the volume actually added, converted back to a flow. A
				// capped account therefore gets less than its share of the requested pumpback.
				updatedPumpbacks.put(this, updatedPumpbacks.get(this) + (Math.min(maxPumpbackVolume, maxAcctVolume) - currentAcctVolume) * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds());
				accountFulls.put(this, maxPumpbackVolume >= maxAcctVolume);
				totalExcessPumpbackVolume += Math.max(0, maxPumpbackVolume - maxAcctVolume);
			}
			for (WaterAccount WA : WAList) {				
				if (!accountFulls.get(WA)) {
					double currentAcctVolume = updatedVols.get(WA);
					double maxAcctVolume = WA.getMaxVolTS(timeStep);
					double maxPumpbackVolume = currentAcctVolume + remainingPumpbackVolume * currentFractionsOfCon.get(WA);
					updatedVols.put(WA, Math.min(maxPumpbackVolume, maxAcctVolume));
					updatedPumpbacks.put(WA, updatedPumpbacks.get(WA) + (Math.min(maxPumpbackVolume, maxAcctVolume) - currentAcctVolume) * Storage.DSDT_TO_Q / timeStep.getTimeStepSeconds());
					accountFulls.put(WA, maxPumpbackVolume >= maxAcctVolume);
					totalExcessPumpbackVolume += Math.max(0, maxPumpbackVolume - maxAcctVolume);
				}
			}
			// The leftover volume is compared with FLOW_TOLERANCE directly, without converting it
			// to a flow.
			if (Math.abs(totalExcessPumpbackVolume) < FLOW_TOLERANCE) {
				break;
			}
			//allocate excess pumpback volume to accounts based on fraction again, excluding full accounts
			remainingPumpbackVolume = totalExcessPumpbackVolume;
			// Fractions are renormalized over the accounts that are still not full, so they sum to
			// 1 and full accounts get 0. When every account is full, no division is reached and
			// the next pass finds nothing to add and stops.
			double remainingControlledFraction = 0;
			if (!accountFulls.get(this)) {
				remainingControlledFraction += getCurrentFractionOfCon();
			}
			for (WaterAccount WA : WAList) {
				if (!accountFulls.get(WA)) {
					remainingControlledFraction += WA.getCurrentFractionOfCon();
				}
			}
			if (!accountFulls.get(this)) {
				double fractionOfCon = getCurrentFractionOfCon();
				currentFractionsOfCon.put(this, fractionOfCon / remainingControlledFraction);
				
			} else {
				currentFractionsOfCon.put(this,  0.);
			}
			for (WaterAccount WA : WAList) {
				if (!accountFulls.get(WA)) {
					double fractionOfCon = WA.getCurrentFractionOfCon();
					currentFractionsOfCon.put(WA, fractionOfCon / remainingControlledFraction);
				} else {
					currentFractionsOfCon.put(WA,  0.);
				}
			}
		}
		
		setCurrentVolume(timeStep, updatedVols.get(this));
		setPumpback(timeStep, updatedPumpbacks.get(this));
		for (WaterAccount WA : WAList) {
			WA.setCurrentVolume(timeStep, updatedVols.get(WA));
			WA.setPumpback(timeStep,  updatedPumpbacks.get(WA));
		}
		

	}
	
	/**
	 * updates all water accounts when the source for pumpback to this account was changed
	 * @param timeStep
	 * @param pumpback
	 */
	public void updatePumpbackSource(RunTimeStep timeStep, double pumpback) {
		
		
		double currentVolume = getCurrentVolume(timeStep);
		double maxVolume     = getMaxVolTS(timeStep);
		double exsistingPumpback = getPumpback(timeStep);
		// A change smaller than FLOW_TOLERANCE is ignored. Otherwise only the difference from the
		// existing pumpback changes the volume.
		if (Math.abs(exsistingPumpback - pumpback) < FLOW_TOLERANCE) {
			return;
		}
		
		double volChange = (pumpback - exsistingPumpback) * timeStep.getTimeStepSeconds() / Storage.DSDT_TO_Q; 
		setPumpback(timeStep, pumpback);
		
		if (currentVolume + volChange > maxVolume) {
			double excessVolume = (currentVolume + volChange) - maxVolume;
			setCurrentVolume(timeStep, maxVolume);
			setExcessInflowVol(excessVolume);
			updateWAStates(timeStep);

		} else {
			setCurrentVolume(timeStep, currentVolume + volChange);
			return;
		}
		
		for (int i = 0; i < 10; i++) {
			redistributeInflow(timeStep);
			updateVolumes(timeStep);
			if (evalConvergence(i, false)) {
				break;
			}
		}		
	}
	
	/**
	 * sums the excess reservoir inflow volume for all water accounts at the current time step
	 */
	public void sumResExcessInflowVol() {
		double resExcessInflowVol = getExcessInflowVol();
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		List<WaterAccount> WAList = waSet.getWaterAccounts(reservoir);

		for (int i = 0; i < WAList.size(); i++) {
			resExcessInflowVol += WAList.get(i).getExcessInflowVol();
		}

		setResExcessInflowVol(resExcessInflowVol);

	}
	
	/**
	 * gets the current account inflow at the given time step
	 * @param timeStep
	 * @return inflowTS.array[timeStep.step]
	 */
	public double getCurrentInflow(RunTimeStep timeStep) {
		if (inflowTS==null) {
			inflowTS = getTSContainer(tsPrefix + getName(),  VID_WA_ACCOUNT_INFLOW);
		}
		return inflowTS.array[timeStep.getStep()];
	}
	
	/**
	 * sets the account inflow at the given time step
	 * @param timeStep
	 * @param value
	 */
	public void setCurrentInflow(RunTimeStep timeStep, double value) {
		if (inflowTS==null) {
			inflowTS = getTSContainer(tsPrefix + getName(),  VID_WA_ACCOUNT_INFLOW);
		}
		inflowTS.set(timeStep.getStep(), value);
	}
	
	/**
	 * gets the account remaining volume at the previous time step
	 * @param timeStep
	 * @return volumeTS.array[timeStep.getPrevStep()]
	 */
	public double getPrevVolume(RunTimeStep timeStep) {
		if (volumeTS == null) {
			volumeTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_VOLUME);
		}
		return volumeTS.array[timeStep.getPrevStep()];
	}
	
	/**
	 * gets the account remaining volume at the given time step
	 * @param timeStep
	 * @return volumeTS.array[timeStep.step]
	 */
	public double getCurrentVolume(RunTimeStep timeStep) {
		if (volumeTS == null) {
			volumeTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_VOLUME);
		}
		return volumeTS.array[timeStep.step];
	}
	
	/**
	 * sets the account volume at the given time step
	 * @param timeStep
	 * @param value
	 */
	public void setCurrentVolume(RunTimeStep timeStep, double value) {
		if (volumeTS == null) {
			volumeTS = getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_VOLUME);
		}
		volumeTS.array[timeStep.step] = value;
	}
	
	/**
	 * sets the account demand at the given time step
	 * @param timeStep
	 * @param value
	 */
	public void setDemand(RunTimeStep timeStep, double value) {
		if (demandTS==null) {
			demandTS = getTSContainer(tsPrefix + getName(),  VID_WA_ACCOUNT_DEMAND);
		}
		demandTS.set(timeStep.getStep(), value);
	}
	
	/**
	 * gets the account demand at the given time step
	 * @param timeStep
	 * @return double demandTS.array[timeStep.getStep()]
	 */
	public double getDemand(RunTimeStep timeStep) {
		if (demandTS==null) {
			demandTS = getTSContainer(tsPrefix + getName(),  VID_WA_ACCOUNT_DEMAND);
		}
		return demandTS.array[timeStep.getStep()];
	}
	
	/**
	 * gets the account rule demand at the given time step
	 * @param timeStep
	 * @return
	 */
	public double getRuleDemand(RunTimeStep timeStep) {
		// Without yield analysis there is no rule demand series: reads return negative infinity
		// and writes are ignored.
		if (hasYieldAnalysisFlag) {
			if (ruleDemandTS==null) {
				ruleDemandTS = getTSContainer(tsPrefix + getName(),  VID_WA_RULE_DEMAND);
			}
			return ruleDemandTS.array[timeStep.getStep()];
		} else {
			return Double.NEGATIVE_INFINITY;
		}
	}
	
	/**
	 * sets the account rule demand at the given time step
	 * @param timeStep
	 * @param value
	 */
	public void setRuleDemand(RunTimeStep timeStep, double value) {
		if (hasYieldAnalysisFlag) {
			if (ruleDemandTS == null) {
				ruleDemandTS = getTSContainer(tsPrefix + getName(),  VID_WA_RULE_DEMAND);
			}
			ruleDemandTS.set(timeStep.getStep(), value);
		}
	}
	
	/**
	 * sets the maximum account volume at the given time step
	 * @param timeStep
	 * @param value
	 */
	public void setMaxVolTS(RunTimeStep timeStep, double value) {
		if (maxVolumeTS==null) {
			maxVolumeTS = getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_MAX_VOLUME);
		}
		maxVolumeTS.set(timeStep.getStep(), value);
	}
	
	/**
	 * gets the maximum account volume at the given time step
	 * @param timeStep
	 * @return maxVolumeTS.array[timeStep.step]
	 */
	public double getMaxVolTS(RunTimeStep timeStep) {
		if (maxVolumeTS==null) {
			maxVolumeTS = getTSContainer(tsPrefix + getName(),  VID_WA_CURRENT_MAX_VOLUME);
		}
		return maxVolumeTS.array[timeStep.step];
	}
	
	/**
	 * sets the account allocated surplus reservoir inflow
	 * @param timeStep
	 * @param value
	 */
	public void setSurplus(RunTimeStep timeStep, double value) {
		if (surplusTS==null) {
			surplusTS = getTSContainer(tsPrefix + getName(),  VID_WA_SURPLUS);
		}
		surplusTS.set(timeStep.step, value);
	}
	
	/**
	 * gets the account allocated surplus reservoir inflow
	 * @param timeStep
	 * @return surplusTS.array[timeStep.step]
	 */
	public double getSurplus(RunTimeStep timeStep) {
		if (surplusTS==null) {
			surplusTS = getTSContainer(tsPrefix + getName(),  VID_WA_SURPLUS);
		}
		return surplusTS.array[timeStep.step];
	}

	/**
	 * sets net transfers from other accounts in the reservoir
	 * @param timeStep
	 * @param value
	 */
	public void setTransfers(RunTimeStep timeStep, double value) {
		if (transfersTS==null) {
			transfersTS = getTSContainer(tsPrefix + getName(),  VID_WA_TRANSFERS);
		}
		transfersTS.set(timeStep.step, value);
	}
	
	/**
	 * gets net transfers from other accounts in the reservoir
	 * @param timeStep
	 * @return transfersTS.array[timeStep.step]
	 */
	public double getTransfers(RunTimeStep timeStep) {
		if (transfersTS==null) {
			transfersTS	 		= getTSContainer(tsPrefix + getName(),  VID_WA_TRANSFERS);
		}
		return transfersTS.array[timeStep.step];
	}
	
	/**
	 * sets the account volume credit for over-pull of reservoir between guide curve and maximum energy zone
	 * @param timeStep
	 * @param value
	 */
	public void setCredit(RunTimeStep timeStep, double value) {
		if (creditTS==null) {
			creditTS = getTSContainer(tsPrefix + getName(),  VID_WA_CREDIT);
		}
		creditTS.set(timeStep.step, value);
	}
	
	/**
	 * gets the account volume credit for over-pull of reservoir between guide curve and maximum energy zone
	 * @param timeStep
	 * @return creditTS.array[timeStep.step]
	 */
	public double getCredit(RunTimeStep timeStep) {
		if (creditTS==null) {
			creditTS = getTSContainer(tsPrefix + getName(),  VID_WA_CREDIT);
		}
		return creditTS.array[timeStep.step];
	}
	
	/**
	 * sets the account actual losses (evaporation and spill) 
	 * @param timeStep
	 * @param value
	 */
	public void setLosses(RunTimeStep timeStep, double value) {
		if (lossesTS==null) {
			lossesTS = getTSContainer(tsPrefix + getName(),  VID_WA_LOSSES);
		}
		lossesTS.set(timeStep.step, value);
	}
	
	/**
	 * gets the account actual losses (evaporation and spill) 
	 * @param timeStep
	 * @return lossesTS.array[timeStep.step]
	 */
	public double getLosses(RunTimeStep timeStep) {
		if (lossesTS==null) {
			lossesTS = getTSContainer(tsPrefix + getName(),  VID_WA_LOSSES);
		}
		return lossesTS.array[timeStep.step];
	}
	
	/**
	 * sets the shared cost of controlled storage above the guide curve as well as storage held for attainment of minimum flow targets
	 * @param timeStep
	 * @param value
	 */
	public void setCharges(RunTimeStep timeStep, double value) {
		if (chargesTS==null) {
			chargesTS = getTSContainer(tsPrefix + getName(),  VID_WA_CHARGES);
		}
		chargesTS.set(timeStep.step, value);
	}
	
	/**
	 * gets the shared cost of controlled storage above the guide curve as well as storage held for attainment of minimum flow targets
	 * @param timeStep
	 * @return chargesTS.array[timeStep.step]
	 */
	public double getCharges(RunTimeStep timeStep) {
		if (chargesTS==null) {
			chargesTS = getTSContainer(tsPrefix + getName(),  VID_WA_CHARGES);
		}
		return chargesTS.array[timeStep.step];
	}

	/**
	 * sets the account volume pumped to storage in reservoir from upstream sources
	 * @param timeStep
	 * @param value
	 */
	public void setPumpback(RunTimeStep timeStep, double value) {
		if (pumpbackTS==null) {
			pumpbackTS = getTSContainer(tsPrefix + getName(),  VID_WA_PUMPBACK);
		}
		pumpbackTS.set(timeStep.step, value);
	}
	
	/**
	 * gets the account volume pumped to storage in reservoir from upstream sources
	 * @param timeStep
	 * @return pumpbackTS.array[timeStep.step]
	 */
	public double getPumpback(RunTimeStep timeStep) {
		if (pumpbackTS==null) {
			pumpbackTS = getTSContainer(tsPrefix + getName(),  VID_WA_PUMPBACK);
		}
		return pumpbackTS.array[timeStep.step];
	}

	/**
	 * increments the account transfers to/from other accounts
	 * @param timeStep
	 * @param incrementVal
	 */
	public void incrementTransfers(RunTimeStep timeStep, double incrementVal) {
		double BaseVal = getTransfers(timeStep);
		setTransfers(timeStep, BaseVal+incrementVal);
	}
	
	/**
	 * increments the account excess reservoir inflow
	 * @param timeStep
	 * @param incrementVal
	 */
	public void incrementSurplus(RunTimeStep timeStep, double incrementVal) {
		double BaseVal = getSurplus(timeStep);
		setSurplus(timeStep, BaseVal+incrementVal);
	}

	/**
	 * gets the sum total account inflow using a reservoir flow equation
	 * @param timeStep
	 * @return totalInflow
	 */
	public double getTotalInflow(RunTimeStep timeStep) {
		double currentInflow = getCurrentInflow(timeStep);
		double transfers = getTransfers(timeStep);
		double credit = getCredit(timeStep);
		double losses = getLosses(timeStep);
		double charges = getCharges(timeStep);
		double pumpback = getPumpback(timeStep);
		// Account inflow = inflow + credit + pumpback + transfers − losses − charges, all as
		// flows.
		double totalInflow =  currentInflow + credit + pumpback + transfers - losses - charges;
		
		return totalInflow;
	}
	
	/**
	 * @param usePercentFlag
	 */
    public void   setUsePercentOfCon  (boolean usePercentFlag)  {_usePercentOfCon = usePercentFlag;}
	
	/**
	 * @return usePercentOfCon
	 */
	public boolean usePercentOfCon(){return _usePercentOfCon;}
	
	/**
	 * @param percent
	 * sets the percent of total controllable volume that this account has access to
	 */
	public void   setPercentOfCon (double  percent)  {_percentOfCon = percent;}
	
	/**
	 * @return percent of controllable volume allowed to be used 
	 * multiplied by the scale factor
	 */
	public double getPercentOfCon ()  {
		// The scale applies only when reading. writeFile stores the unscaled values.
		if (useStorageScaleFlag) {
			return _percentOfCon * storageScale;
		} else {
			return _percentOfCon;
		}
	}

	/**
	 * sets maximum volume in account
	 * @param maxStorage
	 */
	public void   setMaxStorage (double maxStorage)  {_maxStorage = maxStorage;}
	
	/**
	 * @return maximum volume allowed in account
	 * multiplied by the scale factor
	 */
	public double getMaxStorage ()  {
		if (useStorageScaleFlag) {
			return storageScale * _maxStorage;
		} else {
			return _maxStorage;
		}
	}
	
	/**
	 * sets a list containing all of the rules used by this water account
	 * @param refs
	 */
    public void                     setRuleRefs(List<YieldAnalysisRuleRef> refs) {_ruleRefs = refs;}
	
	/**
	 * @return _ruleRefs
	 */
	public List<YieldAnalysisRuleRef> getRuleRefs() {
		return _ruleRefs;
	}

	/**
	 * Set the name of the water account
	 * @param name - the name of the water account
	 */
	@Override
    public void   setName(String name) {_name = name;}
	
	/**
	 * Get the name of the water account
	 * @return the name of the water account
	 */
	@Override
	public String getName() {return _name;}
	
	/**
	 * Set the description of the water account
	 * @param description - the description of the water account
	 */
	@Override
	public void   setDescription(String description) {_description = description;}

	/**
	 * @return description
	 */
	@Override
	public String getDescription() {return _description;}
	
	/**
	 * sets the total guide curve operation demand
	 * @param demand
	 */
	public void   setTotalGCOpDemand(double demand) {totalGCOpDemand = demand;}
	
	/**
	 * @return totalGCOpDemand
	 */
	public double getTotalGCOpDemand() {return totalGCOpDemand;} 

	/**
	 * sets the excess reservoir inflow volume of all WA (including the default WA) at the given time step
	 * @param volume
	 */
	public void setResExcessInflowVol(double volume) {resExcessInflowVol = volume;}
	
	/**
	 * @return resExcessInflowVol
	 */
	public double getResExcessInflowVol() {return resExcessInflowVol;}
	
	/**
	 * @return inflowEvaledFlag
	 */
	public boolean inflowEvaled() {return inflowEvaledFlag;}
	
	/**
	 * determines the controllable storage controlled by each water account for a single time step evaluation
	 * @param timeStep
	 * @return
	 */
	public int setAccountFractions(RunTimeStep timeStep) {
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts(reservoir);
		// The controlled storage is computed only if at least one account uses a fixed maximum
		// instead of a percentage.
		boolean percentUsed = true;
		for (int i = 0; i < WAList.size(); i++) {
			if (WAList.get(i).usePercentOfCon() == false) {
				percentUsed = false;
			}
		}
		double sumFractions = 0;
		if (percentUsed) {
			for (int i = 0; i < WAList.size(); i++) {
				double fraction = WAList.get(i).getPercentOfCon() / 100;
				WAList.get(i).setCurrentFractionOfCon(fraction);
				sumFractions += fraction;
			}
		} else {
			for (int i = 0; i < WAList.size(); i++) {
				double fraction;
				if (WAList.get(i).usePercentOfCon()) {
					fraction = WAList.get(i).getPercentOfCon() / 100;
				} else {
					// An account with a fixed maximum gets its share of the controlled storage
					// between the storage zone and the guide curve. Example: a maximum of 200 out
					// of a controlled 1000 gives 0.2.
					double totalControlledStorage = reservoir.getGuideCurveStorage(timeStep) - reservoir.getStorageFunction().elevationToStorage(storageZone.getElevation(timeStep));
					fraction = WAList.get(i).getMaxStorage() / totalControlledStorage;
				}
				WAList.get(i).setCurrentFractionOfCon(fraction);
				sumFractions += fraction;
			}
		}
		// The fractions of the listed accounts may exceed 1 by at most 0.00001. An over-allocation
		// prints an error and returns 1, which initEvalControllerDecision passes on. Otherwise
		// this account takes the remainder. Example: accounts at 30 % and 50 % sum to 0.8, so this
		// account gets 0.2. A sum of 0.999995 counts as fully allocated and leaves this account 0.
		if ((sumFractions - 1) > 0.00001) {
			System.out.println("The Reservoir " + reservoir.getName() + " is Over-Allocated for Water Accounting at time step " + timeStep.dateTimeString() + ". ");
			system.printErrorMessage("The Reservoir " + reservoir.getName() + " is Over-Allocated for Water Accounting" + "at time step " + timeStep.dateTimeString() + ". ");
			return 1;
		}
		if (Math.abs(1 - sumFractions) > 0.00001) {
			setCurrentFractionOfCon(1 - sumFractions);
		} else {
			setCurrentFractionOfCon(0);

		}
		return 0;
		
	}
	
	/**
	 * sets the fraction of reservoir storage controlled by this account (including the default account) at the given time step
	 * @param fraction
	 */
	public void setCurrentFractionOfCon(double fraction) {
		this.currentFractionOfCon = fraction;
	}
	
	/**
	 * @return currentFractionOfCon
	 */
	public double getCurrentFractionOfCon() {
		return currentFractionOfCon;
	}
	
	/**
	 * determines if the water account uses yield analysis rules, such as M&I volumes for allocation
	 * @return hasYieldAnalysisFlag
	 */
	public boolean hasYieldAnalysis() {
		return hasYieldAnalysisFlag;
	}
	
	/**
	 * 
	 * processes data from the hindcast read from file
	 * @param hindcastData
	 */
	public void applyHindcastData(HindcastData hindcastData) {
		if (hindcastData == null) {
			return;
		}
		
		// The hindcast type is recorded from any data item, even one for another variable. Only a
		// VID_WA_HINDSTOR item of type 1 supplies the initial storage.
		_hindcastCondition = hindcastData.getType();
		
		if (hindcastData.getVariableId() != VID_WA_HINDSTOR) {
			return;
		}
		
		if (hindcastData.getType() == 1) {
			initialStorage = hindcastData.getValue();
		}
	}

	/**
	 * @return initialStorage
	 */
	public double getInitialStorage() {
		return initialStorage;
	}
	
	/**
	 * @param initialStorage
	 */
	public void setInitialStorage(double initialStorage) {
		this.initialStorage = initialStorage;
	}
	
	/**
	 * @param reservoir (ReservoirElement)
	 * @return boolean
	 * checks whether the reservoir is used as an input to this water account
	 */
	public boolean usesReservoir(ReservoirElement reservoir) {
		// Requires _ruleRefs to be non-null. Reservoirs are matched by index.
		for (int i = 0; i < _ruleRefs.size(); i++) {
			YieldAnalysisRuleRef ruleRefData = _ruleRefs.get(i);
			List<ReservoirElement> reservoirList = ruleRefData.getReservoirList(system.getAlternative());
			if (reservoirList != null) {
				for (int j = 0; j < reservoirList.size(); j++) {
					if (reservoirList.get(j).getIndex() == reservoir.getIndex()) {
						return true;
					}
				}
			}
			
		}
		return false;
	}

	/**
	 * computes the hindcast at a single time step
	 * @param timeStep
	 */
	public int computeHindcastStep(RunTimeStep timeStep) {
			
		double storageCapacity = 0;
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();
		if (waSet == null) {
			String msg = "Water Account Set not found.";
			System.out.println(msg);
			system.printErrorMessage(msg);
			return 1;
		}

		// Capacity is summed over every zone reference in the set, so it covers all reservoirs of
		// the set and not only this account's reservoir.
		List<StorageZoneRef> resZoneRefs = waSet.getResZoneRefs();
		for (StorageZoneRef zoneRef : resZoneRefs) {
			StorageZone energyZone;
			ReservoirElement reservoir = system.findReservoir(zoneRef.getReservoirIndex());
			OpSet opSet = reservoir.getReservoirOp().getOperationSet(zoneRef.getOpsetId());
			energyZone = opSet.getZone(zoneRef.getZoneIndex());
			StorageZone gc = opSet.getGuideCurveZone();
			Storage storageFunction = reservoir.getStorageFunction();
			double W_GC = storageFunction.elevationToStorage(gc.getElevation(timeStep));
			double W_EZ = storageFunction.elevationToStorage(energyZone.getElevation(timeStep));
			storageFunction.getStorage(timeStep);
			storageCapacity = storageCapacity + (W_GC - W_EZ);
		}
		
		double currentStorage = 0;
		double maxStorage = 0;

		
		// The maximum is either a percentage of that capacity or the fixed maximum. A fixed
		// maximum above the capacity is an error and returns 1.
		if (_usePercentOfCon) {
			maxStorage = getPercentOfCon() * storageCapacity / 100;
		} else {
			maxStorage = getMaxStorage();
			if (maxStorage > storageCapacity) {
				String msg = "Water Accounting Error: " + getName() + " maximum storage exceeds storage in reservoir(s).";
				System.out.println(msg);
				system.printErrorMessage(msg);
				return 1;
			}
		}
		setMaxVolTS(timeStep, maxStorage);	
		currentStorage = maxStorage;

		// hindcast condition: 0 = lookback time series, 1 = constant initial storage, 2 = account limit
		switch (_hindcastCondition) {
			case 0: 
					if (lookbackStorageTS == null
												|| !RMAConst.isValidValue(lookbackStorageTS.array[timeStep.step])) {
										
						String msg = "Water Accounting Error: Known storage TS empty or invalid for Water Account: " + getName();
						String msgDate = "Date and Time: " + timeStep.dateTimeString();
						System.out.println(msg);
						System.out.println(msgDate);
						system.printErrorMessage(msg);
						system.printErrorMessage(msgDate);
						return 1;
					}
					currentStorage = lookbackStorageTS.array[timeStep.step];
					break;
			case 1:
					currentStorage = getInitialStorage();
					break;
			case 2:
					if (_usePercentOfCon) {
						currentStorage = storageCapacity * getPercentOfCon() / 100;
					} else {
						currentStorage = getMaxStorage();
					}
					if (currentStorage > maxStorage) {
						currentStorage = maxStorage;
					}			
					break;
		}
		
		// In the percentage case, a percentage above 100 lets maxStorage exceed the capacity. This
		// check rejects that, with a tolerance of 0.00001, before any volume is stored.
		if (maxStorage > (storageCapacity + 0.00001)) {
			String msg = "Water Accounting Error: " + getName() + " lookback storage " + maxStorage + " exceeds storage in reservoir(s) " + storageCapacity;
			System.out.println(msg);
			system.printErrorMessage(msg);
			return 1;
		}
		setCurrentVolume(timeStep, currentStorage);
		
		return 0;

	}
	
	/**
	 * computes hindcasting for the default (unallocated) water account at a single time step
	 * @param timeStep
	 */
	public int computeDefaultWAhindcastStep(RunTimeStep timeStep) {
		
		if (defaultFlag == false) {
			return 1;
		}
		// This is the whole account list of the set, not only this reservoir's. usesReservoir
		// filters it below.
		WaterAccountSet waSet = system.getAlternative().getWaterAccountSet();		
		List<WaterAccount> WAList = waSet.getWaterAccounts();
		List<StorageZoneRef> resZoneRefs = waSet.getResZoneRefs();
		StorageZone storageZone = null;
		int i = 0;
		// This is the same zone lookup as setStorageZone, but it always reads the alternative's
		// set.
		while (i < resZoneRefs.size()) {
			int resIndex = (resZoneRefs.get(i)).getReservoirIndex();
			if (reservoir.getIndex() == resIndex) {
				storageZone = (resZoneRefs.get(i)).getStorageZone();
				if (storageZone == null) {
					OpSet opSet = this.reservoir.getReservoirOp().getOperationSet((resZoneRefs.get(i)).getOpsetId());
					int zoneIndex = (resZoneRefs.get(i)).getZoneIndex();
					storageZone = opSet.getZone(zoneIndex);
				}
				break;
			}
			i++;
		}
		this.storageZone = storageZone;
		Storage storageFunction = reservoir.getStorageFunction();
		double currentStorage = storageFunction.getStorage(timeStep);
		double storageZoneVolume = storageFunction.elevationToStorage(storageZone.getElevation(timeStep));
		double guideCurveStorage = reservoir.getGuideCurveStorage(timeStep);
		double defaultVolume; 
		
		// The default volume is the storage above the storage zone less the volumes of every
		// account that uses this reservoir. Those accounts' hindcast volumes for this step must
		// therefore be set first. Example: storage 5000, zone 3000 and account volumes 1500 give
		// 500. A negative result is an error only if it exceeds 0.00001 of the guide curve
		// storage; smaller negatives become 0.
		if (currentStorage <= storageZoneVolume) {
			defaultVolume = 0;
		} else {
			defaultVolume = (currentStorage - storageZoneVolume);

			for (int j = 0; j < WAList.size(); j++) {
				if (WAList.get(j).usesReservoir(reservoir)) {
					defaultVolume -= WAList.get(j).getCurrentVolume(timeStep);
				}
			}
			if (defaultVolume < 0) {
				double overAlloctedVolume = defaultVolume / guideCurveStorage;
				if (Math.abs(overAlloctedVolume) > 0.00001) {
					System.out.println("The Reservoir " + reservoir.getName() + " is Over-Allocated for Water Accounting. Please check hindcast data.");
					system.printErrorMessage("The Reservoir " + reservoir.getName() + " is Over-Allocated for Water Accounting. Please check hindcast data.");
					return 1;
				}
				defaultVolume = 0;
			}
		} 
		// The arrays are written directly, so initializeDefault or initialize must have created
		// them. The maximum volume equals the volume at this step.
		volumeTS.array[timeStep.step] = defaultVolume;
		maxVolumeTS.array[timeStep.step] = defaultVolume;
		
		return 0;

	}
	
	/**
	 * checks whether any of the given yield analysis rules is already used by this water account
	 * @param system
	 * @param rules
	 * @return
	 */
	public boolean checkUsesRule(RssSystem system, List<YieldAnalysisRuleRef> rules) {
		// Checks to make sure the rules aren't already in play
		boolean check = false;
		// initializeRules runs first so that getRule can resolve each reference.
		this.initializeRules(system);
		if (_ruleRefs == null) {
			return check;
		}
		if (rules == null) {
			return check;
		}
		int currentRuleInt, newRuleInt;
		for (int i = 0; i < _ruleRefs.size(); i++) {
			// Only OpRule references are compared, by index. Other rule kinds never count as a
			// match.
			if (_ruleRefs.get(i).getRule() instanceof OpRule) {
				currentRuleInt = ((OpRule) _ruleRefs.get(i).getRule()).getIndex();
							
				for (int j = 0; j < rules.size(); j++) {
					if (rules.get(j).getRule() instanceof OpRule) {
						newRuleInt = ((OpRule) rules.get(j).getRule()).getIndex();
						if (newRuleInt == currentRuleInt) { 
							check = true;
							break;
						} 
					}
				}
				if (check) {
					break;
				}
			}
		}

		return check;
	}
	
	/**
	 * @return storageScale
	 */
	public double getStorageScale() {
		return storageScale;
	}

	/**
	 * @param storageScale
	 */
	public void setStorageScale(double storageScale) {
		this.storageScale = storageScale;
	}
	
	/**
	 * @param scale
	 */
	public void setUseStorageScale(boolean scale) {
		useStorageScaleFlag = scale;
	}

	/**
	 * writes the water account data to file
	 * @param out
	 * @return
	 * @throws IOException
	 */
	public boolean writeFile(BufferedWriter out) throws IOException {
		if (out == null) {
			return false;
		}
		out.write("WaterAccountBegin");
		out.newLine();
		out.write("Name=" + getName());
		out.newLine();
		out.write("Description=" + getDescription());
		out.newLine();
		out.write("UsePercentOfCon=" + Boolean.toString(_usePercentOfCon));
		out.newLine();
		out.write("PercentOfCon=" + Double.toString(_percentOfCon));
		out.newLine();
		out.write("MaxStorage=" + Double.toString(_maxStorage));
		out.newLine();
		out.write("Index=" + Integer.toString(_index));
		out.newLine();
		// _ruleRefs must not be null here. readFile always leaves a list.
		for (int i = 0; i < _ruleRefs.size(); i++) {
			YieldAnalysisRuleRef ruleRef = _ruleRefs.get(i);
			ruleRef.writeDataToFile(out);
		}
		out.write("WaterAccountEnd");
		out.newLine();

		return true;
	}

	/**
	 * reads the water account data from file
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public boolean readFile(BufferedReader in) throws IOException {
		// The rule list is replaced before the null check, so even a failed read leaves an empty
		// list. Keys match writeFile, and lines without '=' are skipped. A rule block is read by
		// YieldAnalysisRuleRef from the same reader. Reaching the end of input without the end
		// marker still returns true.
		_ruleRefs = new ArrayList<>();
		if (in == null) {
			return false;
		}
		String line = in.readLine();
		while (line != null) {
			// the end marker is written without '='
			if (line.equals("WaterAccountEnd")) {
				return true;
			}
			int eqIndex = line.indexOf('=');
			if (eqIndex >= 0) {
				String key = line.substring(0, eqIndex);
				String value = line.substring(eqIndex+1);
				if (key.equals("WaterAccountEnd")) {
					return true;
				} else if (key.equals("Name")) {
					setName(value);
				} else if (key.equals("Description")) {
					setDescription(value);
				} else if (key.equals("UsePercentOfCon")) {
					setUsePercentOfCon(Boolean.parseBoolean(value));
				} else if (key.equals("PercentOfCon")) {
					setPercentOfCon(Double.parseDouble(value));
				} else if (key.equals("MaxStorage")) {
					setMaxStorage(Double.parseDouble(value));
				} else if (key.equals("Index")) {
					setIndex(Integer.parseInt(value));
				} else if (key.equals("YieldAnalysisRuleRefBegin")) {
					YieldAnalysisRuleRef ruleRef = new YieldAnalysisRuleRef();
					ruleRef.readFile(in);
					_ruleRefs.add(ruleRef);
				}
			}	
			line = in.readLine();
		}
		
		return true;
	}

	@Override
	public Object clone() {
		
		// Rule references are cloned one by one, so the copy does not share its rule list or
		// references with this account.
		WaterAccount waterAccount = (WaterAccount) super.clone();
		
		if (_ruleRefs != null) {
			List<YieldAnalysisRuleRef> cloneRuleRefs = new ArrayList<>();
			for (int i = 0; i < _ruleRefs.size(); i++) {
				YieldAnalysisRuleRef ruleRef = (YieldAnalysisRuleRef) _ruleRefs.get(i).clone();
				cloneRuleRefs.add(ruleRef);
			}
			waterAccount.setRuleRefs(cloneRuleRefs);
		}
		return waterAccount;
	}
	
	@Override
	public Object getFieldObject(Field field) {
		Object o=null;
		try
	    {
	            // Returns null when the field is not accessible, the same as for a field holding
	            // null.
	            o=field.get(this);
	            return o;
	      }
	      catch (IllegalAccessException e)
	      {
	        return null;
	      }
	}

	@Override
	public boolean setFieldObject(Field field, Object value) {
		// Returns false for an inaccessible field or a value of the wrong type.
		try
	    {            
	      field.set(this,value);
	      return true;
	    }
	    catch (IllegalAccessException e)
	    {
	      return false;
	    }
	    catch (IllegalArgumentException e)
	    {
	    	return false;
	    }
	}
	
	
	/**
	 * @return RssSystem system
	 */
	@Override
	public RssSystem getSystem() {
		return system;
	}
	
	/**
	 * @param system
	 */
	public void setSystem(RssSystem system) {
		this.system = system;
	}
	
	/**
	 * updates the list of time-series variables in the give scenario
	 * @param hasYieldAnalysis
	 */
	public void updateTSProxyList(boolean hasYieldAnalysis) {
		hasYieldAnalysisFlag = hasYieldAnalysis;
		
		if (hasYieldAnalysisFlag) {
			
			// The prefix is built from the set name as "name - ". This happens only while the
			// prefix is empty and the set index is known.
			if ((tsPrefix == null 
							|| tsPrefix.length() == 0)
							&& system != null
							&& this._waterAccountSetIndex != Integer.MIN_VALUE) {
				WaterAccountSet waterAccountSet = system.getWaterAccountSet(this._waterAccountSetIndex);

				String name = waterAccountSet.getName();
				if (name != null) {
					tsPrefix = name + " - ";
				}
			}
			TSRecordProxy tsRecordProxy = getTSRecordProxy(tsPrefix + getName(), VID_WA_RULE_DEMAND);
			if (tsRecordProxy == null) {
				addTSRecordProxy(tsPrefix + getName(), VID_WA_RULE_DEMAND);
			}
		} 
		
		updateTSProxyList();
	}

	@Override
	public void updateTSProxyList() {
		String dssPart;
		
		// The default account's series use the bare name and get no 195 series. Each id is added
		// only if no proxy for it exists yet.
		if (defaultFlag == false) {
			if ((tsPrefix == null 
							|| tsPrefix.length() == 0)
							&& system != null
							&& this._waterAccountSetIndex != Integer.MIN_VALUE) {
				WaterAccountSet waterAccountSet = system.getWaterAccountSet(this._waterAccountSetIndex);

				String name = waterAccountSet.getName();
				if (name != null) {
					tsPrefix = name + " - ";
				}
			}
			dssPart = tsPrefix + getName();
		} else {
			dssPart = getName();
		}
		
		TSRecordProxy tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_CURRENT_VOLUME);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_CURRENT_VOLUME);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_CURRENT_MAX_VOLUME);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_CURRENT_MAX_VOLUME);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_ACCOUNT_INFLOW);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_ACCOUNT_INFLOW);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_ACCOUNT_DEMAND);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_ACCOUNT_DEMAND);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_SURPLUS);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_SURPLUS);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_TRANSFERS);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_TRANSFERS);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_CREDIT);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_CREDIT);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_CHARGES);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_CHARGES);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_LOSSES);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_LOSSES);
		}
		
		tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_PUMPBACK);
		if (tsRecordProxy == null) {
			addTSRecordProxy(dssPart, VID_WA_PUMPBACK);
		}
		
		if (defaultFlag == false) {
			tsRecordProxy = getTSRecordProxy(dssPart, VID_WA_HINDSTOR);
			if (tsRecordProxy == null) {
				addTSRecordProxy(dssPart, VID_WA_HINDSTOR);
			}
		}
		
	}

	/**
	 * gets a list of all known time-series variables for this object
	 * @param resultList
	 * @param modelRunType
	 * @return resultList
	 */
	public Vector getActiveTSProxies(Vector resultList, int modelRunType) {
		if (resultList == null) {
			resultList = new Vector();
		}
		
		// Run type 1 asks only for the 195 series, and only for non-default accounts with
		// condition 0. Run type 0 asks for every result series. Other run types add nothing.
		if (modelRunType == 1
						&& defaultFlag == false) {
			if (_hindcastCondition == 0) {
				resultList.add(getTSRecordProxy(tsPrefix + getName(), VID_WA_HINDSTOR));
			}
		} else if (modelRunType == 0) {
			String dssPart;
			
			if (defaultFlag == false) {
				dssPart = tsPrefix + getName();
			} else {
				dssPart = getName();
			}
			resultList.add(getTSRecordProxy(dssPart, VID_WA_CURRENT_VOLUME));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_CURRENT_MAX_VOLUME));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_ACCOUNT_INFLOW));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_ACCOUNT_DEMAND));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_SURPLUS));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_TRANSFERS));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_CHARGES));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_CREDIT));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_LOSSES));
			resultList.add(getTSRecordProxy(dssPart, VID_WA_PUMPBACK));
			if (hasYieldAnalysisFlag && !defaultFlag) {
				resultList.add(getTSRecordProxy(dssPart, VID_WA_RULE_DEMAND));
			}
			
		}
		return resultList;
	}

	
	/**
	 * @param variableId
	 * @return	TSRecordProxy A time-series wrapper that is linked to a time-series record
	 */
	public TSRecordProxy getActiveTSProxy(int variableId) {
		TSRecordProxy result = null;
		// Only the run type 0 list is searched, so 195 is never returned here.
		Vector proxies = getActiveTSProxies(new Vector(), 0);
		List<TSRecordProxy> proxiesList = new ArrayList<>();
		for (Object obj : proxies) {
			if (obj instanceof TSRecordProxy) {
				proxiesList.add((TSRecordProxy) obj);
			}
		}
		for (TSRecordProxy proxy: proxiesList) {
			int idx = proxy.getVariableId();
			if (variableId == idx) {
				result = proxy;
				break;
			}
		}
		return result;
	}
}
