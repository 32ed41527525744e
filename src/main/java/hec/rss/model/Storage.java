/*
 * Models a reservoir pool by continuity: it keeps elevation–storage–area tables, evaporation and
 * seepage settings and a hindcast condition, and turns per-step inflows and outflows into storage,
 * elevation and area series. Either the capacity records or a conic elevation–area table feed the
 * working tables, which are built lazily. initialize must run first: it sets the shared
 * unit-conversion statics and binds the node and pool time-series containers. After that,
 * computeHindcastStep or computeForecastStep fills one step at a time. Evaporation, seepage,
 * holdout and spill are derived from the stored arrays. setupForSerialization and
 * cleanupFromDeSerialization move the capacity records to and from a paired-data form.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.DataSetIllegalArgumentException;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.model.Interpolate;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.metadata.VerticalDatumException;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * Pool storage object for a reservoir element, built on Continuity. The lookup and conversion
 * methods below treat the working elevation–storage and elevation–area tables as the source of
 * truth, and rebuild them whenever either table is null.
 */
public class Storage extends Continuity implements AltInputReportInfc {

    /**
     * Hindcast-condition codes accepted by setHindcastCondition and set by applyHindcastData. The
     * *_FREL_* codes fix the pool only at step 0; later steps are computed by computeForecastStep.
     */
    public static final int KNOWN_STORAGE_CONST = 0;
    public static final int KNOWN_STORAGE_TS = 1;
    public static final int KNOWN_ELEVATION_CONST = 2;
    public static final int KNOWN_ELEVATION_TS = 3;
    public static final int KNOWN_GUIDECURVE = 4;
    public static final int KNOWN_ELEV_FREL_CON = 5;
    public static final int KNOWN_ELEV_FREL_TS = 6;
    public static final int KNOWN_STOR_FREL_CON = 7;
    public static final int KNOWN_STOR_FREL_TS = 8;
    public static final int KNOWN_FREL_GC = 9;
    /**
     * FIRST and LAST give the inclusive range that setHindcastCondition checks, so any new code
     * must stay between them or the bounds must move.
     */
    public static final int FIRST_HINDCAST_COND = KNOWN_STORAGE_CONST;
    public static final int LAST_HINDCAST_COND = KNOWN_FREL_GC;
    /**
     * Seepage type codes. calcSeepageFlow and hasSeepage test the literals 0 and 1 directly, so
     * these values must not change.
     */
    public static final int SEEPAGE_NONE = -1;
    public static final int SEEPAGE_CONST = 0;
    public static final int SEEPAGE_FUNC = 1;
    /**
     * Evaporation type codes. setEvapType accepts only the range EVAP_NONE..EVAP_TS.
     */
    public static final int EVAP_NONE = -1;
    public static final int EVAP_MONTHLY = 0;
    public static final int EVAP_TS = 1;
    /**
     * Days per month indexed by month-1. February is fixed at 28, so monthly evaporation in a
     * leap-year February is spread over 28 days.
     */
    public static final int DAYS_PER_MONTH[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Serialized paired-data form of the capacity records. It is filled by setupForSerialization
     * and read back into _capacityVector by cleanupFromDeSerialization.
     */
    private PairedValuesExt _capacityValues = null;
    /**
     * Holds CapacityRecord rows (elev, stor, area). When conic interpolation is off, these rows
     * are the source of the working tables.
     */
    Vector _capacityVector = new Vector();
    /**
     * Working lookup tables, rebuilt on demand by initElevStorAndElevAreaPV. Setting either one to
     * null forces both to be rebuilt.
     */
    private transient PairedValues elevationStoragePairs=null;
    private transient PairedValues elevationAreaPairs=null;
    /**
     * Defaults to a known elevation time series. That default decides which input proxy
     * getActiveTSProxies and getTSRecordProxies expose.
     */
    int _hindcastCondition = KNOWN_ELEVATION_TS;
    double _initialStorage = 0;
    double _initialElevation = 0;
    int _seepageType = SEEPAGE_CONST;
    /**
     * NEGATIVE_INFINITY marks an unset constant. hasSeepage treats an unset value or 0.0 as having
     * no seepage.
     */
    double _constSeepage = Double.NEGATIVE_INFINITY;
    PairedValues _seepageValues = new PairedValues();
    int _evapType = EVAP_MONTHLY;
    /**
     * Twelve monthly evaporation depths, all unset at start. hasEvap stays false for the monthly
     * type until every month holds a value and at least one is nonzero.
     */
    double _monthlyEvap[] = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
        Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
        Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
        Double.NEGATIVE_INFINITY};
    /**
     * Enable flags. Evaporation or seepage is computed only when its flag is set and hasEvap or
     * hasSeepage also agrees.
     */
    boolean _usesEvap = false;
    boolean _usesSeepage = false;
    /**
     * Elevation–area table used when _useConicInterpolation is on. Storages are then derived from
     * it by frustum sums starting at _firstStorageValue.
     */
    PairedValues _conicElevationArea = new PairedValues();
    boolean _useConicInterpolation = false;
    /**
     * NEGATIVE_INFINITY means unset. The conic routines and calcInitialConicDepth read it as 0.
     */
    double _initialConicDepth = Double.NEGATIVE_INFINITY;
    /**
     * Storage at the bottom elevation of the conic table. It is the first entry of every conic
     * storage array.
     */
    double _firstStorageValue = 0.0;
    /**
     * Cached cumulative conic storages, one per elevation–area point. It is rebuilt only when it
     * is null or its length differs from the table size.
     */
    private transient double[] conicStorageArray;
    
    /**
     * True when the alternative does not use period-average flow. It selects the trapezoidal
     * continuity form in computeForecastStep.
     */
    private transient boolean instantaneousInput = true;
    /**
     * Per-node arrays gathered by initialize. Inflow nodes fill inflowContainers and inflowFactors
     * at the same index, and outflow nodes fill outflowNodeContainers.
     */
    private transient doubleArrayContainer[] inflowContainers;
    private transient doubleArrayContainer[] outflowNodeContainers;
    private transient double[] inflowFactors;
    
    /**
     * Pool output series bound by initialize or initForecast and indexed by RunTimeStep.step. They
     * are package-visible so that other model classes can read them.
     */
    transient doubleArrayContainer storageContainer;
    private transient doubleArrayContainer holdoutContainer; 
    transient doubleArrayContainer elevationContainer;
    private transient doubleArrayContainer inflowContainer; 
    private transient doubleArrayContainer netInflowContainer;
    transient doubleArrayContainer outflowContainer;
    /**
     * Known lookback series. Only the one matching the hindcast condition is fetched, and
     * computeHindcastStep requires it for the time-series conditions.
     */
    private transient doubleArrayContainer knownStorageContainer;
    private transient doubleArrayContainer knownElevationContainer;

    private transient doubleArrayContainer evapContainer; 
    private transient doubleArrayContainer evapRateContainer; 
    private transient doubleArrayContainer seepageContainer; 
    private transient doubleArrayContainer spillContainer;
    private transient doubleArrayContainer[] powerPlantFlowContainers;
    private transient doubleArrayContainer pumpbackContainer;
    private transient doubleArrayContainer pumpbackCapContainer;
    private transient doubleArrayContainer reservoirAreaContainer;
    
    /**
     * Estimate series seeded from the computed values by initTSVals and computeHindcastStep, then
     * adjusted by updateElevEst.
     */
    transient doubleArrayContainer elevationEstContainer;
    transient doubleArrayContainer outflowEstContainer;

    /**
     * Factor relating storage change per second to flow. Storage advances by flow × seconds ÷
     * DSDT_TO_Q, and holdout uses ΔS ÷ seconds × DSDT_TO_Q.
     */
    static public final double DSDT_TO_Q_ENGLISH = (double)43560;
    static public final double DSDT_TO_Q_SI = (double)1;
    /**
     * These active factors are static, so every Storage instance shares them. initialize and
     * getFlowForRateOfRise reassign them from the current unit system, where 1 selects the
     * _ENGLISH values.
     */
    static public double DSDT_TO_Q = DSDT_TO_Q_ENGLISH;
    /**
     * Multiplier applied to table area before evaporation depth is applied in calcEvapFlow.
     */
    static public double AREA_CONV_ENGLISH = (double)43560;
    static public double AREA_CONV_SI = (double)10000;
    static public double AREA_CONV = AREA_CONV_ENGLISH;
    /**
     * Divisor for monthly evaporation depth in calcEvapFlow. It is not applied to the time-series
     * evaporation rate.
     */
    static public double EVAPLEN_CONV_ENGLISH = (double)12;
    static public double EVAPLEN_CONV_SI = (double)1000;
    static public double EVAPLEN_CONV = EVAPLEN_CONV_ENGLISH;
    

    /**
     * Default constructor for deserialization or reflection. It has no element, so element-based
     * calls need one to be set later.
     */
    public Storage() {
        super();
    }

    /**
     * Binds this storage to its owning element. The element supplies the nodes, system and
     * top-parent reservoir used throughout.
     */
    public Storage(Element element) {
        super(element);
    }

    /**
     * Fills a gap at step cstep by carrying the last valid elevation, storage and outflow forward.
     * For example, if steps 3 and 2 are invalid and step 1 is valid, step 3 gets step 1's values.
     * Step 0 and out-of-range steps are left alone.
     */
    protected void initTSVals(int cstep) {
        if((cstep<=0)||(cstep>=elevationContainer.array.length))
            return;
        if(!RMAConst.isValidValue(elevationContainer.array[cstep])) {
            int pstep=cstep-1;
            if(cstep>elevationContainer.array.length-1)
                cstep=elevationContainer.array.length-1;
            // The walk stops at index 0 without testing it, so step 0's values are copied even if
            // they are invalid.
            while((pstep>0)&&(!RMAConst.isValidValue(elevationContainer.array[pstep]))) {
                pstep--;
            }
            elevationContainer.array[cstep]=elevationContainer.array[pstep];
            storageContainer.array[cstep]=storageContainer.array[pstep];                    
            outflowContainer.array[cstep]=outflowContainer.array[pstep];                    
        }
        // Seeds the estimates from the actual values only where no valid estimate exists yet, so
        // estimates set earlier survive.
        if(!RMAConst.isValidValue(elevationEstContainer.array[cstep]))
            elevationEstContainer.array[cstep]=elevationContainer.array[cstep];
        if(!RMAConst.isValidValue(outflowEstContainer.array[cstep]))
            outflowEstContainer.array[cstep]=outflowContainer.array[cstep];
   }

   /**
    * Moves the elevation estimate toward the computed elevation by stepRatio. For example, an
    * estimate of 100 with an elevation of 110 and a ratio of 0.5 gives 105. A negative ratio
    * instead passes an elevation directly, so -512.3 sets the estimate to 512.3.
    */
   void updateElevEst(int cstep,double stepRatio) {
        if((cstep<=0)||(cstep>=elevationContainer.array.length))
            return;
        if(stepRatio>=(double)0) {
            elevationEstContainer.array[cstep]=stepRatio*(elevationContainer.array[cstep]-elevationEstContainer.array[cstep])+elevationEstContainer.array[cstep];
        } else {
            elevationEstContainer.array[cstep]=-stepRatio;
        }
        outflowEstContainer.array[cstep]=outflowContainer.array[cstep];
   }

