/*
 * Models a reservoir as a composite element whose first child is the pool, holding its Storage
 * function, and whose later children are dams, diverted outlets and outlets. The prep methods
 * choose a compute mode by setting computeState and the element's own function: regulated,
 * unregulated junction, holdout, pulse routing or cumulative local flow. initialize then caches
 * the pool storage and a snapshot of the children, and the hindcast and forecast methods step the
 * children together with the reservoir operations. The ReservoirOp is loaded lazily from the
 * system's DBF file, then from a data list, and is built as a default when both fail; it is then
 * bound back to this element. The remaining methods gather time-series proxies and model
 * variables, total hydropower and pump limits, name new children, and import another reservoir's
 * elements and operations through an element index map.
 */
package hec.rss.model;

import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfQueryResultSet;
import hec.io.dbf.DbfRecord;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;
import hec.io.dbf.DbfWriteResultSet;
import hec.lang.Logger;
import hec.lang.NamedType;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.CommonDataList;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.StreamSegment;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import mil.army.usace.hec.rmi.io.dbf.DbfFile;

import rma.lang.RmaMath;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * ReservoirElement
 * The operational element which holds and releases water.
 * Contains a storage function and reservoir outlet components.
 */
public class ReservoirElement extends Element implements OperationsElement, ReleaseElement,
		AltInputReportInfc, Cloneable {
	
	public static final String KNOWN_STORAGE = " Known Storage";
	public static final String KNOWN_ELEVATION = " Known Elevation";
	public static final String KNOWN_RELEASE = " Known Release";
	public static final String KNOWN_EVAPORATION = " Evaporation";
	public static final String KNOWN_SPILL = " Known Spill" ;

	public static final String ELEVATION = ModelConst.ELEV_TYPE_NAME;
	public static final String STORAGE = ModelConst.STORAGE_TYPE_NAME;
	public static final String EVAPORATION = "Evap" ;
	public static final String SPILL = "Spill" ;
	
	/**
	 * Node ids passed to addNode. DNSTRM_ID sends the node to the pool element at child index 0.
	 * Any other id creates a new dam child, which then receives the node.
	 */
	public static final int STORAGE_ID = 0;
	public static final int DNSTRM_ID = 1;
	
	public static final int DAM_ID = 0;
	public static final int OUTLET_ID = 1;
	public static final int SPILL_ID = 2;
	public static final int TAILWATER_ID = 3;

	/**
	 * Map geometry of the reservoir. setRegion may copy one region point into the reference point.
	 * clone and copyInto give the copy its own point and region instead of sharing them.
	 */
	WorldPt _referencePt = new WorldPt();
	WorldRegion _region = new WorldRegion();

	/**
	 * Stream segments that cover this reservoir's nodes. updateSegments sets them only when the
	 * alignment lookup succeeds, so the field is null until then.
	 */
	private Vector<StreamSegment> _streamSegmentVector ;

	/**
	 * Keys of the stored operations, where -1 means no key. _resOpId keys the operations data
	 * list, _resOpDbfId the record in the system's operations DBF file, and _resSysOpId the record
	 * in the system-operations DBF file. resetOpsIds clears the last two.
	 */
	long _resOpId = -1;
	int _resOpDbfId = -1;
	long _resSysOpId = -1;

	/**
	 * Long.MIN_VALUE marks a reservoir that has no project id yet.
	 */
	long _reservoirProjectId = Long.MIN_VALUE;
    VerticalDatumSettings _verticalDatumSettings = new VerticalDatumSettings();
        
	/**
	 * _labelPosition
	 */
	private int _labelPosition = 0;

	// Functions available to this reservoir.
	// This may not be all of the components in the elemVector
	// because junctions have functions, also.
	private transient int computeState = 0;
	/**
	 * Compute-mode functions created by the prep methods. clone and copyInto set them to null, so
	 * a copy starts without a configured compute. The computeState field above holds the mode the
	 * prep methods set: 0 regulated, 1 unregulated junction, 2 holdout, 3 pulse routing, 4
	 * cumulative local flow.
	 */
	private transient Junction junction;
	private transient CumLocFunction cumLocFunction;
	private transient HoldoutFunction holdoutFunction;
	private transient PulseRoutingFunction pulseRoutingFunction;
	private transient RssNode rssNode;

	private transient String resOpName;
	/**
	 * Operations loaded lazily by getReservoirOp(boolean). The field is package-visible and read
	 * directly by many methods, several of which use it without loading it first.
	 */
	transient ReservoirOp reservoirOp;
	private transient ReservoirSysOp reservoirSysOp;

	/**
	 * Capacity curve cached from ReservoirUtilities.buildCapacityCurve. getCompositeRelease
	 * rebuilds it on every call, while getTotalCompositeRelease builds it only when it is absent.
	 */
	private transient PairedValuesExt compositeRelease;

	/**
	 * Snapshot of the child elements, taken in initialize. The per-step compute methods index
	 * children through it instead of the vector.
	 */
	transient Element[] elementArray;

	/**
	 * Root-finding and integration helpers used by computeForecastStep. initialize builds them
	 * only in its branch for a nonzero computeState.
	 */
	private transient ReservoirElement$StorageErrorFunc storageErrorFunc;
	private transient ReservoirElement$RelIntegrFunc relIntegrFunc;
	/**
	 * Both values are read from the run by initialize. Override type 5 selects the run's storage
	 * overrides; any other type selects its elevation overrides. releaseOverrides maps a step's
	 * minute value to a Double, and overrideStorage reads it that way.
	 */
	private transient int storageOverrideType;
	private transient Hashtable releaseOverrides;
	
	// cached storage function of the pool element
	private transient Storage storage = null ;
	
	/** a flag for use in some reports */
	private boolean _useOverridesForThisReservoir = false ;

	/**
	 * default WaterAccount to use for this reservoir when defining model
	 * variables, as a group
	 */
	private transient WaterAccount defaultWaterAccount = null ;
	
	/**
	 * Constructor
	 */
	public ReservoirElement() {
		super();
	}

	/**
	 * Constructor with parameters
	 */
	public ReservoirElement(RssSystem system, int idx) {
		super(system, idx);
	}

	@Override
	protected void initTSVals(int size) {
		super.initTSVals(size);
	}

    /**
     * Sets the VerticalDatumSettings associated with this element.
     *
     * @param datumSettings the new VerticalDatumSettings.
     */
    public void setVerticalDatumSettings(VerticalDatumSettings datumSettings)
    {
        // A null argument keeps the current settings, so this setter never leaves the field null.
        if (datumSettings == null)
        {
            return;
        }
        _verticalDatumSettings = datumSettings ;

    }

    /**
     * Gets the VerticalDatumSettings associated with this element.
     *
     * @return the VerticalDatumSettings associated with this element.
     */
    public VerticalDatumSettings getVerticalDatumSettings()
    {
        return _verticalDatumSettings ;
    }


	// Element override
	@Override
	public double getEffectiveElev(RunTimeStep step) {
		// The cached storage is set by initialize or initForPostProcessing. Before either has run,
		// the effective elevation is reported as negative infinity, the same as for an invalid
		// pool elevation.
		if ( storage == null ) return Double.NEGATIVE_INFINITY ;
		
		double mainEffElev;
		if (!RMAConst.isValidValue(mainEffElev = storage.getElevation(step))) {
			return Double.NEGATIVE_INFINITY;
		}

		double dblHeadLoss = 0;
		// The effective elevation is the pool elevation less the forebay head loss, when a head
		// loss is configured. For example, pool 250.0 with a head loss of 1.5 gives 248.5.
		if ( super._forebayHeadLoss != null ) {
			dblHeadLoss = super._forebayHeadLoss.getHeadLoss( step ) ;
		}
		
		double effElev = mainEffElev - dblHeadLoss;
		
		return effElev;
	}

	// Element override
	@Override
	public double getPrevEffectiveElev(RunTimeStep step) {
		// Same rule as getEffectiveElev, applied to the previous step's elevation and head loss.
		if ( storage == null ) return Double.NEGATIVE_INFINITY ;
		
		double dblPrevBasisElev;
		if (!RMAConst.isValidValue(dblPrevBasisElev = storage.getPreviousElevation(step))) {
			return Double.NEGATIVE_INFINITY;
		}

		double dblPrevHeadLoss = 0;
		if ( super._forebayHeadLoss != null ) {
			dblPrevHeadLoss = super._forebayHeadLoss.getPrevHeadLoss( step ) ;
		}
		
		double dblPrevEffElev = dblPrevBasisElev - dblPrevHeadLoss;
		
		return dblPrevEffElev;
	}
	
	// Get all the TSProxies for flow control 
	public Vector getFlowContolTSRecordProxies() {
		
		// The pool outflow proxy goes first when it exists. Each non-null child's flow-control
		// proxies follow, in child order.
		Vector proxyVector = new Vector() ;
		RssTSLocationObject ownerObject = getStorageFunction() ;
		if ( ownerObject != null ) {
			if ( ownerObject.getTSRecordProxy( VID_POOL_OUTFLOW ) != null ) {
				proxyVector.addElement( ownerObject.getTSRecordProxy( VID_POOL_OUTFLOW ) ) ;					
			}
		}
		
		Element thisElement ;
		int nc = super._elemVector.size() ;
		for ( int ii = 0 ; ii < nc ; ++ii ) {
			if ( ( thisElement = super._elemVector.elementAt( ii ) ) != null ) {
				Vector noiVector = thisElement.getFlowContolTSRecordProxies( ) ;
				for ( int jj = 0 ; jj < noiVector.size(); ++jj ) {
					proxyVector.addElement( noiVector.elementAt( jj ) ) ;
				}
			}
		}
		
		return proxyVector ;
	}

	/**
	 * Sets computeState directly. This skips the function and activity changes that the prep
	 * methods make along with it.
	 */
	void setComputeState(int newState) {
		computeState = newState;
	}

    /**
     * Appends each direct child that is a ReservoirOutletElement to the given list, or to a new
     * list when it is null, and returns that list. Deeper descendants are not searched.
     */
    public List getReservoirOutletElements(List elements){
        if(elements == null){
            elements = new ArrayList();
        }
        
        int allElem = super._elemVector.size();
        for (int i = 0; i < allElem; i++) {
            Element ele = super._elemVector.get(i);
            if(ele instanceof ReservoirOutletElement){
                elements.add(ele);
            }
        }    
        
         return elements;
    }  
	/**
	 * Each element found has its function cast to AdjustableFlow without a check, so the search
	 * must yield only elements with that function. Plants are collected in search order.
	 */
	public PowerPlant[] getPowerPlants() {
		Vector v = getElementsByClass(AdjustableFlow.class, null);
		List list = new Vector();
		for (int i = 0, cnt = v.size(); i < cnt; i++) {
			Element elm = (Element)v.get(i);
			AdjustableFlow af = (AdjustableFlow)elm.getFunction();
			if ( af.hasPowerPlant() ) {
				list.add(af.getPowerPlant());
			}
		}

		PowerPlant[] plants = new PowerPlant[list.size()];
		list.toArray(plants);
		return plants;
	}

	/**
	 * Same search as getPowerPlants, but collects the pump of each adjustable flow that has one.
	 */
	public Pump[] getPumps() {
		Vector v = getElementsByClass(AdjustableFlow.class, null);
		List list = new Vector();
		for (int i = 0, cnt = v.size(); i < cnt; i++) {
			Element elm = (Element)v.get(i);
			AdjustableFlow af = (AdjustableFlow)elm.getFunction();
			if ( af.hasPump() ) {
				list.add(af.getPump());
			}
		}

		Pump[] pumps = new Pump[list.size()];
		list.toArray(pumps);
		return pumps;
	}

	// Element override
	public Vector getRequiredTSRecordProxies() {
		// Adds the operations' required proxies to the element's own. When no operations can be
		// obtained, only the element's list is returned.
		Vector v = super.getRequiredTSRecordProxies();
		ReservoirOp rOp = getReservoirOp();
		if (rOp == null) return v;
		
		return rOp.getRequiredTSRecordProxies(v);
	}

	// Element override
	// Get the list of the references used to connect to the board
	@Override
	public List getRuleConnectivityRefs() {
		// The connectivity refs come from the top controller of the operations, loaded without
		// resetting the active operation set.
		ReservoirOp rOp = getReservoirOp(false);
		OpController controller = rOp.getController();
		List list = controller.getRuleConnectivityRefs(false);
		return list;
	}

	/**
	 * getGuideCurveStorage
	 * 
	 * @param step
	 * @return double
	 */
	public double getGuideCurveStorage(RunTimeStep step) {
		// Missing operations are loaded once, without resetting the active set. If none can be
		// found, the guide-curve storage is negative infinity.
		if (reservoirOp == null) {
			getReservoirOp(false);
			if (reservoirOp == null) return Double.NEGATIVE_INFINITY;
		}
		
		return reservoirOp.getGuideCurveStorage(step) ;
	}
	
	// Element override
	public void saveElementState(int indexForState) {
		// The element state and the operations state use the same slot index, so
		// restoreElementState with that index brings both back.
		super.saveElementState(indexForState);
		ReservoirOp rOp = getReservoirOp(false);
		rOp.saveFunctionState(indexForState);
	}

	// Element override
	public void restoreElementState(int indexForState) {
		super.restoreElementState(indexForState);
		ReservoirOp rOp = getReservoirOp(false);
		rOp.restoreFunctionState(indexForState);
	}
	
	// Element override
	protected ElementHotstartState createHotstartState() {
		ElementHotstartState s = new ReservoirHotstartState(this);
		return s;
	}

	/**
	 * updateDecisions
	 * 
	 * @param step
	 * @param computeState
	 */
	@Override
	public void updateDecisions(RunTimeStep step, int computeState) {
		// Nothing is decided until operations are loaded. The operations update first because that
		// may change the active operation set. The active set is read afterwards, and its zone at
		// the previous pool elevation is handed to the water quality rules.
		if (reservoirOp == null) return;

		//apply the operations and possibly change the active operation set
		reservoirOp.updateDecisions(step, computeState);
		
		double wsEl = this.getStorageFunction().getPreviousElevation(step) ;
		OpSet activeOpset = reservoirOp.getActiveOpSet() ;
		StorageZone activeZone = activeOpset.getActiveZone( wsEl, step); 
		
		//apply the quality rules that aren't a part of the storage zone
		reservoirOp.applyWaterQualityRules(step, activeZone, computeState);		
	}

	/**
	 * initForecastOperations
	 * 
	 * @param window RunTimeWindow
	 * @return int
	 */
	public int initForecastOperations(RunTimeWindow window) {
		
		// Passes the forecast window to the function of each control-structure element found among
		// the children. The return value is always 0.
		Vector v = getElementsByClass(ControlStructure.class, null);
		Element element = null ;
		ControlStructure structure = null ;
		for (int ii = 0, cnt = v.size(); ii < cnt; ++ii) {
			element = (Element)v.elementAt(ii);
			structure = (ControlStructure)element.getFunction() ;
			structure.initForecastOperations( window ) ;
		}
		
		return 0 ;

	}
	
	/**
	 * getCompositeRelease
	 * 
	 * @return PairedValuesExt
	 */
	public PairedValuesExt getCompositeRelease() {
		// Rebuilds the capacity curve on every call and caches it for getTotalCompositeRelease. A
		// null result leaves the cache null.
		compositeRelease = ReservoirUtilities.buildCapacityCurve( this ) ;
		return compositeRelease;
	}
	
	/**
	 * getTotalCompositeRelease
	 * 
	 * @param storage
	 * @return double
	 */
	public double getTotalCompositeRelease(double storage) {
		// Builds the curve only when none is cached, then reads from it the release at the given
		// storage. Negative infinity means no curve could be built.
		if (compositeRelease == null) compositeRelease = getCompositeRelease();
		if (compositeRelease == null) return Double.NEGATIVE_INFINITY;
		
		return compositeRelease.getYValue(storage, 2);
	}

   	public Vector getModelVariables( Vector v ) {
    	
   		// Appends to the caller's vector, or to a new one when it is null. The standard reservoir
   		// variables are always added. Power variables are added only when some adjustable flow has
   		// a plant, and pump variables only when one has a pump.
   		if ( v == null ) v = new Vector() ;

		//standard reservoir stuff
    	v.add( RssModelVariableSet.getModelVariable(VID_OPSET_GC_ELEV));
    	v.add( RssModelVariableSet.getModelVariable(VID_OPSET_GC_STOR));	
    	v.add( RssModelVariableSet.getModelVariable(VID_OPSET_ZONEELEV));
		v.add( RssModelVariableSet.getModelVariable(VID_OPSET_ZONESTOR));	
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_ELEV));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_STOR));
		v.add( RssModelVariableSet.getModelVariable(VID_OPRULE_STOR_BAL));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_INFLOW));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_NETINFLOW));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_EVAP));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_SEEP));	
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_AREA));		
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_OUTFLOW));
		v.add( RssModelVariableSet.getModelVariable(VID_RES_GCRELEASE));
		v.add( RssModelVariableSet.getModelVariable(VID_CTRLOUT_RELEASE));
		v.add( RssModelVariableSet.getModelVariable(VID_UNCTOUT_FLOW));
		v.add( RssModelVariableSet.getModelVariable(VID_OPCTRL_MAXLIMIT));
		v.add( RssModelVariableSet.getModelVariable(VID_OPCTRL_MINLIMIT));

		if ( hasPowerPlant() ) {
	    	v.add( RssModelVariableSet.getModelVariable(VID_PWR_EFF));
	    	v.add( RssModelVariableSet.getModelVariable(VID_PWR_HDPWR));	
	    	v.add( RssModelVariableSet.getModelVariable(VID_PWR_HYDLSS));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_PLNTFAC));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_PWRCAP));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_FLWPWR));	
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_CAPABILITY));	
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_MAXCAPACITY));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_REQUIRED));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_ENGYGEN));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_ENGYREQD));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_ENGYPATTERN));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_ENGYPERGEN));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_ENGYPERREQD));
			v.add( RssModelVariableSet.getModelVariable(VID_PWR_ENGYVIOL));

		}
		if ( hasPump() ) {
	    	v.add( RssModelVariableSet.getModelVariable(VID_PUMP_VOL));
	    	v.add( RssModelVariableSet.getModelVariable(VID_PUMP_FLOWAVG));	
	    	v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_VOL));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_FLOWAVG));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_FLOWINST));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_HOURS));	
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_UNITHOURS));	
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_NUMPUMP));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_VOL_CAP));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_FLOWAVG_CAP));	
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_FLOWINST_CAP));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_HOURS_CAP));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_UNITHOURS_CAP));
			v.add( RssModelVariableSet.getModelVariable(VID_PUMPRULE_NUMPUMP_CAP));

		}

		return v ;
   	}
    
    /**
     * True as soon as any adjustable-flow function among the children has a pump. The search is
     * repeated on every call.
     */
    public boolean hasPump()
	{
		Vector v = getElementsByClass(AdjustableFlow.class, null);
		AdjustableFlow af = null;
		Element elm = null; 
		for (int i = 0, cnt = v.size(); i < cnt; i++) {
			elm = (Element)v.elementAt(i);
			af = (AdjustableFlow)elm.getFunction();
			if ( af.hasPump() ) {
				return true;
			}
		}
		return false;
	}	

	/**
	 * @return true if alternative specifies to use overrides for this
	 *         reservoir, rather than some other source of data for
	 *         this reservoir
	 */
	public boolean useOverridesForThisReservoir () {
		return _useOverridesForThisReservoir ;
	}
	
	/**
	 * @param overridesUsed - if true, it communicates to this reservoir 
	 * that the alternative specifies to use overrides for this reservoir
	 * 
	 */
	public void setUseOverridesForThisReservoir (boolean overridesUsed) {
		_useOverridesForThisReservoir = overridesUsed ;
	}

	/**
	 * Same search as hasPump, testing for a power plant instead.
	 */
	public boolean hasPowerPlant()
	{
		Vector v = getElementsByClass(AdjustableFlow.class, null);
		AdjustableFlow af = null;
		Element elm = null; 
		for (int i = 0, cnt = v.size(); i < cnt; i++) {
			elm = (Element)v.elementAt(i);
			af = (AdjustableFlow)elm.getFunction();
			if ( af.hasPowerPlant() ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks each adjustable-flow element itself, not its function, whether it has a water control
	 * device, and stops at the first one that does.
	 */
	public boolean hasWaterControlDeviceOnRes()
	{
		Vector allOutlets = getElementsByClass(AdjustableFlow.class, null);
		Element outlet;
		int numOutlets = allOutlets.size();
		for(int i=0; i< numOutlets; i++)
		{
			outlet = (Element) allOutlets.elementAt(i);
			if(outlet.hasWaterControlDevice() ) { 
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Collects the devices in search order. The list is empty, never null, when there are none.
	 */
	public List<WaterControlDevice> getWaterControlDevicesOnRes()
	{
		List<WaterControlDevice> deviceList = new ArrayList<WaterControlDevice>();
		
		Vector allOutlets = getElementsByClass(AdjustableFlow.class, null);
		Element outlet;
		int numOutlets = allOutlets.size();
		for(int i=0; i< numOutlets; i++)
		{
			outlet = (Element)allOutlets.elementAt(i);
			if(outlet.hasWaterControlDevice()) {
				deviceList.add(outlet.getWaterControlDevice());
			}
		}
		return deviceList;
	}
	
	/**
	 * getDefaultModelVariables
	 * 
	 * @return Vector
	 */
	public Vector getDefaultModelVariables() {
		// A fixed subset of four of the variables that getModelVariables lists.
		Vector v = new Vector();
		v.add( RssModelVariableSet.getModelVariable(VID_OPSET_ZONEELEV));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_ELEV));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_INFLOW));
		v.add( RssModelVariableSet.getModelVariable(VID_POOL_OUTFLOW));
		return v;
	}


	/**
	 * getTSRecords
	 * 
	 * @param mv ModelVariable
	 * @param dependents Vector
	 * @param runs Vector
	 * @return Vector
	 */
	public Vector getTSRecords(ModelVariable mv, Vector dependents, Vector runs) {

		// Proxies are appended to dependents, which is created when null, and that same vector is
		// returned. A null variable returns it unchanged.
		if ( dependents == null ) dependents = new Vector() ;
		
		if ( mv == null ) return dependents;

		// Each variable type picks its source: the operations controller, the pool storage
		// function, the outlets' downstream nodes, the power or pump helpers, or the selected
		// operation set of each run's own copy of this reservoir. Types not listed add nothing.
		switch ( mv.getType() ) {
			case VID_RES_GCRELEASE:
			{
				// Slot VID_RES_GCRELEASE is read from the top controller of the current op, so reservoirOp must
				// already be loaded.
				TSRecordProxy proxy = ((RssTSLocationObject)reservoirOp.getController()).getTSRecordProxy( VID_RES_GCRELEASE ) ;
				if ( proxy != null ) {
					dependents.addElement( proxy ) ;
				}
				break;
			}
			case VID_POOL_ELEV:
			case VID_POOL_STOR:
			case VID_POOL_INFLOW:
			case VID_POOL_NETINFLOW:
			case VID_POOL_EVAP:
			case VID_POOL_SEEP:
			case VID_POOL_AREA:
			case VID_POOL_OUTFLOW:
			{
				TSRecordProxy proxy = ((RssTSLocationObject)getStorageFunction()).getTSRecordProxy( mv.getType() ) ;
				if ( proxy != null ) {
					dependents.addElement( proxy ) ;
				}
				break;
			}
			case VID_CTRLOUT_RELEASE:
			{
				// The release of each controlled outlet is reported through the flow proxy of its
				// downstream node.
				Vector v = getElementsByClass(AdjustableFlow.class, null);
				for (int i = 0; i < v.size(); i++) {
					Element elm = (Element)v.elementAt(i);
					RssNode dNode = elm.getDownstreamNode();
					if ( dNode == null ) return null;
					TSRecordProxy proxy = dNode.getTSRecordProxy( VID_NODE_FLOW ) ;
					if ( proxy != null ) {
						dependents.addElement( proxy ) ;
					}
				}
				break;
			}
			case VID_UNCTOUT_FLOW:
			{
				// Only spillways under dams are searched, because the dams vector is passed as the
				// search root. Missing downstream nodes have the same null return as case VID_CTRLOUT_RELEASE.
				Vector dams = getElementsByClass(Dam.class, null);
				Vector v = getElementsByClass(Spillway.class, dams);
				for (int i = 0; i < v.size(); i++) {
					Element elm = (Element)v.elementAt(i);
					RssNode dNode = elm.getDownstreamNode();
					if ( dNode == null ) return null;
					TSRecordProxy proxy = dNode.getTSRecordProxy( VID_NODE_FLOW ) ;
					if ( proxy != null ) {
						dependents.addElement( proxy ) ;
					}
				}
				break;
			}
			case VID_PWR_EFF:
			case VID_PWR_HDPWR:
			case VID_PWR_HYDLSS:
			case VID_PWR_ENGYGEN:
			case VID_PWR_PWRCAP:
			case VID_PWR_PLNTFAC:
			case VID_PWR_FLWPWR:
			case VID_PWR_CAPABILITY:
			case VID_PWR_REQUIRED:
			case VID_PWR_ENGYREQD:
			case VID_PWR_ENGYPATTERN:
			case VID_PWR_ENGYPERGEN:
			case VID_PWR_ENGYPERREQD:
			case VID_PWR_ENGYVIOL:
			case VID_PWR_MAXCAPACITY:
				getPowerTSProxies( mv.getType(), dependents );
				break;
			case VID_OPCTRL_MAXLIMIT:
			case VID_OPCTRL_MINLIMIT:
			{
				TSRecordProxy proxy = ((RssTSLocationObject)reservoirOp.getController()).getTSRecordProxy( mv.getType() ) ;
				if ( proxy != null ) {
					dependents.addElement( proxy ) ;
				}
				break;
			}
			case VID_OPSET_ZONEELEV:
			case VID_OPSET_ZONESTOR:
			case VID_OPSET_GC_ELEV:
			case VID_OPSET_GC_STOR:
				// The zone and guide-curve series depend on the run. For each run, this reservoir
				// is found by name in that run's system, and the operation set chosen by that
				// run's alternative is asked for its proxies. Runs missing any of these links are
				// skipped.
				if ( runs != null ) {
					int cnt = runs.size();
					for (int i = 0; i < cnt; i++) {
						RssRun run = (RssRun)runs.elementAt(i);
						if ( run == null ) continue;
						RssAlt alt = run.getAlternative();
						if ( alt == null ) continue;
						RssSystem sys = alt.getSystem();
						if ( sys == null ) continue;
						ReservoirElement resElem = sys.findReservoir( getName() );
						if ( resElem == null ) continue;
						int setID = alt.getResOpSetSelection( resElem.getIndex() );
						ReservoirOp rOp = resElem.getReservoirOp();
						if ( rOp == null ) continue;
						OpSet opSet = rOp.getOperationSet( setID );
						if ( opSet == null ) continue;
						opSet.updateTSProxyList();
						opSet.getTSRecordProxyVec( mv.getType(), dependents );
					}
				}
				break;
			case VID_OPRULE_STOR_BAL:
				getStorBalTSProxies( 89, dependents );
				break;
			case VID_PUMPRULE_VOL:
			case VID_PUMPRULE_FLOWAVG:
			case VID_PUMPRULE_FLOWINST:
			case VID_PUMPRULE_HOURS:
			case VID_PUMPRULE_NUMPUMP:
			case VID_PUMPRULE_VOL_CAP:
			case VID_PUMPRULE_FLOWAVG_CAP:
			case VID_PUMPRULE_FLOWINST_CAP:
			case VID_PUMPRULE_HOURS_CAP:
			case VID_PUMPRULE_NUMPUMP_CAP:
			case VID_PUMPRULE_UNITHOURS:
			case VID_PUMPRULE_UNITHOURS_CAP:
			case VID_PUMP_VOL:
			case VID_PUMP_FLOWAVG:
				getPumpTSProxies( mv.getType(), dependents );
				break;
			default:
				break;
		}
		return dependents;
	}



	/**
	 * Searches every descendant plus this reservoir, placed first, so the reservoir's own function
	 * and top controller are consulted too. Function proxies are appended as they are found. Rule
	 * proxies and system hydropower proxies are appended only when not already present.
	 */
	private void getPowerTSProxies(int varNum, Vector dependents)
	{
		if ( dependents == null ) return;

		//the reservoir element needs to be added to the list of elements
		//since it can contain timeseries data (ie power)
		Vector allElementOutlets = getElementsByClass(Element.class, null);
		allElementOutlets.insertElementAt(this, 0);
		
		for ( int i = 0; i < allElementOutlets.size(); ++i ) {
			Element element = (Element)allElementOutlets.elementAt( i ) ;
			Function genericFunction = element.getFunction() ;
			TSRecordProxy proxy;
			if ( genericFunction != null
					&& (proxy = ((RssTSLocationObject)genericFunction).getTSRecordProxy(varNum)) != null) {
				dependents.addElement( proxy ) ;				
			}
			
			//get the controller
			OpController controller = null ;
			// This reservoir uses the top controller of its operations. Every other element uses
			// the controller the operations hold for it, and elements without one are skipped.
			if ( element == this ) {
				ReservoirOp rOp = getReservoirOp() ;
				controller = rOp.getController();
			} else {
				ReservoirOp rOp = getReservoirOp() ;
				controller = rOp.getControllerForElement(element) ;
			}
			if ( controller == null ) continue;

			//get the rules
			Vector ruleVector = controller.getRules( null ) ;
			if ( ruleVector == null ) continue;
				
			for ( int rIdx = 0 ; ruleVector != null && rIdx < ruleVector.size(); rIdx ++ ) {
				
				OpRule opRule = null;
				if ( (opRule = (OpRule)ruleVector.get(rIdx)) == null ) continue;
				
				Vector tsVector = opRule.getTSRecordProxyVec(varNum , null ) ;
				
				//merge both refs together
				for ( int jj = 0; tsVector != null && jj < tsVector.size(); jj ++ ) {
					Object obj;
					if ( (obj = tsVector.get(jj)) == null )continue;
					
					if (!dependents.contains(obj)) {
						dependents.add(obj);	
					}
				}
				
				//If this is a system hydropower rule
				//then check for Reservoir's TS proxy too.
				if ( opRule instanceof SystemHydropowerOpRule ) {				
					// A system hydropower op rule refers to its parent system rule by index, and
					// the parent's proxies are merged as well.
					SystemHydropowerRule systemOpRule =  _system.getSystemHydropowerRule(((SystemHydropowerOpRule)opRule).getParentRuleIndex());
					if ( systemOpRule != null ) {
						Vector systemTsVector = systemOpRule.getTSRecordProxyVec(varNum, null ) ;
						if ( systemTsVector != null ) {
							for ( int jj = 0; jj < systemTsVector.size(); ++jj ) {
								Object obj = systemTsVector.get(jj);
								if ( obj == null || dependents.contains(obj)) continue;
								dependents.add(obj);
							}
						}
					}
				}
			}			
		
		}
		
		return;
	}
	
	
	/**
	 * Adds the pool's proxy for the variable, then each pump outlet's proxy, then the rule proxies
	 * of every outlet's controller, skipping duplicates. The controller lookup result is used
	 * directly, so every adjustable-flow element must have a controller in the operations.
	 */
	private void getPumpTSProxies(int varNum, Vector dependents){
		
		if ( dependents == null ) return;
		
		TSRecordProxy tsrProxy = ((RssTSLocationObject)getStorageFunction()).getTSRecordProxy(varNum); 
		if(tsrProxy != null){
			dependents.addElement( tsrProxy ) ;
		}  
		
		AdjustableFlow outlet;
		Vector allElementOutlets = getElementsByClass(AdjustableFlow.class, null);
		Element thingy = null;
		for(int i=0; i< allElementOutlets.size(); i++){
			thingy = (Element)allElementOutlets.elementAt(i);
			outlet = (AdjustableFlow) thingy.getFunction();
			if(outlet.hasPump()) {
				tsrProxy = ((RssTSLocationObject)outlet).getTSRecordProxy(varNum);
				if(tsrProxy != null){
					dependents.addElement( tsrProxy ) ;				
				}
			}
			//get the rules
			Vector ruleVector = getReservoirOp().getControllerForElement(thingy).getRules( null ) ;
			if ( ruleVector == null ) continue;
				
			for ( int rIdx = 0 ; ruleVector != null && rIdx < ruleVector.size(); rIdx ++ ) {
				
				OpRule opRule = null;
				if ( (opRule = (OpRule)ruleVector.get(rIdx)) == null ) continue;
				
				Vector tsVector = opRule.getTSRecordProxyVec(varNum , null ) ;
				
				//merge both refs together
				for ( int jj = 0; tsVector != null && jj < tsVector.size(); jj ++ ) {
					Object obj;
					if ( (obj = tsVector.get(jj)) == null )continue;
					
					if (!dependents.contains(obj)) {
						dependents.add(obj);	
					}
				
				}
			}
		}
	}
	
	
	/**
	 * Merges rule proxies from the controllers of all adjustable-flow elements. Proxies of a
	 * parent system hydropower rule are kept only when their name contains this reservoir's name.
	 * For example, a reservoir named Lake keeps Basin-Lake-Storage and drops Basin-Dam-Storage.
	 */
	private void getStorBalTSProxies(int varNum, Vector dependents){
		if ( dependents == null ) return;
		
		TSRecordProxy tsrProxy;
		
		Vector allElementOutlets = getElementsByClass(AdjustableFlow.class, null);
		int numOutlets = allElementOutlets.size();
		Element thingy = null;
		for(int i=0; i< numOutlets; i++){
			thingy = (Element)allElementOutlets.elementAt(i);
			
			//get the rules
			Vector ruleVector = getReservoirOp().getControllerForElement(thingy).getRules( null ) ;
			if ( ruleVector == null ) continue;
			int numRules = ruleVector.size();
			for ( int rIdx = 0 ; ruleVector != null && rIdx < numRules; rIdx ++ ) {
				
				OpRule opRule = null;
				if ( (opRule = (OpRule)ruleVector.get(rIdx)) == null ) continue;
				
				Vector tsVector = opRule.getTSRecordProxyVec(varNum , null ) ;
				
				//merge both refs together
				int numProxies = (tsVector == null) ? 0 : tsVector.size();
				for ( int jj = 0; jj < numProxies; jj ++ ) {
					Object obj;
					if ( (obj = tsVector.get(jj)) == null )continue;
					
					if (!dependents.contains(obj)) {
						dependents.add(obj);	
					}
									
				}
				//If this is a system hydropower rule
				//then check for Reservoir's TS proxy too.
				if ( opRule instanceof SystemHydropowerOpRule ) {				
					SystemHydropowerRule systemOpRule =  _system.getSystemHydropowerRule(((SystemHydropowerOpRule)opRule).getParentRuleIndex());
					if ( systemOpRule != null ) {
						Vector systemTsVector = systemOpRule.getTSRecordProxyVec(varNum, null ) ;
						if ( systemTsVector != null ) {
							for ( int jj = 0; jj < systemTsVector.size(); ++jj ) {
								tsrProxy = (TSRecordProxy)systemTsVector.get(jj);
								if ( tsrProxy == null || !(tsrProxy.getName().indexOf(getName())>=0) || dependents.contains(tsrProxy)) continue;
								dependents.add(tsrProxy);
							}
						}
					}
				}
			}
		}
	}




	public void setupForSerialization() {
		super.setupForSerialization();
	}

	// Create a vector of streamsegments from the rssnodes
	public void updateSegments( ) {
		// The segments are replaced only when the alignment returns a null message. Otherwise, or
		// when there is no alignment, the previous vector stays.
		StreamAlignment watershed = _system.getAlignment() ;
		if ( watershed == null ) return;
		
		Vector segmentList = new Vector( ) ;
		Vector locationList = new Vector() ;
		String retStr = watershed.getStreamSegmentsByNodes( super._nodeVector, locationList, segmentList );			
		if ( retStr == null ) {
			this.setStreamSegmentVector( segmentList ) ;
		}
	}
	
	// Get the segment vector	
	public Vector<StreamSegment> getStreamSegmentVector() {
		return _streamSegmentVector ;		
	}

	public void setStreamSegmentVector( Vector<StreamSegment> v ) {
		_streamSegmentVector = v ;
	}

	public void setReservoirProjectId(long res_projectId){
		_reservoirProjectId = res_projectId;
	}
	public long getReservoirProjectId(){
		return _reservoirProjectId;
	}
	
	/**
	 * Each of these name helpers asks getNextChildName for the first unused name among elements of
	 * one class. For example: Diverted Outlet, then Diverted Outlet 1, then Diverted Outlet 2.
	 */
	public String getNextDivertedOutletName() {
		return getNextChildName(DivertedOutletElement.class.getName()
				, "Diverted Outlet");
	}
	public String getNextControlledOutletName() {
		return getNextChildName(AdjustableFlow.class.getName()
				, "Controlled Outlet");
	}
	public String getNextUncontrolledOutletName() {
		return getNextChildName(Spillway.class.getName()
				, "Uncontrolled Outlet");
	}
	
	public String getNextWaterControlDeviceName() {
		// Walks the descendants breadth-first: each layer's children become the next layer.
		// Elements already collected are filtered out, so a repeated element is not visited again.
		List<Element> noiElements = new LinkedList<Element>();
		List<Element> thisLayer = getElementVector();
		List<Element> nextLayer;
		// collect all descendants layer by layer
		while(!thisLayer.isEmpty()){
			nextLayer = thisLayer.stream()
									.map(e -> (Collection<Element>) e.getElementVector())
									.flatMap(Collection::stream)
									.filter(e -> (!noiElements.contains(e)))
									.collect(Collectors.toList());
			noiElements.addAll(thisLayer);
			thisLayer = nextLayer;
		}
		
		// Same search as getNextChildName, but it compares against the names of the water control
		// devices on the collected elements rather than element names. Elements without a device
		// are ignored.
		int iter = 0;
		boolean nameExists = false;
		String suffix = "Water Control Device", name = suffix;
		int cnt = noiElements.size();
		while (!nameExists) {
			nameExists = true;
			for (int i = 0; i < cnt; i++) {
				Element e = noiElements.get(i);
				WaterControlDevice wcd = e.getWaterControlDevice();
				if(wcd == null) continue;
				if (wcd.getName().equalsIgnoreCase(name)) {
					++iter;
					name = suffix + " " + Integer.toString(iter);
					nameExists = false;
					break;
				}
			}
			if (iter > 10000) {
				name = "Water Control Device " + Integer.toString(cnt);
				break;
			}
		}
		return name;
	}

	public String getNextOutletGroupName() {
		return getNextChildName(OutletGroupElement.class.getName()
				, "Outlet Group");
	}
	public String getNextPumpName() {
		return getNextChildName(PumpFlow.class.getName()
				, "Pump");
	}
	public String getNextPowerPlantName() {
		return getNextChildName(PowerPlantFlow.class.getName()
				, "Power Plant");
	}
	public String getNextReversiblePumpName() {
		return getNextChildName(ReversiblePumpFlow.class.getName()
				, "Reversible Plant");
	}

	/**
	 * setDefaultWaterAccount
	 * 
	 * @param defaultWaterAccount WaterAccount
	 */
	public void setDefaultWaterAccount( WaterAccount defaultWaterAccount ) {
		this.defaultWaterAccount = defaultWaterAccount ;
	}
	/**
	 * getDefaultWaterAccount
	 * 
	 * @return WaterAccount
	 */
	public WaterAccount getDefaultWaterAccount() {
		return this.defaultWaterAccount ;
	}

	/**
	 * getNextChildName
	 * Returns the next child name for a child of a given a sub-class and desc
	 * 
	 * @param clsName String
	 * @param desc String
	 * @return String
	 */
	public String getNextChildName(String clsName, String desc) {
		// An unknown class name prints the exception and falls back to the bare description.
		Class cls = null;
		try {
			cls = Class.forName(clsName);
		}
		catch (ClassNotFoundException ex) {
			System.out.println(ex);
			return desc;
		}
		Vector v = getElementsByClass(cls, new Vector());
		boolean nameExists = false;
		String suffix = desc, name = suffix;
		int iter = 0, cnt = v.size();
		// The scan restarts from the first element whenever the current candidate is taken, and
		// names are compared without regard to case. With children Pump and pump 1, the candidates
		// go Pump, Pump 1, Pump 2, and Pump 2 is returned. More than 10000 collisions end with
		// Element followed by the number of matching elements.
		while (!nameExists) {
			nameExists = true;
			for (int i = 0; i < cnt; i++) {
				Element e = (Element)v.elementAt(i);
				if (e.getName().equalsIgnoreCase(name)) {
					++iter;
					name = suffix + " " + Integer.toString(iter);
					nameExists = false;
					break;
				}
			}
			if (iter > 10000) {
				name = "Element " + Integer.toString(cnt);
				break;
			}
		}
		return name;
	}

	/**
	 * getDivertedOutlets
	 * 
	 * @return Vector
	 */
	public Vector getDivertedOutlets() {
		// Only direct children are checked, so diverted outlets nested deeper are not returned.
		Vector v = new Vector();
		
		Element e;
		int cnt = super._elemVector.size();
		for (int i = 0; i < cnt; i++) {
			e = super._elemVector.elementAt(i);
			if (e instanceof DivertedOutletElement) v.add(e);
		}
		
		return v;
	}
    public DivertedOutletElement createDivertedOutlet(RssNode srcNode, RssNode diverted2Node, Vector vw, double width)
    {
    	// Adds the outlet as a direct child and gives it default elements from the source node. It
    	// then optionally links the diverted-to node, sets the outlet's drawn line from the points
    	// in vw, and adds an adjustable-flow child named by getNextControlledOutletName. A null
    	// source node returns null before anything is added.
    	if (srcNode == null) return null;
    	
    	//add the outlet
    	DivertedOutletElement outlet = new DivertedOutletElement (_system, _system.nextElementIndex(), this);
		
		outlet.setName("Diverted Outlet") ;
		
		//add the outlet to the reservoir
		super._elemVector.addElement(outlet);
	
		outlet.createDefaultElements(srcNode);
		
		if (diverted2Node != null) {
			// super.addNode is called so that this class's addNode override, which would build a
			// dam for a non-downstream id, is bypassed.
			super.addNode(diverted2Node, 0);
			outlet.addNode(diverted2Node, 0);
		}
		    	
		//set the outlet's drawing properties
	    WorldLine wl = new WorldLine();
		for (int k = 0; k < vw.size(); k++) wl.pts.addElement( vw.elementAt(k) );
		outlet.setLine(wl);
		
		//add a default flow function   
        Element noi = this.getSystem().newElement( false );
        noi.setName( getNextControlledOutletName() );
	    Function function = FunctionFactory.create( noi, "AdjustableFlow");
	    noi.setFunction( function );	    
		outlet.addChildElement( noi );
		
		setModified(true);
		
		return outlet;
    }
    public void reconnectDivertedOutlet(RssNode diverted2Node)
    {
		// As in createDivertedOutlet, the base addNode links the node without creating a dam.
		if (diverted2Node != null) {
			super.addNode(diverted2Node, 0);
		}
    }
	/**
	 * clone
	 * 
	 * @return Object
	 */
	@Override
	@SneakyThrows
	public synchronized Object clone() {
		// The reference point, region and operations are cloned, and the cloned operations are
		// rebound to the clone. The compute-mode functions are dropped, and the default water
		// account is cloned when present.
		ReservoirElement theClone = null;
		theClone = (ReservoirElement)super.clone();
		theClone._referencePt = (WorldPt)_referencePt.clone();
		theClone._region = (WorldRegion)_region.clone();
		resOpName = theClone.resOpName;
		if (reservoirOp != null) {
			AbstractReservoirOp aROp = (AbstractReservoirOp)reservoirOp;
			Object obj = aROp.clone();
			theClone.reservoirOp = (ReservoirOp)obj;
			theClone.reservoirOp.setReservoirElement(theClone);
		}

		theClone.junction = null;
		theClone.cumLocFunction = null;
		theClone.holdoutFunction = null;
		theClone.pulseRoutingFunction = null;
		theClone.rssNode = null;
		theClone._useOverridesForThisReservoir = _useOverridesForThisReservoir ;
		
		if ( defaultWaterAccount != null ) {
			theClone.defaultWaterAccount = (WaterAccount) ((RssTSLocationObject)defaultWaterAccount).clone() ;
		}
		
		return theClone;
	}
	public void copyInto(ReservoirElement resElem) {
		// Copies the state of resElem into this element, which is the receiver. Operations are
		// loaded first when needed so there is an object to copy into; they are then bound to this
		// element and marked modified. The vertical datum settings are copied into a new object.
		super.copyInto(resElem);

		_referencePt = (WorldPt)resElem._referencePt.clone();
		_region = (WorldRegion)resElem._region.clone();
		computeState = resElem.computeState;
		_labelPosition = resElem._labelPosition;
		_resOpId = resElem._resOpId;
		_resSysOpId = resElem._resSysOpId;
		_resOpDbfId = resElem._resOpDbfId;
		
		if ( reservoirOp == null ) getReservoirOp();
		if (resElem.reservoirOp != null && reservoirOp != null) {
			reservoirOp.copyInto(resElem.reservoirOp);
			reservoirOp.setReservoirElement(this);
			reservoirOp.setModified(true);
		}
		
        VerticalDatumSettings resElemDatum = resElem.getVerticalDatumSettings();
		// A missing datum on the source yields fresh default settings rather than null.
		_verticalDatumSettings = ( resElemDatum != null ) ? new VerticalDatumSettings ( resElemDatum ) : new VerticalDatumSettings();

		junction = null;
		cumLocFunction = null;
		holdoutFunction = null;
		pulseRoutingFunction = null;
		rssNode = null;
		
		if ( resElem.defaultWaterAccount != null ) {
			defaultWaterAccount = (WaterAccount) ((RssTSLocationObject)resElem.defaultWaterAccount).clone()  ;
		}
		
		setModified(true);
	}


	/**
	 * initialize
	 * 
	 * @param window RunTimeWindow
	 * @return boolean
	 */
	public boolean initialize(RunTimeWindow window) {
		// The order matters: base initialization, then the composite curve, then the child
		// snapshot, then mode-specific setup. A null child fails the whole initialization.
		if ( super.initialize(window) == false ) return false;

		// If current alternative does not have a composite, build it
		getCompositeRelease( );
		
		int cnt = super._elemVector.size();
		elementArray = new Element[cnt];
		for (int i = 0; i < cnt; i++) {
			elementArray[i] = super._elemVector.elementAt(i);
			if (elementArray[i] == null) return false;
		}

		// regulated flow compute
		if (computeState == 0) {

			// Regulated branch: the alternative must select an operation set for this reservoir,
			// which means any value other than Integer.MIN_VALUE. The operations must then load
			// with that set active before their compute is initialized.
			RssAlt alt = super._system.getAlternative();
			if (alt == null) return false;
			
			int setID = alt.getResOpSetSelection( this.getIndex() ) ;
			if ( setID == Integer.MIN_VALUE ) {
				super._system.printErrorMessage( "ReservoirElement.initialize: No Operation Set selected for reservoir " + this.getName() ) ;
				super._system.printErrorMessage( "Check that an operation set has been selected for this reservoir in alternative " + alt.getName() ) ;
				return false ;
			}

			getReservoirOp(true) ;
			if ( reservoirOp == null ) {
				super._system.printErrorMessage( "ReservoirElement.initialize: Could not retrieve operations data for reservoir " + this.getName() ) ;
				return false;
			}
			
			// The regulated branch returns here, so the storage cache is set before returning.
			storage = getStorageFunction() ;
			boolean initOK = reservoirOp.initializeCompute(window);
			return initOK ;
		
		} else {

			// Non-regulated branch: builds the forecast helpers and reads the run's override
			// setting. Overrides are looked up by the name of the pool elevation proxy, so without
			// that proxy no override applies.
			storageErrorFunc = new ReservoirElement$StorageErrorFunc(this);
			relIntegrFunc = new ReservoirElement$RelIntegrFunc(this);

			storageOverrideType = (getSystem().getRssRun())
				.getStorageOverrideType();

			releaseOverrides = null;
			ReleaseOverrides storageOverrides =
				(storageOverrideType == 5)
					? getSystem().getRssRun().getStorageOverrides()
					: getSystem().getRssRun().getElevationStorageOverrides();

			if (storageOverrides != null) {
				TSRecordProxy ts =
					((RssTSLocationObject)getStorageFunction())
						.getTSRecordProxy(VID_POOL_ELEV);
				if (ts != null) {
					releaseOverrides = storageOverrides.getReleaseValues(ts.getName());
				}
			}
		}

		storage = getStorageFunction() ;
		
		return true;
	}

	/**
	 * initForPostProcessing
	 * 
	 * @param window RunTimeWindow
	 * @return boolean
	 */
	public boolean initForPostProcessing(RunTimeWindow window) {
		// Mirrors initialize, except that the regulated branch calls the operations'
		// post-processing setup and the other branch builds no forecast helpers.
		if ( super.initialize(window) == false ) return false;

		// If current alternative does not have a composite, build it
		getCompositeRelease( );
		
		int cnt = super._elemVector.size();
		elementArray = new Element[cnt];
		for (int i = 0; i < cnt; i++) {
			elementArray[i] = super._elemVector.elementAt(i);
			if (elementArray[i] == null) return false;
		}

		// regulated flow compute
		if (computeState == 0) {

			RssAlt alt = super._system.getAlternative();
			if (alt == null) return false;
			
			int setID = alt.getResOpSetSelection( this.getIndex() ) ;
			if ( setID == Integer.MIN_VALUE ) {
				super._system.printErrorMessage( "ReservoirElement.initialize: No Operation Set selected for reservoir " + this.getName() ) ;
				super._system.printErrorMessage( "Check that an operation set has been selected for this reservoir in alternative " + alt.getName() ) ;
				return false ;
			}

			getReservoirOp(true) ;
			if ( reservoirOp == null ) {
				super._system.printErrorMessage( "ReservoirElement.initialize: Could not retrieve operations data for reservoir " + this.getName() ) ;
				return false;
			}
			
			boolean initOK = reservoirOp.initForPostProcessing(window);

			return initOK ;
		
		} else {

			storageOverrideType = (getSystem().getRssRun())
				.getStorageOverrideType();

			releaseOverrides = null;
			ReleaseOverrides storageOverrides =
				(storageOverrideType == 5)
					? getSystem().getRssRun().getStorageOverrides()
					: getSystem().getRssRun().getElevationStorageOverrides();

			if (storageOverrides != null) {
				TSRecordProxy ts =
					((RssTSLocationObject)getStorageFunction())
						.getTSRecordProxy(VID_POOL_ELEV);
				if (ts != null) {
					releaseOverrides = storageOverrides.getReleaseValues(ts.getName());
				}
			}
		}

		storage = getStorageFunction() ;
		
		return true;
	}




	/**
	 * prepRegulatedFlowCompute
	 * 
	 * @return boolean
	 */
	public boolean prepRegulatedFlowCompute() {
		//Clear old compute set up
		int cnt = super._elemVector.size();
		// Index 0 is the pool, so the loop starts at 1 and removes functions only from outlet
		// children.
		for (int i = 1; i < cnt; i++) {
			Element elm = super._elemVector.elementAt(i);
			if (elm instanceof ReservoirOutletElement) {
				elm.setFunction(null);
			}
		}
    
		// Configure for hindcast operations
		Enumeration enumeration = super._elemVector.elements();
		// Every child and its descendants are reactivated. The reservoir's own function is
		// cleared, so the regulated compute runs through the operations and the children.
		while (enumeration.hasMoreElements()) {
			Element elm = (Element)enumeration.nextElement();
			elm.setActive(true, true);
		}
		super._function = null;
		computeState = 0;
		setActive(true);
  
		return true;
	}

	// Prepare for cumulative local flow calculation
	public boolean prepCumLocFlowCompute() {

		// The children are deactivated and the reservoir alone runs a new CumLocFunction.
		Enumeration enumeration = super._elemVector.elements();
		while (enumeration.hasMoreElements()) {
			Element elm = (Element)enumeration.nextElement();
			elm.setActive(false, true);
		}
		cumLocFunction = new CumLocFunction(this);
		super._function = cumLocFunction;
		computeState = 4;
		setActive(true, false);
		return true;
	}

	/** Configure for hindcast operations using unregulated flow **/
	// Allows ReservoirOutletElements to be disabled temporarily
	// when they're diverting to a Reach
	public boolean prepUnregulatedFlowCompute(boolean checkForDivert) {
  
		// The children are deactivated and the reservoir itself acts as a Junction. With
		// checkForDivert, the downstream node of each direct diverted outlet is deactivated as
		// well.
		int cnt = super._elemVector.size();
		for (int i = 0; i < cnt; i++) {
			Element element = super._elemVector.elementAt(i);
			element.setActive(false, true);
		}
  
		junction = new Junction(this);  
		super._function = junction;
		computeState = 1;
		setActive(true, false);
    
		if (checkForDivert) {
			for ( int i = 0 ; i < cnt ; i++ ) {
				Element element = super._elemVector.elementAt( i ) ;
				if ( ( element instanceof DivertedOutletElement ) ) {
					RssNode dNode = element.getDownstreamNode() ;
					if ( dNode != null ) {
						dNode.setActive( false ) ;
					}
				}
			}
		}
	
		return true;
	}

	// Prepare for reach storage routing(s)
	public boolean prepHoldoutCompute() {
  
		// Reuses the unregulated setup with diverted nodes off, then replaces the junction with a
		// HoldoutFunction.
		prepUnregulatedFlowCompute(true);

		holdoutFunction = new HoldoutFunction(this);
  
		super._function = holdoutFunction;
		computeState = 2;
		setActive(true);
    
		return true;
	}

	// Prepare to route an inflow pulse through one release point
	public boolean prepPulseRoutingCompute(int ID) {
  
		// ID is an index into the children. The downstream node of every other child is
		// deactivated, so only the chosen release point stays connected.
		int cnt = super._elemVector.size();
		for (int i = 0; i < cnt; i++) {
			Element element = super._elemVector.elementAt(i);
			element.setActive(false, true);
		}
  
		junction = new Junction(this);  
		super._function = junction;
		computeState = 1;
		setActive(true, false);
    
		for ( int i = 0 ; i < cnt ; i++ ) {
			if ( i == ID ) continue ;
			Element element = super._elemVector.elementAt( i ) ;
			RssNode dNode = element.getDownstreamNode() ;
			if ( dNode != null ) {
				dNode.setActive( false ) ;
			}
		}

		//disable the junction
		super._function = null;
		// In this mode the reservoir has no function of its own. The selected outlet gets a
		// PulseRoutingFunction instead, and a diverted outlet without a downstream node is
		// deactivated and fails the setup.
		computeState = 3;

		//give the selected outlet its own pulse routing function
		Element element = super._elemVector.elementAt( ID ) ;
		if (element instanceof ReservoirOutletElement) {

			//check for diverted outlet at end of reach
			if (element instanceof DivertedOutletElement) {
				DivertedOutletElement deo = (DivertedOutletElement)element;
				RssNode dNode = deo.getDownstreamNode();
				if (dNode == null) {
		          	element.setActive(false, true);
		          	return false;
				}		
			}

			element.setFunction(new PulseRoutingFunction((ReservoirOutletElement)element, true));
	 
			//disable all the outlet's descendants
			int ccnt = element._elemVector.size();
			for (int j = 0; j < ccnt; j++) {
				Element element2 = element._elemVector.elementAt(j);
				element2.setActive(false, true);
			}
			element.setActive(true, false);
		}

		//activate everything from the reservoir to the outlet
		setActive(true);
    
		return true;
	}

	/**
	 * Operations to do when reservoir name is changed
	 */
	public void setName() {
	}

	/**
	 * computeHindcast
	 * 
	 * @param window RunTimeWindow
	 * @param computeState int
	 * @return int
	 */
	public int computeHindcast(RunTimeWindow window, int computeState) {
		//only the regulated flow compute is handled here
		if ( computeState != 0 ) {
			// Any other mode uses the base compute.
			return super.computeHindcast(window, computeState);
		}
      
		int cnt = super._elemVector.size();
		Element[] elem = new Element[cnt];
		for (int i = 0; i < cnt; i++) {
			elem[i] = super._elemVector.elementAt(i);
			if (elem[i] == null) return 1;
		}

		// Runs steps 0 through the number of lookback steps inclusive; for example, 24 lookback
		// steps run 25 steps. At each step the operations decide first, then the children run from
		// last to first, so the pool at index 0 goes last.
		RunTimeStep step = new RunTimeStep(window);
		step.flag = computeState;
		for (int stepNum = 0; stepNum <= window.getNumLookbackSteps(); stepNum++) {
			step.setStep(stepNum);

			if ( reservoirOp.computeHindcastStep( step ) != 0 ) {
                super._system.printMessage( "ReservoirElement.computeHindcast: Operations Error at step " + Integer.toString( stepNum ) ) ;
				return 1;
			}

			//do all calculations that depend on current storage
			for ( int ii = cnt - 1; ii >= 0; --ii ) {
				if (elem[ii].computeHindcastStep(step) != 0) {
                    super._system.printMessage( "ReservoirElement.computeHindcast: Error at step " + Integer.toString( stepNum ) ) ;
					return 1;
				}
            }      
		}

		//compute diverted outlets' reaches
		for ( int i = 1 ; i < cnt ; i++ ) {
			Element element =super._elemVector.elementAt( i ) ;
			if ((element instanceof DivertedOutletElement )) {
				DivertedOutletElement dElement = (DivertedOutletElement)element ;
				if ( dElement.getDownstreamNode() != null ) {
					if (dElement.getReachElement().computeHindcast( window, computeState ) != 0) return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * computeHindcastStep
	 * 
	 * @param step RunTimeStep
	 * @return int
	 */
	public int computeHindcastStep(RunTimeStep step) {
		// Single-step form of computeHindcast. It uses the child snapshot, so initialize must have
		// run first, and it steps the diverted reaches within the same step.
		if (step.flag != 0) {
			return super.computeHindcastStep(step);
		}
      
		int cnt = this.elementArray.length;

		if (reservoirOp.computeHindcastStep(step) != 0) {
            super._system.printMessage( "ReservoirElement.computeHindcast: Operations Error at step " + Integer.toString( step.step ) ) ;
			return 1;
		}

		//do all calculations that depend on current storage
		Element element;
		for (int ii = cnt - 1; ii >= 0; --ii) {
			if ((element = this.elementArray[ii]).computeHindcastStep(step) != 0) {
                super._system.printMessage( "ReservoirElement.computeHindcast: Error at step " + Integer.toString( step.step ) ) ;
				return 1;
			}
		}
      
		//compute diverted outlets' reaches
		for ( int i = 1 ; i < cnt ; i++ ) {
			element =this.elementArray[ i ] ;
			if ((element instanceof DivertedOutletElement )) {
				DivertedOutletElement dElement = (DivertedOutletElement)element ;
				if ( dElement.getDownstreamNode() != null ) {
					if (dElement.getReachElement().computeHindcastStep( step ) != 0) return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * computeForecast
	 * 
	 * @param window RunTimeWindow
	 * @param computeState int
	 * @return int
	 */
	public int computeForecast(RunTimeWindow window, int computeState) {
		//only the regulated flow compute is handled here
		if ( computeState != 0 ) {
			return super.computeForecast(window, computeState);
		}
      
		int cnt = super._elemVector.size();
		// Forecast steps start right after the last lookback step and run through the window's
		// step count inclusive.
		int lastHindcastStep = window.getNumLookbackSteps();
		Element[] elem = new Element[cnt];
		for (int i = 0; i < cnt; i++) {
			elem[i] = super._elemVector.elementAt(i);
			if (elem[i] == null) return 1;
		}

		RunTimeStep step = new RunTimeStep(window);
		step.flag = computeState;

		// Storage is prepared for the forecast from the last hindcast step. Inflow is computed for
		// every forecast step before any elevation is iterated.
		getStorageFunction().initForecast(lastHindcastStep);
		Storage storage = (Storage)elem[0]._function;

		//starting with first forecast step, calculate inflow 
		for (int stepIx = lastHindcastStep + 1; stepIx <= window.getNumSteps(); stepIx++) {
			step.setStep( stepIx );
			storage.computeInflow( step ) ;
		}

		//iterate on elevation for each timestep
		//starting with first forecast step
		for (int stepIx = lastHindcastStep + 1; stepIx <= window.getNumSteps(); stepIx++) {

			step.setStep( stepIx ) ;
			storage.computeInflow( step ) ;
			double prevElevation = storage.getPreviousElevation(step);
			// The pool elevation array is seeded with the previous elevation as the first guess.
			double[] calcElev = ((RssTSLocationObject)storage).getTSArray(VID_POOL_ELEV);
			calcElev[stepIx] = prevElevation;
			double proposedElevation = prevElevation;

			//iterate until convergence with currently proposed value
			int iterator_max = 15;
			int iter = 0;
			while (iter < iterator_max) {
				for ( int ii = cnt - 1; ii >= 0; --ii) {
					if (elem[ii].computeForecastStep(step) != 0) {
                        super._system.printMessage( "ReservoirElement.computeForecast: Error at step " + Integer.toString( stepIx ) ) ;
						return 1;
					}
				}

				double calculatedElevation = storage.getElevation(step);

				//if this is the first iteration set the proposed
				//value equal to the calculated value
				if (iter == 0) {
					proposedElevation = calculatedElevation;
				} else {
					//we are iterating, so adjust the proposed value
					//by multiplying the error between the calculated
					//value (new) and the proposed value (old) by
					//a damping factor
					double error = calculatedElevation - proposedElevation;
					proposedElevation += (error * 0.67);

					//if the difference between the calculated value
					//and the proposed value has converged, break out
					if (Math.abs(error) < 0.001) {
						break;
					} else {
						calcElev[stepIx] = proposedElevation;
					}
				}
				iter ++ ;
			} //end of while "convergence" loop

			//check for a storage override value
			if (releaseOverrides != null) 
				overrideStorage(step, storage);
		}

		//compute diverted outlets' reaches
		for ( int i = 1 ; i < cnt ; i++ ) {
			Element element =super._elemVector.elementAt( i ) ;
			if ((element instanceof DivertedOutletElement )) {
				DivertedOutletElement dElement = (DivertedOutletElement)element ;
				if ( dElement.getDownstreamNode() != null ) {
					if (dElement.getReachElement().computeForecast( window, computeState ) != 0) return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * computeForecastStep
	 * 
	 * @param step RunTimeStep
	 * @return int
	 */
	public int computeForecastStep(RunTimeStep step) {
		if (step.flag != 0) {
			return super.computeForecastStep(step);
		}
      
		int cnt = super._elemVector.size();
		Storage storage = (Storage)this.elementArray[0]._function;

		storage.computeInflow(step);

		// Period-average steps integrate the release. Other steps bisect for an elevation between
		// the previous elevation and the one given by the storage error function, with up to 200
		// iterations and a 0.001 tolerance.
		if ( step.isPerAvgTimeStep() ) {
			relIntegrFunc.integrate(step);
		} 
		else {

			//calculate for this forecast step
			storageErrorFunc.prepare(step);
			double prevElevation = storageErrorFunc.getPreviousElevation();
			double proposedElevation = storageErrorFunc.computeStorageError();

			double calculatedElevation = RmaMath.bisectRoot(storageErrorFunc, prevElevation, proposedElevation, 200,
					0.001);
			if (Logger.canDebug("PriroVanOperations"))
				System.out.println("ResElem Cap bisect search "
						+ step.dateTimeString() + ", "
						+ calculatedElevation);
		}

		//update rest of system
		Element element ;
		// Children after the pool are checked only for diverted outlets, whose reaches are stepped
		// here.
		for ( int ii = 1 ; ii < cnt ; ++ii ) {
			if ( ( element = this.elementArray[ii] ) != null ) {
				
				if ((element instanceof DivertedOutletElement )) {
					DivertedOutletElement dElement = (DivertedOutletElement)element ;
					if ( dElement.getDownstreamNode() != null ) {
						if (dElement.getReachElement().computeForecastStep( step ) != 0) return 1;
					}
				}
			}
		}

		//check for a storage override value
		if (releaseOverrides != null) overrideStorage(step, storage);

		return 0;
	}

	/**
	 * Overrides are keyed by the step's minute value; a missing entry or negative infinity leaves
	 * the step as computed. Type 5 treats the value as storage and derives the elevation, while
	 * any other type treats it as elevation and derives the storage. Both arrays are then written
	 * at the step.
	 */
	private void overrideStorage(RunTimeStep step, Storage storage) {
		if (releaseOverrides == null) return;
		Double doubleVal =
			(Double)releaseOverrides.get(new Integer(step.valueMinutes()));
		if (doubleVal != null
			&& (doubleVal.doubleValue() != Double.NEGATIVE_INFINITY)) {
			double elev = doubleVal.doubleValue();
			double stor;

			// 5 = storage override, otherwise elevation
			if (storageOverrideType == 5) {
				stor = doubleVal.doubleValue();
				elev = storage.storageToElevation(stor);
			} else {
				stor = storage.elevationToStorage(doubleVal.doubleValue());
			}

			storage.storageContainer.array[step.step] = stor;
			storage.elevationContainer.array[step.step] = elev;
		}
	}

	/**
	 * initPumpbackStep
	 * 
	 * @param step RunTimeStep
	 * @return int
	 */
	public int initPumpbackStep(RunTimeStep step) {
		// Pumpback steps are handled entirely by the operations, which must already be loaded.
		return reservoirOp.initPumpbackStep(step);
	}
    
	/**
	 * computePumpbackStep
	 * 
	 * @param step RunTimeStep
	 * @return int
	 */
	public int computePumpbackStep(RunTimeStep step) {
		return reservoirOp.computePumpbackStep(step);
	}


	/** Create default child elements **/
	void createDefaultElements() {
		// Removing the children first makes the pool the first child. getStorageElement,
		// getStorageFunction and the compute loops all rely on that position.
		removeAllChildElements();

		Element element;
		element = super._system.newElement( false ) ;
		element.setParentElement(this);
		element.setName("Pool");
		element.setFunction(FunctionFactory.create(element, "Storage"));
		addChildElement(element);

		// Create ReservoirOp for this reservoir, default is to
   		// make it in the DbfFile
    	createDefaultReservoirOp() ;		

	}

	/**
	 * 	createDefaultReservoirOp
	 * 	Create the default reservoir operations object for this reservoir and
	 *  store it in the DbfFile
	 */
	void createDefaultReservoirOp() {

		// Writes a one-record set whose fields follow the header order: id, operations name,
		// description, then the operations object. The id comes from the system's counter. It is
		// kept as _resOpDbfId only when the write returns a result; on failure, reservoirOp is
		// left unchanged.
		DbfFile resOpDbfFile = super._system.getResOpDbfFile() ;
		if ( resOpDbfFile == null ) {
			super._system.printErrorMessage( "createDefaultReservoirOp: failed to get DbfFile from system" ) ;
			return ;
		}
		resOpDbfFile.getHeader().getNumRecords() ;

		// create an empty DbfRecordSet with a default Template header
		AsciiSerializableDbfHeader templateHdr = new AsciiSerializableDbfHeader() ;
		DbfRecordSet recordSet = (DbfRecordSet)templateHdr.buildDbfRecordSet();

		// create the data for a DbfRecord from the reservoirOp and other stuff
		Vector data = new Vector() ;
		ReservoirOp myReservoirOp = new ReservoirOp() ;
		myReservoirOp.setName( this.getResOpName() ) ;		// this can change so it does not always == _resOpName
		myReservoirOp.setDescription( "Operations for " + this.getName() ) ;
		myReservoirOp.setReservoirElement( this ) ;
		
		int idx = super._system.getNextResOpId() ;
		myReservoirOp.setIndex( idx ) ;

 		// add the data to the DbfRecord in the same order as in the AsciiSerializableDbfHeader
		data.add( Integer.valueOf( idx ) ) ;
		data.add( this.getResOpName() ) ;
		data.add( myReservoirOp.getDescription() ) ;
		data.add( myReservoirOp ) ;
		DbfRecord record = new DbfRecord( data ) ;
		recordSet.add( record ) ;		
		DbfResultSet writeResultSet = resOpDbfFile.writeRecords( recordSet ) ;
		if ( writeResultSet == null ) {
            super._system.printErrorMessage( "createDefaultReservoirOp: failed to get a recordSet back from writeRecords" ) ;
            return;
		}
		_resOpDbfId = idx;
		reservoirOp = myReservoirOp;
	}
	
	public void resetOpsIds(){
		// With the DBF keys cleared, later operations lookups skip the by-id path; _resOpId is
		// kept.
		_resOpDbfId = -1;
		_resSysOpId = -1;
	}

	/**
	 * 	createDefaultReservoirOpInDataList
	 * 	Create the default reservoir operations object for this reservoir and
	 *  store it in the data list.
	 */
	private void createDefaultReservoirOpInDataList() {
		// Finds the operations by name in the system's data list, creating and adding them when
		// absent. It then records their id and uses them as this reservoir's operations.
		CommonDataList resOpDataList = super._system.getReservoirOpDataList();
		if ( resOpDataList == null ) {
			super._system.printMessage( "Error ReservoirElement:createDefaultReservoirOp - cannot get DataList" ) ;			
			return ;			
		}
		
		ReservoirOp myReservoirOp = (ReservoirOp)
				resOpDataList.getObject( getResOpName() ) ;
		if ( myReservoirOp == null ) {
			myReservoirOp = (ReservoirOp) resOpDataList.newDataObject( getResOpName()
					, this.getDescription() + ": Operations" ) ;
			if ( myReservoirOp == null || (!resOpDataList.addNewObject( myReservoirOp ) )) {
				super._system.printMessage( "Error ReservoirElement:createDefaultReservoirOp - Failed to add new reservoirOp for " + this.getName() ) ;			
				return ;
			}
		}
		this._resOpId = myReservoirOp.getId() ;
		this.reservoirOp = myReservoirOp ;		
	}
	
	/**
	 * @return the reservoirOpName.
	 */
	public String getResOpName() {
		// Built once from the system and element names; for example, system Basin and reservoir
		// Lake give Basin_Lake. Later renames do not change the cached value.
		if ( resOpName == null ) {
			this.resOpName = super._system.getName() + "_" + this.getName() ;
		}		
		return resOpName ;
	}
	
	/**
	 * set a new reservoirOp for this element
	 * 
	 * @param resOp
	 */
	public void setReservoirOp ( ReservoirOp resOp ) {
		// A null argument is ignored. The operations are bound to this element and saved as a new
		// DBF record, passing -1 as the index, and the returned key is kept.
		if ( resOp == null ) return ;
		
		DbfFile resOpDbfFile = super._system.getResOpDbfFile();
		if ( resOpDbfFile == null ) {
			super._system.printErrorMessage( "Error ReservoirElement:setReservoirOp - cannot get DBFFile" ) ;			
		}
		resOp.setReservoirElement( this ) ;
		_resOpDbfId = super._system.saveReservoirOp(resOp, -1);			

		 reservoirOp = resOp ;
	}
	
	/**
     * @return the ReservoirOp for this element 
     * Convenience method to make sure operations are in sync with the system
	 *
     */
    public ReservoirOp getReservoirOp(){
        // Always refreshes the active operation set from the alternative.
        return (getReservoirOp(true));
    }
    
    
    /**
     * @param setOpSet - if true, updates the active operation set
     * @return the ReservoirOp for this element - if the reservoir op had to be
	 *         retrieved, the active operation set and element are updated as well
     *
     */
	ReservoirOp getReservoirOp( boolean setOpSet ) {
		// When nothing is cached, the lookup tries the DBF record, then the data list, then a
		// newly created default. A fresh load sets the active set and the element binding even
		// when setOpSet is false. With neither condition true, the cached object is returned as it
		// is.
		boolean refresh = false;
		if ( reservoirOp == null ) {
			if ( ! getReservoirOpFromDbf() ) {
				if (Logger.canDebug("PriroVanOperations"))
					System.out.println( this.getName() + ".getReservoirOp: didn't find ResOp in DBFFile" ) ;
				getReservoirOpFromDataList() ;
			}
			if ( reservoirOp == null ) {
				System.out.println( this.getName() + ".getReservoirOp: failed to find my Reservoir Op. id="+this._resOpId )  ;
				createDefaultReservoirOp() ;
				if ( reservoirOp == null ) return null;											
			}
			refresh = true;
		}
		if ( setOpSet || refresh ) { 
		    RssAlt alt = super._system.getAlternative( ) ;
		    if ( alt != null ) {
		    	reservoirOp.setActiveOpSet( alt.getResOpSetSelection( this.getIndex() ) ) ;
		    }
		    reservoirOp.setReservoirElement( this ) ;
		}
		return reservoirOp ;
	}

	/**
	 * getReservoirOpFromDbf
	 * 
	 * @return boolean
	 */
	protected boolean getReservoirOpFromDbf() {
		// Queries by key first, then by the upper-cased operations name. A hit by name whose first
		// field is a Double updates _resOpDbfId to that value. The record must have at least four
		// fields with a String in the fourth, which is deserialized into a new ReservoirOp.
		if ( _resOpDbfId == -1 ) return false ;
		
		DbfFile resOpDbfFile = super._system.getResOpDbfFile() ;
		if ( resOpDbfFile == null ) {
			return false ;
		}
		
		boolean debugOnOffs = Logger.canDebug( "PriroVanOperations" ) ;
		if ( debugOnOffs ) {
			System.out.println( this.getName() + ".getReservoirOpFromDbf: getting ResOp id=" + _resOpDbfId + " from " + resOpDbfFile.getPath() ) ;
		}
		
		// create a DbfRecordSet with a default Template header
		AsciiSerializableDbfHeader templateHdr = new AsciiSerializableDbfHeader() ;
		Integer[] elems = new Integer[1] ;
		elems[0] = _resOpDbfId;
		DbfQueryResultSet resultSet = resOpDbfFile.queryRecords( templateHdr.buildDbfRecordIdQuery( elems ) );
		DbfRecord recordFromResopDBF ;
		if ( ( recordFromResopDBF = ((DbfRecordSet)resultSet).get( 0 ) ) == null ) {
			// try to get it by DbfRecName
			String [] uppercasedResOpNames = new String[1];
			uppercasedResOpNames[0] = this.getResOpName().toUpperCase() ;
			resultSet = resOpDbfFile.queryRecords( templateHdr.buildDbfRecordNameQuery(uppercasedResOpNames) );
			if ( ( recordFromResopDBF = ((DbfRecordSet)resultSet).get( 0 )) == null ) {
				super._system.printErrorMessage( "getReservoirOpFromDbf: no DbfRecord returned for id =" + _resOpDbfId + " or DbfRecName=" + this.getResOpName() ) ;
	            return false;							
			}
			Vector v;
			Object obj ;
			if ( (v = recordFromResopDBF.getData()).size() > 0 && ( obj = v.get(0) ) instanceof Double ) {
				_resOpDbfId = ((Double)obj).intValue() ;
			}
		}

		Vector oopsData = recordFromResopDBF.getData() ;
		if ( oopsData.size() < 4 ) {
            super._system.printErrorMessage( "getReservoirOpFromDbf: failed to get enough data back from DbfRecord." ) ;
            super._system.printErrorMessage( "getReservoirOpFromDbf: expected at least 4 got " + oopsData.size() ) ;
			recordFromResopDBF.printData() ;                                    
            return false ;	   		
		}
		Object datum = oopsData.get( 3 ) ;					
		if ( ! ( datum instanceof String ) ) {
            super._system.printErrorMessage( "getReservoirOpFromDbf: expected a String in the 4th position got a " + datum ) ;
            return false ;							
		}

		ReservoirOp resOp = new ReservoirOp() ;			
		// reservoirOp is assigned before deserializing, so it is already set when deserialization
		// reports false.
		reservoirOp = resOp ;
		boolean success = super._system.deserializeString( resOp, (String)datum ) ;

		// check the id, it is usually right but the db can get out of sync for debugging
		int idFromDBFRecord = ((Number)oopsData.get(0)).intValue() ;
		// A mismatch between the requested key and the stored one is only reported, not corrected.
		if ( _resOpDbfId != idFromDBFRecord ) {
			super._system.printMessage( "getReservoirOpFromDbf: WARNING: asked for ResOpID=" + _resOpDbfId + " got from DBFFile ResOpId=" + idFromDBFRecord ) ;
		}
		
		if ( debugOnOffs && ! success ) {
			super._system.printMessage( "getReservoirOpFromDbf: WARNING failed to deserialize operations for " + this.getName() + " Record id=" + _resOpDbfId ) ;
		}
		
		return success ;
	}
	
	/**
	 * getReservoirOpFromDataList
	 * 
	 * @return boolean
	 */
	private boolean getReservoirOpFromDataList() {
		
		// Looks up by name when no id is set, otherwise by id. A found object gets a new index and
		// id from the system and is saved into the DBF, so later loads take the DBF path; the
		// system is marked modified.
		if (Logger.canDebug("PriroVanOperations"))
			System.out.println( this.getName() + ".getReservoirOpFromDataList: getting ResOp id=" + _resOpId ) ;
		
		CommonDataList resOpDataList = super._system.getReservoirOpDataList() ;
		if ( resOpDataList == null ) {
            super._system.printMessage( this.getName() + ".getReservoirOpFromDataList: cannot get DataList" ) ;			
			return false ;			
		}
		
		if ( _resOpId == -1 ) {
			reservoirOp = (ReservoirOp)resOpDataList.getObject(  getResOpName() ) ;
		} else {
			reservoirOp = (ReservoirOp)resOpDataList.getObject(  _resOpId ) ;
		}
		
		// load the reservoirOp into the DBF and reset the associated id.
		if ( reservoirOp != null ) {
			reservoirOp.setIndex( super._system.getNextResOpId() ) ;
			reservoirOp.setId( reservoirOp.getIndex() ) ;
			_resOpDbfId = super._system.saveReservoirOp( reservoirOp, reservoirOp.getIndex() ) ;
			super._system.setModified( true ) ;
		}
		
		if ( reservoirOp != null ) return true ;
		return false ;
		
	}
	
	/**
	 * setReservoirSysOp
	 * 
	 * @param reservoirSysOp ReservoirSysOp
	 */
    public void setReservoirSysOp( ReservoirSysOp reservoirSysOp){
        // Keeps _resSysOpId in step with the object: its index, or -1 when null.
        this.reservoirSysOp = reservoirSysOp ;
        if ( this.reservoirSysOp != null ) {
        	this._resSysOpId = this.reservoirSysOp.getIndex() ;
        } else {
        	this._resSysOpId = -1 ;
        }
        setModified(true);
    }
    
    /**
     * @return the ReservoirSysOp for this element 
     * Convenience method to make sure operations are in sync with the system
     *
     */
    public ReservoirSysOp getReservoirSysOp(){
    	// A negative id means there are no system operations. On a failed load the id is set to
    	// -1, so later calls return null at once. A loaded object is tied to the system and given
    	// the set its alternative selects.
    	if ( _resSysOpId < 0 ) return null ;
        if ( this.reservoirSysOp == null ) {
        	if ( ! getReservoirSysOpFromDbf() ) {
				if (Logger.canDebug("PriroVanOperations"))
					System.out.println( this.getName() + ".getReservoirSysOp: didn't find ResSysOp in DBFFile" ) ;
			}
        	if ( reservoirSysOp == null ) {
				System.out.println( this.getName() + ".getReservoirSysOp: failed to find my Reservoir Sys Op. id="+this._resSysOpId )  ;
				_resSysOpId = -1 ;
				if ( reservoirSysOp == null ) return null;				
        	}
            reservoirSysOp.setRssSystem( super._system ) ;
            RssAlt alt = super._system.getAlternative( ) ;
            if ( alt != null ) {
            	reservoirSysOp.setActiveOpSet( alt.getResSysOpSetSelection( this.getIndex() ) ) ;
            }
        }
        return reservoirSysOp;        
    }
    
    protected boolean getReservoirSysOpFromDbf() {

		// Same record layout and checks as getReservoirOpFromDbf, but without the lookup by name.
		if ( _resSysOpId == -1 ) return false ;
	
		DbfFile resSysOpDbfFile = super._system.getResSysOpDbfFile() ;
		if ( resSysOpDbfFile == null ) {
			return false ;
		}

		boolean debugOnOffs = Logger.canDebug( "PriroVanOperations" ) ;
		if ( debugOnOffs ) {
			System.out.println( this.getName() + ".getReservoirSysOpFromDbf: getting ResSysOp " + _resSysOpId + " from " + resSysOpDbfFile.getPath() ) ;
		}

		// create a DbfRecordSet with a default Template header
		AsciiSerializableDbfHeader templateHdr = new AsciiSerializableDbfHeader() ;
		Integer[] elems = new Integer[1] ;
		elems[0] = new Integer((int)_resSysOpId);
		DbfQueryResultSet resultSet = resSysOpDbfFile.queryRecords( templateHdr.buildDbfRecordIdQuery( elems ) );

		DbfRecord recordFromResSysopDBF ;
		if ( ( recordFromResSysopDBF = ((DbfRecordSet)resultSet).get( 0 ) ) == null ) {
            super._system.printErrorMessage( "getReservoirSysOpFromDbf: no DbfRecord returned for id =" + _resSysOpId ) ;
            return false;				
		}

		Vector oopsData = recordFromResSysopDBF.getData() ;
		if ( oopsData.size() < 4 ) {
            super._system.printErrorMessage( "getReservoirSysOpFromDbf: failed to get enough data back from DbfRecord." ) ;
            super._system.printErrorMessage( "getReservoirSysOpFromDbf: expected at least 4 got " + oopsData.size() ) ;
			recordFromResSysopDBF.printData() ;                                    
            return false ;	   		
		}
		Object datum = oopsData.get( 3 ) ;					
		if ( ! ( datum instanceof String ) ) {
            super._system.printErrorMessage( "getReservoirSysOpFromDbf: expected a String in the 4th position got a " + datum ) ;
            return false ;							
		}

		ReservoirSysOp resSysOp = new ReservoirSysOp() ;			
		reservoirSysOp = resSysOp ;
		boolean success = super._system.deserializeString( resSysOp, (String)datum ) ;

		// check the id, it is usually right but the db can get out of sync for debugging
		int idFromDBFRecord = ((Number)oopsData.get(0)).intValue() ;
		if ( _resSysOpId != idFromDBFRecord ) {
			super._system.printMessage( "getReservoirSysOpFromDbf: WARNING: asked for ResSysOpID=" + _resSysOpId + " got from DBFFile ResSysOpId=" + idFromDBFRecord ) ;
		}

		return success ;		
    	
    }
    
	/**
	 * addNode
	 * 
	 * @param node RssNode
	 * @param nodeID int
	 */
	public void addNode(RssNode node, int nodeID) {
      
		// Make sure this node is not already in the list
		if (super._nodeVector.contains(node)) return;
      
		// The base class records the node on the reservoir. The node is then passed either to the
		// pool or to a new dam.
		super.addNode(node, nodeID);

		Element element = super._elemVector.elementAt(0);
		// DNSTRM_ID sends the node to the pool element at index 0. Any other id builds a dam child
		// with default elements and hands it the node.
		if (nodeID == DNSTRM_ID) {
			element.addNode(node, nodeID);
		} else {
	        
			ReservoirDamElement dam = new ReservoirDamElement(super._system, super._system.nextElementIndex());
			dam.setParentElement( this ) ;
			// The dam is named after the reach at the node when an alignment exists, otherwise
			// just "Dam"; named first, so that its children keep the names they are built with.
	        StreamAlignment align = super._system.getAlignment() ;
	        if ( align != null ) {
	        	dam.setName ( "Dam at " + align.findReach(node.getStreamIndex()).getName() ) ;
	        } else {
	        	dam.setName ( "Dam" ) ;
	        }
			dam.buildDefaultElements();
	        
			addChildElement(dam);
			dam.addNode(node, nodeID);
		}
	}

	/**
	 * getStorageElement
	 * 
	 * @return Element
	 */
	public Element getStorageElement() {
	  // Child 0 is the pool, as placed by createDefaultElements.
	  Element element = super._elemVector.elementAt(0);
	  return element;
	}

	/**
	 * getStorageFunction
	 * 
	 * @return Storage
	 */
	public Storage getStorageFunction() {
	  Element element = super._elemVector.elementAt(0);
	  // The function is cast without a check, so child 0 must carry a Storage function.
	  Storage storage = (Storage)element.getFunction();
	  return storage;
	}

	/**
	 * setStorageFunction
	 * 
	 * @param control Storage
	 */
	public void setStorageFunction(Storage control) {
	  Element element = super._elemVector.elementAt(0);
	  element.setFunction(control);
	}

	/**
	 * setEvaporationTS
	 * 
	 * @param yn boolean
	 */
	@Deprecated
	public void setEvaporationTS( boolean yn ) {
		
		// Adds or removes the evaporation record named after this element plus Evaporation,
		// depending on yn. Nothing changes when the record already matches the request.
		RssTSLocationObject ownerObject = getStorageFunction() ;
		boolean notFound = ( ownerObject.getTSRecordProxy( "Evap", true ) == null ) ;
		if ( yn == true ) {
			if ( notFound ) {
				ownerObject.addTSRecord( this.getName()+" Evaporation", "Evap", true ) ;
			}
			return;
		} 
		if ( !notFound ) {
			ownerObject.removeTSRecord( this.getName()+" Evaporation" );
			return;
		}
		
	}

	/**
	 * getRegion
	 * 
	 * @return WorldRegion
	 */
	public WorldRegion getRegion() {
		return _region;
	}

	/**
	 * getReferencePt
	 * 
	 * @return WorldPt
	 */
	public WorldPt getReferencePt() {
		return _referencePt;
	}

	/**
	 * setReferencePt
	 * 
	 * @param pt WorldPt
	 */
	public void setReferencePt(WorldPt pt) {
		// Stores a new point built from pt rather than pt itself.
		_referencePt = new WorldPt( pt ) ;
	}

	/**
	 * setRegion
	 * 
	 * @param region WorldRegion
	 */
	public void setRegion(WorldRegion region) {
		// A null region is ignored. The region itself is kept. The reference point is copied from
		// the region's second point only when none is set and the region has at least two points.
		if (region == null) return;
		_region = region;
		if (_region.pts.size() > 1 && _referencePt == null) {
			_referencePt = (WorldPt)((((WorldPt)_region.pts.elementAt(1)))
				.clone());
		}
	}

	/** Get the object to edit or enter in a parameter table **/
	public Object getFieldObject( Field fld ) {
		// Reads the field reflectively from this object. Fields it cannot access are handed to the
		// base class.
		try {
			Object myObject ;
	    	myObject = fld.get( this );
	    	return myObject;
		} catch ( IllegalAccessException e ) { 
			return super.getFieldObject( fld );
		}
		
	}

	/** Set the field object to edited or entered object in a parameter table **/
	public boolean setFieldObject(Field fld, Object newValue) {
		// Access or argument errors fall back to the base class setter. True means this class set
		// the field itself.
		try {
			fld.set( this, newValue );
		} catch ( IllegalAccessException e ) {
			return super.setFieldObject( fld, newValue );
		} catch ( IllegalArgumentException e ) {
			return super.setFieldObject( fld, newValue );
		}
		
		return true;
	             
	}

	/**
	 * getGatedFlowFunction
	 * 
	 * @return AdjustableFlow
	 */
	@Deprecated
	public AdjustableFlow getGatedFlowFunction() {
	  return null;
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		// The element name is preferred; the base string is used only when the name is null.
		String elementName = getName() ;
		if ( elementName != null ) {
			return elementName ;
		}
		return super.toString();
	}

public boolean hasDownstreamGoals(int phaseIndex){
    // Operations are loaded without resetting the active set. Without operations there are no
    // downstream goals.
    ReservoirOp rop = getReservoirOp(false);
    if(rop==null) return false;
    return rop.hasDownstreamGoals(phaseIndex);
}

public List getDownstreamNodes(List nodeList){
    // only the regulated flow and pulse routing computes use the outlets
    if (computeState != 0 && computeState != 3){
        return super.getDownstreamNodes(nodeList);
    }
    // In modes 0 and 3, downstream nodes are collected from outlet children only, appended to the
    // given list or to a new one.
    if(nodeList==null) nodeList=new ArrayList();
    int cnt = super._elemVector.size();
    for (int i = 0; i < cnt; i++) {
        Element element = super._elemVector.get(i);
        if (element instanceof ReservoirOutletElement) {
            element.getDownstreamNodes(nodeList);
        }
    }
    return nodeList;
}

public Hashtable getDownstreamRuleNodes(int phaseIndex){
    // The table is always returned, and is empty when no operations can be found.
    Hashtable nodes = new Hashtable() ;
    ReservoirOp rop = getReservoirOp(false);
    if(rop==null){
        return nodes;
    }
    rop.getDownstreamRuleNodes(phaseIndex, nodes);
    return nodes;
}

public void getStorageZones(int phaseIndex, List<StorageZone> zones){
    // This delegate and the similar ones below use only the cached operations and do nothing when
    // none are loaded.
    if(reservoirOp==null) return;
    reservoirOp.getStorageZones(phaseIndex, zones);
}
public StorageZone getStorageZone(int phaseIndex, int zoneId){
    if(reservoirOp==null) return null;
    // Linear search of the phase's zones by index; null when none matches.
    List zoneList = new ArrayList();
    reservoirOp.getStorageZones(phaseIndex, zoneList);
    for(Iterator iter=zoneList.iterator(); iter.hasNext(); ){
        StorageZone zone=(StorageZone)iter.next();
        if(zone.getIndex()==zoneId) return zone;
    }
    return null;
}
public void getRules(int phaseIndex, List ruleList){
    if(reservoirOp==null) return;
    reservoirOp.getRules(phaseIndex, ruleList);
}

public List<ConditionalBlockRef> getConditionalBlockRefs(int opSetIndex, List<ConditionalBlockRef> cbList)
{
	// The conditionals of the given operation set are appended to cbList, which is created when
	// null. Null is returned when the operations or the set cannot be found.
	ReservoirOp rop = this.getReservoirOp();
	if(rop == null) return null;
	
	OpSet activeOpSet = rop.getOperationSet(opSetIndex);
	if(activeOpSet == null) return null;
	if(cbList == null) cbList = new ArrayList();
	List<ConditionalBlockRef> conBlocks = activeOpSet.getConditionals(cbList);
	return conBlocks;
	
}

public void getDownstreamRules(int phaseIndex, List rules){
    if(reservoirOp==null) return;
    reservoirOp.getDownstreamRules(phaseIndex, rules);
}

public void getSystemHydropowerOpRules(int phaseIndex, ArrayList successorRuleList){
    if(reservoirOp==null) return;
    reservoirOp.getSystemHydropowerOpRules(phaseIndex, successorRuleList);
}

protected double getSystemEnergyGeneration(RunTimeStep step){
    // Sums the generated energy of each power plant at the step. Plants without that series add
    // nothing.
    double totalEnergy = 0;
    Vector elems = getElementsByClass(AdjustableFlow.class, null);
    int cnt = elems.size();
    for(int i=0; i<cnt; i++){
        AdjustableFlow noi = (AdjustableFlow)((Element)elems.get(i)).getFunction();
        if(!noi.hasPowerPlant()) continue;
        doubleArrayContainer pwr = ((RssTSLocationObject)noi).getTSContainer(VID_PWR_ENGYGEN);
        if(pwr==null) continue;
        totalEnergy += pwr.array[step.step];
    }
    return (totalEnergy);
}

protected double getSystemGenerationLimits(RunTimeStep currentStep, SystemHydropowerRule sysOpRule, double[]upperValues, double[]lowerValues, int idx, int numSteps){
    double totalEnergy = 0.0;
    Vector elems = getElementsByClass(AdjustableFlow.class, null);
    int cnt = elems.size();
    for(int i=0; i<cnt; i++){
        AdjustableFlow noi = (AdjustableFlow)((Element)elems.get(i)).getFunction();
        if(!noi.hasPowerPlant()) continue;
        doubleArrayContainer maxRel = ((RssTSLocationObject)noi).getTSContainer(VID_PWR_CAPABILITY);
        if(maxRel==null) continue;
        // Each plant's capability at the current step is multiplied by hours per step and by
        // numSteps. For example, capability 100 with 60-minute steps and 24 steps gives 2400. The
        // lower value is always 0.
        totalEnergy += (maxRel.array[currentStep.step] * currentStep.getTimeStepMinutes() / 60.0 * numSteps);
    }
    upperValues[idx] = totalEnergy;
    lowerValues[idx] = 0 * numSteps;
    return totalEnergy;
}

    /**
	 * getSystemGenerationLimits2
	 * <p>
	 * Computes, for every step in the lookahead period, the generation of each power plant
	 * at the current maximum and minimum release of its controller.
	 * 
	 * @param step RunTimeStep
	 * @param opRule OpRule
	 * @param upperLimit double[] an array that is populated with upper limits
	 * @param lowerLimit double[] an array that is populated with lower limits
	 * @param minIndex int
	 * @param maxIndex int
	 * @return double the sum of the upper limits
	 */
	public double getSystemGenerationLimits2(RunTimeStep step
                                           		, OpRule opRule
                                           		, double[] upperLimit
                                           		, double[] lowerLimit
                                           		, int minIndex
                                           		, int maxIndex
                                            )
    {
        // Both arrays are zeroed in full, then entries minIndex to maxIndex-1 are filled, so each
        // must hold at least maxIndex values. Entry ii uses step step.step + (ii - minIndex), held
        // at the last step when it runs past.
        double totalEnergy = 0.0 ;
        Vector elems = getElementsByClass( AdjustableFlow.class, null ) ;
        int elemCnt = elems.size( ) ;
        
        // Initialize the upper and lower limits to 0
        Arrays.fill( upperLimit, 0.0 );
        Arrays.fill( lowerLimit, 0.0 );
	
        RunTimeStep tmpStep = new RunTimeStep(step);
        int lastStep = step.getTotalNumSteps();
        
        for ( int ii = minIndex ; ii < maxIndex; ++ii ) {
            tmpStep.step = step.step + ( ii - minIndex );
            if ( tmpStep.step > lastStep ) {
                tmpStep.step = lastStep;
            }

        	for ( int j = 0; j < elemCnt; ++j ) {
       			Element tmpElement = ((Element)elems.get( j ));
            	AdjustableFlow noi = (AdjustableFlow)tmpElement.getFunction();

        		if ( ! noi.hasPowerPlant() ) continue;
        		PowerPlant powerPlant = noi.getPowerPlant();  
        		OpController controller = reservoirOp.getController( tmpElement );
        		double effElev = tmpElement.getEffectiveElev( tmpStep );
        		double tailElev = powerPlant.getTailwaterElevation( tmpStep );

        		double plantUpper = 0.0;
        		double plantLower = 0.0;
        		// With valid effective and tailwater elevations, the limits are the plant power at
        		// the controller's current maximum and minimum releases. Otherwise the upper limit
        		// is the plant capacity and the lower one stays 0.
        		if ( RMAConst.isValidValue( effElev ) && RMAConst.isValidValue( tailElev ) ) {
        			plantUpper = powerPlant.calculatePower( controller.getCurMaxOpValue( tmpStep ).value, effElev, tailElev );
        			plantLower = powerPlant.calculatePower( controller.getCurMinOpValue( tmpStep ).value, effElev, tailElev );
        		} else {
        			plantUpper = powerPlant.getCapacity();
        		}
        		// Power becomes energy per step; for example, 80 over a 30-minute step gives 40.
        		// Only the upper limits add to the returned total.
        		plantUpper *= (step.getTimeStepMinutes() / 60.0);
        		plantLower *= (step.getTimeStepMinutes() / 60.0);
        		upperLimit[ii] += plantUpper;
        		lowerLimit[ii] += plantLower;

        		totalEnergy += plantUpper;
        	}
        }       
        
	    return totalEnergy ;
	}
    
	/**
     * calcPeriodRelAndGenLimits
     * 
	 * Computes the estimated lower and upper release limits of every reservoir outlet
	 * for every step in the lookahead period and stores them in the limit set.
	 */
	public void calcPeriodRelAndGenLimits( RunTimeStep hotStep, int minIndex, int maxIndex, ReservoirLimitSet resLimitSet, OpRule opRule )
    {

		// Does nothing without a step or a limit set. The set is sized for the outlet children and
		// maxIndex steps, then cleared before it is filled.
		if ( hotStep == null  || resLimitSet == null ) {
			return ;
		}

		//allocate the space for the coefficients in the limit set
   		List reservoirOutletElements = getReservoirOutletElements( null );
		int numOutletElems = reservoirOutletElements.size() ;
		resLimitSet.allocate( numOutletElems, maxIndex ) ;
		resLimitSet.clear( );

        Vector elems = getElementsByClass( AdjustableFlow.class, null ) ;
        int elemCnt = elems.size( ) ;
        
        RunTimeStep tmpStep = new RunTimeStep( hotStep );
        int lastStep = hotStep.getTotalNumSteps();
        reservoirOp.getController();

		// For each lookahead entry, the operations are test-run at the offset step, held at the
		// last step. Each outlet's controller then fills row j, column ii of coeffB and coeffA
		// with its estimated limits for codes 0 and 2.
		for ( int ii = minIndex ; ii < maxIndex; ++ii ) {
            tmpStep.step = hotStep.step + ( ii - minIndex );
            if ( tmpStep.step > lastStep ) {
                tmpStep.step = lastStep;
            }

        	// Run the ops
        	reservoirOp.testOperationStep( tmpStep, 1, 0 , opRule ) ;
       	
        	for ( int j = 0; j < numOutletElems; ++j ) {
				Element outletElem = (Element)reservoirOutletElements.get(j);
        		OpController outletController = reservoirOp.getController( outletElem );
				resLimitSet.coeffB[j][ii] = outletController.getEstimatedCurLimit( 0, tmpStep );
				resLimitSet.coeffA[j][ii] = outletController.getEstimatedCurLimit( 2, tmpStep );
        	} 
        	
        	for ( int j = 0; j < elemCnt; ++j ) {
        		
       			Element elem = ( (Element) elems.get( j ) ) ;
       			
        		AdjustableFlow noi = (AdjustableFlow)elem.getFunction();

        		if ( ! noi.hasPowerPlant() ) continue;
        		PowerPlant powerPlant = noi.getPowerPlant();  
				reservoirOp.getController( elem );
				double effElev = elem.getEffectiveElev( tmpStep );
				double tailElev = powerPlant.getTailwaterElevation( tmpStep );
				if ( RMAConst.isValidValue( effElev ) ) {
					RMAConst.isValidValue( tailElev );
				}
        	}
        
		}

	}
	
	/**
	 * Totals the maximum pump volume over the lookahead range for the active pump rules at the
	 * previous pool elevation. A pump named by several rules counts once, through its first rule.
	 */
	public double calcPumpbackVolCap( RunTimeStep step, int minIndex, int maxIndex ) {
		
		//find all the diff pumps in this res
		int activeCnt;
		double pumpbackVolsTot = 0;
		PumpOpRule pumpRule;
		double priorWs = getStorageFunction().getPreviousElevation(step);
		List activeRules = reservoirOp.getActiveRules( step, priorWs, null );
		activeCnt = activeRules.size();
		List pumps = new ArrayList() ;
		for ( int idx = 0 ; idx < activeCnt; ++idx ) {
			OpRule ruleObj = (OpRule)activeRules.get( idx );
            if ( !(ruleObj instanceof PumpOpRule)) continue;			
            pumpRule = (PumpOpRule)ruleObj;
    		Pump pump = pumpRule.getPump( );
    		if ( ! pumps.contains( pump ) ) {
        		pumps.add( pump );		
        		pumpbackVolsTot = pumpbackVolsTot + pumpRule.getMaxPumpVol( step, minIndex, maxIndex ) ;
    		}
		}

		return pumpbackVolsTot;
	}

	
	/**
	 * Same as calcPumpbackVolCap, but it totals each pump's minimum volume.
	 */
	public double calcPumpbackVolMin( RunTimeStep step, int minIndex, int maxIndex ) {

		//find all the diff pumps in this res
		int activeCnt;
		double pumpbackVolsTot = 0;
		PumpOpRule pumpRule;
		double priorWs = getStorageFunction().getPreviousElevation(step);
		List activeRules = reservoirOp.getActiveRules( step, priorWs, null );
		activeCnt = activeRules.size();
		List pumps = new ArrayList() ;
		for ( int idx = 0 ; idx < activeCnt; ++idx ) {
			OpRule ruleObj = (OpRule)activeRules.get( idx );
            if ( !(ruleObj instanceof PumpOpRule)) continue;			
            pumpRule = (PumpOpRule)ruleObj;
    		Pump pump = pumpRule.getPump( );
    		if ( ! pumps.contains( pump ) ) {
        		pumps.add( pump );		
        		pumpbackVolsTot = pumpbackVolsTot + pumpRule.getMinPumpVol( step, minIndex, maxIndex ) ;
    		}
		}

		return pumpbackVolsTot;
		
	}

	
	
	public double getExpectedNetInflowVol( RunTimeStep tmpStep, int forecastLen, OpRule opRule ) {
		
		//Calculates the volume that the reservoir is expected to gain/lose over the 
		//lookahead period: net inflow volume minus the minimum release volume.
		
		double availableVol = 0;
		Storage stor = getStorageFunction();
		// The projection starts from the estimated elevation at the step; an invalid elevation
		// returns 0.
		double elev = stor.getElevationEst( tmpStep );
		double assumedStorage = stor.elevationToStorage(elev);
		RunTimeStep step = new RunTimeStep( tmpStep );
		double delVolMax;

		if ( ! RMAConst.isValidValue( elev ) ) {
			return 0;
		}

		int totalSteps = tmpStep.getTotalNumSteps();
		int deltaSeconds = tmpStep.getTimeStepSeconds();
		int offset;
		// Covers offsets 1 through forecastLen, held at the last step. The running storage is
		// updated after each step, and its elevation feeds the test run of the next step.
		for (offset = 1; offset <= forecastLen; offset++) {
			step.step = tmpStep.step +  offset;          //step to the next step.
			if (step.step > totalSteps){
				step.step = totalSteps;            //stop this before it gets bigger than the TW
			}
			stor.getNetInflow( step );
			double netInflowVol = stor.getNetInflowVolume( step );
			reservoirOp.getGuideCurveStorage( step );
		        
			reservoirOp.testOperationStep( step, 1 , 8, opRule, elev);
			// The controller's current minimum flow after the test run becomes a volume: it is
			// multiplied by the step's seconds and divided by Storage.DSDT_TO_Q.
			delVolMax = reservoirOp.getController().getCurMinOpValue(step).value * deltaSeconds / Storage.DSDT_TO_Q ;
			availableVol += netInflowVol - delVolMax;
			assumedStorage += netInflowVol - delVolMax;
			elev = stor.storageToElevation(assumedStorage);
		}
        return availableVol;

	}


	/**
	 * clearTSProxyList
	 */
	public void clearTSProxyList() {
		super.clearTSProxyList();
		// Operations are loaded when needed, so their proxy list is cleared along with the
		// element's.
		if (reservoirOp == null) getReservoirOp();
		if (reservoirOp != null) {
			reservoirOp.clearTSProxyList();
		}
	}

	/**
	 * updateTSProxyList
	 */
	public void updateTSProxyList() {
		super.updateTSProxyList();
		ReservoirOp rOp = getReservoirOp();
		if (rOp != null) rOp.updateTSProxyList();
	}

	/**
	 * Appends to the active proxies that this model element requires
	 * 
	 * @param tsProxyVec
	 * @return
	 */
	public Vector getActiveTSProxies(Vector tsProxyVec, int flag) {
		tsProxyVec = super.getActiveTSProxies(tsProxyVec, flag);
		// Operations proxies are added only in the regulated mode.
		if (computeState == 0) {
			ReservoirOp rOp = getReservoirOp();
			if (rOp == null) return tsProxyVec;
			rOp.getActiveTSRecordProxies(tsProxyVec, flag);
		}
		return tsProxyVec;
	}

	/**
	 * Get a list of RssTSRecordProxy for this Reservoir A full list(every proxy
	 * configured in the element or function)
	 * 
	 * @return all the active TSProxies in a vector
	 */
	public Vector getTSRecordProxies() {
		
		Vector dependents = super.getTSRecordProxies( ) ;       
		if (computeState == 0) {		
			if ( reservoirOp == null ) getReservoirOp();
			if ( reservoirOp == null ) return dependents ;
			reservoirOp.getActiveTSRecordProxies( dependents, 0 );
		}
		return dependents ;
	}

	/**
	 * importFrom
	 * Import the data from the passed Reservoir into this Reservoir
	 * 
	 * @param ri ReservoirImport
	 * @param buf StringBuffer
	 * @return boolean
	 */
	public boolean importFrom(ReservoirImport ri, StringBuffer buf) {
  
		getStorageElement();
	    
		ReservoirElement importFromRes = null ;
		// The source reservoir is the second member of the first resolution. The reservoir's own
		// index is mapped first, so later lookups can translate it.
		importFromRes = (ReservoirElement)ri.ruleResolutions.get(0).second;
		if (importFromRes == null) {
			buf.append("<font=+0 color=red> Import Failed. Import from Element is not a Reservoir</font><br>");
			System.out.println("importFrom: failed import. Import From Element is not a Reservoir ");
			return false;
		}

		// set the description
		setDescription( importFromRes.getDescription());

		//create a new id mapping
		Map idMap = new HashMap();
		
		//add the id for the reservoir itself
		idMap.put(new intContainer(importFromRes.getIndex()), new intContainer(getIndex()));
		if (Logger.canDebug("PriroVanImport")) System.out.println("addIdMapping: mapped "
				+ importFromRes.getIndex() + " (" + importFromRes + ") to " 
				+ this.getIndex() + " (" + this + ")");
	
		List selectRuleList = new ArrayList();
		// The resolution pairs are copied into a list without duplicates before the physical
		// import.
		for (int i = 0; i < ri.ruleResolutions.size(); i++) {
			ElementAssignmentContainer mp = ri.ruleResolutions.get(i);
			ElementAssignmentContainer rr = new ElementAssignmentContainer( mp.first, mp.second );
			if ( ! selectRuleList.contains( rr ) ) {
				selectRuleList.add( rr ) ;
			}
		}
		
		// Physical elements are imported before operations because remapping the operations uses
		// the index map they fill. A failure at either stage writes a message to buf and stops the
		// import.
		if ( ! importPhysicalElements(importFromRes, selectRuleList, buf, idMap ) ) {
			buf.append("<font=+0 color=red> Import Failed. Failed to import Physical Elements for Reservoir " +
				this.getName() + "</font><br");
			System.out.println("importFrom: failed to import the Physical Elements for Reservoir " + this.getName());
			return false;
		}

		if ( ! importOperations( importFromRes, ri, buf, idMap ) ) {
			buf.append("<font=+0 color=red> Import Failed. Failed to import Operations for Reservoir " +
				this.getName() + "</font><br");
			System.out.println("importFrom: failed to import the Operations for Reservoir " + this.getName());
			return false;
		}

		importObservedData( importFromRes, buf );
    	
		setModified( true ) ;
		
		this.getSystem().setModified( true );
		
		return true;

	}
  
	/**
	 * importPhysicalElements
	 * 
	 * @param importFromRes ReservoirElement
	 * @param selectRuleList List
	 * @param buf StringBuffer
	 * @param idMap Map
	 * @return boolean
	 */
	private boolean importPhysicalElements(ReservoirElement importFromRes 
		, List selectRuleList, StringBuffer buf, Map idMap ) {
  
 		boolean DEBUG = Logger.canDebug( "PriroVanImport" );
		if ( DEBUG ) System.out.println("importPhysicalElements: importing for Reservoir " + this.getName() + " have " + selectRuleList.size() + " user selected elements to assign");

		// The pool's storage function is cloned and bound to this reservoir.
		Element toElement = getStorageElement();
		Element storageElem = importFromRes.getStorageElement();
		addIdMapping(idMap, storageElem, toElement );

		//create a new storage function
		Storage newStorage = (Storage) ((RssTSLocationObject)storageElem.getFunction()).clone();
		newStorage.setElement(this);
		toElement.setFunction(newStorage);

		int cnt = selectRuleList.size();
		for (int i = 0; i < cnt; i++) {
			ElementAssignmentContainer mp = (ElementAssignmentContainer)selectRuleList.get(i);

			// Only pairs where both members are dams, or both are diverted outlets, are imported;
			// all other pairs are ignored.
			if((mp.first instanceof ReservoirDamElement) 
					&& mp.second instanceof ReservoirDamElement ) {   
				ReservoirDamElement newDam = (ReservoirDamElement)mp.first;
				ReservoirDamElement oldDam = (ReservoirDamElement)mp.second;
				buf.append("Importing Dam <b>" + oldDam.getName() 
					+ "</b> into Dam <b>" + newDam.getName() + "</b><br>");
				addIdMapping( idMap, oldDam, newDam);
				newDam.setName(oldDam.getName());
				newDam.setDescription(oldDam.getDescription());
				if (DEBUG)  System.out.println("importPhysicalElements: importing Dam " + oldDam.getName() + " into " + newDam.getName());

				Dam newDamFunc = newDam.getDamFunction();
				Dam oldDamFunc = oldDam.getDamFunction();

				newDamFunc.setComputesLeakage( oldDamFunc.getComputesLeakage() ) ;
				newDamFunc.setLeakageValues( (PairedValues)oldDamFunc.getLeakageValues().clone() ) ;
				newDamFunc.setTopOfDam( oldDamFunc.getTopOfDam() ) ;
				newDamFunc.setWeirCoef( oldDamFunc.getWeirCoef() ) ;
				newDamFunc.setWidthOfDam( oldDamFunc.getWidthOfDam() ) ;
                
				newDamFunc.setName(oldDamFunc.getName());
				newDamFunc.setDescription(oldDamFunc.getDescription());

				Element elm;
				Vector v = newDam.getElementVector();
				int ix = v.size() - 1;
				// Remove old outlet children
				for (int k = ix; k >= 0; k--) {
					elm = (Element)v.get(k);
                                    
					if ((elm.getFunction() instanceof AdjustableFlow || elm.getFunction() instanceof Spillway) 
							|| (elm instanceof OutletGroupElement)) {
						newDam.removeChild(elm);
					}
				}

				// get Dam's tailwater and dam elements
				Element newTWElm = newDam.getTailwaterElement();
				Element newDamElm = newDam.getDamElement();
				Element oldTWElm = oldDam.getTailwaterElement();
				Element oldDamElm = oldDam.getDamElement();
				addIdMapping( idMap, oldTWElm, newTWElm);
				addIdMapping( idMap, oldDamElm, newDamElm);                

				// The source tailwater function is used only when the target tailwater still has a
				// Junction.
				if (newTWElm.getFunction() instanceof Junction)
					newTWElm.setFunction(oldTWElm.getFunction());

				Vector vec = oldDam.getElementVector();
				for (int m = 0; m < vec.size(); m++) {
					elm = (Element)vec.get(m);
                                    
					if (elm.getFunction() instanceof AdjustableFlow 
						|| elm.getFunction() instanceof Spillway) {
						Element tmpElem = newDam.getSystem().newElement( false ) ;
						tmpElem.setName(elm.getName());
						RssTSLocationObject ownerObject = (RssTSLocationObject)elm.getFunction() ;
						tmpElem.setFunction((Function)ownerObject.clone()) ;
						newDam.addChildElement(tmpElem);
						addIdMapping( idMap, elm, tmpElem);

					} else if (elm instanceof OutletGroupElement) {
						if (!importOutletGroup(newDam, (OutletGroupElement)elm, idMap))
							return false;
					}
				}
            
				if (oldDam.hasTailElev())
					newDam.setHasTailElev( true ) ;
                       
			} else if ((mp.first instanceof DivertedOutletElement) 
				&& mp.second instanceof DivertedOutletElement ) { 
           
				//new DivertedOutlet
				DivertedOutletElement newDivt = (DivertedOutletElement)mp.first;
				//imported DivertedOutlet
				DivertedOutletElement oldDivt = (DivertedOutletElement)mp.second;
				buf.append("Importing Diverted Outlet <b>" + oldDivt.getName() + "</b> into <b>" + newDivt.getName() + "</b><br>");
				addIdMapping( idMap, oldDivt, newDivt);
				newDivt.setName(oldDivt.getName());
				newDivt.setDescription(oldDivt.getDescription());

				if (DEBUG) System.out.println("importPhysicalElements: importing DivertedOutlet " 
					+ oldDivt.getName() + " into " + newDivt.getName());
                                    
				//Get the function from the imported DivertedOutlet's element
				if ( oldDivt.getFunction() != null ) {
					RssTSLocationObject ownerObject = (RssTSLocationObject)oldDivt.getFunction() ;
					newDivt.setFunction((Function)ownerObject.clone());
				}
            
				//need to get the reach function
				Element oldReach = oldDivt.getReachElement();
				Element newReach = newDivt.getReachElement();
				addIdMapping( idMap, oldReach, newReach);                            
				Function mynewfunc = (Function)((RssTSLocationObject)oldReach.getFunction()).clone() ;
				newReach.setFunction(mynewfunc);

				//delete the outlet children of the Diverted Outlet first,
				//then copy in the imported children
				Element elm ;
				Vector vctr = newDivt.getElementVector();
				int index = vctr.size() - 1;
				// Same reverse-order removal and rebuild as for dams, applied to the diverted
				// outlet's children.
				for (int j = index; j >= 0; j--) {
					elm = (Element)vctr.get(j);
					if ((elm.getFunction() instanceof AdjustableFlow || elm.getFunction() instanceof Spillway) 
							|| (elm instanceof OutletGroupElement)) {
						newDivt.removeChild(elm);
					}
				}
               
				// A Diverted Outlet can have only one tailwater
				Element oldRef = oldDivt.getTailwaterElement();
				Element newRef = newDivt.getTailwaterElement();                                          
				addIdMapping( idMap, oldRef, newRef);
                               
				Vector v = oldDivt.getElementVector();
				for (int j = 0; j < v.size(); j++) {
					elm = (Element)v.get(j);

					if (elm.getFunction() instanceof AdjustableFlow 
						|| elm.getFunction() instanceof Spillway) {
						Element tmpElem = newDivt.getSystem().newElement( false ) ;
						tmpElem.setName(elm.getName());
						RssTSLocationObject ownerObject = (RssTSLocationObject)elm.getFunction() ;
						tmpElem.setFunction((Function)ownerObject.clone());
						newDivt.addChildElement(tmpElem);
						addIdMapping( idMap, elm, tmpElem);                                            
					} else if (elm instanceof OutletGroupElement) {
						if ( ! this.importOutletGroup(newDivt, (OutletGroupElement)elm, idMap) ) {
							System.out.println( "importPhysicalElements: failed to import OutletGroup" + elm.getName() ) ;
							return false ;
						}
					}

				}// end for loop
               
			} // end if condition of find Div Import
		} // end for loop
		return true;
	}

	/**
	 * addIdMapping
	 *            
	 * @param map
	 * @param from
	 * @param to
	 */
	private void addIdMapping(Map map, Element from, Element to ) {
		if ( from == null || to == null ) {
			System.out.println( "addIdMapping: WARNING null Element from=" + from + " to " + to ) ;
		}
		if (Logger.canDebug("PriroVanImport")) System.out.println("addIdMapping: mapped "
				+ from.getIndex() + " (" + from + ") to " + to.getIndex() + " (" + to + ")");
		// Records the source element's index as the key and the target's index as the value, both
		// wrapped in intContainer.
		map.put( new intContainer( from.getIndex() ), new intContainer( to.getIndex() ) ) ;
	}
	/**
	 * importOutletGroup
	 * 
	 * @param newDam Element
	 * @param oldOut Element
	 * @param idMap Map
	 * @return boolean
	 */
	private boolean importOutletGroup(Element newDam, OutletGroupElement oldOut, Map idMap) {

		addIdMapping( idMap, oldOut, newDam ) ;
		
		boolean DEBUG = Logger.canDebug( "PriroVanImport" ) ;
		if ( DEBUG ) System.out.println("importOutletGroup: importing into " + newDam.getName());
	    
		// Builds a new group under newDam with default elements, maps the source group to it, then
		// copies the source group's children.
		OutletGroupElement newElem = new OutletGroupElement(newDam.getSystem(), newDam.getSystem().nextElementIndex());
	    newElem.setName(oldOut.getName());
	    newElem.setDescription(oldOut.getDescription());
	    newElem.setParentElement( newDam ) ;
	    newElem.buildDefaultElements( ) ;
	    newDam.addChildElement(newElem);
	    addIdMapping( idMap, oldOut, newElem ) ;
	    importOutletElement(newElem, oldOut, idMap);
	    return true;
	    
	}

	// Called recursively
	/**
	 * importOutletElement
	 * 
	 * @param newElement Element
	 * @param oldElement Element
	 * @param idMap Map
	 * @return boolean
	 */
	private boolean importOutletElement(Element newElement, Element oldElement, Map idMap) {

		Vector vctr = oldElement.getElementVector();
		boolean DEBUG = Logger.canDebug("PriroVanImport");
		if ( DEBUG ) System.out.println("importOutletElement: importing " + oldElement.getName() + " into " + newElement.getName());

		// Nested groups recurse through importOutletGroup. Adjustable flows and spillways become
		// new children with cloned functions. Other children are skipped.
		for (int j = 0; j < vctr.size(); j++) {
			Element elm = (Element)vctr.get(j);

			if (elm instanceof OutletGroupElement) {
            	if ( ! importOutletGroup(newElement, (OutletGroupElement)elm, idMap)) {
                	System.out.println( "importOutletElement: Failed to import Outlet Group " + oldElement.getName() ) ;
                	return false ;
            	}
			}
			else
			{
				if (elm.getFunction() instanceof AdjustableFlow 
					|| elm.getFunction() instanceof Spillway ) {
					Element tmpElem = newElement.getSystem().newElement( false ) ;
					tmpElem.setName(elm.getName());
					RssTSLocationObject ownerObject = (RssTSLocationObject)elm.getFunction() ;
					Function mynewfunc = (Function)ownerObject.clone() ;
					tmpElem.setFunction(mynewfunc);
					newElement.addChildElement(tmpElem);
					addIdMapping( idMap, elm, tmpElem ) ;
				}
			}
		}
		return true;
	}

	/**
	 * importOperations
	 * Imports the operations of the passed Reservoir into this Reservoir,
	 * resolving the rule references chosen by the user
	 * 
	 * @param importFromRes ReservoirElement
	 * @param ri ReservoirImport
	 * @param buf StringBuffer
	 * @param idMap Map
	 * @return boolean
	 */
	@SneakyThrows
	private boolean importOperations(ReservoirElement importFromRes, ReservoirImport ri, StringBuffer buf, Map idMap) {
		boolean DEBUG = Logger.canDebug("PriroVanImport");
		AbstractReservoirOp fromResOp = importFromRes.getReservoirOp();
		ReservoirOp toResOp = getReservoirOp();
		List stateVariables = new ArrayList();
		List globalVariables = new ArrayList();
		if (fromResOp != null && toResOp != null) {
			if (DEBUG) System.out.println("importOperations: importing...");
			// Edits are made on a clone of the source operations. The clone is copied into this
			// reservoir's operations only after all resolutions are processed.
			ReservoirOp newResOp = (ReservoirOp)fromResOp.clone();
			if (DEBUG) System.out.println("importOperations: have " + ri.ruleResolutions.size() + " in ruleList");
			nextResolution:
			for (int i = 0; i < ri.ruleResolutions.size(); i++) {
				RuleResolution resolution = ri.ruleResolutions.get(i);
				if (resolution.connectivityRef == null) {
					if (DEBUG) System.out.println("importOperations: no ruleRef for " + resolution.data);
					continue;
				}
				Object obj = resolution.connectivityRef.getConnectedObject();
				OpRule rule;
				if (obj instanceof OpRule) {
					rule = (OpRule)obj;
				} else {
					rule = null;
				}
				if (rule == null) {
					if (DEBUG) System.out.println("importOperations: no Rule or Rule isn't an OpRule " + obj + " "
							+ (obj == null ? "" : obj.getClass().getName()));
					continue;
				}
				Vector rules = newResOp.getRules();
				for (int j = 0; j < rules.size(); j++) {
					OpRule fromRule = (OpRule)rules.get(j);
					if (DEBUG) System.out.println("importOperations: checking Rule " + rule + " against " + fromRule);
					if (fromRule.getController().getIndex() == rule.getController().getIndex()
							&& fromRule.getIndex() == rule.getIndex()) {
						if (DEBUG) System.out.println("importOperations: matched fromRule " + fromRule + " to " + rule);
						// Downstream control and tandem rules are deleted when the resolution
						// carries no data. Otherwise they are repointed to the chosen node or
						// reservoir index.
						if (rule instanceof DownstreamCntrlOpRule) {
							DownstreamCntrlOpRule dsRule = (DownstreamCntrlOpRule)fromRule;
							if (resolution.data == null) {
								newResOp.deleteOpRule(fromRule);
							} else if (resolution.data instanceof RssNode) {
								dsRule.setDownstreamControlLocationID(((RssNode)resolution.data).getIndex());
							} else {
								System.out.println("importOperations: found DownstreamCntrlOpRule. Expecting RssNode but got "
										+ (resolution.data == null ? "null" : resolution.data.getClass().getName()));
							}
						}
						if (rule instanceof TandemOpRule) {
							TandemOpRule tandemRule = (TandemOpRule)fromRule;
							if (resolution.data == null) {
								newResOp.deleteOpRule(fromRule);
							} else if (resolution.data instanceof ReservoirElement) {
								tandemRule.setReservoirIndex(((ReservoirElement)resolution.data).getIndex());
							} else {
								System.out.println("importOperations: found TandemOpRule. Expecting RssNode but got "
										+ (resolution.data == null ? "null" : resolution.data.getClass().getName()));
							}
						}
						// State or global variables referenced by a release function rule are
						// added to this system by name, once per import, and the rule is rebound
						// to this system's copy. Each name is also recorded on the import.
						if (rule instanceof ReleaseFuncOpRule) {
							ReleaseFuncOpRule relFuncRule = (ReleaseFuncOpRule)fromRule;
							// state variable = 4, global variable = 6
							if (relFuncRule.getIndependentVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE) {
								RssSystem system;
								StateVariable stateVariable;
								if ((system = importFromRes.getSystem()) != null
										&& (stateVariable = system.getStateVariable(relFuncRule.getIndependentVariable().getStateVariableId())) != null) {
									if (!stateVariables.contains(stateVariable)) {
										stateVariables.add(stateVariable);
										this.getSystem().newStateVariable(stateVariable.getName(), stateVariable);
									}
									ri.stateVariableNames.add(stateVariable.getName());
									relFuncRule._independentVariable
											.setStateVariable(this.getSystem().getStateVariable(stateVariable.getName()));
								}
							} else {
								RssSystem system;
								GlobalVariable globalVariable;
								if (relFuncRule.getIndependentVariable().getType() == IndependentVariable.GLOBAL_VARIABLE_TYPE
										&& (system = importFromRes.getSystem()) != null
										&& (globalVariable = system.getGlobalVariable(relFuncRule.getIndependentVariable().getGlobalVariableId())) != null) {
									if (!globalVariables.contains(globalVariable)) {
										globalVariables.add(globalVariable);
										this.getSystem().newGlobalVariable(globalVariable.getName(), globalVariable);
									}
									ri.globalVariableNames.add(globalVariable.getName());
									relFuncRule._independentVariable
											.setGlobalVariable(this.getSystem().getGlobalVariable(globalVariable.getName()));
								}
							}
							if (resolution.data instanceof IndependentVariableInfo) {
								IndependentVariableInfo ivInfo = (IndependentVariableInfo)resolution.data;
								if (DEBUG) System.out.println("importOperations: setting ModelVariable info to " + ivInfo);
								IndependentVariable independentVariable = relFuncRule.getIndependentVariable();
								if (independentVariable.getType() == 4) {
									RssSystem system;
									StateVariable stateVariable;
									if ((system = importFromRes.getSystem()) != null
											&& (stateVariable = system.getStateVariable(independentVariable.getStateVariableId())) != null) {
										if (!stateVariables.contains(stateVariable)) {
											stateVariables.add(stateVariable);
											this.getSystem().newStateVariable(stateVariable.getName(), stateVariable);
										}
										ri.stateVariableNames.add(stateVariable.getName());
										relFuncRule._independentVariable
												.setStateVariable(this.getSystem().getStateVariable(stateVariable.getName()));
									}
								} else {
									RssSystem system;
									GlobalVariable globalVariable;
									if (independentVariable.getType() == 6
											&& (system = importFromRes.getSystem()) != null
											&& (globalVariable = system.getGlobalVariable(independentVariable.getGlobalVariableId())) != null) {
										if (!globalVariables.contains(globalVariable)) {
											globalVariables.add(globalVariable);
											this.getSystem().newGlobalVariable(globalVariable.getName(), globalVariable);
										}
										ri.globalVariableNames.add(globalVariable.getName());
										relFuncRule._independentVariable
												.setGlobalVariable(this.getSystem().getGlobalVariable(globalVariable.getName()));
									}
								}
								// The element index is translated through idMap, falling back to
								// the original element when it is unmapped. If the record name
								// matches a system key object whose index is mapped, that index
								// text in the name is replaced; for example, a mapping of 12 to 40
								// turns a name containing 12 into one containing 40.
								int index = ivInfo.element.getIndex();
								intContainer mappedId;
								Element mappedElement;
								if ((mappedId = (intContainer)idMap.get(new intContainer(index))) == null
										|| (mappedElement = this.getElement(mappedId.value)) == null) {
									mappedElement = ivInfo.element;
								}
								String name = ivInfo.tsRecord.getName();
								NamedType keyObject;
								intContainer mappedKeyId;
								if ((keyObject = this.getSystem().getObjectForKeyString(name)) != null
										&& (mappedKeyId = (intContainer)idMap.get(new intContainer(keyObject.getIndex()))) != null) {
									name = RMAIO.replace(name, String.valueOf(keyObject.getIndex()), String.valueOf(mappedKeyId.value));
								}
								if (DEBUG) System.out.println("importOperations: setting updated ModelVariable info to TSProxy"
										+ name + " Element=" + mappedElement + " ModelVariable=" + ivInfo.variable);
								independentVariable.setModalVariableInfo(name, mappedElement.getIndex(), ivInfo.variable);
								continue nextResolution;
							}
							System.out.println("importOperations: found ReleaseFuncOpRule. Expecting IndependentVariableInfo but got "
									+ (resolution.data == null ? "null" : resolution.data.getClass().getName()));
							continue nextResolution;
						}
						if (rule instanceof FlowLimitOpRule) {
							FlowLimitOpRule flowLimitRule = (FlowLimitOpRule)fromRule;
							if (resolution.data instanceof RssNode) {
								flowLimitRule.setRssNodeIndex(((RssNode)resolution.data).getIndex());
								continue nextResolution;
							}
							System.out.println("importOperations: found FlowLimitOpRule. Expecting RssNode but got "
									+ (resolution.data == null ? "null" : resolution.data.getClass().getName()));
							continue nextResolution;
						}
						// A system hydropower rule adds the chosen reservoir to its reservoir
						// index list when absent. The system rule is created when none exists
						// under the rule's name, and the op rule is then filled from the system
						// rule.
						if (rule instanceof SystemHydropowerOpRule
								&& resolution.data instanceof ReservoirElement) {
							ReservoirElement resElem = (ReservoirElement)resolution.data;
							SystemHydropowerOpRule sysRule = (SystemHydropowerOpRule)rule;
							int[] reservoirIndexArray = sysRule.getReservoirIndexArray();
							boolean found = false;
							SystemHydropowerRule systemHydropowerRule = this.getSystem().getSystemHydropowerRule(sysRule.getName());
							if (systemHydropowerRule != null) {
								for (int k = 0; k < reservoirIndexArray.length; k++) {
									if (reservoirIndexArray[k] == resElem.getIndex()) {
										found = true;
										break;
									}
								}
								if (!found) {
									int[] newIndexArray = new int[reservoirIndexArray.length + 1];
									System.arraycopy(reservoirIndexArray, 0, newIndexArray, 0, reservoirIndexArray.length);
									newIndexArray[newIndexArray.length - 1] = resElem.getIndex();
									sysRule.setReservoirIndexArray(newIndexArray);
								}
							} else {
								int[] newIndexArray = new int[1];
								newIndexArray[0] = resElem.getIndex();
								sysRule.setReservoirIndexArray(newIndexArray);
							}
							if (systemHydropowerRule == null) {
								SystemHydropowerRule newSysRule = this.getSystem().createSystemHydropowerRule();
								newSysRule.copyChildInto(sysRule);
								sysRule.setParentRuleIndex(newSysRule.getIndex());
							} else {
								systemHydropowerRule.copyChildInto(sysRule);
							}
						}
						continue nextResolution;
					}
					// When the resolved rule is a release function rule, the other rules in the
					// clone still have their state variables gathered. Rate change limit rules
					// report theirs, and release function rules with a state variable are rebound
					// to this system's copy.
					if (rule instanceof ReleaseFuncOpRule) {
						if (fromRule instanceof RateChangeLimitOpRule) {
							((RateChangeLimitOpRule)fromRule).getReferencedStateVariables(stateVariables);
						} else {
							ReleaseFuncOpRule relFuncRule;
							IndependentVariable independentVariable;
							RssSystem system;
							StateVariable stateVariable;
							if (fromRule instanceof ReleaseFuncOpRule
									&& (relFuncRule = (ReleaseFuncOpRule)fromRule).getIndependentVariable() != null
									&& (independentVariable = relFuncRule.getIndependentVariable()).getType() == 4
									&& (system = importFromRes.getSystem()) != null
									&& (stateVariable = system.getStateVariable(independentVariable.getStateVariableId())) != null) {
								if (!stateVariables.contains(stateVariable)) {
									stateVariables.add(stateVariable);
									this.getSystem().newStateVariable(stateVariable.getName(), stateVariable);
								}
								ri.stateVariableNames.add(stateVariable.getName());
								relFuncRule._independentVariable
										.setStateVariable(this.getSystem().getStateVariable(stateVariable.getName()));
							}
						}
					}
				}
			}
			if (DEBUG) System.out.println("importOperations: copying Operations");
			// The edited clone is copied into this reservoir's operations. Each operation set's
			// capacity outages are keyed by source element index; they are re-keyed to the element
			// of the same name under the import target, and outages without such an element are
			// dropped. Operation sets are paired by position.
			toResOp.copyInto(newResOp);
			Vector opSets = newResOp.getOperationSets();
			Vector toOpSets = toResOp.getOperationSets();
			for (int i = 0; i < opSets.size(); i++) {
				OpSet opSet = (OpSet)opSets.get(i);
				if (opSet.hasCapacityOutages()) {
					// remap the capacity outages to the elements of this reservoir by name
					Map outages = ((OpSet)opSets.get(i))._capacitySchedule.getCapacityOutages();
					Set keys = outages.keySet();
					Iterator iter = keys.iterator();
					Map toOutages = ((OpSet)toOpSets.get(i))._capacitySchedule.getCapacityOutages();
					toOutages.clear();
					while (iter.hasNext()) {
						intContainer key = (intContainer)iter.next();
						if (((Element)ri.element).getElementByName(importFromRes.getElement(key.value).getName()) != null) {
							Element toElem = ((Element)ri.element).getElementByName(importFromRes.getElement(key.value).getName());
							List outageList = (List)outages.get(key);
							key.value = toElem.getIndex();
							toOutages.put(key, outageList);
						}
					}
				}
				// Zones whose independent variable is a state variable are rebound to this
				// system's copy of that variable.
				Vector zoneVector = opSet.getZoneVector();
				for (int j = 0; j < zoneVector.size(); j++) {
					StorageZone zone;
					RssSystem system;
					StateVariable stateVariable;
					if ((zone = (StorageZone)zoneVector.get(j))._independentVariable.getType() == 4
							&& (system = importFromRes.getSystem()) != null
							&& (stateVariable = system.getStateVariable(zone._independentVariable.getStateVariableId())) != null) {
						if (!stateVariables.contains(stateVariable)) {
							stateVariables.add(stateVariable);
							this.getSystem().newStateVariable(stateVariable.getName(), stateVariable);
						}
						ri.stateVariableNames.add(stateVariable.getName());
						zone._independentVariable.setStateVariable(this.getSystem().getStateVariable(stateVariable.getName()));
					}
				}
			}
		}
		// Controller ids are then remapped: the top controller releases through this reservoir and
		// every controllable id goes through idMap. The controller tree is then rebuilt for this
		// element, and the downstream control rules are linked to their locations.
		OpController controller = reservoirOp.getController();
		Vector controllables = controller._controllableVec;
		controller.setReleaseElementId(getIndex());
		fixupControllerIds(controllables, idMap);
		controller.updateControllerTree(this);
		fixupDownstreamControlOpRules();
		return true;
	}

	/**
	 * Connects the downstream control rules of this reservoir to the
	 * downstream operations of their control locations
	 */
	private void fixupDownstreamControlOpRules() {
		// Each downstream control rule is matched by name to a rule of the downstream operations
		// at its control location. When a parent rule exists, the child is filled from it and
		// points to its index. Otherwise the rule is added there with parent index -1.
		Vector rules = reservoirOp.getRules();
		for (int i = 0; i < rules.size(); i++) {
			OpRule rule = (OpRule)rules.get(i);
			if (!(rule instanceof DownstreamCntrlOpRule)) continue;
			DownstreamCntrlOpRule dsRule = (DownstreamCntrlOpRule)rule;
			DownstreamOp downstreamOp = this.getSystem().getDownstreamOp(dsRule.getDownstreamControlLocationID(), true);
			DownstreamOpRule parentRule = downstreamOp.getDownstreamOpRule(dsRule.getName());
			if (parentRule == null) {
				dsRule.setParentRuleIndex(-1);
				downstreamOp.addRule(dsRule);
			} else {
				parentRule.copyChildInto(dsRule);
				dsRule.setParentRuleIndex(parentRule.getIndex());
			}
		}
	}

	/**
	 * Remaps the release element ids of the controllers using the id mapping,
	 * recursing into child controllers
	 */
	private void fixupControllerIds(List controllables, Map idMap) {
		// An unmapped id is kept and reported. Child controllers are walked recursively.
		intContainer key = new intContainer();
		boolean DEBUG = Logger.canDebug("PriroVanImport");
		for (int i = 0; i < controllables.size(); i++) {
			OpControllable controllable = (OpControllable)controllables.get(i);
			int releaseElementId = controllable.getReleaseElementId();
			key.value = releaseElementId;
			intContainer newId = (intContainer)idMap.get(key);
			if (newId != null) {
				if (DEBUG) System.out.println("fixupControllerIds: fixed " + key + " to " + newId);
				controllable.setReleaseElementId(newId.value);
			} else {
				System.out.println("fixupControllerIds: failed to find mapping for " + releaseElementId
						+ " OpController=" + controllable);
			}
			if (controllable instanceof OpController) {
				OpController childController = (OpController)controllable;
				if (DEBUG) System.out.println("fixupControllerIds: found child OpController " + childController);
				fixupControllerIds(childController._controllableVec, idMap);
			}
		}
	}

	public void setLabelPosition( int aPosition ) {
		_labelPosition = aPosition;
	}

	public int getLabelPosition(){
		return _labelPosition;
	}

public List<OpRule> findRulesFor(Element mustMatch)
{
	// Release elements are compared by identity, across all rules of the operations, without
	// duplicates.
	List<OpRule> rRules = new ArrayList<OpRule>();
	if ( mustMatch == null ) return rRules;
	
	ReservoirOp rop = getReservoirOp();
	if ( rop == null ) return rRules;

	rop.getOperationSets();
	List ruleRefs = rop.getRules();
	
	int n = ruleRefs.size();
	for ( int i = 0; i < n; ++i ) {
		OpRule rule = (OpRule)ruleRefs.get(i);

		if ( rule == null ) continue;		

		OpController oController = rule.getController();
		
		if ( oController != null  
				&& oController.getReleaseElement() == mustMatch 
				&& ! rRules.contains( rule ) ) {
			
			rRules.add( rule );
		
		}
	 }
	 return rRules;
}

public List<OpRuleRef> findRuleRefsFor(Element mustMatch)
{
	// Walks every operation set and zone. A rule referenced from several zones yields one ref per
	// zone.
	List<OpRuleRef> rRuleRefs = new ArrayList<OpRuleRef>();
	if ( mustMatch == null ) return rRuleRefs;
	
	ReservoirOp rop = getReservoirOp();
	if ( rop == null ) return rRuleRefs;

	Vector opSets = rop.getOperationSets();
	
	int n = opSets.size();
	OpSet opSet;
	Vector zoneVector;
	StorageZone zone;
	List zoneRuleRefs;
	OpRuleRef ruleRef;
	
	for (int i = 0; i < n; ++i) {
		opSet = (OpSet) opSets.get(i);
		zoneVector = opSet.getZoneVector();
		for (int j = 0; j < zoneVector.size(); ++j) {
			zone = (StorageZone)zoneVector.get(j);
			zoneRuleRefs = zone.getRuleRefs(null);
			for (int k = 0; k < zoneRuleRefs.size(); ++k) {
				ruleRef = (OpRuleRef) zoneRuleRefs.get(k);

				OpRule rule = ruleRef.getRule();
				if ( rule == null ) continue;		

				OpController oController = rule.getController();
				
				if ( oController != null  && oController.getReleaseElement() == mustMatch ) { 
					rRuleRefs.add( ruleRef );
				}
			}
		}
	}
	return rRuleRefs;
}

/* outputs an XML representation of this object to the given JDOM Element */
 public void outputReport( AlternativeInputReport myAltReport,  org.jdom.Element parentNode )
 {
     // Writes the name and description, then one section for each enabled report item: physical
     // data (pool, dams, diverted outlets), operational data for the active operation set, and one
     // ObservedData node per observed record name.
     parentNode.setAttribute("Name", getName()) ;
     parentNode.setAttribute("Description", this._description) ;
	 
	Map checkBoxNodes = myAltReport.getTreeItems();
	org.jdom.Element res_Element ;
	org.jdom.Element damsElement;
	org.jdom.Element child;
     
 	if ( ((AltInputReportItem)checkBoxNodes.get( AltInputReportEnums.RES_PHYSICAL)).isEnabled() ) {
	 	
		res_Element = new org.jdom.Element( "Res_Physical_Data" ) ;
		parentNode.addContent( res_Element ) ;
		
	    if ( ((AltInputReportItem)checkBoxNodes.get( AltInputReportEnums.RES_POOL)).isEnabled() ) {
	        org.jdom.Element poolElement = new org.jdom.Element( "Res_Pool" ) ;
	        res_Element.addContent( poolElement );
	        Storage poolElem = getStorageFunction( ) ;		    	       
	    	poolElem.outputReport( myAltReport, poolElement ) ;		    	  
	    }

	    if ( ((AltInputReportItem)checkBoxNodes.get( AltInputReportEnums.RES_DAM)).isEnabled() ) {
	    	Vector dams = this.getElementsByClass( ReservoirDamElement.class, null);		    	
	    	if ( dams.size() > 0 ) {
		    	damsElement = new org.jdom.Element("Res_Dams");        
		     	res_Element.addContent(damsElement);
		     	ReservoirDamElement damElem ;
		     	for ( int i = 0 ; i < dams.size() ; ++i ) {
		     		damElem = (ReservoirDamElement)dams.get( i ) ;		    		
			    	child = new org.jdom.Element("Res_Dam");
				    damsElement.addContent( child );
				    damElem.outputReport( myAltReport, child ); 
		     	}
	    	}		    		    
	    }

	    if ( ((AltInputReportItem)checkBoxNodes.get( AltInputReportEnums.RES_DIVERTED_OUTLET)).isEnabled() ) {			    
	    	Vector outlets = this.getDivertedOutlets() ;
	    	if ( outlets.size() > 0 ) {
				org.jdom.Element diverstedOutlets = new org.jdom.Element( "DivertedOutlets" );        
				res_Element.addContent(diverstedOutlets);
				DivertedOutletElement outlet ;
			    for (int i = 0; i < outlets.size(); ++i) {
			        outlet = (DivertedOutletElement)outlets.get( i ) ;
			        child = new org.jdom.Element( "Diverted_Outlet" );
				    diverstedOutlets.addContent( child );
		            outlet.outputReport( myAltReport, child );	 					    
			    }		    		
	    	}
	    }
		
 	}
	
 	if ( ((AltInputReportItem)checkBoxNodes.get( AltInputReportEnums.RES_OPERATIONAL)).isEnabled() ) {
	 	
	    res_Element = new org.jdom.Element( "Res_Operational_Data" ) ;
	    parentNode.addContent( res_Element );
		if ( getReservoirOp() != null && getReservoirOp().activeOpSet != null ) {
	    	getReservoirOp().activeOpSet.outputReport( myAltReport, res_Element ) ;
	    }
		
 	}
	
 	if ( ((AltInputReportItem)checkBoxNodes.get( AltInputReportEnums.RES_OBSERVED_DATA)).isEnabled()
 			&& super._obsDataVector != null && (! super._obsDataVector.isEmpty()) ) {
        //Write out the Observed TSRecords list
	   for ( int obdx = 0; obdx < super._obsDataVector.size() ; obdx++ ) {
    	  org.jdom.Element observedData = new org.jdom.Element("ObservedData");
    	  parentNode.addContent(observedData);
	      observedData.setAttribute("NameParamID", (String)super._obsDataVector.get(obdx) )  ;
	   }
 	}
            
 }

public ElementOp getElementOp() {
	// Both forms return the reservoir operations; the no-argument form refreshes the active set.
	return  getReservoirOp() ;
}
public ElementOp getElementOp(boolean setOpSet) {
	return  getReservoirOp(setOpSet) ;
}
}
