package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;
import hec.io.TimeSeriesContainer;
import hec.lang.NamedType;
import hec.model.ConditionalBlock;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalPairedValues;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.metadata.VerticalDatumException;

import rma.util.RMASort;

/**
 <h3>OpSet</h3>
 <p>OpSet represents all Zones for a reservoir as well as keeping
 track of rules, conditions, and limits of the zones.</p>
 @see ElementOp, StorageZone
 */
public class OpSet extends RssTSLocationObject implements AltInputReportInfc {
	/**
	 * Serialized form identifier; changing it makes previously saved operation sets unreadable by
	 * Java serialization.
	 */
	static final long	serialVersionUID = 3554131523530966301L;

	public static final String DEFAULT_ALLOCATION_SET_NAME = "Default Allocation Set";
	public static final String BASE_NAME = "Base";
	public static final String INACTIVE_ZONE = "Inactive";
	public static final String CONSERVATION_ZONE = "Conservation";
	public static final String FLOOD_ZONE = "Flood Control";
	public static final int INACTIVE_ZONE_ID = 0;
	private static final int CONSERVATION_ZONE_ID = 1;
	public static final int FLOOD_ZONE_ID = 2;
	ElementOp _resOp;
	/**
	 * Zones are in insertion order until initializeCompute replaces this with a copy sorted by
	 * ascending first elevation. The per-zone compute arrays are indexed by position in this
	 * vector, so the order must not change during a compute.
	 */
	Vector <StorageZone> _zoneVec = new Vector<StorageZone>();
	DecisionSch _decisionSch = new DecisionSch();

	/**
	 * Guide zone is the zone index or zone order id of who is governing.
	 */
	int _gczoneId = CONSERVATION_ZONE_ID;
	/**
	 * Index of the inactive zone. getInactiveZone sets it to -1 once no zone carries it.
	 */
	int _inactiveZoneId = INACTIVE_ZONE_ID;
	Vector _creditResRefVec;//list of CreditReservoirRef
	SeasonalPairedValues _storageCredit;
	boolean _useStorageCredit;
	boolean _hasCapacityOutages;
	boolean _hasReleaseAllocation;
	boolean _hasUserDefinedReleaseAllocation;
	boolean _hasDecisionSchedule;

	/**
	 * Holds the capacity outages, keyed by element index, that buildCapacityFactorArray turns into
	 * per-step factor arrays.
	 */
	CapacitySchedule _capacitySchedule = new CapacitySchedule();
	/**
	 * The next zone index is the next index we would assign if we add a zone.
	 * The index number is not the order number.
	 */
	int _nextZoneIndex = FLOOD_ZONE_ID + 1;
	/** Deprecated table of OpControllerZones keyed by the controller index.
	 */
	@Deprecated transient Hashtable 		_contollerZoneRulesTable;
	/** Deprecated table of StorageZoneRules at the operation set level, keyed by the StorageZone index.
	 *  Not controller specific.
	 */
	@Deprecated transient Map 		_zoneRuleTable;
	transient intContainer _intContainer = new intContainer ();
	transient doubleArrayContainer[] _zoneElevArray;
	transient doubleArrayContainer[] _zoneStorArray;
	transient doubleArrayContainer _projectedElevArray;
	/**
	 * Each array holds one encoded value per run step. 1 means no change, values at or below -17
	 * mark an outage and values at or below -19 mark an override (see
	 * getCapacityOutageOrOverride).
	 */
	transient Map<Element,double[]> _capacityFactorsMap;//first key is Element object, double[] is the array of capacity factors
	transient Map<Element,double[]> _capacityOverridesMap;//first key is Element object, double[] is the array of capacity factors
	/**
	 * Deprecated per-controller allocations keyed by intContainer. Removal and lookup with a
	 * freshly built container depend on keys comparing by their value.
	 */
	Map _releaseAllocationTable = new Hashtable();//aggregation of ReleaseAllocation with intContainer
	ReleaseAllocationSet DEFAULT_ALLOCATION_SET = new ReleaseAllocationSet(DEFAULT_ALLOCATION_SET_NAME, "");
	/**
	 * Fallback that getReleaseAllocationObject returns when no object has been chosen and the
	 * deprecated table is empty. It wraps DEFAULT_ALLOCATION_SET.
	 */
	ReleaseAllocationObject DEFAULT_RELESSE_ALLOCATION_OBJECT = null;

	List<ReleaseAllocationSet> _releaseAllocationSets = new ArrayList<ReleaseAllocationSet>();
	List<ConditionalBlock> _releaseAllocationConditionals = new ArrayList<ConditionalBlock>();//should be empty by default
	List<ConditionalBlock> _conditionalBlockList = new ArrayList<ConditionalBlock>();

	ReleaseAllocationObject _releaseAllocationObject = null;//default wrapper outside of _releaseAllocationTable	
	private boolean _computingProjectedElevation = false;
	private int _compProjElevHours = 0;
	private boolean _useProjectedResElevForOpZone = false;
	/**
	 * Stores if we are looking at the storage for the operation set, and not the elevation of the guide curve zone.
	 */
	private transient boolean _useStorageScale = false;
	/**
	 * Storage scale, either storage or storage adust. 
	 */
	private transient double _storageScale = 1.;
	/**
	 * Default constructor.
	 */
	public OpSet(){
		// The no-argument form starts with no zones. Only the named constructors create the three
		// default zones.
		super();
		DEFAULT_RELESSE_ALLOCATION_OBJECT = createDefualtReleaseAllocationObject();
	}

	/**
	 * Constructor that utilizes the name.
	 * @param name name
	 */
	public OpSet(String name){
		super(name);
		createDefaultZones();
		DEFAULT_RELESSE_ALLOCATION_OBJECT = createDefualtReleaseAllocationObject();
	}

	/**
	 * Constructor that utilizes the name and parent op.
	 * @param op parent op
	 * @param name name
	 */
	public OpSet(ElementOp op, String name){
		super(name);
		// _resOp must be set before createDefaultZones, because each default zone takes its unit
		// system from the parent op through getUnitSystem.
		_resOp = op;
		createDefaultZones();
		DEFAULT_RELESSE_ALLOCATION_OBJECT = createDefualtReleaseAllocationObject();
	}

	/**
	 * Each operation set gets its own reference to its own DEFAULT_ALLOCATION_SET, so allocation
	 * sets are never shared between instances through this default.
	 */
	private ReleaseAllocationObject createDefualtReleaseAllocationObject() {
		return new ReleaseAllocationSetRef(DEFAULT_ALLOCATION_SET);
	}

	/**
	 * This will normally return the user selected release allocation wrapper associated to this opset.  
	 * However, in case of backward compatibility, it will return the object associated to the _releaseAllocationTable.
	 * @return the release allocation object
	 */
	public ReleaseAllocationObject getReleaseAllocationObject() {
		// Resolved lazily and cached. After the first call the deprecated table is no longer
		// consulted until the cached object is cleared again.
		if(_releaseAllocationObject == null) {
			//for deprecated file support. make one object from the deprecated table to give the concept of ReleaseAllocationSetRef to old opset file 
			if(!_releaseAllocationTable.isEmpty()) {
				// The wrapper copies the current table entries into a single set. Its sets are
				// also appended to _releaseAllocationSets so that lookup by name finds them.
				_releaseAllocationObject = new DefaultDeprecatedReleaseAllocationObject(this).getReleaseAllocationSetRef();
				_releaseAllocationSets.addAll(_releaseAllocationObject.getAllReleaseAllocationSets());
			}else {
				_releaseAllocationObject = DEFAULT_RELESSE_ALLOCATION_OBJECT;
			}
		}
		return _releaseAllocationObject;
	}

	public void setReleaseAllocationObject(ReleaseAllocationObject allocationSetRef) {
		_releaseAllocationObject = allocationSetRef;
	}