    /**
     * The estimate getters use getBoundedArrayValue, so an invalid or out-of-range step returns
     * the nearest earlier valid estimate.
     */
    public double getPreviousElevationEst33(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step-1, elevationEstContainer);
    }
    
    public double getElevationEst33(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step, elevationEstContainer);
    }
    
    public double getPreviousOutflowEst33(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step-1, outflowEstContainer);
    }
    
    public double getOutflowEst33(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step, outflowEstContainer);
    }

    /**
     * Returns the combined evaporation-plus-seepage volume for the step, using the same flow at
     * both ends of getFlowVolume. It returns 0 when the area series is missing or its value is
     * NEGATIVE_INFINITY. The two calc calls with set=true also write their flows into the
     * evaporation and seepage series.
     */
    public double getEvapSeepVol(RunTimeStep timeStep) {
        double evapSeepVol,seep,evap;
        
        if((reservoirAreaContainer==null)||(reservoirAreaContainer.array==null))
            return 0;
        double area=reservoirAreaContainer.array[timeStep.step];
        if(area==Double.NEGATIVE_INFINITY) {
            return 0;
        }
        evap=calcEvapFlow(timeStep);
        seep=calcSeepageFlow(timeStep);
        evapSeepVol=getFlowVolume(timeStep, evap+seep, evap+seep);
        return evapSeepVol;
    }
    
    /**
     * Clamps the step to the last index, then steps back to the latest valid estimate. Index 0 is
     * returned even when it is invalid.
     */
    public double getElevationEst(RunTimeStep timeStep) {
        int cstep=timeStep.step;
        if(cstep>elevationEstContainer.array.length-1)
            cstep=elevationEstContainer.array.length-1;
        while((!RMAConst.isValidValue(elevationEstContainer.array[cstep]))&&(cstep>0)) {
            cstep--;
        }
        return elevationEstContainer.array[cstep];
    }
    
    /**
     * Records the pump volume and its capacity at the step, but only into series that initialize
     * bound.
     */
    public void setPumpVol(RunTimeStep timeStep,double vol,double cap) {
        if(pumpbackContainer!=null)
            pumpbackContainer.array[timeStep.step]=vol;
        if(pumpbackCapContainer!=null)
            pumpbackCapContainer.array[timeStep.step]=cap;
    }
    
    /**
     * Adds a pump volume to the step's storage without letting storage go below zero. It returns
     * the change actually applied. For example, storage 50 with vol -80 becomes 0 and returns -50.
     * Elevation and the pumpback volume are updated to match the clamped change.
     */
    public double incrementPumpVolume(RunTimeStep timeStep, double vol) {
        double newStorage=storageContainer.array[timeStep.step]+vol;
        if(newStorage<(double)0)
            newStorage=(double)0;
        double change=newStorage-storageContainer.array[timeStep.step];
        storageContainer.array[timeStep.step]=newStorage;
        elevationContainer.array[timeStep.step]=storageToElevation(newStorage);
        if(pumpbackContainer!=null)
            pumpbackContainer.array[timeStep.step]+=change;
        return change;
    }
    
    public void incrementPumpVolumeCap(RunTimeStep timeStep, double vol) {
        if(pumpbackCapContainer!=null)
            pumpbackCapContainer.array[timeStep.step]+=vol;
    }
    
    /**
     * Always reports that no node is computed by this object.
     */
    public boolean isNodeComputed(int nodeType,RssNode node, Integer index) {
        return false;
    }
    
    /**
     * Restores the capacity records from their serialized paired-data form after loading. Nothing
     * happens if no such form was stored.
     */
    public void cleanupFromDeSerialization() {
        if(_capacityValues==null)
            return;
        copyIntoCapacityVector(_capacityValues);
    }

    /**
     * Prepares the paired-data objects for writing by giving each a DSS pathname and file, with
     * elevation as X and the matching Y parameter. Part A comes from the top parent's name. Each
     * table gets its own part B, made unique by the system when one is present.
     */
    public void setupForSerialization() {
        super.setupForSerialization();
        DSSPathname dssPath;
        List partList = new ArrayList();
        Element topParentElement;
        RssSystem rssSystem;
        String topParentName;
        DSSPathPartGenerator dssPathPartGenerator;
        
        dssPath = new DSSPathname();
        dssPathPartGenerator = new RSimDssPathPartGenerator();
        
        // set the A part
        topParentElement = ((Function)this).getElement().getTopParent();
        topParentName = topParentElement.getName();
        partList.add(topParentName);
        dssPath.setAPart(dssPathPartGenerator.generatePathnamePart(partList, ""));
        
        // The conic table's identifier and metadata are set only inside this branch, so they
        // depend on _seepageValues being non-null. It reuses the seepage part C.
        if(_seepageValues!=null) {

            // set the B part
            partList.clear();
            partList.add("Pool-Seepage");
            rssSystem = getSystem();
            if(rssSystem != null) {
                dssPath.setBPart(rssSystem.generateUniquePathPart(partList, "-"));
            } else {
                dssPath.setBPart(dssPathPartGenerator.generatePathnamePart(partList, "-"));
            }
    
            dssPath.setCPart(Parameter.getParamString(Parameter.PARAMID_ELEV)+
                    "-"+Parameter.getParamString(Parameter.PARAMID_FLOW));
    
            // Both tables go to the system's paired-data file. The pathname is the one built up so
            // far plus the table-specific part B.
            String dssFile = ((Function)this).getElement().getSystem().getDssPairedDataFilePath();
            String path = dssPath.getPathname();
            
            _seepageValues.setDssIdentifer(new DSSIdentifier(dssFile, path));
            _seepageValues.setParamXId(Parameter.PARAMID_ELEV);
            _seepageValues.setParamYId(Parameter.PARAMID_FLOW);
            _seepageValues.setUnitSystem(((Function)this).getUnitSystem());
            
            partList.clear();
            partList.add("Pool-Area Capacity-Conic");
            if(rssSystem != null) {
                dssPath.setBPart(rssSystem.generateUniquePathPart(partList, "-"));
            } else {
                dssPath.setBPart(dssPathPartGenerator.generatePathnamePart(partList, "-"));
            }
            
            _conicElevationArea.setDssIdentifer(new DSSIdentifier(dssFile, dssPath.getPathname()));
            
            _conicElevationArea.setUnitSystem(((Function)this).getUnitSystem());
            _conicElevationArea.setParamXId(Parameter.PARAMID_ELEV);
            _conicElevationArea.setParamYId(Parameter.PARAMID_AREARESERVOIR);
        }
        
        // Rebuilds _capacityValues fresh from the records so the saved form always mirrors the
        // current _capacityVector.
        if(_capacityVector!=null) {
            _capacityValues=new PairedValuesExt();
            copyFromCapacityVectory(_capacityValues);
            
            partList.clear();
            partList.add("Pool-Area Capacity");
            rssSystem = getSystem();
            if(rssSystem != null) {
                dssPath.setBPart(rssSystem.generateUniquePathPart(partList, "-"));
            } else {
                dssPath.setBPart(dssPathPartGenerator.generatePathnamePart(partList, "-"));
            }
            
            dssPath.setCPart(Parameter.getParamString(Parameter.PARAMID_ELEV)+
                    "-"+Parameter.getParamString(Parameter.PARAMID_STOR)+
                    "-"+Parameter.getParamString(Parameter.PARAMID_AREARESERVOIR));
            
            String dssFile = ((Function)this).getElement().getSystem().getDssPairedDataFilePath();
            String path = dssPath.getPathname();
            
            _capacityValues.setDssIdentifier(new DSSIdentifier(dssFile, path));
            _capacityValues.setParamXId(Parameter.PARAMID_ELEV);
            // The Y side holds two columns per elevation, storage and area, as written by
            // copyFromCapacityVectory, so no single Y parameter id is given.
            _capacityValues.setParamYId(-1);
            _capacityValues.setUnitSystem(((Function)this).getUnitSystem());
        }
    }

    /**
     * Offers two hindcast entries for this pool: an elevation entry typed constant and a storage
     * entry typed computed. Both are keyed by the system's key string for this object.
     */
    public void getHindcastDataList(Vector hindcastVector) {
        if(hindcastVector == null)
            return;
        
        String objectName = ((Function)this).element.getSystem().getKeyStringForObject(this);
        
        hindcastVector.add(new HindcastData(objectName, VID_POOL_HINDELEV, HindcastData.CONSTANT_TYPE_ID));
        
        hindcastVector.add(new HindcastData(objectName, VID_POOL_HINDSTOR, HindcastData.COMPUTED_TYPE_ID));
    }

    public boolean computesEvaporation() {
        return _usesEvap;
    }
    
    public void setComputesEvaporation(boolean enable) {
        _usesEvap = enable;
    }

    public boolean computesSeepage() {
        return _usesSeepage;
    }

    public void setComputesSeepage(boolean enable) {
        _usesSeepage = enable;
    }
    
    public boolean useConicInterpolation() {
        return _useConicInterpolation;
    }
    
    public void setUseConicInterpolation(boolean use) {
        _useConicInterpolation = use;
    }
    
    /**
     * The ParamDouble setters keep only the numeric value. Units are supplied on read by the
     * matching getter from this object's unit system.
     */
    public void setInitialConicDepth(ParamDouble Depth) {
        setInitialConicDepth(Depth.getValue());
    }
    
    public void setInitialConicDepth(double Depth) {
        _initialConicDepth = Depth;
    }

    /**
     * Fills the caller's holder with the depth, the unit system and the elevation parameter id, so
     * the caller can display or convert it.
     */
    public void getInitialConicDepth(ParamDouble Depth) {
        Depth.setValue(getInitialConicDepth());
        Depth.setUnitSystem(((Function)this).getUnitSystem());
        Depth.setParameterId(Parameter.PARAMID_ELEV);
    }
    
    public double getInitialConicDepth() {
        return _initialConicDepth;
    }

    public void setFirstStorageValue(ParamDouble FirstStorageValue) {
        setFirstStorageValue(FirstStorageValue.getValue());
    }
    
    public void setFirstStorageValue(double FirstStorageValue) {
        _firstStorageValue = FirstStorageValue;
    }

    /**
     * Fills the caller's holder with the bottom storage, tagged with the storage parameter id and
     * this object's unit system.
     */
    public void getFirstStorageValue(ParamDouble FirstStorageValue) {
        FirstStorageValue.setValue(getFirstStorageValue());
        FirstStorageValue.setUnitSystem(((Function)this).getUnitSystem());
        FirstStorageValue.setParameterId(Parameter.PARAMID_STOR);
    }
    
    public double getFirstStorageValue() {
        return _firstStorageValue;
    }

    /**
     * Gives the clone its own capacity vector, pair tables and monthly evaporation array. Each is
     * replaced with the result of its own clone call or a copy, so edits to them in one object do
     * not reach the other.
     */
    public synchronized Object clone() {
        Storage cloned = null;
        CapacityRecord capacityRecord;
        CapacityRecord capacityClone;
        int i;

        cloned = (Storage)super.clone();
        cloned._capacityVector = new Vector();
        for (i=0; i<_capacityVector.size(); i++)
        {
            capacityRecord = (CapacityRecord)_capacityVector.elementAt(i);
            // Null records are dropped, so the clone's capacity vector can be shorter than this
            // one's.
            if (capacityRecord != null)
            {
                capacityClone = (CapacityRecord)capacityRecord.clone();
                cloned._capacityVector.addElement(capacityClone);
            }
        }
        
        if (elevationStoragePairs != null)
            cloned.elevationStoragePairs = (PairedValues)elevationStoragePairs.clone();
        if (elevationAreaPairs != null)
            cloned.elevationAreaPairs = (PairedValues)elevationAreaPairs.clone();
        
        if (_seepageValues != null)
            cloned._seepageValues = (PairedValues)_seepageValues.clone();
        
        if (_conicElevationArea != null)
            cloned._conicElevationArea = (PairedValues)_conicElevationArea.clone();
        
        // System.arraycopy gives the clone an independent twelve-month array.
        if (_monthlyEvap != null) {
            cloned._monthlyEvap = new double[_monthlyEvap.length];
            System.arraycopy(_monthlyEvap, 0, cloned._monthlyEvap, 0, _monthlyEvap.length);
        }

        return cloned;
    }

    public boolean isInstantaneousInput() {
        return instantaneousInput;
    }
    
    Vector getComputedNodes() {
        return null;
    }

    /**
     * Builds the working tables from the conic table when conic interpolation is on, and from the
     * capacity records otherwise. Every lookup method calls this when either table is null.
     */
    public void initElevStorAndElevAreaPV(){
        if (_useConicInterpolation){
            if (_conicElevationArea != null){
                fillWorkingPairedValuesFromConicStorage();
            }
        } else{ // convert capacity vector
            if (_capacityVector != null){
                convertCapacityVector();
            }
        }
    }
    
    /**
     * Splits each non-null capacity record into one elevation–storage pair and one elevation–area
     * pair, keeping the vector's order.
     */
    private void convertCapacityVector() {
        CapacityRecord record;
        int i=0;
        int size;
        
        size = _capacityVector.size();
        elevationStoragePairs = new PairedValues();
        elevationAreaPairs=new PairedValues();
        
        elevationAreaPairs.setParamXId(Parameter.PARAMID_ELEV);
        elevationAreaPairs.setParamYId(Parameter.PARAMID_AREARESERVOIR);
        elevationAreaPairs.setUnitSystem(((Function)this).getUnitSystem());
        
        elevationStoragePairs.setParamXId(Parameter.PARAMID_ELEV);
        elevationStoragePairs.setParamYId(Parameter.PARAMID_STOR);
        elevationStoragePairs.setUnitSystem(((Function)this).getUnitSystem());
        
        for (i=0; i<size; i++) {
            record = (CapacityRecord)_capacityVector.elementAt(i);
            if (record != null){
                elevationStoragePairs.addPair(record.elev, record.stor);
                elevationAreaPairs.addPair(record.elev, record.area);
            }
        }
    }
    
    /**
     * Uses a clone of the conic elevation–area table as the area table and derives storages from
     * it with getConicStorageArray.
     */
    private void fillWorkingPairedValuesFromConicStorage(){
        if (_conicElevationArea == null){
            return;
        }        
            
        elevationAreaPairs = (PairedValues)_conicElevationArea.clone();
        elevationAreaPairs.setParamXId(Parameter.PARAMID_ELEV);
        elevationAreaPairs.setParamYId(Parameter.PARAMID_AREARESERVOIR);
        elevationAreaPairs.setUnitSystem(((Function)this).getUnitSystem());
        
        double elevs[] = elevationAreaPairs.getXArray();
        double values[] = getConicStorageArray(elevationAreaPairs, _firstStorageValue, _initialConicDepth);
        // If the conic storages cannot be built, the method returns with the new area table set
        // but the storage table left as it was, which may be null.
        if(values == null || values.length!=elevs.length)
            return;
        elevationStoragePairs = new PairedValues();
        elevationStoragePairs.setParamXId(Parameter.PARAMID_ELEV);
        elevationStoragePairs.setParamYId(Parameter.PARAMID_STOR);
        elevationStoragePairs.setUnitSystem(((Function)this).getUnitSystem());
        for(int i=0;i<values.length;i++) {
            elevationStoragePairs.addPair(elevs[i],values[i]);
        }
    }

    /**
     * Maps a hindcast entry to a condition code. The variable chooses the elevation or storage
     * family and the type chooses the form. Constant types also store the value as the initial
     * elevation or storage. A guide-curve type gives the same code for either variable. Unknown
     * types leave the condition unchanged.
     */
    public void applyHindcastData(HindcastData hindcastData) {
        if(hindcastData == null)
            return;
        
        if(hindcastData.getVariableId() == VID_POOL_HINDELEV) {
            if(hindcastData.getType() == HindcastData.CONSTANT_TYPE_ID) {
                _hindcastCondition = KNOWN_ELEVATION_CONST;
                _initialElevation = hindcastData.getValue();
            } else if(hindcastData.getType() == HindcastData.TIME_SERIES_TYPE_ID) {
                _hindcastCondition = KNOWN_ELEVATION_TS;
            } else if(hindcastData.getType() == HindcastData.GUIDE_CURVE_ID) {
                _hindcastCondition = KNOWN_GUIDECURVE;
            } else if(hindcastData.getType() == HindcastData.LOOKBACK_RELEASE_CONST_ID) {
                _hindcastCondition = KNOWN_ELEV_FREL_CON;
                _initialElevation = hindcastData.getValue();
            } else if(hindcastData.getType() == HindcastData.LOOKBACK_RELEASE_TS_ID) {
                _hindcastCondition = KNOWN_ELEV_FREL_TS;
            } else if(hindcastData.getType() == HindcastData.LOOKBACK_RELEASE_GC_ID) {
                _hindcastCondition = KNOWN_FREL_GC;
            }
        } else if(hindcastData.getVariableId() == VID_POOL_HINDSTOR) {
            if(hindcastData.getType() == HindcastData.CONSTANT_TYPE_ID) {
                _hindcastCondition = KNOWN_STORAGE_CONST;
                _initialStorage = hindcastData.getValue();
            } else if(hindcastData.getType() == HindcastData.TIME_SERIES_TYPE_ID) {
                _hindcastCondition = KNOWN_STORAGE_TS;
            } else if(hindcastData.getType() == HindcastData.GUIDE_CURVE_ID) {
                _hindcastCondition = KNOWN_GUIDECURVE;
            } else if(hindcastData.getType() == HindcastData.LOOKBACK_RELEASE_CONST_ID) {
                _hindcastCondition = KNOWN_STOR_FREL_CON;
                _initialStorage = hindcastData.getValue();
            } else if(hindcastData.getType() == HindcastData.LOOKBACK_RELEASE_TS_ID) {
                _hindcastCondition = KNOWN_STOR_FREL_TS;
            } else if(hindcastData.getType() == HindcastData.LOOKBACK_RELEASE_GC_ID) {
                _hindcastCondition = KNOWN_FREL_GC;
            }
        }
    }

    /**
     * Appends this pool's proxies for a scenario. Scenario 1 lists inputs and any other value
     * lists the computed outputs. A null vector is replaced by a new one, which is returned.
     */
    public Vector getActiveTSProxies(Vector proxyVector, int scenario) {
        
        if(proxyVector == null) {
            proxyVector = new Vector();
        }
        
        // On the input side, only the known series that matches the hindcast condition is listed,
        // plus the input evaporation series when evaporation is enabled with the time-series type.
        if(scenario == 1) {
            if((_hindcastCondition == KNOWN_ELEVATION_TS) ||
               (_hindcastCondition == KNOWN_ELEV_FREL_TS)) {
                proxyVector.add(getTSRecordProxy(VID_POOL_HINDELEV));
            } else if((_hindcastCondition == KNOWN_STORAGE_TS) ||
                      (_hindcastCondition == KNOWN_STOR_FREL_TS)) {
                proxyVector.add(getTSRecordProxy(VID_POOL_HINDSTOR));
            }
            if(_usesEvap) {
                if(_evapType == EVAP_TS)
                    proxyVector.add(getTSRecordProxy(VID_POOL_INPUTEVAP));
            }
        
        } else {
            // The output list adds evaporation and seepage only when they are enabled, and the
            // spill series only when the reservoir has power plants.
            proxyVector.add(getTSRecordProxy(VID_POOL_ELEV));
            proxyVector.add(getTSRecordProxy(VID_POOL_ELEV_EST));
            proxyVector.add(getTSRecordProxy(VID_POOL_STOR));
            proxyVector.add(getTSRecordProxy(VID_POOL_AREA));
            
            proxyVector.add(getTSRecordProxy(VID_POOL_INFLOW));
            proxyVector.add(getTSRecordProxy(VID_POOL_NETINFLOW));
            proxyVector.add(getTSRecordProxy(VID_POOL_OUTFLOW));
            proxyVector.add(getTSRecordProxy(VID_POOL_OUTFLOW_EST));
            proxyVector.add(getTSRecordProxy(VID_POOL_HOLDOUT));
            if(_usesEvap) {
                proxyVector.add(getTSRecordProxy(VID_POOL_EVAP));
            }
            if(_usesSeepage) {
                proxyVector.add(getTSRecordProxy(VID_POOL_SEEP));
            }
            proxyVector.add(getTSRecordProxy(VID_POOL_FLOWINTOSTOR));
            // The top parent must be a ReservoirElement, or the cast throws.
            ReservoirElement res=(ReservoirElement)(((Function)this).element.getTopParent());
            PowerPlant[] pp = res.getPowerPlants();
            if(pp!=null&&pp.length>0)
                proxyVector.add(getTSRecordProxy(VID_PWR_SPILL));
            proxyVector.add(getTSRecordProxy(VID_PUMPRULE_VOL));
            proxyVector.add(getTSRecordProxy(VID_PUMPRULE_VOL_CAP));
        }
            
        return proxyVector;
    }

    /**
     * Creates any missing pool proxy and stamps the elevation proxy with vertical-datum
     * information whose units are the elevation units for this unit system. The spill proxy is
     * created only for reservoirs with power plants.
     */
    public void updateTSProxyList() {
        TSRecordProxy trecord = null;
        
        if(getTSRecordProxy(VID_POOL_ELEV) == null)
            addTSRecordProxy(VID_POOL_ELEV);
        if(getTSRecordProxy(VID_POOL_ELEV_EST) == null)
            addTSRecordProxy(VID_POOL_ELEV_EST);
        if(getTSRecordProxy(VID_POOL_STOR) == null)
            addTSRecordProxy(VID_POOL_STOR);
        if(getTSRecordProxy(VID_POOL_INFLOW) == null)
            addTSRecordProxy(VID_POOL_INFLOW);
        if(getTSRecordProxy(VID_POOL_NETINFLOW) == null)
            addTSRecordProxy(VID_POOL_NETINFLOW);
        if(getTSRecordProxy(VID_POOL_HINDELEV) == null)
            addTSRecordProxy(VID_POOL_HINDELEV);
        if(getTSRecordProxy(VID_POOL_HINDSTOR) == null)
            addTSRecordProxy(VID_POOL_HINDSTOR);
        if(getTSRecordProxy(VID_POOL_HOLDOUT) == null)
            addTSRecordProxy(VID_POOL_HOLDOUT);
        if(getTSRecordProxy(VID_POOL_EVAP) == null)
            addTSRecordProxy(VID_POOL_EVAP);
        if(getTSRecordProxy(VID_POOL_INPUTEVAP) == null)
            addTSRecordProxy(VID_POOL_INPUTEVAP);
        if(getTSRecordProxy(VID_POOL_SEEP) == null)
            addTSRecordProxy(VID_POOL_SEEP);
        if(getTSRecordProxy(VID_POOL_AREA) == null)
            addTSRecordProxy(VID_POOL_AREA);
        if(getTSRecordProxy(VID_POOL_OUTFLOW) == null)
            addTSRecordProxy(VID_POOL_OUTFLOW);
        if(getTSRecordProxy(VID_POOL_OUTFLOW_EST) == null)
            addTSRecordProxy(VID_POOL_OUTFLOW_EST);
        if(getTSRecordProxy(VID_POOL_FLOWINTOSTOR) == null)
            addTSRecordProxy(VID_POOL_FLOWINTOSTOR);
        ReservoirElement res=(ReservoirElement)(((Function)this).element.getTopParent());
        PowerPlant[] pp = res.getPowerPlants();
        VerticalDatumSettings rssVerticalDatumSettings = res.getVerticalDatumSettings();
        VerticalDatumSettings vdSettingsTS = new VerticalDatumSettings(rssVerticalDatumSettings);
        // A failure to resolve the elevation units is logged and the method continues with the
        // copied settings.
        try {
            vdSettingsTS.setUnits(Parameter.getParameter(Parameter.PARAMID_ELEV).getUnitsStringForSystem(((Function)this).getUnitSystem()));
        } catch (DataSetIllegalArgumentException ex) {
            Logger.getLogger(ReservoirElement.class.getName()).log(Level.SEVERE, null, ex);
        }
        trecord=getTSRecordProxy(VID_POOL_ELEV);
        // A vertical-datum failure is logged as a warning with the reservoir name and settings,
        // and the remaining proxies are still created.
        try {
            trecord.setVerticalDatumInfo(vdSettingsTS.toVerticalDatumXml());
        } catch (VerticalDatumException ex) {
            String msg = "Error setting the following vertical datum information on Pool Elevation\n"+
                    "Time Series Proxy in Reservoir Element: "+res.getName()+"\n"+rssVerticalDatumSettings.toVerticalDatumXml();
            Logger.getLogger(Storage.class.getName()).log(Level.WARNING, msg, ex);
        }
        if(pp!=null && pp.length>0) {
            if(getTSRecordProxy(VID_PWR_SPILL) == null)
            trecord = addTSRecordProxy(VID_PWR_SPILL);
        }
        if(getTSRecordProxy(VID_PUMPRULE_VOL) == null)
        trecord = addTSRecordProxy(VID_PUMPRULE_VOL);
        if(getTSRecordProxy(VID_PUMPRULE_VOL_CAP) == null)
        trecord = addTSRecordProxy(VID_PUMPRULE_VOL_CAP);
        // trecord holds the elevation proxy or the last proxy added, so the element is marked
        // modified whenever that reference is non-null.
        if(trecord!=null)
            setModified(true);
    }
    
    /**
     * Returns every non-null proxy except an input elevation or storage series that the current
     * hindcast condition does not use.
     */
    public Vector getTSRecordProxies() {
        
        Vector vrproxies = new Vector();
        TSRecordProxy trecord;
        
        for (int i=0; i<_tsrecordVector.size(); i++) {

                trecord = (TSRecordProxy)_tsrecordVector.elementAt(i);
                if (trecord != null)
                {
                    if (trecord.isInput())
                    {
                        if(trecord.getParamName().equals(ReservoirElement.ELEVATION) &&
                           (_hindcastCondition != KNOWN_ELEVATION_TS &&
                            _hindcastCondition != KNOWN_ELEV_FREL_TS))

                        {
                            // Pool elevation TS, listed only when a known elevation TS is used
                        } 
                        else if(trecord.getParamName().equals(ReservoirElement.STORAGE) &&
                                (_hindcastCondition != KNOWN_STORAGE_TS &&
                                 _hindcastCondition != KNOWN_STOR_FREL_TS))
                        {
                            // Pool storage TS, listed only when a known storage TS is used
                            
                        }
                        else
                        {
                            vrproxies.addElement(trecord);
                        }
                    }
                    else
                    {
                        vrproxies.addElement(trecord);
                    }
                }
        }
        
        return vrproxies;
    }



    /**
     * Appends the non-null computed pool proxies to the vector (or to a new one) and returns it.
     */
    public Vector getComputedTSRecordProxies(Vector proxyVector) {
        
        if(proxyVector == null) {
            proxyVector = new Vector();
        }
        
        TSRecordProxy trecord;
        
        trecord = getTSRecordProxy(VID_POOL_ELEV);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_ELEV_EST);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_STOR);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_INFLOW);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_NETINFLOW);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_EVAP);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_SEEP);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_AREA);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_OUTFLOW);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_OUTFLOW_EST);
        if(trecord != null)
            proxyVector.add(trecord);
        trecord = getTSRecordProxy(VID_POOL_FLOWINTOSTOR);
        if(trecord != null)
            proxyVector.add(trecord);
        return proxyVector;
    }

    /**
     * Binds the elevation series on first use if initialize has not already done so.
     */
    public double[] getElevationArray() {
        if (elevationContainer == null){
            elevationContainer = getTSContainer(VID_POOL_ELEV);
        }
        return elevationContainer.array;
    }
    
    /**
     * Returns NEGATIVE_INFINITY when the series is missing or the step is outside the array.
     * Unlike the bounded getters, it does not fall back to earlier steps.
     */
    public double getElevation(RunTimeStep timeStep) {
        if (elevationContainer == null){
            elevationContainer = getTSContainer(VID_POOL_ELEV);
        }
        if(elevationContainer == null)
            return Double.NEGATIVE_INFINITY;
        if((timeStep.step<0)||(timeStep.step>=elevationContainer.array.length))
            return Double.NEGATIVE_INFINITY;
        return elevationContainer.array[timeStep.step];
    }
    
    public double getStorage(RunTimeStep timeStep) {
        if (storageContainer == null){
            storageContainer = getTSContainer(VID_POOL_STOR);
        }
        if(storageContainer == null)
            return Double.NEGATIVE_INFINITY;
        if((timeStep.step<0)||(timeStep.step>=storageContainer.array.length))
            return Double.NEGATIVE_INFINITY;
        return storageContainer.array[timeStep.step];
    }
    
    /**
     * The maximum is the storage at the last table index and the minimum is the one at index 0. An
     * empty or missing table gives NEGATIVE_INFINITY.
     */
    public double getMaxStorage() {
        if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
        
        int num;
        if(elevationStoragePairs==null || elevationStoragePairs.size()<=0)
            return Double.NEGATIVE_INFINITY;
        num=elevationStoragePairs.size();
        return elevationStoragePairs.getYValue(num-1);
    }

    public double getMinStorage() {
    	if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
    	
        if(elevationStoragePairs==null || elevationStoragePairs.size()<=0)
            return Double.NEGATIVE_INFINITY;
        return elevationStoragePairs.getYValue(0);
    }
    
    /**
     * Uses the latest valid elevation before this step and the elevation at this step, and records
     * the resulting flow.
     */
    public double calcEvapFlow(RunTimeStep timeStep) {
        double prevElev;
        double elev;
        
        prevElev = getPreviousElevation(timeStep);
        elev = getElevation(timeStep);
        return calcEvapFlow(timeStep, prevElev, elev, true);
    }

    /**
     * Evaporation flow from the mean of the table areas at the two elevations. When one elevation
     * is undefined, its area is taken from the other elevation, and when both are undefined the
     * result is 0. set=false computes without writing the evaporation series.
     */
    public double calcEvapFlow(RunTimeStep timeStep, double prevElev, double elevation, boolean set) {
        double evap;
        double area;
        double prevArea;
        
        evap = 0.0;
        
        if ((_usesEvap) && hasEvap()) {
            
            if (RMAConst.isUndefinedValue(prevElev) && RMAConst.isUndefinedValue(elevation)) {
                return 0.0;
            }
            else if (RMAConst.isUndefinedValue(prevElev)) {
                area = elevationToArea(elevation);
                prevArea = area;
            }
            else if (RMAConst.isUndefinedValue(elevation)) {
                area = elevationToArea(prevElev);
                prevArea = area;
            }
            else {
                area = elevationToArea(elevation);
                prevArea = elevationToArea(prevElev);
            }
            
            // Averages the two areas and scales them by AREA_CONV before any evaporation depth or
            // rate is applied.
            area = 0.5 * (area + prevArea) * AREA_CONV;
            
            if(_evapType == EVAP_MONTHLY) {

                // Monthly depth spread over the month's days, with 86400 seconds per day, then
                // divided by EVAPLEN_CONV. For example, in English units with areas 1000 and 1200
                // and a January depth of 6: 1100×43560=47,916,000, ×6÷31÷86400÷12 ≈ 8.94.
                evap = area * _monthlyEvap[timeStep.month()-1] /
                       (double)DAYS_PER_MONTH[timeStep.month()-1] /
                       86400.0 / EVAPLEN_CONV;
                
            } else if(evapRateContainer!=null) {
                
                // The time-series type divides area × rate by the step length in seconds and
                // applies no length conversion.
                evap = area * evapRateContainer.array[timeStep.step] / timeStep.getTimeStepSeconds();
            }
            if(set && (evapContainer!=null)) {
                evapContainer.array[timeStep.step]=evap;
            }
        }
        
        return evap;
    }

    /**
     * True only when evaporation is enabled and its data is usable. The monthly type needs all
     * twelve values set and at least one nonzero. The time-series type is always usable, and any
     * other type is not.
     */
    public boolean hasEvap() {
        int i;
        
        if(!_usesEvap)
            return false;
        
        if(_evapType == EVAP_MONTHLY) {
        
            if(_monthlyEvap == null)
                return false;
            if(_monthlyEvap.length != 12)
                return false;
            for (i=0; i<12; i++) {
                if (_monthlyEvap[i] == Double.NEGATIVE_INFINITY)
                    return false;
            }
            for (i=0; i<12; i++) {
                if (_monthlyEvap[i] != 0)
                    return true;
            }
            return false;
            
        } else if(_evapType == EVAP_TS) {
            
            return true;
            
        }
        return false;
    }

    public double[] getMonthlyEvap() {
        
        return _monthlyEvap;
    }
    
    /**
     * Accepts only a twelve-element array and stores the caller's array itself, so later changes
     * to it by the caller reach this pool.
     */
    public boolean setMonthlyEvap(double[] evaps) {
        if(evaps == null || evaps.length != 12)
            return false;
        _monthlyEvap = evaps;
        return true;
    }
    
    public int getEvapType() {
        return _evapType;
    }
    
    public boolean setEvapType(int type) {
        
        if(type < EVAP_NONE || type > EVAP_TS)
            return false;
        
        _evapType = type;
        return true;
    }
    
    /**
     * Binds the evaporation series lazily, but only when hasEvap is true, and returns null
     * otherwise.
     */
    public double[] getEvapArray() {
        if(evapContainer != null)
            return evapContainer.array;
        if(hasEvap())
            evapContainer = getTSContainer(VID_POOL_EVAP);
        if(evapContainer == null) return null;
        return evapContainer.array;
    }

    public double[] getSeepArray() {
        if(seepageContainer != null)
            return seepageContainer.array;
        if(hasSeepage()) {
            seepageContainer = getTSContainer(VID_POOL_SEEP);
        }
        if(seepageContainer == null) return null;
        return seepageContainer.array;
    }

    /**
     * Binds the spill series on demand, whether or not the reservoir has power plants.
     */
    public double[] getSpillArray() {
        if(spillContainer != null)
            return spillContainer.array;
        spillContainer = getTSContainer(VID_PWR_SPILL);
        if(spillContainer == null) return null;
        return spillContainer.array;
    }

    public double calcSeepageFlow(RunTimeStep timeStep) {
        double prevElev;
        double elev;

        prevElev = getPreviousElevation(timeStep);
        elev = getElevation(timeStep);
        return calcSeepageFlow(timeStep, prevElev, elev, true);
    }
        
        
    /**
     * Seepage flow for the step. The constant type returns _constSeepage. The function type
     * interpolates at the previous elevation and averages that with the current elevation's value
     * when the current one is valid. For example, 5 at 100 and 7 at 110 gives 6. Disabled or
     * absent seepage gives 0.
     */
    public double calcSeepageFlow(RunTimeStep timeStep, double prevElev, double elevation, boolean set) {
        double elev;
        double seepage;
        
        if ((_usesSeepage) && hasSeepage()) {
            seepage = 0;

            if (_seepageType == 0) {
                seepage = _constSeepage;
            }
            else if (_seepageType == 1) {
                elev = prevElev;
                seepage = _seepageValues.interpolateValue(elev);
                if(RMAConst.isValidValue(elevation)) {
                    seepage=(seepage+_seepageValues.interpolateValue(elevation))*0.5;
                }
            }
            if(set && (seepageContainer!=null)) {
                seepageContainer.array[timeStep.step]=seepage;
            }
            return seepage;
        }
        
        return 0.0;
    }

    /**
     * Seepage data is usable when the constant is set and nonzero or the function table has
     * points. This check does not look at _usesSeepage.
     */
    public boolean hasSeepage() {
        
        if (_seepageType == 0) {
            if ((_constSeepage == Double.NEGATIVE_INFINITY) || (_constSeepage == 0.0))
                return false;
            
            return true;
        }
        else if (_seepageType == 1) {
            if ((_seepageValues == null) || (_seepageValues.size() <= 0))
                return false;
            
            return true;
        }
        return false;
    }

    public void getConstSeepage(ParamDouble constantSeepage) {
        constantSeepage.setValue(getConstSeepage());
        constantSeepage.setUnitSystem(((Function)this).getUnitSystem());
        constantSeepage.setParameterId(Parameter.PARAMID_FLOW);
    }
    
    public void setConstSeepage(ParamDouble constantSeepage) {
        _constSeepage = constantSeepage.getValue();
    }
    
    public double getConstSeepage() {
        return _constSeepage;
    }
    
    public void setConstSeepage(double constantSeepage) {
        _constSeepage = constantSeepage;
    }
    
    /**
     * Stamps the live seepage table with elevation X, flow Y and the current unit system, then
     * returns it without copying.
     */
    public PairedValues getSeepageValues() {
    	_seepageValues.setUnitSystem(((Function)this).getUnitSystem());
    	_seepageValues.setParamXId(Parameter.PARAMID_ELEV);
    	_seepageValues.setParamYId(Parameter.PARAMID_FLOW);
        return _seepageValues;
    }
    
    public void setSeepageValues(PairedValues seepageValues) {
        _seepageValues = seepageValues;
    }
   
    /**
     * Holdout is the storage change expressed as a flow plus the step's evaporation and seepage.
     * For example, in English units, storage rising from 1000 to 1010 over 86400 s gives
     * 10÷86400×43560 ≈ 5.04, and evaporation 2 plus seepage 1 makes it 8.04.
     */
    private double calcHoldoutFlow(RunTimeStep timeStep) {
        double flow;
        double prev;
        double current;
        double timeStepSeconds;
        // Step 0, or a missing previous or current storage, records zero holdout. These early
        // paths write holdoutContainer without a null check, so callers test it first.
        if(timeStep.step==0) {
            holdoutContainer.array[timeStep.step]=0;
            return 0.0;
        }
        prev=getPreviousStorage(timeStep);
        current=getStorage(timeStep);
        if(!(RMAConst.isValidValue(prev)&&RMAConst.isValidValue(current))) {
            holdoutContainer.array[timeStep.step]=0;
            return 0.0;
            }
        timeStepSeconds=(double)timeStep.getTimeStepSeconds();
        flow=(current-prev)/timeStepSeconds*DSDT_TO_Q;
        if((evapContainer!=null)&&RMAConst.isValidValue(evapContainer.array[timeStep.step]))
            flow+=evapContainer.array[timeStep.step];
        if((seepageContainer!=null)&&RMAConst.isValidValue(seepageContainer.array[timeStep.step]))
            flow+=seepageContainer.array[timeStep.step];
        if(holdoutContainer!=null)
            holdoutContainer.array[timeStep.step]=flow;
        return flow;
    }    
    
    /**
     * Returns the live storage table after the lazy rebuild. It may still be null if no table
     * could be built.
     */
    public PairedValues getElevationStorageValues() {
    	if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
        return elevationStoragePairs;
    }
    
    public PairedValues getElevationAreaValues() {
    	if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
        
    	elevationAreaPairs.setParamXId(Parameter.PARAMID_ELEV);
    	elevationAreaPairs.setParamYId(Parameter.PARAMID_AREARESERVOIR);
    	elevationAreaPairs.setUnitSystem(((Function)this).getUnitSystem());
        return elevationAreaPairs;
    }

    /**
     * Replaces both working tables directly. If either argument is null, the next lookup rebuilds
     * both tables from the records or the conic table.
     */
    public void setCapacityValues(PairedValues elevationStorage,PairedValues elevationArea) {
        elevationStoragePairs = elevationStorage;
        elevationAreaPairs=elevationArea;
    }
    
    public int getSeepageType() {
        return _seepageType;
    }
    
    public boolean setSeepageType(int type) {
        
        if(type < SEEPAGE_NONE || type > SEEPAGE_FUNC)
            return false;
        
        _seepageType = type;
        return true;
    }
    
    public double getInitialStorage() {
        return _initialStorage;
    }
    
    public void setInitialStorage(double value) {
        _initialStorage = value;
    }
    
    public double getInitialElevation() {
        return _initialElevation;
    }

    public void setInitialElevation(double value) {
        _initialElevation = value;
    }
    
    public int getHindcastCondition() {
        return _hindcastCondition;
    }

    /**
     * Rejects codes outside FIRST_HINDCAST_COND..LAST_HINDCAST_COND and leaves the current
     * condition unchanged.
     */
    public boolean setHindcastCondition(int type) {
        
        if(type < FIRST_HINDCAST_COND || type > LAST_HINDCAST_COND)
            return false;

        _hindcastCondition = type;
        return true;
    }

    /**
     * The previous-step getters look back from step-1 through getBoundedArrayValue, so at step 0
     * they read index 0.
     */
    public double getPreviousStorage(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step-1, storageContainer);
    }

    public double getPreviousElevation(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step-1, elevationContainer);
    }
    
    /**
     * Volume getters return 0 when their series is unbound. Otherwise they pass the whole array to
     * getFlowVolume for this step.
     */
    public double getInflowVolume(RunTimeStep timeStep) {
        if (inflowContainer == null)
        return (double)0;
        
        return getFlowVolume(timeStep, inflowContainer.array);
    }
    
    public double getNetInflowVolume(RunTimeStep timeStep) {
        if (netInflowContainer == null) {
            return (double)0;
        }
        return getFlowVolume(timeStep, netInflowContainer.array);
    }
    
    public double getOutflowVolume(RunTimeStep timeStep) {
        if (outflowContainer == null) {
            return (double)0;
        }
        return getFlowVolume(timeStep, outflowContainer.array);
    }
    
    /**
     * Clamps step into [0, length-1], then walks back to the latest valid value. For example, step
     * 10 on a five-element array starts at index 4, and step -1 starts at 0. A null or empty
     * container, or no valid value at all, gives NEGATIVE_INFINITY.
     */
    private double getBoundedArrayValue(int step, doubleArrayContainer container) {
        if((container == null) || (container.array.length == 0))
            return Double.NEGATIVE_INFINITY;
        
        int firstStep = step;
        
        if(firstStep < 0)
            firstStep = 0;
        else if(firstStep >= container.array.length)
            firstStep = container.array.length - 1;
        
        while(firstStep >= 0) {
            if(RMAConst.isValidValue(container.array[firstStep]))
                return container.array[firstStep];
            firstStep--;
        }
        
        return Double.NEGATIVE_INFINITY;
    }
    
    public double getInflow(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step, inflowContainer);
    }
    
    public double getNetInflow(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step, netInflowContainer);
    }
    
    public double getPreviousNetInflow(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step-1, netInflowContainer);
    }
    
    public double getPreviousOutflow(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step-1, outflowContainer);
    }
    
    public double getOutflow(RunTimeStep timeStep) {
        return getBoundedArrayValue(timeStep.step, outflowContainer);
    }
    
    /**
     * Converts the step's pumpback volume into a flow with the same factor as holdout. For
     * example, 86400 over an 86400-second step in English units gives 43560. It returns 0 when the
     * series or the value is missing.
     */
    public double getPumpbackFlow(RunTimeStep timeStep) {
        double timeStepSeconds;
        double flow=0;
        
        if(pumpbackContainer==null)
            return flow;
        if(RMAConst.isValidValue(pumpbackContainer.array[timeStep.step])) {
            timeStepSeconds=(double)timeStep.getTimeStepSeconds();    
            flow=flow+pumpbackContainer.array[timeStep.step]/timeStepSeconds*DSDT_TO_Q;
        }
        return flow;
    }
    
    public double[] getNetInflowArray() {
        if(netInflowContainer == null) {
            netInflowContainer = getTSContainer(VID_POOL_NETINFLOW);
        }
        if(netInflowContainer == null) {
            return null;
        }
        
        return netInflowContainer.array;
    }
    
    public double[] getOutflowArray() {
        if(outflowContainer == null) {
            outflowContainer = getTSContainer(VID_POOL_OUTFLOW);
        }
        if(outflowContainer == null) {
            return null;
        }
        
        return outflowContainer.array;
    }
    

    /**
     * Vector.clone is shallow, so the returned vector is new but holds the same CapacityRecord
     * objects.
     */
    public Vector getCapacityVector() {
        return (Vector)_capacityVector.clone();
    }

    /**
     * Clears both working tables even when cr is null, so the next lookup rebuilds them from the
     * records.
     */
    public void addCapacityRecord(CapacityRecord cr) {
        if (cr != null)
            _capacityVector.addElement(cr);
        if (elevationStoragePairs != null)
            elevationStoragePairs=null;
        if (elevationAreaPairs != null)
            elevationAreaPairs = null;
    }

    public void emptyCapacityVector() {
        _capacityVector.removeAllElements();
        if (elevationStoragePairs != null)
        	elevationStoragePairs=null;
        if (elevationAreaPairs != null)
        	elevationAreaPairs = null;
    }

    /**
     * Stores a clone, so later edits to the caller's table do not reach this pool. A null argument
     * is ignored.
     */
    public void setConicElevationAreaValues(PairedValues elevationToArea) {
        if (elevationToArea != null)
            _conicElevationArea = (PairedValues)elevationToArea.clone();
    }
    
    public void clearConicElevationAreaValues() {
        _conicElevationArea.clearValues();
    }
    
    /**
     * Stamps the stored table's metadata, then returns a clone so callers cannot change the stored
     * copy.
     */
    public PairedValues getConicElevationAreaValues() {
    	_conicElevationArea.setUnitSystem(((Function)this).getUnitSystem());
    	_conicElevationArea.setParamXId(Parameter.PARAMID_ELEV);
    	_conicElevationArea.setParamYId(Parameter.PARAMID_AREARESERVOIR);
    	PairedValues retval = (PairedValues)(_conicElevationArea.clone());
        return retval;
    }
    
// storageToElevation interpolates on the elevation/storage pairs
public double storageToElevation(double storage) {

	
	// Builds the working tables first if either is missing. Conic mode then answers entirely from
	// the conic routines.
	if(elevationStoragePairs==null || elevationAreaPairs==null)
    	initElevStorAndElevAreaPV();
	
	if (_useConicInterpolation)
    {
        return conicStorageToElevation(storage);
    }
	
    double syy1, minor, major;
    double ratio, computedElevation;

    if(elevationStoragePairs==null || elevationStoragePairs.size()<=0)
        return Double.NEGATIVE_INFINITY;
    
    int num = elevationStoragePairs.size();
    
    // Storage at or below the first table storage, or a single-point table, returns the first
    // elevation, so storage below the table does not extrapolate downward.
    if ((storage <= elevationStoragePairs.getYValue(0)) || (num == 1)) {
        computedElevation = elevationStoragePairs.getXValue(0);
    }
    else if (storage > elevationStoragePairs.getYValue(num-1)) {
        syy1 = elevationStoragePairs.getYValue(num-2);
        minor = elevationStoragePairs.getXValue(num-2);
        major = elevationStoragePairs.getYValue(num-1);
        ratio = elevationStoragePairs.getXValue(num-1);
        computedElevation = minor + (storage - syy1) * (ratio - minor) / (major - syy1);
    }
    else {
         // Within the table, the elevation comes from the PairedValues lookup by Y value.
         computedElevation = elevationStoragePairs.getXValue(storage);
    }
   
    return computedElevation;
}