	/**
	 * Max number of increments a decision step can be changed due to rules maxRateOfChange
	 * when setting the decision step forecast.
	 * @param timeWindow TimeWindow information about the timeSteps and stuff
	 * @param decisionSteps The current number of decisionSteps
	 * @param stepIndex The stepIndex location we are going to examine controller for a change.
	 * @return int number of steps.
	 */
	public int getMaxNumROCSteps(RunTimeWindow timeWindow, double decisionSteps, int stepIndex){
		// A null window yields zero steps, meaning no rate-of-change increments are allowed.
		if ( timeWindow == null ){
			return 0;
		}
		int numberSteps = 0;
		int incrementSeconds = timeWindow.getTimeStepSeconds();

		//first check rate change limits on ElementOp
		double capacity = this.getTopZone().getFirstElevation();

		PairedValuesExt compositeCapacity = _resOp.getOperationsElement().getCompositeRelease();
		double capacityQ = 0.0;
		if ( compositeCapacity != null ){
			capacityQ = compositeCapacity.interpolate( capacity );
		}

		double maxRateOfChange = 0.;
		// Both limits are read from the controller. The larger positive one of increase and
		// decrease becomes the governing rate, and NEGATIVE_INFINITY means the limit is unset.
		double maxIncrease = _resOp.getController().getAdjustableParameter().getMaxRateOfIncrease();
		double maxDecrease = _resOp.getController().getAdjustableParameter().getMaxRateOfDecrease();

		if ( maxIncrease != Double.NEGATIVE_INFINITY && maxIncrease > 0. ){
			maxRateOfChange = maxIncrease;
		}
		if ( maxDecrease != Double.NEGATIVE_INFINITY && maxDecrease > maxRateOfChange ){
			maxRateOfChange = maxDecrease;
		}

		// Worked example: capacityQ 10000, rate 1000 per hour and a 3600 s step give 10000 /
		// (1000/3600) = 36000 s, which is 36000/3600 = 10 steps. The +0.5 rounds to the nearest
		// whole step.
		if ( maxRateOfChange > 0. ){
			// Max number of decisions that would be allowed based on max ROC (rate is per hour)
			numberSteps = (int)( capacityQ / ( maxRateOfChange / 3600. ) / incrementSeconds + 0.5 );
		}

		//check the rate change limit rules for a higher ROC
		int n = 0;
		// Every RateChangeLimitOpRule across all zones is checked, and the largest step count
		// wins. A rule listed in several zones only repeats the same comparison.
		List rules = getRules( null );
		n = rules.size();
		OpRule rule;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule )rules.get( i );
			if ( rule instanceof RateChangeLimitOpRule ){
				int numberTemp = ( ( RateChangeLimitOpRule ) rule).getMaxROCSteps( decisionSteps, incrementSeconds );
				if ( numberSteps < numberTemp ){
					numberSteps = numberTemp;
				}
			}
		}

		// The result never exceeds the number of forecast steps in the window.
		if ( numberSteps > timeWindow.getForecastSteps() ){
			numberSteps = timeWindow.getForecastSteps();
		}

		return numberSteps;
	}

	/**
	 * Set projected elevation for a time step.
	 * @param step RunTimeStep
	 * @param elevation Double projected elevation 
	 */
	void setProjectedElevation( RunTimeStep step, double elevation ){
		// The array only exists while computingProjectedElevation was true at initializeCompute.
		// Otherwise the value is silently dropped.
		if ( _projectedElevArray != null && _projectedElevArray.array != null ){
			_projectedElevArray.array[ step.step ] = elevation;
		}
	}

	/**
	 * Every generated allocation starts from the conservation zone id, whatever the controller
	 * index.
	 */
	private ReleaseAllocation generateDefaultReleaseAllocation(int controllerIndex) {
		ReleaseAllocation releaseAllocation;
		releaseAllocation = new ReleaseAllocation( CONSERVATION_ZONE_ID );
		return releaseAllocation;
	}

	/**
	 * Get the release allocation for a controller for this operation set.This will get or create the allocation
	 * for a controller if a zone is missing an allocation.
	 * @param controller OpController controller
	 * @return ReleaseAllocation release allocation
	 */
	public ReleaseAllocation getReleaseAllocation(String allocationSetName, OpController controller ){
		// A null controller returns null without touching any allocation set.
		if (controller == null)
			return null;
		return getReleaseAllocation(allocationSetName, controller.getIndex());
	}

	public void addReleaseAllocation(ReleaseAllocationSet releaseAllocationSet) {
		// Null sets are rejected with an exception rather than skipped, so the list never holds
		// null entries.
		if(releaseAllocationSet==null){
			throw new IllegalArgumentException("Invalid Release Allocation being added to OpSet \"" + getName() + "\".\nThe value cannot be NULL");
		}
		_releaseAllocationSets.add(releaseAllocationSet);
	}

	public boolean addReleaseAllocationConditional(ConditionalBlock conditionalBlock) {
		// Unlike addConditionalBlock, a null block is refused by returning false instead of
		// throwing.
		if(conditionalBlock == null) {
			return false;
		}
		_releaseAllocationConditionals.add(conditionalBlock);
		return true;
	}

	/**
	 * Get the default release allocation set for this operation set.
	 * @return ReleaseAllocationSet default release allocation set
	 */
	public ReleaseAllocationSet getDefaultReleaseAllocationSet(){
		return DEFAULT_ALLOCATION_SET;
	}

	public List<ReleaseAllocationSet> getReleaseAllocationSets() {
		// Returns a copy, so callers cannot add or remove sets through it. Use
		// addReleaseAllocation or deleteReleaseAllocationSet instead.
		return new ArrayList<ReleaseAllocationSet>(_releaseAllocationSets);
	}

	public List<ConditionalBlock> getReleaseAllocationConditionals() {
		return new ArrayList<ConditionalBlock>(_releaseAllocationConditionals);
	}

	public void addConditionalBlock(ConditionalBlock conditionalBlock) {
		if(conditionalBlock==null){
			throw new IllegalArgumentException("Invalid Conditional Block being added to OpSet \"" + getName() + "\".\nThe value cannot be NULL");
		}
		_conditionalBlockList.add(conditionalBlock);
	}

	/**
	 * Removes the set from the list and also clears the selected object when it points at this
	 * set. getReleaseAllocationObject then falls back to the deprecated table or the default.
	 */
	public void deleteReleaseAllocationSet(ReleaseAllocationSet releaseAllocationSet) {
		_releaseAllocationSets.remove(releaseAllocationSet);
		//remove the ReleaseAllocationSetRef pointing to the release allocation set
		if(releaseAllocationSet!=null && _releaseAllocationObject!=null && releaseAllocationSet.equals(_releaseAllocationObject.getReference())) {
			_releaseAllocationObject = null;
		}
	}

	/**
	 * Only clears the selected object when it references this set. The set itself stays in
	 * _releaseAllocationSets.
	 */
	public void removeReleaseAllocationSet(ReleaseAllocationSet releaseAllocationSet) {
		//remove the ReleaseAllocationSetRef pointing to the release allocation set

		if(releaseAllocationSet!=null && _releaseAllocationObject!=null && releaseAllocationSet.equals(_releaseAllocationObject.getReference())) {
			_releaseAllocationObject = null;
		}
	}

	public void deleteReleaseAllocationSetIfBlock(ConditionalBlock conditionalBlock) {
		_releaseAllocationConditionals.remove(conditionalBlock);
		//remove the ReleaseAllocationSetRef pointing to the release allocation set
		if(conditionalBlock!=null && _releaseAllocationObject!=null && conditionalBlock.equals(_releaseAllocationObject.getReference())) {
			_releaseAllocationObject = null;
		}
	}

	public ReleaseAllocationSet getReleaseAllocationSet(String name) {
		// Names are compared exactly, and the first set with a matching name wins when names
		// repeat.
		for(ReleaseAllocationSet executionSet : _releaseAllocationSets) {
			if(executionSet.getName().equals(name)) {
				return executionSet;
			}
		}
		return null;
	}

	/**
	 * Get the release allocation for a controller for this operation set. This will get or create the allocation
	 * for a controller if a zone is missing an allocation.
	 * @param controllerIndex controller index (int)
	 * @return ReleaseAllocation release allocation
	 */
	public ReleaseAllocation getReleaseAllocation( String allocationSetName, int controllerIndex ){
		// Null or unknown set names return null. No set is ever created here.
		if(allocationSetName==null) {
			return null;
		}
		ReleaseAllocationSet allocationSet = getReleaseAllocationSet(allocationSetName);
		if(allocationSet==null) {
			return null;
		}
		ReleaseAllocation  allocation = allocationSet.getReleaseAllocation( controllerIndex);
		// This getter mutates the set. A controller without an allocation gets a default one
		// stored into the named set, so repeated calls return the same object.
		if ( allocation == null ){
			allocation = generateDefaultReleaseAllocation(controllerIndex);
			allocationSet.addReleaseAllocation( controllerIndex,  allocation);
		}
		return allocation;
	}

	/***
	 * Delete the release Allocation for a controller.
	 * @param controller OpController controller
	 */
	public void deleteReleaseAllocation( OpController controller ){
		if (controller == null)
			return;
		deleteReleaseAllocation( controller.getIndex() );
	}

	/***
	 * Delete the release allocation for a controller.
	 * @param controllerIndex controller index (integer)
	 */
	public void deleteReleaseAllocation( int controllerIndex ){
		// Only touches the deprecated table. Allocations held in the release allocation sets are
		// left alone.
		_releaseAllocationTable.remove( new intContainer( controllerIndex ) );
	}

	/**
	 * Set the release allocation for a controller.
	 * @param controller OpController controller
	 * @param allocation ReleaseAllocation release allocation
	 */
	public void setReleaseAllocation( OpController controller, ReleaseAllocation allocation ){
		if (controller == null)
			return;
		setReleaseAllocation( controller.getIndex(), allocation );
	}

	/**
	 * Set the release allocation for a controller.
	 * @param controllerIndex OpController controller index
	 * @param allocation ReleaseAllocation release allocation
	 */
	public void setReleaseAllocation( int controllerIndex, ReleaseAllocation allocation ){
		// Writes into the deprecated table. Since getReleaseAllocationObject only reads the table
		// while no object is cached, entries added later are not picked up by an existing wrapper.
		_releaseAllocationTable.put( new intContainer( controllerIndex ), allocation );
	}

	/**
	 * Get the storage zones for this resOp.
	 * @param list list to put the zones into. Pass in the list or start a
	 * a new one.
	 * @return list containing the storage zones
	 */
	public List<StorageZone> getStorageZones( List<StorageZone> list ){
		if ( list == null ){
			list = new ArrayList<StorageZone>();
		}

		StorageZone storageZone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			storageZone = _zoneVec.get( i );
			// Null zones are skipped and a zone already in the passed-in list is not added twice,
			// so callers can accumulate across several operation sets.
			if ( storageZone != null && ! list.contains( storageZone ) ){
				list.add( storageZone );
			}
		}
		return list;
	}

	/**
	 * Get all the rules for this resOp.
	 * @param list list to put the rules into. Pass in the list or start a
	 * a new one.
	 * @return List containing the rules
	 */
	public List<OpRule> getRules( List<OpRule> list ){
		if ( list == null ){
			list = new ArrayList<OpRule>();
		}
		StorageZone storageZone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			storageZone = _zoneVec.get( i );
			if ( storageZone != null ){
				// Rules are appended zone by zone without removing duplicates. A rule referenced
				// from several zones appears once per zone.
				storageZone.getRules( list );
			}
		}
		return list;
	}

	/**
	 * Get only enabled(non-disabled) rules for this operation set.
	 * @param list list to place the enabled rules into.
	 * @return list containing the enabled rules. List is same as list that was passed in.
	 * If list is null, then create a new list.
	 */
	public List<OpRule> getEnabledRules( List<OpRule> list ){
		if ( list == null ){
			list = new ArrayList<OpRule>();
		}

		StorageZone zone;
		List vec = new ArrayList();
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			zone = _zoneVec.get( i );
			if ( zone != null ){
				zone.getRuleRefs( vec );
				// vec is reused for every zone and cleared after each, so it only ever holds one
				// zone's refs. The output list is deduplicated by rule, and disabled refs are
				// skipped.
				Iterator iter = vec.iterator();
				while (iter.hasNext()){
					OpRuleRef ruleRef = ( OpRuleRef ) iter.next();
					if ( !ruleRef.isDisabled() ){
						OpRule rule = ruleRef.getRule();
						if ( rule != null && !list.contains( rule ) ){
							list.add( rule );
						}
					}
				}
				vec.clear();
			}
		}
		return list;
	}

	/**
	 * Get all the getConditionals for this resOp.
	 * @param vec list to put the conditionals into. Pass in the list or start a
	 * a new one.
	 * @return list containing the conditionals
	 */
	public List<ConditionalBlockRef> getConditionals( List<ConditionalBlockRef> vec ){
		if ( vec == null ){
			vec = new ArrayList<ConditionalBlockRef>();
		}
		StorageZone storageZone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			storageZone = _zoneVec.get( i );
			if ( storageZone != null ){
				storageZone.getConditionalBlockRefs( vec );
			}
		}
		return vec;
	}

	/**
	 * Compute the adjusted zone elevation. This is where we add in the storage credit if applicable.
	 * @param zone StorageZone storageZone possibly getting the storage credit adjustment
	 * @param timeStep RunTimeStep time step
	 * @param origElevation double orig zone elevation
	 * @return double the adjusted zone elevation
	 */
	public double computeAdjustedZoneElev( StorageZone zone, RunTimeStep timeStep, double origElevation ){
		// With storage credit off, the original elevation is returned for every zone.
		if ( ! _useStorageCredit ){
			return origElevation;
		}else if ( zone != null && zone == getGuideCurveZone() && _creditResRefVec != null && _storageCredit != null ){
			double stor;
			double adjStor;

			RssSystem resSys = getSystem();
			OperationsElement operations = getElementOp().getOperationsElement();

			//compute storage credit
			CreditReservoirRef creditRef;
			ReservoirElement reservoir;
			double totalCredit = 0.;
			double creditAvail;
			int n = _creditResRefVec.size();
			for ( int i = 0; i < n; i++ ){
				// Null references and reservoirs that cannot be found contribute nothing to the
				// total credit.
				creditRef = ( CreditReservoirRef ) _creditResRefVec.elementAt( i );
				if ( creditRef != null ){
					reservoir = resSys.findReservoir( creditRef.getReservoirIndex() );
					if ( reservoir != null ){
						//get the current storage in the reservoir
						stor = reservoir.getStorageFunction().getPreviousStorage( timeStep );
						//compute remaining credit pool
						creditAvail= creditRef.getMaxCreditPool() - stor;
						//are we only allowing so much per time step
						if ( creditAvail> creditRef.getMaxCredit() ){
							// Worked example: max credit pool 50000 with previous storage 45000
							// gives 5000 available. A per-step max credit of 3000 then caps it at
							// 3000.
							creditAvail= creditRef.getMaxCredit();
						}
						//are allow negative credits
						if ( creditAvail< 0. && ! creditRef.getAllowNegCredit() ){
							// A pool that is already exceeded gives a negative credit, which
							// counts only when the reference allows negative credits and is
							// otherwise treated as zero.
							creditAvail= 0.;
						}
						totalCredit = totalCredit + creditAvail;
					}
				}
			}

			//compute the storage credit adjustment. This is how much storage we
			//can use for space above the zone.
			double storCredit = _storageCredit.interpolate( timeStep, totalCredit );

			//the orig zone elevation should equal the zone storage
			stor = operations.getStorageFunction().elevationToStorage( origElevation );

			//the adj storage is basicly are new storageCredit location.
			adjStor = stor + storCredit;

			//lets compute and return our new adjusted zoneElevation
			return operations.getStorageFunction().storageToElevation( adjStor );
		}else{
			return origElevation;
		}
	}

	/**
	 * Get the guide zone for this operation set. Falls back to the conservation zone,
	 * then the inactive zone, if the guide zone no longer exists.
	 */
	public StorageZone getGuideCurveZone(){
		// Fallback applies only when the stored id is above the conservation id. The conservation
		// zone is tried first, then the inactive zone, and the id is saved so later calls skip the
		// search.
		StorageZone zone = getZone( _gczoneId );
		if ( zone == null && _gczoneId > CONSERVATION_ZONE_ID ){
			zone = getZone( CONSERVATION_ZONE_ID);
			if ( zone != null ){
				setGuideCurveZoneIndex( CONSERVATION_ZONE_ID );
			}else{
				zone = getZone( INACTIVE_ZONE_ID );
				if ( zone != null ){
					setGuideCurveZoneIndex( INACTIVE_ZONE_ID );
				}
			}
		}
		if ( zone == null ){
			// With no zone found, the id becomes -1. From then on every call returns null, because
			// -1 never takes the fallback branch.
			setGuideCurveZoneIndex( -1 );
		}
		return zone;
	}

	/**
	 * Get the flood zone.
	 * @return storageZone zone with the flood zone index (2)
	 */
	public StorageZone getFloodZone(){
		return getZone( FLOOD_ZONE_ID );
	}

	/**
	 * Get the inactive zone for this operation set.
	 * @return storageZone
	 */
	public StorageZone getInactiveZone(){
		StorageZone zone = getZone( _inactiveZoneId );
		if ( zone == null ){
			// Once the id is -1, later calls keep returning null until setInactiveZoneIndex is
			// called with a real index.
			setInactiveZoneIndex( -1 );
		}
		return zone;
	}

	/**
	 * Get the index of the guide zone index
	 */
	public int getGuideCurveZoneIndex(){
		return _gczoneId;
	}

	public int getInactiveZoneIndex(){
		return _inactiveZoneId;
	}

	/**
	 * Set the inactive zone index.
	 * @param zoneIndex inactive zone index
	 */
	public void setInactiveZoneIndex( int zoneIndex ){
		// The modified flag is raised only on a real change, so the fallback in getInactiveZone
		// marks the set modified only once.
		if ( zoneIndex != _inactiveZoneId ){
			setModified( true );
		}
		_inactiveZoneId = zoneIndex;
	}

	public boolean getUseStorageCredit(){
		return _useStorageCredit;
	}

	/**
	 * Set the guide curve zone index.
	 * @param zoneIndex guide cuve zone index
	 */
	public void setGuideCurveZoneIndex( int zoneIndex ){
		// getGuideCurveZone calls this as a side effect, so merely reading the guide zone can mark
		// the operation set modified.
		if ( zoneIndex != _gczoneId ){
			setModified( true );
		}
		_gczoneId = zoneIndex;
	}

	/**
	 * Value to determine if we use storage credit or not.
	 * @param use boolean use storage credit
	 */
	public void setUseStorgeCredit( boolean use ){
		_useStorageCredit = use;
	}

	/**
	 * Get the storage credit paired values. Must be applied for the guide curve zone.
	 * @return SeasonalPairedValues storage credit paired values
	 */
	public SeasonalPairedValues getStorageCredit(){
		if ( _storageCredit != null ){
			// The x and y parameters and the unit system are reapplied on every read, so callers
			// always see the curve in this set's current units.
			_storageCredit.setParamXId( Parameter.PARAMID_STOR );
			_storageCredit.setParamYId( Parameter.PARAMID_STOR );
			_storageCredit.setUnitSystem(getUnitSystem() );
		}
		return _storageCredit;
	}

	/**
	 * Set the storage credit paired values.
	 * @param storageCredit storage credit seasonal paired values
	 */
	public void setStorageCredit( SeasonalPairedValues storageCredit ){
		_storageCredit = storageCredit;
	}

	/**
	 * Get the credit reservoir reference vector. This contains the CreditReservoirRef items associated wtih this
	 * reservoir op.
	 * @return Vector credit reservoir reference vector
	 */
	public Vector getCreditResRefVec(){
		return _creditResRefVec;
	}

	/**
	 * Set the credit reservoir reference vector.
	 * @param vector credit reservoir vector
	 */
	public void setCreditResRefVec( Vector vector ){
		// An empty vector is stored as null, so callers of getCreditResRefVec see either null or a
		// non-empty vector.
		if ( vector != null && vector.size() <= 0 ){
			vector = null;
		}
		//if they are both null we can go without any work
		if ( _creditResRefVec == null && vector == null )
			return;

		setModified( true );
		_creditResRefVec = vector;
	}

	public DecisionSch getDecisionSchedule(){
		// Never returns null, because a missing schedule is recreated on demand.
		if ( _decisionSch == null ){
			_decisionSch = new DecisionSch();
		}
		return _decisionSch;
	}

	/**
	 * Returns if this the time step is a decision Step.
	 */
	public boolean isDecisionStep( RunTimeStep runTimeStep ){
		// Without an active decision schedule every step counts as a decision step.
		if ( _decisionSch == null || hasDecisionSchedule() == false ){
			return true;
		}
		return _decisionSch.isDecisionStep( runTimeStep );
	}

	/**
	 * Returns the number of decisionSteps at a given time step.
	 */
	public int getNumDecisionSteps( RunTimeStep runTimeStep ){
		// Without an active decision schedule there is exactly one decision step per time step.
		if ( _decisionSch == null || hasDecisionSchedule() == false ){
			return 1;
		}
		return _decisionSch.getNumDecisionSteps( runTimeStep );
	}

	public int getMaxNumDecisionSteps( int decisionStepModel ){
		if ( _decisionSch == null || hasDecisionSchedule() == false ){
			return 1;
		}
		return _decisionSch.getMaxNumDecisionSteps( decisionStepModel );
	}

	/**
	 * Get TSRecordProxies associated with this operations set. Since we are going one level below the reservoir
	 * we need to make sure we include the reservoir data as well.
	 */
	@Override
	public Vector getActiveTSRecordProxies( Vector proxies, int proxySelection ){
		TSRecordProxy proxy;
		if ( proxies == null ){
			proxies = new Vector();
		}

		// zone elevations and storage
		if ( proxySelection == 0 ){
			StorageZone zone;
			int size = _zoneVec.size();
			for ( int i = 0; i < size; i++ ){
				zone = _zoneVec.elementAt( i );
				//check elevation
				String fullZoneName = getFullZoneName( zone );
				// A missing proxy is skipped here. updateTSProxyList is what creates them.
				proxy = ( TSRecordProxy ) getTSRecordProxy( fullZoneName, VID_OPSET_ZONEELEV );
				if ( proxy != null ) {
					proxies.add( proxy );
				}
				//check storage
				proxy = ( TSRecordProxy ) getTSRecordProxy( fullZoneName, VID_OPSET_ZONESTOR );
				if ( proxy != null ) {
					proxies.add( proxy );
				}
			}
			//projected reservoir elevation
			if ( computingProjectedElevation() ){
				proxy = ( TSRecordProxy ) getTSRecordProxy( _resOp.getOperationsElement().getName(),
					169 );
				if ( proxy != null ) {
					proxies.add( proxy );
				}
			}
		}else if ( proxySelection == 1 ){
			// external state variables referenced by the zones
			StorageZone zone;
			IndependentVariable iv;
			int size = _zoneVec.size();
			for ( int i = 0; i < size; i++ ){
				zone = _zoneVec.elementAt( i );
				String fullZoneName = getFullZoneName( zone );
				if ( zone.getIndependentVariable() != null ){

					// 3 = time series variable, 5 = paired data variable
					if ( zone.getIndependentVariable().getType() == IndependentVariable.TIME_SERIES_TYPE ){
						proxy = ( TSRecordProxy ) getTSRecordProxy( zone.getIndependentVariable().getTimeSeriesName(),
							85 );
						if ( proxy != null ){
							proxies.addElement( proxy );
						}
					}else if ( zone.getIndependentVariable().getType() == IndependentVariable.TWO_VARIABLE_TYPE ){
						iv = zone.getIndependentVariable().getRowVariable();
						if ( iv != null && iv.getType() == IndependentVariable.TIME_SERIES_TYPE ){
							proxy = ( TSRecordProxy ) getTSRecordProxy( iv.getTimeSeriesName(),
								85 );
							if ( proxy != null ){
								proxies.addElement( proxy );
							}
						}
						iv = zone.getIndependentVariable().getColVariable();
						if ( iv != null && iv.getType() == IndependentVariable.TIME_SERIES_TYPE ){
							proxy = ( TSRecordProxy ) getTSRecordProxy( iv.getTimeSeriesName(),
								85 );
							if ( proxy != null ){
								proxies.addElement( proxy );
							}
						}
					}
				}
			}
		}

		//get rules for this Op
		List vec;
		// Rules can be listed by several zones, so a rule may be asked to add its proxies more
		// than once.
		int n = ( vec = getRules( null ) ).size();
		RssTSLocationObject rule;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule ) vec.get( i );
			if ( rule != null ){
				rule.getActiveTSRecordProxies( proxies, proxySelection );
			}
		}

		//get conditionals of the Op
		vec = getConditionals( null );
		n = vec.size();
		ConditionalBlockRef conditionalBlockRef;
		ConditionalBlock conditionalBlock = null;
		for ( int i = 0; i < n; i++ ){

			conditionalBlockRef = (ConditionalBlockRef) vec.get( i );

			if ( conditionalBlockRef.getConditionalBlock() != null ){
				conditionalBlock = (ConditionalBlock) conditionalBlockRef.getConditionalBlock();	
			}	
			
			if (conditionalBlock instanceof RssConditionalBlock) {
				( (RssConditionalBlock) conditionalBlock).getActiveTSRecordProxies( proxies, proxySelection );
			}			
		}

		return proxies;
	}

	/**
	 * Update the TSRecord proxy list.
	 */
	@Override
	public void updateTSProxyList(){
		//zone elevations and storage

		StorageZone zone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			zone = _zoneVec.elementAt( i );

			//elevation for the zone
			String fullZoneName = getFullZoneName( zone );

			TSRecordProxy proxy;
			// The proxy is fetched again after adding it, so the vertical datum info below can be
			// attached to the new record.
			if ( ( proxy = ( TSRecordProxy )
					getTSRecordProxy( fullZoneName, VID_OPSET_ZONEELEV ) ) == null ){
				addTSRecordProxy( fullZoneName, VID_OPSET_ZONEELEV );
				proxy = ( TSRecordProxy ) getTSRecordProxy( fullZoneName, VID_OPSET_ZONEELEV );
			}
			
			// ---------------------
			// set vertical datum info for the zone's tsrecord proxy elevation.
			
			ElementOp elementOp = this._resOp;
			// The datum settings come from the operations element and are copied, so changing the
			// units below does not alter the element's own settings.
			VerticalDatumSettings vSettingsElementOp = elementOp.getOperationsElement().getVerticalDatumSettings();
			// ** deep copy
			VerticalDatumSettings vSettings = new VerticalDatumSettings(vSettingsElementOp);
			
			// this can't be statically set because most can either be stored as feet or m
			try {
				// Units follow this set's unit system. If the elevation parameter cannot be
				// resolved, the error is logged and the copied units are kept.
				vSettings.setUnits( Parameter.getParameter(Parameter.PARAMID_ELEV).getUnitsStringForSystem( this.getUnitSystem()) );
			} catch (DataSetIllegalArgumentException ex) {
				Logger.getLogger(ReservoirElement.class.getName()).log(Level.SEVERE, null, ex);
			}			
			
			try {
				// A failure to build the datum XML is logged and leaves the proxy without datum
				// info. The loop carries on with the next zone.
				proxy.setVerticalDatumInfo( vSettings.toVerticalDatumXml() );
			} catch (VerticalDatumException ex) {
				Logger.getLogger(OpSet.class.getName()).log(Level.SEVERE, null, ex);
			}
				

			if( zone.getIndependentVariable() != null ){
				// 3 = time series variable, 5 = paired data variable
				if ( zone.getIndependentVariable().getType() == IndependentVariable.TIME_SERIES_TYPE ){
					//use a placeholder name when no time series name is provided
					String tsName = "";
					// Both the row and the column variable of a paired data variable can need
					// their own time series proxy. Only variables of type TIME_SERIES_TYPE get one.
					if(!zone.getIndependentVariable().getTimeSeriesName().isEmpty()) {
						tsName = zone.getIndependentVariable().getTimeSeriesName();
					}else {
						tsName = "External Variable";
					}
					if ( ( proxy = ( TSRecordProxy )
							getTSRecordProxy( tsName, VID_OPRULETS_TSINPUT ) ) == null ){

						addTSRecordProxy( tsName, VID_OPRULETS_TSINPUT );
					}
				}
				else if ( zone.getIndependentVariable().getType() == IndependentVariable.TWO_VARIABLE_TYPE ){

					IndependentVariable iv = zone.getIndependentVariable().getRowVariable();
					if ( iv != null && iv.getType() == IndependentVariable.TIME_SERIES_TYPE ){
						//use a placeholder name when no time series name is provided
						String tsName = "";
						if(!iv.getTimeSeriesName().isEmpty()) {
							tsName = iv.getTimeSeriesName();
						}else {
							tsName = "External Variable";
						}
						if ( ( proxy = ( TSRecordProxy )
								getTSRecordProxy( tsName, VID_OPRULETS_TSINPUT ) ) == null ){

							addTSRecordProxy(tsName, VID_OPRULETS_TSINPUT );
						}
					}
					iv = zone.getIndependentVariable().getColVariable();
					if ( iv != null && iv.getType() == IndependentVariable.TIME_SERIES_TYPE ){
						//use a placeholder name when no time series name is provided
						String tsName = "";
						if(!iv.getTimeSeriesName().isEmpty()) {
							tsName = iv.getTimeSeriesName();
						}else {
							tsName = "External Variable";
						}
						if ( ( proxy = ( TSRecordProxy )
								getTSRecordProxy( tsName, VID_OPRULETS_TSINPUT ) ) == null ){

							addTSRecordProxy(tsName, VID_OPRULETS_TSINPUT );
						}
					}
				}
			}
			//storage for the zone
			if ( ( proxy = ( TSRecordProxy )
					getTSRecordProxy( fullZoneName, VID_OPSET_ZONESTOR ) ) == null ){
				addTSRecordProxy( fullZoneName, VID_OPSET_ZONESTOR );
			}
		}
		//projected reservoir elevation
		if ( computingProjectedElevation() ){
			String name = _resOp.getOperationsElement().getName();
			TSRecordProxy proxy;
			if ( ( proxy = ( TSRecordProxy )
					getTSRecordProxy( name, VID_OPSET_PROJECTEDELEV ) ) == null ){
				addTSRecordProxy( name, VID_OPSET_PROJECTEDELEV );
			}
		}
		//get rules for this Op
		List vec = getRules( null );
		int n = vec.size();
		RssTSLocationObject rule;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule ) vec.get( i );
			if ( rule != null ){
				rule.updateTSProxyList();
			}
		}
	}

	/**
	 * Get TSRecord vector of proxies for this location.
	 * @param function The function we are interested in.
	 * @param vector The Vector to add proxies to if it already exists. A
	 * new vector is created if you pass in null.
	 * @return tsRecordProxyVec
	 */
	@Override
	public Vector getTSRecordProxyVec( int function, Vector vector ){
		// Makes sure the inherited proxy vector exists before any lookup.
		if ( super._tsrecordVector == null ){
			super._tsrecordVector = new Vector();
		}
		if ( vector == null ){
			vector = new Vector();
		}

		//base on the function what vector to add to.
		if ( function == 128 ){//guide curve zone elevation
			// With no guide curve zone left, the caller's vector comes back unchanged.
			StorageZone zone = getGuideCurveZone();
			if ( zone == null ){
				return vector;
			}
			String name = getFullZoneName( zone );
			// The guide curve request is answered with the guide zone's own elevation proxy, so it
			// follows whichever zone is currently the guide curve.
			TSRecordProxy proxy = ( TSRecordProxy ) getTSRecordProxy( name, VID_OPSET_ZONEELEV );
			if ( proxy != null ){
				vector.add( proxy );
			}
			return vector;
		}else if ( function == 129 ){//guide curve zone storage
			StorageZone zone = getGuideCurveZone();
			if ( zone == null ){
				return vector;
			}
			String name = getFullZoneName( zone );
			TSRecordProxy proxy = ( TSRecordProxy ) getTSRecordProxy( name, VID_OPSET_ZONESTOR );
			if ( proxy != null ){
				vector.add( proxy );
			}
			return vector;
		}else{
			return super.getTSRecordProxyVec( function, vector );
		}
	}

	/**
	 * Return the zone zoneName for this resOp. This will include
	 * the resOp name with a '-' then zone zoneName.
	 * @param zone StorageZone for which we need a full zoneName.
	 * @return String full zone zoneName.
	 */
	public String getFullZoneName( StorageZone zone ){
		// Example: element "Dam1" and zone "Flood Control" give "Dam1-Flood Control". Proxies are
		// looked up by this name, so two zones with the same name share the same time series.
		String zoneName = _resOp.getOperationsElement().getName();
		zoneName = zoneName + "-" + zone.getName();
		return zoneName;
	}

	/**
	 * Get the rssSystem we belong to.
	 * @return rssSystem
	 */
	@Override
	public RssSystem getSystem(){
		if ( _resOp == null ){
			return null;
		}
		return _resOp.getOperationsElement().getSystem();
	}

	public void deleteControllerReferences( int controllerIndex ){
		int size = _zoneVec.size();

		StorageZone zone;
		for ( int i = 0; i < size; i++ ){
			zone = _zoneVec.get( i );
			if ( zone != null ){
				//Deletes controller for each Rule ref in this storageZone
				zone.removeControllerRefs( controllerIndex );
			}
		}
		deleteReleaseAllocation(controllerIndex);
	}

	/**
	 * Get the unit system for this resOp from the parent element op.
	 * @return int unit system( metric or english ).
	 */
	public int getUnitSystem(){
		return _resOp.getUnitSystem();
	}

	/**
	 * Get the top zone for this operation set.
	 * @return StorageZone top storage zone.
	 */
	public StorageZone getTopZone(){
		Vector sortedVec;
		// Sorted ascending by first elevation, so the last element is the zone with the highest
		// starting elevation. With no zones the result is null.
		if ( ( sortedVec = getSortedZoneVector( true ) ) != null && ! sortedVec.isEmpty() ){
			return ( StorageZone )sortedVec.lastElement();
		}else{
			return null;
		}
	}

	/**
	 * Check if the zones are adjacent.
	 * @param zone1 StorageZone first storage zone we want to check
	 * @param zone2 StorageZone second storage zone we want to check
	 * @return boolean true if zones are adjacent
	 */
	public boolean checkZonesAdjacent( StorageZone zone1, StorageZone zone2 ){
		boolean adjacent = false;
		StorageZone zone3;
		StorageZone zone4;
		int size = _zoneVec.size();
		// Adjacency means neighbouring positions in _zoneVec, in either order, not touching
		// elevations. It reflects insertion order until initializeCompute sorts the vector.
		for ( int i = 0; i < size - 1; i++ ){
			zone3 = _zoneVec.elementAt( i );
			zone4 = _zoneVec.elementAt( i + 1 );
			if ( zone3 == zone1 && zone4 == zone2 ||
				 zone3 == zone2 && zone4 == zone1 ){
				adjacent = true;
				break;
			}
		}
		return adjacent;
	}

	/**
	 * Get the active zone for a specific elevation. The reason
	 * we do it for elevation instead of storage is that it keeps up
	 * with any future changes to storage data as well as this information
	 * is gotten in other places by elevation and since we need to check
	 * intersections we will work by elevation.
	 * @param curElevation double the current elevation
	 * @return storageZone the zone for this elevation
	 */
	public StorageZone getActiveZone( double curElevation, RunTimeStep timeStep ){
		StorageZone activeZone = null;
		double zoneElevation;
		//find the guide curve zone before looping through the zones so we can
		//check if a zone is above or below the guide curve zone.
		StorageZone guideCurveZone = getGuideCurveZone();
		// With no guide curve zone both values stay at NEGATIVE_INFINITY and the clamping below is
		// skipped.
		double guideCurveValue = Double.NEGATIVE_INFINITY;
		double guideCurveAboveBelowOrigin = Double.NEGATIVE_INFINITY;
		//elevations may be negative bottomless wells.
		if(guideCurveZone!=null){
			guideCurveValue = guideCurveZone.getElevation( timeStep );
			guideCurveAboveBelowOrigin = guideCurveZone.getFirstElevation();		
		}

		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){

			StorageZone zone = _zoneVec.elementAt( i );

			zoneElevation = zone.getElevation( timeStep );

			if ( guideCurveZone != null && guideCurveZone != zone ){

				// Zones whose first elevation is at or below the guide zone's are capped at the
				// guide curve value. Zones starting above it are raised to it. This keeps the zone
				// stack from crossing the guide curve.
				if((zone.getFirstElevation() <= guideCurveAboveBelowOrigin ) && guideCurveValue < zoneElevation){
					//current zone is below guidecurve zone and the guide curve elev is below current zone elev
					zoneElevation = guideCurveValue;
				}else if (  (zone.getFirstElevation()>guideCurveAboveBelowOrigin ) &&  guideCurveValue > zoneElevation ){
					//current zone is above guide curve zone and the guide curve value is above current zone
					zoneElevation = guideCurveValue;
				}

			}

			// The effective, possibly clamped elevation is written to the zone's time series.
			// Position i must match the array built in initializeCompute.
			if ( _zoneElevArray != null && _zoneElevArray[ i ] != null ){
				_zoneElevArray[ i ].array[ timeStep.step ] = zoneElevation;
			}

			// _zoneVec is ascending after initializeCompute, so the first zone at or above the
			// current elevation is the active one. The loop continues anyway so that every zone's
			// elevation is still recorded.
			if ( activeZone == null ){

				// The 0.001 tolerance counts an elevation just above the zone top as inside the
				// zone. Example: a zone top of 100.0 with a current elevation of 100.0009 selects
				// this zone.
				if ( zoneElevation + .001 >= curElevation ){

					activeZone = zone;
				}
			}
		}

		return activeZone;
	}



	public List getControllerRules( int controllerIndex, List list ){
		if ( list == null ){
			list = new ArrayList();
		}
		StorageZone storageZone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			storageZone = _zoneVec.elementAt( i );
			if ( storageZone != null ){
				storageZone.getControllerRules( controllerIndex, list );
			}
		}
		return list;
	}

	/**
	 * Get down stream nodes for all downstream control rules for this resOp.
	 * @param nodes Hashtable the nodes are added to, keyed by node index
	 */
	public void getDownstreamRuleNodes( Hashtable nodes ){
		if ( nodes == null ){
			return;
		}
		// _intContainer is transient and may be null after deserialization, so it is recreated
		// before being used as a lookup key.
		if ( _intContainer == null ){
			_intContainer = new intContainer();
		}
		int n = 0;
		List vec = getRules( null );
		n = vec.size();
		OpRule rule;
		RssNode node;
		int index = -1;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule )vec.get( i );
			index = -1;
			if ( rule instanceof DownstreamCntrlOpRule ){
				index = ( ( DownstreamCntrlOpRule ) rule).getDownstreamControlLocationID();
			}
			// Only downstream control rules with a location id of 0 or more are considered. Other
			// rule types leave index at -1.
			if ( index >= 0 ){
				//check if we already have it
				_intContainer.value = index;
				node = ( RssNode ) nodes.get( _intContainer );
				//if not get it and add to group
				if ( node == null ){
					node = _resOp.getOperationsElement().getSystem().getNode( index );
					if ( node != null ){
						nodes.put( new intContainer( index ), node );
					}
				}
			}
		}
	}

	/**
	 * Get all downstream rules ( DownstreamCntrlRules and TandemOpRules ) for this resOp.
	 * @param list list we add to.
	 */
	public void getDownstreamRules( List list ){
		// A null list is ignored and nothing is collected.
		if ( list == null ){
			return;
		}
		int n = 0;
		List vec = getRules( null );
		n = vec.size();
		OpRule rule;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule )vec.get( i );
			if ( rule instanceof DownstreamCntrlOpRule ){
				list.add( rule );
			}else if ( rule instanceof TandemOpRule ){
				list.add( rule );
			}
		}
	}

	public void getSystemHydropowerOpRules( List list ){
		if ( list == null ){
			return;
		}
		int n = 0;
		List vec = getRules( null );
		n = vec.size();
		OpRule rule;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule )vec.get( i );
			if ( rule instanceof SystemHydropowerOpRule ){
				list.add( rule );
			}
		}
	}

	public void getReferencedStateVariables( List list ){
		if ( list == null ){
			return;
		}
		StorageZone storageZone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			storageZone = _zoneVec.elementAt( i );
			if ( storageZone != null ){
				storageZone.getReferencedStateVariables( list );
			}
		}
	}

	/**
	 * Determine if this operations set has down stream rules that control
	 * downstream locations.
	 * @return boolean true id a Tandem or downstream goal exists
	 */
	public boolean hasDownstreamGoals(){
		int n = 0;
		List vec = getRules( null );
		n = vec.size();
		OpRule rule;
		for ( int i = 0; i < n; i++ ){
			rule = ( OpRule )vec.get( i );
			if ( rule instanceof DownstreamCntrlOpRule ){
				return true;
			}
			if ( rule instanceof TandemOpRule ){
				return true;
			}
		}
		return false;
	}

	public List getAllRuleRefs( int controllerIndex, int refType, List list ){
		if ( list == null ){
			list = new ArrayList();
		}
		StorageZone storageZone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			storageZone = _zoneVec.get( i );
			if ( storageZone != null ){
				storageZone.getAllRuleRefs( controllerIndex, refType, list );
			}
		}
		return list;
	}

	public void removeAllConditionalBlockRefs( int controllerIndex ){
		StorageZone zone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			zone= _zoneVec.get( i);
			// Unlike the getters, this loop does not skip null zones.
			zone.removeAllConditionalBlockRefs( controllerIndex);
		}
		setModified( true );
	}

	public void removeAllRuleRef( int controllerIndex, int refType ){
		StorageZone zone;
		int size = _zoneVec.size();
		for ( int i = 0; i < size; i++ ){
			zone = _zoneVec.get( i );
			zone.removeAllRuleRefs( controllerIndex, refType );
		}
		setModified( true );
	}

	/**
	 * Delete the zone with a specific index from the operations set.
	 * @param zoneIndex index of the storage zone we are trying to delete.
	 */
	public void deleteZone( int zoneIndex ){
		StorageZone zone;
		// Only the first zone with this index is removed. An unknown index changes nothing but
		// still marks the set modified.
		for ( int i = 0; i < _zoneVec.size(); i++ ){
			zone = _zoneVec.elementAt( i );
			if ( zone.getIndex() == zoneIndex ){
				_zoneVec.removeElementAt( i );
				break;
			}
		}
		setModified( true );
	}

	/***
	 * Set the parent element operation.
	 * @param resOp parent element op.
	 */
	public void setElementOp( ElementOp resOp ){
		_resOp = resOp;
	}


	/***
	 * Get the parent element op.
	 * @return resOp parent element op.
	 */
	public ElementOp getElementOp(){
		return _resOp;
	}

	/**
	 * toString method. Returns the name, or the default string if there is no name.
	 * @return name
	 */
	@Override
	public String toString(){
		String name = getName();
		if ( name != null ){
			return name;
		}else{
			return super.toString();
		}
	}

	/**
	 * Creates the default zones.  Change the way the default zones are created if needed.
	 */
	private void createDefaultZones(){
		// Zones are added top-down as flood, conservation, inactive, with the fixed ids 2, 1 and
		// 0. getSortedZoneVector is needed for elevation order.
		StorageZone zone;
		zone = new StorageZone( FLOOD_ZONE );
		zone.setIndex( FLOOD_ZONE_ID );
		zone.setUnitSysetm(getUnitSystem());
		_zoneVec.addElement( zone );
		zone.setOpSet( this );

		zone = new StorageZone( CONSERVATION_ZONE );
		zone.setIndex( CONSERVATION_ZONE_ID );
		zone.setUnitSysetm(getUnitSystem());
		_zoneVec.addElement( zone );
		zone.setOpSet( this );

		zone = new StorageZone( INACTIVE_ZONE );
		zone.setIndex( INACTIVE_ZONE_ID );
		zone.setUnitSysetm(getUnitSystem());
		_zoneVec.addElement( zone );
		zone.setOpSet( this );

		setModified( true );
	}

	public Vector getZoneVector() {
		return _zoneVec;
	}

	public boolean initializeCompute(RunTimeWindow runTimeWindow) {
		// Replaces the live vector with an ascending copy, so later position-based lookups,
		// getActiveZone and checkZonesAdjacent work in elevation order.
		_zoneVec = getSortedZoneVector(true);
		int size;

		if (( size = _zoneVec.size()) > 0 ){
			_zoneElevArray = new doubleArrayContainer[size];
			_zoneStorArray = new doubleArrayContainer[size];

			OperationsElement operations = _resOp.getOperationsElement();
			Storage storageFunction = operations.getStorageFunction();

			String fullZoneName;
			StorageZone zone;
			for (int i=0; i<size; i++){
				zone = _zoneVec.elementAt(i);
				// Any zone that fails to initialize, or any missing elevation or storage series,
				// aborts the compute. Arrays already filled for earlier zones are left in place.
				if(!zone.initializeCompute()){
					return false;
				}
				zone.setStorageFunction(storageFunction);

				fullZoneName = getFullZoneName( zone );

				// zone elevation (VID_OPSET_ZONEELEV) and zone storage (VID_OPSET_ZONESTOR)
				_zoneElevArray[ i ] = ( doubleArrayContainer )
					getTSContainer( fullZoneName, VID_OPSET_ZONEELEV );
				_zoneStorArray[ i ] = ( doubleArrayContainer )
					getTSContainer( fullZoneName, VID_OPSET_ZONESTOR );
				if ( _zoneElevArray[ i ] == null || _zoneStorArray[ i ] == null ){
					getSystem().printErrorMessage( "OpSet.initializeCompute: failed to get " +
												  "time series array for zone elevation for "
												  + getElementOp().getOperationsElement().getName() );
					return false;
				}
				zone.setZoneElevTSContainer(_zoneElevArray[i]);
				zone.setZoneStorTSContainer(_zoneStorArray[i]);
				// Only time-series zones get the known elevation series.
				if(zone.isTimeSeries()){
					zone.setKnownElevTS(getTSContainer( fullZoneName, VID_OPSET_KNOWNZONEELEV));
				}
			}
		}else{
			_zoneElevArray = null;
			_zoneStorArray = null;
		}

		if ( computingProjectedElevation() ){
			_projectedElevArray = ( doubleArrayContainer ) getTSContainer(
				_resOp.getOperationsElement().getName(),
				169 );
		}else{
			_projectedElevArray = null;
		}

		// Capacity factors are rebuilt on every initialize, and the factor time series is written
		// to DSS at that point.
		buildCapacityFactorArray();
		if ( _decisionSch != null ){
			if ( !_decisionSch.initializeCompute( runTimeWindow ) ){
				return false;
			}
		}

		//give the guide curve a pointer back to the set operations so it can do elevation overrides
		if ( _useStorageCredit ){
			StorageZone gc = getGuideCurveZone();
			if ( gc != null ){
				gc.setOpSetForElevOverride( this );
			}
		}
		return true;
	}

	/**
	 * Sets the option to look at zones from storage scale (true) or elevation scale (false). Then, sets up the
	 * zones to look at the storage or elevation and computes the correct internal value for the two adjustment zones.
	 * For example, the mobile zone is set to either go from elevation to storage or storage to elevation and the zone above it and
	 * the zone below it change so they work properly with the mobil zone.
	 * @param useStorageScale Are we looking at the storage scale or elevation. True for storage.
	 * @param rssAnalysis The analysis that provides the adjustment zone and the limited zones.
	 * @return 0 on success, 1 if there is no adjustment zone
	 */
	public int setUseStorageScale(boolean useStorageScale, ReverseReservoirYieldAnalysis rssAnalysis) {
		// The flag is stored even when 1 is returned because no adjustment zone exists.
		_useStorageScale = useStorageScale;

		List zones = null;
		StorageZone mobileZone = rssAnalysis.getAdjustmentZone(this);
		if(mobileZone==null) {
			return 1;
		}
		mobileZone.setUseStorageScale(useStorageScale, rssAnalysis);
		// The mobile zone records its own index, so every limited zone can find it and be marked
		// above or below it.
		mobileZone.setMobileZoneId(mobileZone.getIndex());//reset the id to be itself so we can track the above/below from the mobilezone.
		
		//set up the zones above the mobile zone.
		zones = rssAnalysis.getUpperLimitedZones(this);
		for (Iterator iterator = zones.iterator(); iterator.hasNext();) {
			StorageZone storageZone = (StorageZone) iterator.next();
			storageZone.setUseStorageScale(useStorageScale, rssAnalysis);
			storageZone.setMobileZoneId(mobileZone.getIndex());
			storageZone.setAbvMobileZone(true);
		}
		
		//set up the zones below the mobile zone.
		zones = rssAnalysis.getLowerLimitedZones(this);
		for (Iterator iterator = zones.iterator(); iterator.hasNext();) {
			StorageZone storageZone = (StorageZone) iterator.next();
			storageZone.setUseStorageScale(useStorageScale, rssAnalysis);
			storageZone.setMobileZoneId(mobileZone.getIndex());
			storageZone.setAbvMobileZone(false);
		}
		
		return 0;
	}

	public void setUseStorageScale(boolean useStorageScale, ReservoirStorageVsYieldAnalysis reservoirStorageVsYieldAnalysis) {
		_useStorageScale = useStorageScale;

		List zones = null;

		//the guide curve zone is the mobile zone
		StorageZone mobileZone = getGuideCurveZone();
		mobileZone.setUseStorageScale(useStorageScale, reservoirStorageVsYieldAnalysis);
		mobileZone.setMobileZoneId(mobileZone.getIndex());//reset the id to be itself so we can track the above/below from the mobilezone.
		
		//set up the zones above the mobile zone.
		zones = reservoirStorageVsYieldAnalysis.getZonesAboveMaxElevation(this);
		for (Iterator iterator = zones.iterator(); iterator.hasNext();) {
			StorageZone storageZone = (StorageZone) iterator.next();
			storageZone.setUseStorageScale(useStorageScale, reservoirStorageVsYieldAnalysis);
			storageZone.setMobileZoneId(mobileZone.getIndex());
			storageZone.setAbvMobileZone(true);
		}

		//set up the zones below the mobile zone.
		zones = reservoirStorageVsYieldAnalysis.getZonesAboveMinElevation(this);
		for (Iterator iterator = zones.iterator(); iterator.hasNext();) {
			StorageZone storageZone = (StorageZone) iterator.next();
			storageZone.setUseStorageScale(useStorageScale, reservoirStorageVsYieldAnalysis);
			storageZone.setMobileZoneId(mobileZone.getIndex());
			storageZone.setAbvMobileZone(false);
		}

	}



	/**
	 * Will return if we are looking at a storage scale (true) or elevation (false).
	 * @return true for storage scale
	 */
	public boolean useStorageScale() {
		return _useStorageScale;
	}


	/**
	 * Sets the elevation or storage depending.
	 * @param storageScale
	 * @param currentStorageVsYieldAnalysis 
	 */
	public void setStorageScale(double storageScale, ReverseReservoirYieldAnalysis currentStorageVsYieldAnalysis) {
		_storageScale = storageScale;

		//the mobile zone will have the storage or elevation value depending.
		StorageZone mobileZone;
		// Without an analysis, the guide curve zone receives the scale.
		if(currentStorageVsYieldAnalysis!=null) {
			mobileZone = currentStorageVsYieldAnalysis.getAdjustmentZone(this);
		}else {
			mobileZone = getGuideCurveZone();
		}
		mobileZone.setStorageScale(storageScale);
	}

	public double getStorageScale() {
		return _storageScale;
	}
	
	/**
	 * Applies the capacity outage or override factor for an element at a step.
	 * @param element
	 * @param step
	 * @param opValue
	 * @return opValue
	 */
	public OpValue getCapacityOutageOrOverride( Element element, 
											    int step, 
											    OpValue opValue ){
		// A null element or a negative step returns opValue untouched.
		if ( element == null || step < 0 ){
			return opValue;
		}
		
		if (hasCapacityOutages() || _capacityOverridesMap.size() > 0){
			
			double[] capacityFactors = null;
			// With outages flagged the outage map is read first, and the override map serves
			// elements without an outage entry. Overrides for elements that have
			// outages were already merged into those same arrays by buildCapacityFactorArray.
			if (hasCapacityOutages()) {
				capacityFactors = _capacityFactorsMap.get(element);
			}
			if (capacityFactors == null) {
				capacityFactors = _capacityOverridesMap.get(element);
			}
			if ( capacityFactors == null ){
				return opValue;
			}
			// Steps past the end of the array leave the value unchanged. Factors of 0 or more,
			// including the initial 1, also leave it unchanged.
			if ( step >= capacityFactors.length ){
				return opValue;
			}
			double factor;
			factor = capacityFactors[ step ];

			if ( factor < 0. ){//if it is less than 0, then it is a Capacity outage or override
				// Worked decode: an outage of 0.5 is stored as -17.5, giving -0.5 after adding 17,
				// constraint -17 and a factor of 0.5. An override of 300 is stored as -319, giving
				// -300, constraint -19 and a factor of 300.
				if ( factor <= -19. ){
					factor = factor + 19.;
					opValue.constraintid = -19;
				}else if ( factor <= -17. ){
					factor = factor + 17.;
					opValue.constraintid = -17;
				}
				if ( factor < 0. ){
					factor = -factor;
				}
				opValue.value = ( factor * opValue.value );
			}
		}
		
		return opValue;
	}
	
	protected void buildCapacityFactorArray(){
		RssSystem sys = getSystem();
		RunTimeWindow runTimeWindow = sys.getRssRun().getCurrentComputeBlockRunTimeWindow();

		//get the Outage table
		Map ht = _capacitySchedule.getCapacityOutages();
		int n = ht.size();
		_capacityFactorsMap = new HashMap<Element,double[]>();
		_capacityOverridesMap = new HashMap<Element,double[]>();
		double[] capFactorArray = null;
		double[] capFactorValues;
		//get and iterator and go through capacity outages one at a time
		//first key is integer of element index
		Set<intContainer> keys = ht.keySet();
		Iterator<intContainer> iter = keys.iterator();
		List<CapacityOutage> outageList;
		CapacityOutage outage;
		intContainer intC;
		Element element;
		HecTime previousTime = new HecTime();
		HecTime capacityTime = new HecTime();

		int numberTimeSteps = runTimeWindow.getNumSteps();
		TSRecordProxy proxy;
		DSSPathname pathname = new DSSPathname();
		TimeSeriesContainer tsc;
		
		//get timezone of dss file so we can set time zone correctly
		int tz = 0;
		try{
			RmiWorkspace rmiWorkspace = (RmiWorkspace)sys.getWorkspace().getRemote();
			// The raw offset of the workspace time zone is stamped on every factor series. If the
			// remote call fails, 0 is used.
			tz = rmiWorkspace.getTimeZone().getRawOffset();
		} catch (RemoteException ex){
			System.out.println( "buildCapacityFactorArray: failed to get TZ offset " + ex );
		}

		
		
		while ( iter.hasNext() ){
			intC = iter.next();

			//get element
			if ( ( element = sys.getElement( intC.value ) ) == null ){
				// Indexes without a matching element are skipped, so they get no factor array and
				// no DSS record.
				System.out.println( "buildCapacityFactorArray: failed to find element for Index="
									+ intC.value );
				continue;
				
			}
			
			//make our capacity factor time series
			capFactorArray = new double[ numberTimeSteps ];
			capFactorValues = new double[ numberTimeSteps ];
			// times holds minutes from the lookback start, one entry per step, spaced by the step
			// length.
			int[] times = new int[numberTimeSteps];
			
			//get the TSRecordProxy names
			proxy = ( TSRecordProxy ) element.getTSRecordProxy( VID_CAPACITY_FACTOR );
			pathname.setPathname( sys.getRssRun().constructTSRecordProxyDssPath( proxy,
				"CAPACITY-FACTOR") );
			
			//create a new container
			tsc = new TimeSeriesContainer();
			tsc.fullName = pathname.pathname(); 
			tsc.fileName = sys.getRssRun().getDSSOutputFile();
			tsc.watershed = pathname.aPart();
			tsc.location = pathname.bPart();
			tsc.parameter = pathname.cPart();
			tsc.version = pathname.fPart();
			tsc.type = "PER-AVER";
			tsc.timeZoneRawOffset = tz;
			tsc.units = "Factor";
			//set up times array
			tsc.startTime = runTimeWindow.getLookbackTime().value();			
			tsc.endTime = runTimeWindow.getEndTime().value();
			tsc.interval = runTimeWindow.getTimeIncrement();
			tsc.numberValues = capFactorValues.length;

			times[0] = tsc.startTime;
			for ( int i = 1; i < times.length; i++ ){
				times[ i ] = times[ i - 1 ] + runTimeWindow.getTimeStepMinutes();
			}
			tsc.times = times;
			
			//init to ones
			Arrays.fill( capFactorArray, 1 );
			Arrays.fill( capFactorValues, 1 );
			// The array goes into the map before it is filled. Filling below writes through the
			// same reference.
			_capacityFactorsMap.put( element, capFactorArray );

			//set all of the times to outages
			outageList = ( List<CapacityOutage> )ht.get( intC );
			int size = outageList.size();
			for ( int i = 0; i < size; i++ ){
				outage = outageList.get( i );

				if (outage.isActive()){
					//start one time step before the first time
					previousTime.set( runTimeWindow.getLookbackTime() );
					previousTime.set( times[0] );
					previousTime.add( -runTimeWindow.getTimeStepMinutes() );
					for ( int j=0; j<numberTimeSteps; j++) {
						capacityTime.set(times[j]);
						// Every active outage is applied to every step. Where outages overlap,
						// fillCapacityArray keeps the lowest factor.
						fillCapacityArray(j, capFactorArray, capFactorValues, outage.getFactorForStep(previousTime, capacityTime, runTimeWindow.isPerAvgTimeStep()));
						previousTime.set(capacityTime);
					}
				}
			}//end for num outages
			tsc.values = capFactorValues;
			
			//write to DSS
			try{
				// A failed or non-zero write is only reported. The in-memory factors still apply
				// to the compute.
				int istat =  sys.getDSSFileManager().write( tsc );
				if (istat != 0){
					getSystem().printErrorMessage( "Failed to save Capacity Factor Timeseries. rv=" + istat );
				}
			} catch ( Exception e ){
				System.out.println( "buildCapacityFactorArray: Exception writing Capacity Factors to DSS "
									+ e );
			}
		}
		
		
		//Now we build the Capacity Overrides map - first check name of each element against overrides.
		//If there is a match and we do not already have capacity outages set up, then set in the map.
		
		//get the capacity override table - ReleaseOverrides
		RssRun run = getSystem().getRssRun();
		// Without a run or overrides, elements have outage arrays only and _capacityOverridesMap
		// stays empty.
		if ( run == null ){
			return;
		}
		ReleaseOverrides overrides = run.getCapacityOverrides();
		if ( overrides == null ){
			return;
		}
		
		ReleaseOverrides rOver = getSystem().getRssRun().getCapacityOverrides();
		if(rOver!=null){
			
			Set<Element> elementKeys = _capacityFactorsMap.keySet();
			Iterator<Element> iter2 = elementKeys.iterator();
			Element localElement;
			while ( iter2.hasNext() ){
				localElement = iter2.next();
				double[] values1 = _capacityFactorsMap.get( localElement );
				proxy = ( TSRecordProxy ) localElement.getTSRecordProxy( VID_CAPACITY_FACTOR );
				if ( proxy == null ){
					continue;
				}
				Hashtable overHT = null;
				overHT = rOver.getReleaseValues(proxy.getName());
				if(overHT!=null){
					int stepIndex;
					double releaseValue;
					Enumeration e = overHT.keys();
					Integer keyValue;
					while(e.hasMoreElements()){
						keyValue = (Integer)e.nextElement();
						
						// Override keys are times. Overrides whose step falls outside the run
						// window are dropped.
						capacityTime.set(keyValue.intValue());
						stepIndex = runTimeWindow.getStepAtTime(capacityTime);
						if(stepIndex>=0 && stepIndex < numberTimeSteps){
							releaseValue = (Double)overHT.get(keyValue);
							// Overrides replace whatever outage value that step held, so an
							// override always beats an outage. Example: a release of 500 is stored
							// as -519.
							values1[ stepIndex ]= -19. + (-releaseValue);
						}
					}
				}
			}
			
			//now go through the rest of the overrides hashtable to see if we have anything in there
			//that has not already been set.
			String[] elementNames = rOver.getReleaseNames(); 
			if(elementNames!=null){
				int n1 = elementNames.length;
				boolean setElementOverride;
				NamedType namedType;
				Element element1;
				Function function;
				Hashtable overHT;
				for(int i=0; i<n1; i++){
					setElementOverride = false;
					namedType = getSystem().getObjectForKeyString(elementNames[i]);
					if(namedType instanceof Element){
						element1 = (Element)namedType;
					}else if (namedType instanceof Function){
						function = (Function)namedType;
						element1 = function.getElement();
					}else{
						element1 = null;
					}
					// Names resolving to neither an Element nor a Function map to null, and
					// elements already covered above are skipped.
					if(!elementKeys.contains(element1)){//if we have not already set the override for an element, then set it.
						overHT = rOver.getReleaseValues( elementNames[i] );
						if(overHT!=null){
							
							//new array of zeros, since at this point we have no capacity factors
							capFactorArray = new double[ numberTimeSteps ];
							int stepIndex;
							double releaseValue;
							Enumeration e = overHT.keys();
							Integer keyValue;
							while(e.hasMoreElements()){
								keyValue = (Integer)e.nextElement();

								capacityTime.set(keyValue.intValue());
								stepIndex = runTimeWindow.getStepAtTime(capacityTime);
								if(stepIndex>=0 && stepIndex < numberTimeSteps){
									releaseValue = (Double)overHT.get(keyValue);
									capFactorArray[ stepIndex ]= -19. + (-releaseValue);
									setElementOverride = true;//we do not want to set the entry into the map unless there is data in the array, so set the boolean.
								}
							}
						}
						// A map entry is only made when at least one override step landed in the
						// window. Steps left at 0 leave the value unchanged when decoded.
						if(setElementOverride){
							_capacityOverridesMap.put(element1, capFactorArray);
						}
					}
				}
			}
		
		
		}//end check rOver != null
		
		
	}//end method

	//This will set a single ts value to a capacity outage value
	private void fillCapacityArray(int index, double[] timeStep, double[] values, double releaseValue ){
		//convert factor to a very negetive number
		double factor = -releaseValue + -17.;
		// Example: a slot holding 0.8 (-17.8) and a new factor of 0.5 (-17.5) gives -17.8 < -17.5,
		// so 0.5 replaces it. The lower factor always wins, and 1 marks a slot nothing has claimed
		// yet.
		if ( timeStep[ index ] == 1. || timeStep[ index ] < factor ){
			timeStep[ index ] = factor;
			values[index] = releaseValue;//use the original release value - outage or override 
		}
		
	}
	
	//Fills the capacity arrays for the steps between two times; currently unused.
	private void fillCapacityArray( HecTime startTime, HecTime endTime, RunTimeWindow runTimeWindow,
		double[] timeStep, double[] values, double releaseValue ){


		int startIndex = runTimeWindow.getStepAtTime( startTime );
		int endIndex = runTimeWindow.getStepAtTime( endTime );
		int n = runTimeWindow.getNumSteps();

		//start time greater than forecast time window
		if ( startIndex > n ){
			return;
		//startTime less than look back time
		}else if ( startIndex < 0 && endIndex < 0 ){
			return;
		}


		//reset the dates to actual current run time window start time and end time
		HecTime startTimeCap = runTimeWindow.getTimeAtStep( startIndex );
		HecTime endTimeCap;
		if ( startIndex != endIndex ){
			endTimeCap = runTimeWindow.getTimeAtStep( endIndex );
		}else{
			endTimeCap = new HecTime( startTimeCap );
			//if we are on same step then add one time increment.
			endTimeCap.add( runTimeWindow.getTimeIncrement() * 60 );
		}

		if ( ! ( startTimeCap.equalTo( startTime ) && endTimeCap.greaterThan( endTime ) ) ){
			startTimeCap.value();
			endTimeCap.value();
			startTime.value();
			endTime.value();
		}

		if ( startIndex < 0 ){
			startIndex = 0;
		}
		if ( endIndex >= n ){
			endIndex = n;
		}

		if( startIndex > endIndex ){
			return;
		}

		double factor = -releaseValue + -17.;
		for ( int i = startIndex; i < endIndex; i++ ){

			if(timeStep[i]==1 || timeStep[i]<factor){
				timeStep[i] = factor;
				values[i] = releaseValue;//use the original release value - outage or override 
			}
		}
	}//end fillCapacityArray
	
	public Vector<StorageZone> getSortedZoneVector(){
		// With no argument the zones are returned in descending order of first elevation.
		return getSortedZoneVector( false );
	}

	/**
	 * Get a sorted vector of zones. We clone zone vector and
	 * sort the new vector by starting elevation.
	 * @return Vector( storageZone ) vector of storage zones
	 */
	public Vector<StorageZone> getSortedZoneVector( boolean ascending ){
		StorageZone zone;
		//clone the list, sort in the requested order, and return
		Vector cloneVector = ( Vector )_zoneVec.clone();

		Vector firstVec = new Vector();
		double first;
		int numSteps = cloneVector.size();
		for ( int i = 0; i < numSteps; i++ ){
			zone = ( StorageZone ) cloneVector.elementAt( i );
			// Zones with unit system 0 are given this set's unit system before their first
			// elevation is read.
			if ( zone.getUnitSystem() == 0 ){
				zone.setUnitSysetm( getUnitSystem() );
			}
			first = zone.getFirstElevation();
			if ( first == Double.NEGATIVE_INFINITY ){
				first = Double.NEGATIVE_INFINITY;
			}
			firstVec.add( Double.valueOf( first ) );
		}
		// firstVec and cloneVector are sorted together, keeping each zone next to its first
		// elevation.
		RMASort.quickSort(firstVec, cloneVector, ascending );
		return cloneVector;
	}

	/**
	 * Get a zone with a specific index.
	 * @return storageZone storage zone for specific index or null if doesn't exist
	 * @param index zone index we are trying to retrieve.
	 */
	public StorageZone getZone( int index ){
		for ( StorageZone zone: _zoneVec ){
			if ( zone.getIndex() == index){
				// Unit system 0 is filled in lazily on lookup. The first zone with a matching
				// index wins.
				if ( zone.getUnitSystem() == 0 ){
					zone.setUnitSysetm( getUnitSystem() );
				}
				return zone;
			}
		}
		return null;
	}
	
	
	/**
	 * Get a zone with a specific name.
	 * @return storageZone storage zone with the name or null if doesn't exist
	 * @param name zone name we are trying to retrieve.
	 */
	public StorageZone getZone( String name ){
		for ( StorageZone zone: _zoneVec ){
			// Names are compared exactly, and the first zone with that name is returned.
			if ( zone.getName().equals( name)){
				if ( zone.getUnitSystem() == 0 ){
					zone.setUnitSysetm( getUnitSystem() );
				}
				return zone;
			}
		}
		return null;
	}

	public boolean useRecursiveModifiedTest(){
		return true;
	}

	/**
	 * Add a new storage zone to the OpSet
	 * @param zoneName Name of newly added storage zone
	 * @return newly added storage zone
	 */
	public StorageZone addNewStorageZone( String zoneName ){
		// A null or empty name adds nothing and returns null.
		if ( zoneName == null || zoneName.equals( "" ) ){
			return null;
		}
		StorageZone newZone = new StorageZone( zoneName );
		// Indexes start after the flood zone id and only increase. They never collide with the
		// three defaults and are not reused after deleteZone.
		int index = nextZoneIndex();
		newZone.setUnitSysetm(getUnitSystem() );
		newZone.setIndex( index );
		newZone.setOpSetForElevOverride( this );
		newZone.setOpSet( this );
		_zoneVec.addElement( newZone );
		setModified( true );
		return newZone;
	}

	/**
	 * Get the zone id for the next zone we want to add to the OpSet.
	 * @return integer Id
	 */
	private int nextZoneIndex(){
		return _nextZoneIndex++;
	}

	/**
	 * Set all the information in the CapacitySchedule
	 * @param capacitySchedule containing CapacityOutage items
	 */
	public void setCapacitySchedule( CapacitySchedule capacitySchedule ){
		_capacitySchedule = capacitySchedule;
	}

	public boolean hasUserDefinedReleaseAllocation(){
		// A set legacy flag promotes the user-defined flag permanently on first read.
		if(_hasReleaseAllocation)
			_hasUserDefinedReleaseAllocation = true;
		return _hasUserDefinedReleaseAllocation;
	}

	public void setHasUserDefinedReleaseAllocation(boolean hasReleaseAllocation){
		// Both flags are kept equal, so a false here also clears the legacy flag.
		_hasUserDefinedReleaseAllocation = hasReleaseAllocation;
		_hasReleaseAllocation = _hasUserDefinedReleaseAllocation;
	}

	public boolean hasCapacityOutages() {
		return _hasCapacityOutages;
	}

	public void setHasCapacityOutages(boolean hasCapacityOutages){
		_hasCapacityOutages = hasCapacityOutages;
	}

	public void setHasDecisionSchedule(boolean hasDecisionSchedule){
		_hasDecisionSchedule = hasDecisionSchedule;
	}

	public boolean hasDecisionSchedule(){
		return _hasDecisionSchedule;
	}
	public boolean hasStorageCredit(){
		return _useStorageCredit;
	}

	public void setHasStorageCredit(boolean hasStorageCredit){
		_useStorageCredit = hasStorageCredit;
	}
	/**
	 * Get all the CapacityOutage items.
	 * @return CapaictyOutage capacity schedule containing all CapacityOutage items
	 */
	public CapacitySchedule getCapacitySchedule() {
		return _capacitySchedule;
	}

	
	/**
	 * Clones this operation set, copying the zones, schedules, credits and release allocations.
	 */
	@Override
	public synchronized Object clone() {
		OpSet copy = null;
		
		try {
			
			 if ( ( copy = ( OpSet ) super.clone() ) == null ) {
				return null;
			 }
		
			// The copy shares the parent op, while zones, schedules, credits and deprecated
			// allocations are cloned below.
			copy._resOp = _resOp;
			copy._contollerZoneRulesTable = null;
			copy._zoneRuleTable = null;
			copy._intContainer = new intContainer();
			copy._zoneElevArray = null;
			_zoneStorArray = null; 
			copy._capacityFactorsMap = null;
			
			copy._zoneVec = new Vector<StorageZone>( _zoneVec.size() );		
			StorageZone origZone = null;
			StorageZone copyZone = null;
			
			for ( int i=0; i<_zoneVec.size(); i++ ) {
				origZone = _zoneVec.elementAt(i);
				copyZone = (StorageZone) origZone.clone();
				if ( copyZone != null ) {
					// Cloned zones are pointed back at the copy, so edits through them mark the
					// copy and not the original.
					copyZone.setOpSet(copy);
					copy._zoneVec.addElement(copyZone );
				}
			}
			
			// The counter is carried over so the copy never reissues an index already used by its
			// zones.
			copy._nextZoneIndex = _nextZoneIndex;
			if ( _decisionSch != null ) {
				copy._decisionSch = (DecisionSch) _decisionSch.clone();
			}
			
			copy._capacitySchedule = (CapacitySchedule) _capacitySchedule.clone();
	
			if ( _creditResRefVec != null ) {
				copy._creditResRefVec = new Vector(_creditResRefVec.size() );			
				CreditReservoirRef ref;
				for( int i=0; i<_creditResRefVec.size(); i++) {
					ref = (CreditReservoirRef) _creditResRefVec.get(i);
					copy._creditResRefVec.add(ref.clone() );
				}			
			}
			
			if ( _storageCredit != null ) {
				copy._storageCredit = (SeasonalPairedValues) _storageCredit.clone();
			}
	
			if ( _releaseAllocationTable != null ) {
				copy._releaseAllocationTable = new Hashtable();
				intContainer controllerIntContainer;
				ReleaseAllocation releaseAllocation;
				intContainer cntrIntContainerCopy;
				ReleaseAllocation releaseAllocationCopy;
	
				for ( Iterator<intContainer> iter=_releaseAllocationTable.keySet().iterator(); iter.hasNext(); ) {
					controllerIntContainer = iter.next();
					releaseAllocation = (ReleaseAllocation) _releaseAllocationTable.get(controllerIntContainer); 
					// Keys are copied as new containers, so the original and the copy never share
					// a mutable key.
					cntrIntContainerCopy = new intContainer(controllerIntContainer.value);
					releaseAllocationCopy = (ReleaseAllocation) releaseAllocation.clone();
					copy._releaseAllocationTable.put(cntrIntContainerCopy, releaseAllocationCopy );
				}
	
			}
			
			if ( _releaseAllocationSets != null ) {
				copy._releaseAllocationSets = new ArrayList<ReleaseAllocationSet>(_releaseAllocationSets);
			}
			if ( _releaseAllocationConditionals != null ) {
				copy._releaseAllocationConditionals = new ArrayList<ConditionalBlock>(_releaseAllocationConditionals);
			}
			
			copy._compProjElevHours = _compProjElevHours;
			copy._useProjectedResElevForOpZone = _useProjectedResElevForOpZone;
			copy._computingProjectedElevation = _computingProjectedElevation;
						
			copy._useStorageScale = _useStorageScale;
			copy._storageScale = _storageScale;
			
			return copy;
		} 
		catch ( CloneNotSupportedException ex ) {
			return null;
		}
	
	}

	

	/**
	 * Moves the rule references from the deprecated controller and zone rule tables
	 * into the zones, ordered by priority, then clears the deprecated tables.
	 */
	void updateRuleRefTables(){
		// Runs only for data that still carries the deprecated tables. Both tables are nulled at
		// the end, so it migrates once.
		if ( _contollerZoneRulesTable == null ){
			return;
		}
		if ( _intContainer == null ){
			_intContainer = new intContainer();
		}

		//go through zones, get rules, put into order of priority
		int n = _zoneVec.size();
		StorageZone zone;
		OpController Controller;
		int controllerIndex;
		Vector zoneVec;
		Vector rulesVec;
		OpControllerZones cntrlZone;
		Vector controllers;
		Vector priorityVec = new Vector();
		Vector rulesOrderVec = new Vector();
		OpRuleRef rule;
		ZoneObject rule2;
		float priority;
		int j;
		int m;
		int p;
		StorageZoneRules szRules;
		List zoneObjVec;
		for ( int i = 0; i < n; i++ ){
			zone = _zoneVec.get( i );
			if ( zone == null ){
				continue;
			}
			zone.setOpSet( this );
			// Each ref from a controller's table is tagged with that controller's index before
			// being merged.
			controllers = _resOp.getControllers();
			rulesVec = new Vector();
			int size = controllers.size();
			for ( int k = 0; k < size; k++ ){
				Controller = ( OpController )controllers.elementAt( k );
				if (Controller == null)
					continue;
				controllerIndex = Controller.getIndex();
				_intContainer.value = controllerIndex;
				cntrlZone = ( OpControllerZones ) _contollerZoneRulesTable.get( _intContainer );
				if ( cntrlZone != null ){
					zoneVec = cntrlZone.getZoneRuleRefs( zone, null );
					m = zoneVec.size();
					for ( j = 0; j < m; j++ ){
						rule = ( OpRuleRef ) zoneVec.get( j );
						if ( rule != null ){
							rule.setOpControllerIndex( controllerIndex );
						}
					}
					rulesVec.addAll( zoneVec );
				}
			}
			if ( _zoneRuleTable != null ){
				_intContainer.value = zone.getIndex();
				szRules = ( StorageZoneRules ) _zoneRuleTable.get( _intContainer );
				if ( szRules != null ){
					// Zone-level rules from the deprecated zone table, not tied to any controller,
					// join the same list.
					rulesVec.addAll( szRules.getSortedZoneObjects( true ) );
				}
			}
			rulesOrderVec.clear();
			priorityVec.clear();
			int rulesSize = rulesVec.size();
			for( j = 0; j < rulesSize; j++ ){
				rule2 = ( ZoneObject )rulesVec.get( j);
				if( rule2 !=null ){
					priority = rule2.getPriority();
					priorityVec.add(new Float(priority));
					rulesOrderVec.add( rule2  );
				}
			}
			// All of the zone's gathered refs are ordered by ascending priority before being
			// appended.
			RMASort.quickSort( priorityVec, rulesOrderVec, true );

			//update our lists
			zoneObjVec = zone.getZoneObjectsList();
			// Migrated refs go after any objects the zone already holds, and every object is
			// reparented to the zone.
			zoneObjVec.addAll(rulesOrderVec);
			m = zoneObjVec.size();
			ZoneObject rule3;
			for ( p = 0; p < m; p++ ){
				rule3 = ( ZoneObject )zoneObjVec.get( p );
				if ( rule3 != null ){
					rule3.setParent( zone );
				}
			}
		}
		_contollerZoneRulesTable = null;
		_zoneRuleTable = null;
		setModified( true );
	}
 
	public boolean computingProjectedElevation(){
		return _computingProjectedElevation;
	}

	public void setComputeProjectedElevation( boolean value ){
		_computingProjectedElevation = value;		
	}

	public void setCompProjElevHours( int value ){
		_compProjElevHours = value;		
	}

	public int getCompProjElevHours(){
		return _compProjElevHours;
	}

	public void setUseProjectedResElevForOpZone(boolean value) {
		_useProjectedResElevForOpZone = value;
	}

	public boolean useProjectedResElevForOpZone() {
		return _useProjectedResElevForOpZone;
	}

	@Override
	public Object getFieldObject(Field field) {
		try {
			// Reflection reads the field on this instance. Fields this class cannot access are
			// handed to the parent class.
			return  field.get(this);
		} catch (IllegalAccessException e) {
			// fall back to the parent class
		}
		return super.getFieldObject(field);
	}

	@Override
	public boolean setFieldObject(Field field, Object value) {
		try {
			// Inaccessible fields or wrong value types are passed to the parent class instead of
			// failing.
			field.set(this, value);
			return true;
		} catch (IllegalAccessException e) {
			// fall back to the parent class
		} catch (IllegalArgumentException e) {
			// fall back to the parent class
		}
		return super.setFieldObject(field, value);
	}

	@Override
	public void outputReport(AlternativeInputReport report, org.jdom.Element parentElement) {
		Map dialogReportItems = report.getTreeItems();
		parentElement.setAttribute("Name", _name);
		parentElement.setAttribute("Description", _description);
		//part 1- setup
		//(1.1) Zones
		List rules = new ArrayList(), seenRules;
		List rulesTandem = new ArrayList();
		List conditionals = new ArrayList(), seenConditionals = null;
		List stateVariables = new ArrayList();
		// Rules, conditionals and state variables are gathered only while zones are reported. With
		// the zone section unselected, the later sections work on empty lists.
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_ZONES)).isActive()){
			Vector zones = getSortedZoneVector();
			org.jdom.Element zonesElement, zoneElement;
			zonesElement = new org.jdom.Element("Zones");
			parentElement.addContent(zonesElement);
			for(int i=0; i<zones.size(); i++){
				StorageZone zone = (StorageZone)zones.get(i);
				zoneElement = new org.jdom.Element("Zone");
				zonesElement.addContent(zoneElement);
				zone.outputReport(report, zoneElement);
				rules = zone.getRules(rules);
				conditionals.addAll(zone.getConditionalBlockRefs(conditionals));
				zone.getReferencedStateVariables(stateVariables);
			}
		}
		//(1.2) If-Then-Else
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_IF_THEN_ELSE)).isActive()){
			if(!conditionals.isEmpty()){
				org.jdom.Element conditionalsElement, iteElement;
				conditionalsElement = new org.jdom.Element("Conditionals");
				parentElement.addContent(conditionalsElement);
				seenConditionals = new ArrayList();
				for(int i=0; i<conditionals.size(); i++){
					ConditionalBlockRef conditional = (ConditionalBlockRef)conditionals.get(i);
					// The same conditional can be referenced from several zones, so each one is
					// written only once.
					if(!seenConditionals.contains(conditional)){
						seenConditionals.add(conditional);
						iteElement = new org.jdom.Element("Conditional");
						conditionalsElement.addContent(iteElement);
						conditional.outputReport(report, iteElement);
						// This list then mixes OpRule and OpRuleRef items, which the rules section
						// unwraps.
						rules.addAll(conditional.getRuleRefs());
					}
				}
			}
		}
		//(1.3) Rules
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_RULES)).isActive()){
			seenRules = new ArrayList();
			OpRule rule = null;
			org.jdom.Element rulesElement, ruleElement;
			Object o;
			rulesElement = new org.jdom.Element("Rules");
			parentElement.addContent(rulesElement);
			for(int i=0; i<rules.size(); i++){
				o = rules.get(i);
				if(o instanceof OpRule){
					rule = (OpRule)o;
				}else if(o instanceof OpRuleRef){
					rule = ((OpRuleRef)o).getRule();
				}
				// Rules referenced from several zones or conditionals are written once.
				if(!seenRules.contains(rule)){
					seenRules.add(rule);
					ruleElement = new org.jdom.Element("Rule");
					rulesElement.addContent(ruleElement);
					if(rule instanceof ReleaseFuncOpRule)
						((ReleaseFuncOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof DownstreamCntrlOpRule)
						((DownstreamCntrlOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof InducedSurchargeOpRule)
						((InducedSurchargeOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof TandemOpRule)
						((TandemOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof TandemSysOpRule){
						// no report output for TandemSysOpRule
					}
					else if(rule instanceof RateChangeLimitOpRule)
						((RateChangeLimitOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof ScriptOpRule)
						((ScriptOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof PowerGuideCurveOpRule)
						((PowerGuideCurveOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof ScheduledHydropowerOpRule)
						((ScheduledHydropowerOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof SystemHydropowerOpRule)
						((SystemHydropowerOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof PeakingPowerTsOpRule)
						((PeakingPowerTsOpRule)rule).outputReport(report, ruleElement);
					else if(rule instanceof PumpOpRule){
						((PumpOpRule)rule).outputReport(report, ruleElement);
					}
				}
			}

			//(1.3.1) Downstream Goal Options
			org.jdom.Element downstreamGoalsElement = new org.jdom.Element("DefaultDownstreamOptions");
			parentElement.addContent(downstreamGoalsElement);
			//correction for attenuation
			DownstreamOptions downstreamOptions = getSystem().getDefaultDownstreamOptions();
			// Only one attenuation correction is reported. The lagged space adjustment takes
			// precedence over the predictor.
			if(downstreamOptions._useLaggedSpaceAdj){
				downstreamGoalsElement.setAttribute("CorrectionForAtteniation", "Option1_LaggedSpaceAdj");
				downstreamGoalsElement.setAttribute("MaxIterations", Integer.toString(downstreamOptions._lagMaxIterations));
				downstreamGoalsElement.setAttribute("AbsoluteFlowTol", Double.toString(downstreamOptions._lagFlowTolerance));
				downstreamGoalsElement.setAttribute("TolFractionLimit", Double.toString(downstreamOptions._lagFractionLimit));
			}else if(downstreamOptions._usePredictor){
				downstreamGoalsElement.setAttribute("CorrectionForAtteniation", "Option2_PredictorCorrector");
				downstreamGoalsElement.setAttribute("MaxIterations", Integer.toString(downstreamOptions._predictorMaxIterations));
				downstreamGoalsElement.setAttribute("CorrectionFactor", Double.toString(downstreamOptions._predictorCorrectionFactor));
			}else{
				downstreamGoalsElement.setAttribute("CorrectionForAtteniation", "Option3_NoCorrection");
			}
			//ROC options
			downstreamGoalsElement.setAttribute("ConsiderROC_Constraints", Boolean.toString(downstreamOptions._useConsiderROC));
			if(downstreamOptions._useConsiderROC)
				downstreamGoalsElement.setAttribute("MaxLookahead", Integer.toString(downstreamOptions._maxLookaheadROC));
		}
		//(1.4) State Variables
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.STATE_VARIABLES)).isActive()){
			org.jdom.Element stateVariablesElement, variableElement;
			stateVariablesElement = new org.jdom.Element("StateVariables");
			parentElement.addContent(stateVariablesElement);
			for(int i=0; i<stateVariables.size(); i++){
				StateVariable stateVariable = (StateVariable)stateVariables.get(i);
				variableElement = new org.jdom.Element("StateVariable");
				stateVariablesElement.addContent(variableElement);
				stateVariable.outputReport(report, variableElement);
			}
		}
		//(1.5) Release Allocation
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_RELEASE_ALLOCATION)).isActive()){
			if(_hasUserDefinedReleaseAllocation){
				// Only the deprecated per-controller table is reported here, not the release
				// allocation sets.
				Object[] ralloc = _releaseAllocationTable.keySet().toArray();
				org.jdom.Element variablesElement, variableElement;
				variablesElement = new org.jdom.Element("ReleaseAllocations");
				parentElement.addContent(variablesElement);
				for(int i=0; i<ralloc.length; i++){
					Object ra = _releaseAllocationTable.get(ralloc[i]);
					if(ra instanceof ReleaseAllocation){
						variableElement = new org.jdom.Element("ReleaseAllocation");
						variablesElement.addContent(variableElement);
						((ReleaseAllocation)ra).outputReport(report, variableElement);
					}
				}
			}
		}
		//(1.6) Capacity Schedule
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_OUTAGES)).isActive()){
			if(_hasCapacityOutages){
				org.jdom.Element variablesElement;
				variablesElement = new org.jdom.Element("CapacityOutages");
				parentElement.addContent(variablesElement);
				_capacitySchedule.outputReport(report, variablesElement);
			}
		}
		//(1.7) Storage Credit - Now Available Credit
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_STORAGE_CREDIT)).isActive()){
			if(_useStorageCredit){
				org.jdom.Element variablesElement, variableElement;
				variablesElement = new org.jdom.Element("StorageCredit");
				parentElement.addContent(variablesElement);
				// Seasonal credit writes one y array per curve, with names StorageCredit0,
				// StorageCredit1 and so on after the shared x array.
				if(_storageCredit.hasSeasonalVariation()){
					variableElement = new org.jdom.Element("AvaliableCredit");
					variablesElement.addContent(variableElement);
					XMLUtilities.createArrayElements(variableElement, _storageCredit.getXArray());
					for (int i=0; i<_storageCredit.getNumberCurves(); i++){
						PairedValues entry = _storageCredit.getCurve(i);
						variableElement = new org.jdom.Element("StorageCredit"+i);
						variablesElement.addContent(variableElement);
						XMLUtilities.createArrayElements(variableElement, entry.getYArray());
					}
				}else{
					variableElement = new org.jdom.Element("AvaliableCredit");
					variablesElement.addContent(variableElement);
					XMLUtilities.createArrayElements(variableElement, _storageCredit.getXArray());
					variableElement = new org.jdom.Element("StorageCredit");
					variablesElement.addContent(variableElement);
					XMLUtilities.createArrayElements(variableElement, _storageCredit.getYArray());
				}
				//refreshes the parameters and unit system of the storage credit
				getStorageCredit();
				for(int i=0; _creditResRefVec != null && i<_creditResRefVec.size(); i++){
					CreditReservoirRef creditReservoirRef = (CreditReservoirRef)_creditResRefVec.get(i);
					variableElement = new org.jdom.Element("CreditReservoirRef");
					variablesElement.addContent(variableElement);
					creditReservoirRef.outputReport(report, variableElement);
				}
			}
		}
		//(1.8) Decision Schedule - Configuration of Decision Manager
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_DECISION_SCHEDULE)).isActive()){
			if(_hasDecisionSchedule){
				org.jdom.Element variablesElement;
				variablesElement = new org.jdom.Element("DecisionSchdule");
				parentElement.addContent(variablesElement);
				_decisionSch.outputReport(report, variablesElement);
			}
		}
		//(1.9) Projected Elevation
		if(((AltInputReportItem)dialogReportItems.get(AltInputReportEnums.RES_PROJECTED_ELEVATION)).isActive()){
			if(_computingProjectedElevation){
				org.jdom.Element variablesElement;
				variablesElement = new org.jdom.Element("ProjectedEvlevation");
				parentElement.addContent(variablesElement);
				variablesElement.setAttribute("TimeWindow", Integer.toString(_compProjElevHours));
				variablesElement.setAttribute("UseProjectedResElev", Boolean.toString(_useProjectedResElevForOpZone));
			}
		}
	}
}