/**
 * Mirror of storageToElevation. At or below the bottom elevation it returns the first storage.
 * Above the top it extrapolates through the last two points, so with the same points elevation 115
 * gives 1000 + 15×1000÷10 = 2500.
 */
public double elevationToStorage(double elevation) {

	if(elevationStoragePairs==null || elevationAreaPairs==null)
    	initElevStorAndElevAreaPV();
	
	if (_useConicInterpolation)
    {
        return elevationToConicStorage(elevation);
    }
    
    double major;
    double minor;
    double ratio;
    double computedValue;
    double syy1;

    if(elevationStoragePairs==null || elevationStoragePairs.size()<=0)  
        return Double.NEGATIVE_INFINITY;
    
    int num = elevationStoragePairs.size();
    
    if ((elevation <= elevationStoragePairs.getXValue(0)) || (num == 1)) {
        computedValue = elevationStoragePairs.getYValue(0);
    }
    else if (elevation > elevationStoragePairs.getXValue(num-1)) {
        syy1 = elevationStoragePairs.getYValue(num-2);
        minor = elevationStoragePairs.getXValue(num-2);
        major = elevationStoragePairs.getYValue(num-1);
        ratio = elevationStoragePairs.getXValue(num-1);
        computedValue = syy1 + (elevation - minor) * (major - syy1) / (ratio - minor);
    }
    else {
         computedValue = elevationStoragePairs.getYValue(elevation);
    }
   
    
    return computedValue;
}

    // elevationToArea interpolates on the elevation/area pairs
    public double elevationToArea(double elevation) {
        
    	if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
    	
        double major;
        double minor;
        double ratio;
        double computedValue;
        double syy1;

        if(elevationStoragePairs==null || elevationStoragePairs.size()<=0)
            return Double.NEGATIVE_INFINITY;
        
        // The bounds and extrapolation use the area table's own size and points. Below the first
        // elevation the first area is returned.
        int num = elevationAreaPairs.size();
        
        if ((elevation <= elevationAreaPairs.getXValue(0)) || (num == 1)) {
            computedValue = elevationAreaPairs.getYValue(0);
        }
        else if (elevation > elevationAreaPairs.getXValue(num-1)) {
            syy1 = elevationAreaPairs.getYValue(num-2);
            minor = elevationAreaPairs.getXValue(num-2);
            major = elevationAreaPairs.getYValue(num-1);
            ratio = elevationAreaPairs.getXValue(num-1);
            computedValue = syy1 + (elevation - minor) * (major - syy1) / (ratio - minor);
        }
        else {
             computedValue = elevationAreaPairs.getYValue(elevation);
        }
       
        return computedValue;
    }
    
    /**
     * Returns the flow from the storage difference between the given elevation and that elevation
     * lowered by rateOfRise×timeStepHours÷3600. Any NEGATIVE_INFINITY input gives
     * NEGATIVE_INFINITY.
     */
    public double getFlowForRateOfRise(double rateOfRise, double elevOfFlowNodeOrEquiv, double timeStepHours) {
        double targetElev, targetStorage;
        double startingStorage;
        double deltaStorage;
        double flow;
        
        if ((rateOfRise == Double.NEGATIVE_INFINITY) ||
            (elevOfFlowNodeOrEquiv == Double.NEGATIVE_INFINITY) ||
            (timeStepHours == Double.NEGATIVE_INFINITY))
        {
            return Double.NEGATIVE_INFINITY;
        }
        
        startingStorage = elevationToStorage(elevOfFlowNodeOrEquiv);
        deltaStorage = rateOfRise * timeStepHours / 3600.0;
        // storage at the elevation one step of rise below
        targetElev = elevOfFlowNodeOrEquiv + -deltaStorage;
        targetStorage = elevationToStorage(targetElev);
        
        // Reassigns the shared static factor from this object's unit system, which also changes it
        // for every other Storage instance.
        DSDT_TO_Q = (((Function)this).getUnitSystem()==1)?DSDT_TO_Q_ENGLISH:DSDT_TO_Q_SI;
        // For example, at elevation 110 on the table above, with rate 36 and 1 hour, the target is
        // 109.99. The storages are 1999 and 2000, so flow = -(-1×43560÷1) = 43560.
        flow = -(((targetStorage - startingStorage) * DSDT_TO_Q) / timeStepHours);
        
        return flow;
    }

    /**
     * Prepares a run and returns false when setup fails. It sets the static conversions, clears
     * every per-run container, checks the node wiring, and binds the node, lookback and pool
     * series that the compute methods index without further checks.
     */
    public boolean initialize(){

        DSDT_TO_Q = (((Function)this).getUnitSystem()==1)?DSDT_TO_Q_ENGLISH:DSDT_TO_Q_SI;
        AREA_CONV = (((Function)this).getUnitSystem()==1)?AREA_CONV_ENGLISH:AREA_CONV_SI;
        EVAPLEN_CONV = (((Function)this).getUnitSystem()==1)?EVAPLEN_CONV_ENGLISH:EVAPLEN_CONV_SI;

        // Clearing these first means a failed initialize never leaves a series from an earlier run
        // bound.
        inflowContainers=null;
        outflowNodeContainers=null;
        inflowFactors=null;
        
        storageContainer=null;
        holdoutContainer=null;
        elevationContainer=null;
        elevationEstContainer=null;
        inflowContainer=null;
        netInflowContainer=null;
        outflowContainer=null;
        outflowEstContainer=null;
        evapContainer=null;
        evapRateContainer=null;
        seepageContainer=null;
        reservoirAreaContainer=null;
        spillContainer=null;
        powerPlantFlowContainers=null;
        pumpbackContainer=null;
        pumpbackCapContainer=null;

        if(!super.initialize())
            return false;

        // Period-average alternatives switch computeForecastStep to the rectangular continuity
        // form, and all others use the trapezoidal form.
        if(!((Function)this).element.getSystem().getRssRun().getAlternative().isPerAvgFlow()) {
            instantaneousInput=true;
        } else {
            instantaneousInput=false;
        }

        int nodecount = 0;
        int nodeoutcount = 0;
        RssNode testnode;
        
        int count = ((Function)this).element.getNodeCount();
        // First pass counts the active nodes: direction 0 is outflow and any other direction is
        // inflow. Inactive or null nodes are skipped in both passes, so the counts and the array
        // slots line up.
        for(int i=0 ; i < count ; i++) {
            testnode = ((Function)this).element.getNode(i);
            if(testnode == null || !testnode.isActive())
                continue;
            if (((Function)this).element.getNodeDir(i) == 0) {
                nodeoutcount++;
            }
            else {
                nodecount++;
            }
        }

        // At least one active inflow node and one active outflow node are required. Otherwise an
        // error is printed and initialization fails.
        if(nodecount <= 0) {
            ((Function)this).printErrorMessage("initialize","No inflow to this junction");
            return false;
        }
        if(nodeoutcount <= 0) {
            ((Function)this).printErrorMessage("initialize","No outflow from this junction");
            return false;
        }
        
        inflowContainers = new doubleArrayContainer[nodecount];
        outflowNodeContainers = new doubleArrayContainer[nodeoutcount];
        inflowFactors = new double[nodecount];
        
        nodecount = 0;
        nodeoutcount = 0;
        for(int i=0 ; i < count ; i++) {
            testnode = ((Function)this).element.getNode(i);
            if(testnode == null || !testnode.isActive())
                continue;
            if (((Function)this).element.getNodeDir(i) == 0) {
                outflowNodeContainers[nodeoutcount] = testnode.getTSContainer(VID_NODE_FLOW);
                if(outflowNodeContainers[nodeoutcount] == null) {
                    ((Function)this).printErrorMessage("initialize","Failed to get outflow TS array from node "+((Function)this).element.getSystem().getNameForKeyString(testnode.getName())+" ("+testnode.getName()+")");
                    return false;
                }
                nodeoutcount = nodeoutcount + 1;
            }
            else {
                inflowFactors[nodecount] = 1;
                // An inflow node's series VID_NODE_KNOWNFLOW is used with its factor when present;
                // otherwise series VID_NODE_FLOW is used with factor 1.
                inflowContainers[nodecount] = testnode.getTSContainer(VID_NODE_KNOWNFLOW);
                if(inflowContainers[nodecount] != null) {
                    // Factor slot 4 is read only for nodes that supply a known-flow series. The
                    // fallback flow series keeps the factor of 1.
                    inflowFactors[nodecount] = testnode.getTSFactor(4);
                }
                else {
                    inflowContainers[nodecount] = testnode.getTSContainer(VID_NODE_FLOW);
                }
                if(inflowContainers[nodecount] == null) {
                    ((Function)this).printErrorMessage("initialize","Failed to get inflow TS array from node "+testnode.getName());
                    return false;
                }
                nodecount = nodecount + 1;
            }
        }

        // Only the lookback series for the chosen time-series condition is required, and its
        // absence fails initialization with a message.
        if((_hindcastCondition == KNOWN_STORAGE_TS) || 
           (_hindcastCondition == KNOWN_STOR_FREL_TS)) {
            knownStorageContainer = getTSContainer(VID_POOL_HINDSTOR);
            if(knownStorageContainer == null) {
                ((Function)this).printErrorMessage("initialize","Failed to get lookback storage TS array");
                return false;
            }
        } else if((_hindcastCondition == KNOWN_ELEVATION_TS) ||
                  (_hindcastCondition == KNOWN_ELEV_FREL_TS)) {
            knownElevationContainer = getTSContainer(VID_POOL_HINDELEV);
            if(knownElevationContainer == null) {
                ((Function)this).printErrorMessage("initialize","Failed to get lookback elevation TS array");
                return false;
            }
        }
        
        storageContainer = getTSContainer(VID_POOL_STOR);
        elevationContainer = getTSContainer(VID_POOL_ELEV);
        elevationEstContainer = getTSContainer(VID_POOL_ELEV_EST);
        holdoutContainer = getTSContainer(VID_POOL_HOLDOUT);
        inflowContainer = getTSContainer(VID_POOL_INFLOW);
        netInflowContainer = getTSContainer(VID_POOL_NETINFLOW);
        outflowContainer = getTSContainer(VID_POOL_OUTFLOW);
        outflowEstContainer = getTSContainer(VID_POOL_OUTFLOW_EST);
        reservoirAreaContainer = getTSContainer(VID_POOL_AREA);

        // Missing core pool series fail initialization without a message.
        if((elevationContainer==null) || (storageContainer==null) ||
           (holdoutContainer==null)) {
            return false;
        }

        if((inflowContainer==null) || (netInflowContainer==null) ||
           (outflowContainer==null)) {
            return false;
        }

        // Evaporation and seepage series are bound only when their data is usable. The input
        // evaporation-rate series is bound only for the time-series type.
        if(hasEvap()) {
            evapContainer = getTSContainer(VID_POOL_EVAP);
            if(_evapType == EVAP_TS)
                evapRateContainer = getTSContainer(VID_POOL_INPUTEVAP);
        }

        if(hasSeepage()) {
            seepageContainer = getTSContainer(VID_POOL_SEEP);
        }

        ReservoirElement res=(ReservoirElement)(((Function)this).element.getTopParent());
        PowerPlant[] pp = res.getPowerPlants();
        // One flow series per power plant, taken from node 0 of each plant's adjustable-flow
        // element. calcSpillFlow subtracts these from outflow.
        if(pp!=null && pp.length>0) {
            spillContainer = getTSContainer(VID_PWR_SPILL);
            powerPlantFlowContainers = new doubleArrayContainer[pp.length];
            for(int i=0;i<pp.length;i++) {
                powerPlantFlowContainers[i] = ((Function)pp[i].getAdjustableFlow()).element.getNode(0).getTSContainer(VID_NODE_FLOW);
            }
        }
        
        // Pumpback series are bound when present and may stay null. Every user of them checks for
        // null.
        pumpbackContainer = getTSContainer(VID_PUMPRULE_VOL);
        pumpbackCapContainer = getTSContainer(VID_PUMPRULE_VOL_CAP);

        
        return true;
    }

    /**
     * Rebinds only the core pool series and leaves node arrays, evaporation, seepage, area and
     * spill bound as initialize left them. It always returns true.
     */
    public boolean initForecast(int ncompute){
        storageContainer = getTSContainer(VID_POOL_STOR);
        elevationContainer = getTSContainer(VID_POOL_ELEV);
        elevationEstContainer = getTSContainer(VID_POOL_ELEV_EST);
        holdoutContainer = getTSContainer(VID_POOL_HOLDOUT);
        inflowContainer = getTSContainer(VID_POOL_INFLOW);
        netInflowContainer = getTSContainer(VID_POOL_NETINFLOW);
        outflowContainer = getTSContainer(VID_POOL_OUTFLOW);
        outflowEstContainer = getTSContainer(VID_POOL_OUTFLOW_EST);
        return true;
    }
    
    // sets the pool elevation and storage for a hindcast step from the hindcast condition
    public int computeHindcastStep(RunTimeStep timeStep) {
        // For the lookback-release conditions, only step 0 is fixed from the condition. Every
        // later step is computed by continuity through computeForecastStep.
        int hindcastEquation=getHindcastCondition();
        if((timeStep.step>0)&&((hindcastEquation==KNOWN_ELEV_FREL_CON)||
                (hindcastEquation==KNOWN_ELEV_FREL_TS)||
                (hindcastEquation==KNOWN_STOR_FREL_CON)||
                (hindcastEquation==KNOWN_STOR_FREL_TS)||
                (hindcastEquation==KNOWN_FREL_GC)))
            return computeForecastStep(timeStep);

        double inflow = 0.0;
        double outflow = 0.0;
        double storage = 0;
        double elevation = 0;
        int eventIndex;
        doubleArrayContainer tempContainer;
        int vecSize;
        
        RssNode node;
        // Node 0 must exist, or the step fails with 1.
        node = ((Function)this).element.getNode(0);
        if (node == null)
            return 1;
        
        // add up inflows:
        if(timeStep.step > 0) {
            eventIndex = timeStep.step-1;
        }
        // Sums this step's flow from every inflow node and every outflow node array. It does not
        // apply inflowFactors.
        vecSize = inflowContainers.length;
        for (int i=0; i<vecSize; i++) {
            tempContainer = inflowContainers[i];
            if (tempContainer.array != null) {
                inflow = inflow + tempContainer.array[timeStep.step];
            }
        }
        
        vecSize = outflowNodeContainers.length;
        for (int i=0; i<vecSize; i++) {
            tempContainer = outflowNodeContainers[i];
            if (tempContainer.array != null) {
                outflow = outflow + tempContainer.array[timeStep.step];
            }
        }
    
        switch(hindcastEquation) {
            case KNOWN_STORAGE_CONST:
            case KNOWN_STOR_FREL_CON:
                // The pool is clamped from below: storage cases use getMinStorage and elevation
                // cases use getMinElevation. The other value of the pair is then derived through
                // the tables.
                storage = Math.max(getInitialStorage(),getMinStorage());
                elevation = storageToElevation(storage);
                
                elevationContainer.array[timeStep.step] = elevation;
                storageContainer.array[timeStep.step] = storage;
                break;
            case KNOWN_STORAGE_TS:
        	case KNOWN_STOR_FREL_TS:
		        // A missing, too short or invalid known series at this step prints an error with
		        // the date and time and fails the step with 1.
		        if((knownStorageContainer == null) || (timeStep.step >= knownStorageContainer.array.length) ||
		           (!RMAConst.isValidValue(knownStorageContainer.array[timeStep.step]))) {
                    ((Function)this).printErrorMessage("getHindcastEquation","known storage TS empty or invalid");
                    ((Function)this).element.getSystem().printErrorMessage( "Date and Time: " + timeStep.dateTimeString() );
                    return 1;
                }

                storage = Math.max(knownStorageContainer.array[timeStep.step],getMinStorage());
                elevation = storageToElevation(storage);
                elevationContainer.array[timeStep.step] = elevation;
                storageContainer.array[timeStep.step] = storage;
		        break;
            case KNOWN_GUIDECURVE:
            case KNOWN_FREL_GC:
		        ReservoirElement res;
		        ReservoirOp resOp;
		        res=(ReservoirElement)((Function)this).element.getTopParent();
		        resOp=res.getReservoirOp();
		        
        		// Guide-curve conditions take the active operation set's guide-curve elevation for
        		// this step.
        		elevation=resOp.getActiveOpSet().getGuideCurveZone().getElevation(timeStep);

        		elevationContainer.array[timeStep.step] = Math.max(elevation,getMinElevation());
                storageContainer.array[timeStep.step] = elevationToStorage(elevationContainer.array[timeStep.step]);
		        break;
            case KNOWN_ELEVATION_CONST:
            case KNOWN_ELEV_FREL_CON:
                elevation=Math.max(getInitialElevation(),getMinElevation());
                
                elevationContainer.array[timeStep.step] = elevation;
                storageContainer.array[timeStep.step] = elevationToStorage(elevation);
                break;
            case KNOWN_ELEVATION_TS:
        	case KNOWN_ELEV_FREL_TS:
		        if((knownElevationContainer == null) || (timeStep.step >= knownElevationContainer.array.length) ||
		                   (!RMAConst.isValidValue(knownElevationContainer.array[timeStep.step]))) {
		            ((Function)this).printErrorMessage("getHindcastEquation","known elevation TS empty or invalid");
		            ((Function)this).element.getSystem().printMessage( "Date and Time: " + timeStep.dateTimeString() );
		            return 1;
		        }
		        elevationContainer.array[timeStep.step] = Math.max(knownElevationContainer.array[timeStep.step],getMinElevation());
		        storageContainer.array[timeStep.step] = elevationToStorage(knownElevationContainer.array[timeStep.step]);
		        
                break;
            // Codes outside the known set print a message and fail the step.
            default:
                ((Function)this).element.getSystem().printMessage("Storage.getHindcastEquation: unknown hindcastEquation "+hindcastEquation);
                ((Function)this).element.getSystem().printMessage( "Date and Time: " + timeStep.dateTimeString() );
                return 1;
        }
        
        // elevation set, deal with evap, seep, holdout, and outflow
        double evap=calcEvapFlow(timeStep);
        // Evaporation and seepage are computed after the elevation is set, so they use this step's
        // new elevation. They are also written into their own series.
        double seep=calcSeepageFlow(timeStep);
        inflowContainer.array[timeStep.step]=inflow;
        // Net inflow is inflow minus evaporation and seepage, and outflow is the plain sum of the
        // outflow nodes.
        netInflowContainer.array[timeStep.step]=inflow-evap-seep;
        outflowContainer.array[timeStep.step]=outflow;
        if(holdoutContainer!=null)
            calcHoldoutFlow(timeStep);
        // In a hindcast step the estimates equal the computed values.
        if(elevationEstContainer!=null)
            elevationEstContainer.array[timeStep.step]=elevationContainer.array[timeStep.step];
        if(outflowEstContainer!=null)
            outflowEstContainer.array[timeStep.step]=outflowContainer.array[timeStep.step];
        return 0;
    }
    
    /**
     * Returns the storage implied by a known or initial condition for the step, converting
     * elevation through the tables. Conditions other than these four give NEGATIVE_INFINITY, and
     * so does a missing or invalid known value.
     */
    public double getHindcastStorage(RunTimeStep timeStep) {
        double storage;

        int hindcastCondition = getHindcastCondition();

        if(hindcastCondition == KNOWN_STORAGE_TS) {
            if((knownStorageContainer == null) ||
               (!RMAConst.isValidValue(knownStorageContainer.array[timeStep.step])))
                return Double.NEGATIVE_INFINITY;
            storage = knownStorageContainer.array[timeStep.step];
            storageToElevation(storage);
        } else if(hindcastCondition == KNOWN_ELEVATION_TS) {
            if((knownElevationContainer == null) ||
               (!RMAConst.isValidValue(knownElevationContainer.array[timeStep.step])))
                return Double.NEGATIVE_INFINITY;
            storage = elevationToStorage(knownElevationContainer.array[timeStep.step]);
        } else if(hindcastCondition == KNOWN_ELEVATION_CONST) {
            storage = elevationToStorage(getInitialElevation());
        } else if(hindcastCondition == KNOWN_STORAGE_CONST) {
            storage = getInitialStorage();
            storageToElevation(storage);
        } else
            storage = Double.NEGATIVE_INFINITY;

        return storage;
    }

    /**
     * Stores this step's summed inflow and net inflow. Net inflow subtracts evaporation and
     * seepage and adds any pumpback volume as a flow. It returns true even when nothing was
     * summed.
     */
    public boolean computeInflow(RunTimeStep timeStep) {
        int count;
        int i;
        int eventIndex;
        double inflow;
        double evap;
        double seep;
        doubleArrayContainer tempContainer;
        double netin;
        double timeStepSeconds;

        inflow = 0.0;
        
        if(timeStep.step > 0) {
            eventIndex = timeStep.step-1;
        }

        count = inflowContainers.length;
        for (i=0; i<count; i++) {
                tempContainer = inflowContainers[i];
    
                if (tempContainer.array == null)
                    continue;
    
                inflow += tempContainer.array[timeStep.step];
         }

        evap=calcEvapFlow(timeStep);    
        seep=calcSeepageFlow(timeStep);    
        netin=inflow-evap-seep;
        timeStepSeconds=(double)timeStep.getTimeStepSeconds();
        if((pumpbackContainer!=null)&&(RMAConst.isValidValue(pumpbackContainer.array[timeStep.step]))) {
            netin=netin+pumpbackContainer.array[timeStep.step]/timeStepSeconds*DSDT_TO_Q;
        }
        inflowContainer.array[timeStep.step]=inflow;
        netInflowContainer.array[timeStep.step]=netin;
    
        return true;
    }

    /**
     * Continuity step: new storage from the previous storage plus the step's net flow volume,
     * floored at zero. It then derives elevation and area and records the inflow, outflow, holdout
     * and spill series. It returns 1 if a core series is missing, otherwise 0.
     */
    public int computeForecastStep(RunTimeStep timeStep) {
        int eventIndex;
        int 	count;
        int 	i;
        double inflow;
        double outflow;
        double netin;
        double evap;
        double seep;
        doubleArrayContainer tempContainer;
        double timeStepSeconds;

        inflow = 0.0;
        outflow = 0.0;
        
        // At step 0, the "previous" index is 0 itself, so the step's own stored values stand in
        // for the previous ones.
        if(timeStep.step > 0) {
            eventIndex = timeStep.step-1;
        } else {
            eventIndex = 0;
        }
        
        count = inflowContainers.length;
        for (i=0; i<count; i++) {
                tempContainer = inflowContainers[i];
    
                if (tempContainer.array == null)
                    continue;
    
                inflow = inflow + tempContainer.array[timeStep.step];
         }
        
        count = outflowNodeContainers.length;
        for (i=0; i<count; i++) {
                tempContainer = outflowNodeContainers[i];
    
                if (tempContainer.array == null)
                    continue;
    
                outflow = outflow + tempContainer.array[timeStep.step];
        }

        if (storageContainer == null)
            return 1;

        if (holdoutContainer == null)
            return 1;
        
        if(elevationContainer == null)
            return 1;
        
        timeStepSeconds=(double)timeStep.getTimeStepSeconds();    
        evap=calcEvapFlow(timeStep);
        seep=calcSeepageFlow(timeStep);
        double tinflow;
        
        // The trapezoidal form averages previous and current flows. The previous inflow has the
        // previous seepage and evaporation removed, and the current evaporation plus seepage is
        // subtracted here.
        if (instantaneousInput) {
            // previous step's inflow, less its seepage and evaporation
            tinflow = inflowContainer.array[eventIndex];
            if((seepageContainer!=null)&&(RMAConst.isValidValue(seepageContainer.array[eventIndex])))
                tinflow-=seepageContainer.array[eventIndex];
            if((evapContainer!=null)&&(RMAConst.isValidValue(evapContainer.array[eventIndex])))
                tinflow-=evapContainer.array[eventIndex];
        
            // For example, in English units with previous storage 1000, inflows 80 then 100,
            // outflows 40 then 60, no losses and an 86400-second step: (180−100)×43200÷43560 ≈
            // 79.34, giving ≈1079.34.
            storageContainer.array[timeStep.step] = storageContainer.array[eventIndex] +
                                                    (
                                                    (inflow+tinflow) -
                                                    (outflowContainer.array[eventIndex]+outflow) -
                                                    (evap+seep)
                                                    ) * (timeStepSeconds / (double)2) / DSDT_TO_Q;
        } else { 
            // Period-average form: (inflow−outflow−evaporation−seepage) × seconds ÷ DSDT_TO_Q. For
            // example, (100−60)×86400÷43560 ≈ 79.34.
            storageContainer.array[timeStep.step] = storageContainer.array[eventIndex] +
                                                    (inflow - outflow - evap - seep) * timeStepSeconds / DSDT_TO_Q;
        }
        
        if (storageContainer.array[timeStep.step] < 0)
            storageContainer.array[timeStep.step] = 0;
        
        // The floored storage drives the elevation, and that elevation drives the area. The area
        // series is written without a null check.
        elevationContainer.array[timeStep.step] = storageToElevation(storageContainer.array[timeStep.step]);
        reservoirAreaContainer.array[timeStep.step] = elevationToArea(elevationContainer.array[timeStep.step]);

        netin=inflow-evap-seep;
        if((pumpbackContainer!=null)&&(RMAConst.isValidValue(pumpbackContainer.array[timeStep.step]))) {
            netin=netin+pumpbackContainer.array[timeStep.step]/timeStepSeconds*DSDT_TO_Q;
        }
        inflowContainer.array[timeStep.step]=inflow;
        netInflowContainer.array[timeStep.step]=netin;
        outflowContainer.array[timeStep.step]=outflow;

        if(holdoutContainer!=null)
            calcHoldoutFlow(timeStep);
        if(spillContainer!=null) {
            calcSpillFlow(timeStep);
        }
        
        return 0;
    }

    /**
     * Evaporation plus seepage at one fixed elevation, used for both ends. Passing set=false
     * leaves the stored series untouched.
     */
    public double computeSubStepFlow(RunTimeStep timeStep,double value,double elevation) {
        double evap;
        double seep;
        
        evap=calcEvapFlow(timeStep, elevation, elevation, false);    
        seep=calcSeepageFlow(timeStep, elevation, elevation, false);
        return evap+seep;
    }

    /**
     * Spill is outflow minus each plant's valid flow, floored at zero after each subtraction. For
     * example, outflow 500 with plants at 300 and 250 gives 200, then 0. An invalid outflow is
     * copied as-is.
     */
    private void calcSpillFlow(RunTimeStep timeStep) {
        if((spillContainer==null)||(powerPlantFlowContainers==null))
            return;
        spillContainer.array[timeStep.step]=outflowContainer.array[timeStep.step];
        if(!RMAConst.isValidValue(spillContainer.array[timeStep.step]))
            return;
        for(int i=0;i<powerPlantFlowContainers.length;i++) {
            if(RMAConst.isValidValue(powerPlantFlowContainers[i].array[timeStep.step])) {
                spillContainer.array[timeStep.step]=spillContainer.array[timeStep.step]-powerPlantFlowContainers[i].array[timeStep.step];
                if(spillContainer.array[timeStep.step]<0)
                    spillContainer.array[timeStep.step]=0;
            }
        }
    }
    
    /**
     * Top table elevation. It returns 0 when the table is empty or that elevation is
     * NEGATIVE_INFINITY.
     */
    public double getMaxElevation() {
    	if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
    	
        if((elevationStoragePairs==null)||(elevationStoragePairs.size()<=0))
            return 0;
        int count=elevationStoragePairs.size();
        double c=elevationStoragePairs.getXValue(count-1);
        if(c==Double.NEGATIVE_INFINITY) {
            c=(double)0;
        }
        return c;
    }

    /**
     * Bottom table elevation, or -1 when the table is empty or that elevation is unset. The
     * hindcast cases use it as a lower clamp.
     */
    public double getMinElevation() {
    	if(elevationStoragePairs==null || elevationAreaPairs==null)
        	initElevStorAndElevAreaPV();
    	
        if((elevationStoragePairs==null)||(elevationStoragePairs.size()<=0))
            return (double)-1;
        double c=elevationStoragePairs.getXValue(0);
        if(c==Double.NEGATIVE_INFINITY) {
            c=-1;
        }
        return c;
    }

 /**
  * Conic storage at an elevation. It finds the interval and models the area as the square of a
  * root-area that varies linearly over the interval, then adds the frustum volume from the
  * interval's base storage. Elevations at or below the bottom return the first storage.
  */
 private double elevationToConicStorage(double elevation) {

     if ((elevationAreaPairs == null) || (elevationAreaPairs.size() <= 0))
     {
         return Double.NEGATIVE_INFINITY;
     }

     // Rebuilds the cached storages only when the cache is missing or its length differs from the
     // table size.
     if(conicStorageArray==null || conicStorageArray.length!=elevationAreaPairs.size()) {
            	conicStorageArray=getConicStorageArray(elevationAreaPairs,_firstStorageValue,_initialConicDepth);
            	if(conicStorageArray==null)
            		return Double.NEGATIVE_INFINITY;
            }
     double[] x = elevationAreaPairs.getXArray();
     double[] y = elevationAreaPairs.getYArray();

     if ((x == null) || (x.length < 2) || (y == null) || (y.length < 2))
     {
         return Double.NEGATIVE_INFINITY;
     }

     // return the first storage at or below the bottom elevation
     if (elevation <= x[0]) {
         return conicStorageArray[0];
     }

     double initialDepth = _initialConicDepth;

     if (initialDepth == Double.NEGATIVE_INFINITY)
         initialDepth = 0.0;

     if ((initialDepth == 0.0) && (y[0] > 0.0))
     {
         double initialDepth1 = (x[1] - x[0]) / (Math.sqrt(y[1] / y[0]) - 1.0);
     }

     // An elevation above the top falls in the last interval, so the top segment's shape is
     // extended upward.
     int i = elevationAreaPairs.findInterval(elevation);

     if (i >= (x.length - 1)) {
         i = x.length - 2;
     }

     double height = x[i + 1] - x[i];
     double depth;

     if (i == 0) {
         depth = initialDepth;
     }
     else {
         depth = height / (Math.sqrt(y[i + 1] / y[i]) - 1.0);
     }

     // SI areas are scaled by 10000
     double areaUnitFactor = 1.0;

     if (this.getUnitSystem() == 2) {
         areaUnitFactor = 10000.0;
     }
     // Area reaches y[i] at ratio 0 and y[i+1] at ratio 1. For example, with points (100,4) and
     // (110,16), elevation 105 gives area 9 and storage 0 + 5÷3×(4+9+6) ≈ 31.67.
     double ratio = (elevation - x[i]) / (x[i + 1] - x[i]);
     double ym = Math.sqrt(y[i] * y[i + 1]);
     double area = y[i] + (2.0 * (ym - y[i])) * ratio + (y[i] + y[i + 1] - 2.0 * ym) * ratio * ratio;
     return conicStorageArray[i] + (elevation - x[i]) / 3.0 * areaUnitFactor * (y[i] + area + Math.sqrt(y[i] * area));
 }

 // interpolation for conic storage values
 private double conicStorageToElevation(double storage) {
     // Inverse of the conic storage. It needs at least two interpolatable points and a set bottom
     // storage, otherwise it returns NEGATIVE_INFINITY. Storage at or below the first conic
     // storage returns the bottom elevation.
     if ((elevationAreaPairs == null) || (elevationAreaPairs.size() < 2))
     {
         return Double.NEGATIVE_INFINITY;
     }

     // can not interpolate conic storage without first storage value
     if (_firstStorageValue == Double.NEGATIVE_INFINITY)
     {
         return Double.NEGATIVE_INFINITY;
     }

     if (!elevationAreaPairs.canInterpX() || !elevationAreaPairs.canInterpY())
     {
         return Double.NEGATIVE_INFINITY;
     }


     double[] x = elevationAreaPairs.getXArray();
     double[] y = elevationAreaPairs.getYArray();

     if ((x == null) || (x.length < 2) || (y == null) || (y.length < 2))
     {
         return Double.NEGATIVE_INFINITY;
     }

     // build the conic storage array if needed
     if(conicStorageArray==null || conicStorageArray.length!=elevationAreaPairs.size()) {
     	conicStorageArray=getConicStorageArray(elevationAreaPairs,_firstStorageValue,_initialConicDepth);
     	if(conicStorageArray==null)
     		return Double.NEGATIVE_INFINITY;
     }
     
     if (storage <= conicStorageArray[0]) {
         return x[0];
     }

     double initialDepth = _initialConicDepth;
     if (initialDepth == Double.NEGATIVE_INFINITY)
         initialDepth = 0.0;
     if ((initialDepth == 0.0) && (y[0] > 0.0))
     {
         double initialDepth1 = (x[1] - x[0]) / (Math.sqrt(y[1] / y[0]) - 1.0);
     }
     
     // search for index closest to storage
     if(conicStorageArray==null || conicStorageArray.length!=elevationAreaPairs.size()) {
     	conicStorageArray=getConicStorageArray(elevationAreaPairs,_firstStorageValue,_initialConicDepth);
     	if(conicStorageArray==null)
     		return Double.NEGATIVE_INFINITY;
     }
     // The interval comes from Interpolate.bisearch on the cumulative storages, clamped to the
     // last interval for storage above the top.
     int i = Interpolate.bisearch(conicStorageArray, storage, conicStorageArray.length);
     if (i >= (conicStorageArray.length  - 1)) {
         i = conicStorageArray.length - 2;
     }

     // compute interval height
     double height = x[i + 1] - x[i];
     double depth;

     if (i == 0)
     {
         depth = initialDepth;
     }
     else
     {
         depth = height / (Math.sqrt(y[i + 1] / y[i]) - 1.0);
     }

     // SI areas are scaled by 10000
     double areaUnitFactor = 1.0;
     if (this.getUnitSystem() == 2) {
         areaUnitFactor = 10000.0;
     }
     // Converts the interval's end areas to circle diameters, sqrt(4A/π), with SI areas scaled by
     // 10000.
     double ymin = Math.sqrt(4.0 * y[i] * areaUnitFactor / Math.PI);
     double ymax = Math.sqrt(4.0 * y[i + 1] * areaUnitFactor / Math.PI);
     // Distance from the apex of the cone through both diameters down to the interval's bottom, by
     // similar triangles.
     double estimatedXOffset = height * ymin / (ymax - ymin);
     // Cone volume is π/12 × (Δdiameter÷height)² × length³. Solving for length³ adds the apex
     // cone's volume back in the return line.
     double storageOffset = (storage - conicStorageArray[i]) * 12.0 / Math.PI * Math.pow(height / (ymax - ymin), 2.0);

     // Cube root of the total cone volume term, minus the apex offset, plus the interval base. For
     // example, storage 31.67 on (100,4),(110,16) gives offset 10 and 2375+1000=3375, whose cube
     // root is 15, so the elevation is 15−10+100 = 105.
     return Math.pow(storageOffset + Math.pow(estimatedXOffset, 3.0), 0.3333333333) - estimatedXOffset + x[i];
 }

 /**
  * Returns the storage at the specified elevation given input
  * PairedValues for elevation/area and the storage at the bottom elevation.
  * An initial conic depth can be specified for the conic interpolation.
  * @param dz the elevation for which storage is desired
  * @param elevAreaPV the elevation/area PairedValues for conic interpolation
  * @param f0storage the storage at the bottom pool elevation (elevation/area table)
  * @param initialDepth the initial conic depth in the conic interpolation
  * @return the storage at the specified elevation
  */
 public static double getConicStorageForElevation(double dz, PairedValues elevAreaPV, double f0storage, double initialDepth) {
	// Builds the cumulative storages for this table and reuses them for the lookup, so each call
	// rebuilds the array.
	double conicStorageArray[]=getConicStorageArray(elevAreaPV,f0storage,initialDepth);
    return getConicStorageForElevation(dz,elevAreaPV, conicStorageArray,f0storage, initialDepth);
 }

 /**
  * Returns the storage at the specified elevation given input
  * PairedValues for elevation/area and the storage at the bottom elevation.
  * An initial conic depth can be specified for the conic interpolation.
  * @param dz the elevation for which storage is desired
  * @param elevAreaPV the elevation/area PairedValues for conic interpolation
  * @param conicStorageArray the storage at each elevation of the elevation/area table
  * @param f0storage the storage at the bottom pool elevation (elevation/area table)
  * @param initialDepth the initial conic depth in the conic interpolation
  * @return the storage at the specified elevation
  */
 public static double getConicStorageForElevation(double dz, PairedValues elevAreaPV, double conicStorageArray[],double f0storage, double initialDepth) {

     // Rejects a table with fewer than two points or an unset bottom storage, and also a table
     // that cannot be interpolated or a null storage array.
     if ((elevAreaPV == null) || (elevAreaPV.size() < 2) || (f0storage == Double.NEGATIVE_INFINITY))
     {
         return Double.NEGATIVE_INFINITY;
     }

     if (!elevAreaPV.canInterpX() || !elevAreaPV.canInterpY())
     {
         return Double.NEGATIVE_INFINITY;
     }

     double[] x = elevAreaPV.getXArray();
     double[] y = elevAreaPV.getYArray();

     if (initialDepth == Double.NEGATIVE_INFINITY)
         initialDepth = 0.0;

     if ((initialDepth == 0.0) && (y[0] > 0.0))
     {
         double initialDepth1 = (x[1] - x[0]) / (Math.sqrt(y[1] / y[0]) - 1.0);
     }

     if(conicStorageArray==null)
    	 return Double.NEGATIVE_INFINITY;
         
     // The lookup uses the table's own interval search and the same root-area profile as
     // elevationToConicStorage. The area factor comes from the table's unit system, not this
     // object's.
     int i = elevAreaPV.findInterval(dz);

     if (i >= (x.length - 1)) {
         i = x.length - 2;
     }

     double height = x[i + 1] - x[i];
     double depth;

     if (i == 0) {
         depth = initialDepth;
     }
     else {
         depth = height / (Math.sqrt(y[i + 1] / y[i]) - 1.0);
     }

     // SI areas are scaled by 10000
     double areaUnitFactor = 1.0;

     if (elevAreaPV.getUnitSystem() == 2) {
         areaUnitFactor = 10000.0;
     }
     double ratio = (dz - x[i]) / (x[i + 1] - x[i]);
     double ym = Math.sqrt(y[i] * y[i + 1]);
     double area = y[i] + (2.0 * (ym - y[i])) * ratio + (y[i] + y[i + 1] - 2.0 * ym) * ratio * ratio;
     return conicStorageArray[i] + (dz - x[i]) / 3.0 * areaUnitFactor * (y[i] + area + Math.sqrt(y[i] * area));
 }

 /**
  * Cumulative storages at each table elevation: each interval adds the frustum volume
  * h/3×(A1+A2+√(A1·A2)), scaled by 10000 for SI tables. For example, (100,4),(110,16) with bottom
  * storage 0 gives [0, 10÷3×28 ≈ 93.33].
  */
 public static double[] getConicStorageArray(PairedValues elevAreaPV, double f0storage, double initialDepth) {

     if ((elevAreaPV == null) || (elevAreaPV.size() < 2) || (f0storage == Double.NEGATIVE_INFINITY))
     {
         return null;
     }

     if (!elevAreaPV.canInterpX() || !elevAreaPV.canInterpY())
     {
         return null;
     }

     double[] x = elevAreaPV.getXArray();
     double[] y = elevAreaPV.getYArray();

     // SI areas are scaled by 10000
     double areaUnitFactor = 1.0;

     if (elevAreaPV.getUnitSystem() == 2) {
         areaUnitFactor = 10000.0;
     }

     if (initialDepth == Double.NEGATIVE_INFINITY)
         initialDepth = 0.0;

     if ((initialDepth == 0.0) && (y[0] > 0.0))
     {
         double initialDepth1 = (x[1] - x[0]) / (Math.sqrt(y[1] / y[0]) - 1.0);
     }

     // Same length as the table, so the caches compare this length with the table size to detect
     // staleness.
     double[] s = new double[x.length];

     // storage at the bottom elevation
     s[0] = f0storage;

     for (int i = 1; i < x.length; i++) {
         s[i] = s[i - 1] + (x[i] - x[i - 1]) / 3.0 * areaUnitFactor *
             (y[i - 1] + y[i] + Math.sqrt(y[i - 1] * y[i]));
     }

     return s;
 }



  /**
   * Clamps the initial conic depth between the prism depth S0÷A0 and the cone depth 3·S0÷A0. For
   * example, with S0=300, A0=50 and factor 1, 0 becomes 6 and 25 becomes 18. A non-positive bottom
   * storage gives 0. Both working tables must already be built.
   */
  public double calcInitialConicDepth() {
         double initialConicDepth = _initialConicDepth;

         if (initialConicDepth == Double.NEGATIVE_INFINITY)
             initialConicDepth = 0.0;

         double storage0 = elevationStoragePairs.getYValue(0);
         double[] y = elevationAreaPairs.getYArray();

         double areaUnitFactor = 1.0;
          if (elevationAreaPairs.getUnitSystem() == 2) {
            areaUnitFactor = 10000.0;
         }

         if ((storage0) > 0.0) {
             double maxInitialDepth = 3.0 * storage0 / (areaUnitFactor * y[0]);

             if (initialConicDepth > maxInitialDepth) {
                 initialConicDepth = maxInitialDepth;
             }

             double minInitialDepth = storage0 / (areaUnitFactor * y[0]);

             if (initialConicDepth < minInitialDepth) {
                 initialConicDepth = minInitialDepth;
             }
         }
         else {
             initialConicDepth = 0.0;
         }
         return initialConicDepth;
     }

     /**
      * Bottom area of the frustum below the first table point that holds the bottom storage at the
      * clamped depth: 0 at the cone limit and A0 at the prism limit. Both working tables must
      * already be built.
      */
     public double calcConicBottomArea() {
         double initialConicDepth = calcInitialConicDepth();

         double storage0 = elevationStoragePairs.getYValue(0);

         double[] y = elevationAreaPairs.getYArray();

         double bottomArea = 0.0;
         double areaUnitFactor = 1.0;

         if (elevationAreaPairs.getUnitSystem() == 2) {
           areaUnitFactor = 10000.0;
        }

         if ((storage0) > 0.0) {
             double maxInitialDepth = 3.0 * storage0 / (areaUnitFactor * y[0]);
             double minInitialDepth = storage0 / (areaUnitFactor * y[0]);

             if (initialConicDepth >= maxInitialDepth) {
                 bottomArea = 0.0;
             }
             else if (initialConicDepth <= minInitialDepth) {
                 bottomArea = y[0];
             }
             else {
                 // Solves S0 = d/3×(A0+Ab+√(A0·Ab)) for Ab. For example, S0=300, A0=50 and d=12
                 // give R=75 and Ab = 0.5×(−50+150−√7500) ≈ 6.70.
                 double storageRatio = 3.0 * storage0 / initialConicDepth / areaUnitFactor;
                 bottomArea = 0.5 * (-y[0] + 2.0 * storageRatio -
                                         Math.sqrt(y[0] * (4.0 * storageRatio - 3.0 * y[0])));
             }
         }
         return bottomArea;
     }

    /**
     * Replaces every capacity record with rows from the paired data, taking storage from Y row 0
     * and area from Y row 1. Null input leaves the vector empty.
     */
    private void copyIntoCapacityVector(PairedValuesExt newVals) {
        int i,numCount;
        double[][] data;
        double[] xArray=null;
        CapacityRecord record;
        
        if(_capacityVector==null)
            _capacityVector=new Vector();
        else
            _capacityVector.clear();
        if(newVals==null) return;
        
        numCount=newVals.size();
        xArray=newVals.getXArray();
        data=newVals.getYData();

        for(i=0;i<numCount;i++) {
            record=new CapacityRecord();
            record.elev=xArray[i];
            record.stor=data[0][i];
            record.area=data[1][i];
            _capacityVector.add(record);
        }
    }
    
    /**
     * Rewrites the paired data from the records in order. Every record must be non-null here.
     */
    private void copyFromCapacityVectory(PairedValuesExt oldVals) {
        int i;
        CapacityRecord record;
        
        oldVals.clearValues();
        for(i=0;i<_capacityVector.size();i++) {
            record=(CapacityRecord)_capacityVector.get(i);
            oldVals.addPair(record.elev, new double[] {record.stor, record.area});
        }
    }
    
    /**
     * Reflective access for this class's fields. Access failures fall through to the superclass
     * handler.
     */
    public Object getFieldObject(Field field){
        try {
            return field.get(this);

        } catch (IllegalAccessException ex) {
        }                

        return super.getFieldObject(field);
    }
    
    /**
     * Either an access failure or a type mismatch hands the field to the superclass setter.
     */
    public boolean setFieldObject(Field field, Object obj){
        try {
            field.set(this, obj);
            return true;

        } catch (IllegalAccessException ex) {
        } 
        catch (IllegalArgumentException ex) {
            return super.setFieldObject(field, obj);
        }  

        return super.setFieldObject(field, obj);
    }

    /**
     * Writes the pool inputs into the report element. It writes the table elevations, then either
     * the conic depth and areas or the storage and area columns, then the seepage and evaporation
     * settings. The element and attribute names are exact strings that report readers match.
     */
    public void outputReport(AlternativeInputReport model, org.jdom.Element alternativedataelement) {
        org.jdom.Element poolElevationElement = new org.jdom.Element("Pool_Elevation");
        alternativedataelement.addContent(poolElevationElement);
        
        XMLUtilities.createArrayElements(poolElevationElement, this.getElevationStorageValues().getXArray());
        alternativedataelement.setAttribute("Use_Conic_Interpolation", Boolean.toString(this._useConicInterpolation));
        
        if(_useConicInterpolation){
            alternativedataelement.setAttribute("Initial_Conic_Depth", Double.toString(this.getInitialConicDepth()));
            org.jdom.Element conicAreaElement = new org.jdom.Element("Conic_Area");
            alternativedataelement.addContent(conicAreaElement);
            XMLUtilities.createArrayElements(conicAreaElement, this.getConicElevationAreaValues().getYArray());
            
        }
        else{
            org.jdom.Element storageElement = new org.jdom.Element("Storage");
            alternativedataelement.addContent(storageElement);
            XMLUtilities.createArrayElements(storageElement, this.getElevationStorageValues().getYArray());
            
            org.jdom.Element areaElement = new org.jdom.Element("Area");
            alternativedataelement.addContent(areaElement);
            XMLUtilities.createArrayElements(areaElement, this.getElevationAreaValues().getYArray());
            
        }
        
        alternativedataelement.setAttribute("Has_Seepage", Boolean.toString(this._usesSeepage));
        if(this._usesSeepage){
            org.jdom.Element seepageElement = new org.jdom.Element("Seepage");
            alternativedataelement.addContent(seepageElement);
            seepageElement.setAttribute("Seepage_Type", Integer.toString(this._seepageType));
            // Seepage type 0 writes only the constant, and any other type writes the function's
            // elevation and seepage columns.
            if(this._seepageType == 0){
                seepageElement.setAttribute("Contant_Seepage", Double.toString(this._constSeepage));
            }
            else{
                org.jdom.Element seepageElevElement = new org.jdom.Element("Seepage_Elev");
                seepageElement.addContent(seepageElevElement);
                XMLUtilities.createArrayElements(seepageElevElement, this._seepageValues.getXArray());
                
                org.jdom.Element seepageSeepageElement = new org.jdom.Element("Seepage_Seepage");
                seepageElement.addContent(seepageSeepageElement);
                XMLUtilities.createArrayElements(seepageSeepageElement, this._seepageValues.getYArray());
            }
        }
        alternativedataelement.setAttribute("Has_Evap", Boolean.toString(this._usesEvap));
        // The monthly values are written only for type 0.
        if(this._usesEvap){
            alternativedataelement.setAttribute("Evap_Type", "Monthly");
            org.jdom.Element evaperationElement = new org.jdom.Element("Evaperation");
            alternativedataelement.addContent(evaperationElement);
            evaperationElement.setAttribute("Seepage_Type", Integer.toString(this._evapType));
            if(this._evapType == 0){
                org.jdom.Element monthlyEvapsElement = new org.jdom.Element("Monthly_Evaps");
                evaperationElement.addContent(monthlyEvapsElement);
                XMLUtilities.createArrayElements(monthlyEvapsElement, this._monthlyEvap);
            }
        } 
        else{
            alternativedataelement.setAttribute("Evap_Type", "Time Series");
        }
    }

    /**
     * Recomputes elevation and area from storage for nsteps steps starting at the current one.
     * step+nsteps must not exceed the array lengths.
     */
    public void updateSystemState(RunTimeStep timeStep, int nsteps) {
        for(int i=0;i<nsteps;i++) {
            elevationContainer.array[timeStep.step+i]=storageToElevation(storageContainer.array[timeStep.step+i]);
            reservoirAreaContainer.array[timeStep.step+i]=elevationToArea(elevationContainer.array[timeStep.step+i]);
        }
    }
    
    /**
     * Latest valid elevation at or before the step, through getBoundedArrayValue.
     */
    public double getElevationBounded(RunTimeStep timeStep){
        return getBoundedArrayValue(timeStep.step, elevationContainer);
    }
}
