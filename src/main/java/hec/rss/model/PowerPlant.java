/*
 * Models a hydropower plant on an adjustable-flow outlet. Method codes choose whether efficiency,
 * capacity, station use and hydraulic loss come from a constant or from a paired-value table.
 * initialize must run before computePower, because it caches the output series containers, the
 * owning element and the efficiency scale, and it sets the kW factor that every instance shares.
 * For each step, computePower turns pool elevation, tailwater and release into net flow, net head,
 * efficiency and capacity-limited power, and writes them, with energy and load factor, at
 * rts.step. getRequiredRelease and calcMaxCapability invert this with a coarse-to-fine grid search
 * over release, while the other methods expose, clone, label and report the tables.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.lang.NamedType;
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

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * Engineering data lives in ordinary fields; run-time state lives in transient fields, which Java
 * serialization skips and which are rebuilt by initialize and by the tailwater lookup.
 */
public class PowerPlant extends NamedType implements RssModelVariableConstants, AltInputReportInfc
{


	/**
	 * Efficiency method codes stored in _efficiencyMethod. setEfficiencyMethod accepts only 0 to
	 * 4, so adding a code also means raising that bound.
	 */
	public static final int EFFC_CONST = 0;
	public static final int EFFC_BY_ELEV = 1;
	public static final int EFFC_BY_REL = 2;
	public static final int EFFC_BY_HEAD = 3;
	public static final int EFFC_BY_HILLCURVE = 4;

	/**
	 * Station use method codes; setStationUseMethod accepts only 0 and 1.
	 */
	public static final int SUSE_CONST = 0;
	public static final int SUSE_BY_REL = 1;

	/**
	 * Hydraulic loss method codes; setHydLossMethod accepts only 0 and 1.
	 */
	public static final int HLOSS_CONST = 0;
	public static final int HLOSS_BY_REL = 1;

	/**
	 * Capacity method codes read by getCapacity, getMaxCapacity, canCompute and outputReport;
	 * setCapacityMethod accepts only 0 to 4.
	 */
	public static final int CAPACITY_CONST = 0;
	public static final int CAPACITY_BY_ELEV = 1;
	public static final int CAPACITY_BY_STORAGE = 2;
	public static final int CAPACITY_BY_REL = 3;
	public static final int CAPACITY_BY_HEAD = 4;
  

  /**
   * Outlet this plant belongs to. Most methods cast it to both Function and RssTSLocationObject,
   * so it must be both, and it must be set before any computation.
   */
  AdjustableFlow _adjustableFlow;
  /**
   * Negative infinity marks a constant as unset. Station use and hydraulic loss then fall back to
   * 0, and an unset overload counts as 1 in the power computations.
   */
  double _capacity = Double.NEGATIVE_INFINITY;
  double _overload = Double.NEGATIVE_INFINITY;
  double _constEff = Double.NEGATIVE_INFINITY;
  double _constSUse = Double.NEGATIVE_INFINITY;
  double _constHUse = Double.NEGATIVE_INFINITY;
  PairedValues _capacityByElev;  
  PairedValues _capacityByStorage;  
  PairedValues _capacityByRelease;  
  PairedValues _capacityByOpHead;  
  PairedValues _efficiencyByElev;  
  PairedValues _efficiencyByRelease;  
  PairedValues _efficiencyByOpHead;  
  /**
   * Hill curve table. Its X values are heads, and column index q pairs with entry q of
   * _efficiencyHillCurveTurbineInflows.
   */
  PairedValuesExt _efficiencyByHillCurve; 
  /**
   * Largest value of the hill curve, cached by initialize and returned when efficiency is
   * requested with no flow. It stays null until initialize runs with the hill curve method
   * selected.
   */
  private transient Double largestHillEfficiency; 
  /**
   * Turbine flows for the hill curve columns, read as ascending: the first entry is taken as the
   * minimum, the last as the maximum, and the column search stops at the first entry not below the
   * flow. Interpolation needs at least two entries.
   */
  double[] _efficiencyHillCurveTurbineInflows; 
  PairedValues _stationUseByRelease;  
  PairedValues _hydLossByRelease;

  /**
   * Every selector starts at its constant option, so a new plant uses _capacity, _constEff,
   * _constSUse and _constHUse until a method is changed.
   */
  int _capacityMethod = CAPACITY_CONST;
  int _efficiencyMethod = EFFC_CONST;
  int _stationUseMethod = SUSE_CONST;
  int _hydLossMethod = HLOSS_CONST;

  /**
   * Power is flow times head times efficiency times this factor, divided by 1000. The English
   * factor applies when the outlet's unit system is 1, and the SI factor otherwise.
   */
  public static final double KW_CONST_ENGLISH = 0.0846;
  public static final double KW_CONST_SI = 9.8;
  /**
   * Static, so it is shared by every plant. Whichever plant last ran initialize or
   * getRequiredReleaseOld sets the factor used by all of them, including by the static
   * computeKwPower.
   */
  public static double kwConversionFactor = KW_CONST_ENGLISH;

  /**
   * Release restrictions apply only while their flag is set. The minimum efficiency for release is
   * read as a percent when it is above 1.
   */
  boolean _restrictMinPowerRel = false;
  double _minPowerRel = 0;
  boolean _restrictMinEffForRel = false;
  double _minEffForRel = 0;
  boolean _restrictMaxPowerRel = false;
  double _maxPowerRel = 0;

  /**
   * Run-time references filled by initialize. computePower writes the series containers at index
   * rts.step, so initialize must run before the first step.
   */
  private transient Element element;
  private transient TailwaterElevation tailwaterElevation;
  private transient doubleArrayContainer efficiencySeries;
  private transient doubleArrayContainer turbineFlowSeries;
  private transient doubleArrayContainer hydLossSeries;
  private transient doubleArrayContainer energySeries;
  private transient doubleArrayContainer powerSeries;
  private transient doubleArrayContainer loadFactorSeries;
  private transient doubleArrayContainer releaseSeries;
  private transient doubleArrayContainer maxPowerSeries;
  private transient doubleArrayContainer capacitySeries;

  /**
   * Efficiency scaling set by initialize. efficiencyScale turns table values into fractions, and
   * efficiencyFactor is the largest efficiency as a fraction, used whenever the selected method
   * has no usable table or input. For a table whose largest value is 92, the scale is 0.01 and the
   * factor 0.92.
   */
  private transient double efficiencyFactor = 1.;
  private transient double efficiencyScale = 1.;

  private transient PairedValues  pairedValuesScratch = null;

  /**
   * Reused step that getTailwaterElevation and getPoolElevation point at the previous step, so no
   * object is created per call.
   */
  private transient RunTimeStep scratchStep = new RunTimeStep();
  

  /**
   * Leaves the outlet null; setAdjustableFlow must be called before any computation or table
   * access.
   */
  public PowerPlant() {
  }

  
  /**
   * Builds the DSS B part for output series from the outlet's full name list plus POWERPLANT,
   * joined by dashes through the system's unique-part generator. A null name list yields a part
   * built from POWERPLANT alone.
   */
  protected String getOutputBPart()
  {
    List bList = _adjustableFlow.getFullNameList();
    if ( bList == null )
      bList = new ArrayList();
    bList.add("POWERPLANT");
    return ((RssTSLocationObject)_adjustableFlow).getSystem().generateUniquePathPart(bList, "-");
  }

  /**
   * Gives each non-null table a DSS identifier in the system's paired-data file. The A part is the
   * top parent's name, the B part is the outlet name plus a table label, and the C part names the
   * table's X and Y parameters.
   */
  public void setupForSerialization() {
	    DSSPathname useDSSPath = new DSSPathname();
	    DSSPathPartGenerator dssPathPartGenerator = new RSimDssPathPartGenerator();
	    List pathNameScratchList = new ArrayList();
	    String topParentName = ((Function)_adjustableFlow).getElement().getTopParent().getName();

	    pathNameScratchList.add(topParentName);
	    
	    String aPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "");
	    useDSSPath.setAPart(aPart);
	    // Reassigned in every block below, so one table's B part is never reused for the next.
	    String bPart = null;
	    // B parts come from the system when one exists; without a system, the plain path part
	    // generator builds them.
	    RssSystem system = ((RssTSLocationObject)_adjustableFlow).getSystem();
	    String dssFilePath = ((Function)_adjustableFlow).getElement().getSystem().getDssPairedDataFilePath();

	    if (_efficiencyByElev!=null) {
	        pathNameScratchList.clear();
	        pathNameScratchList.add(_adjustableFlow.getName());
	        pathNameScratchList.add("Eff By Elev");

	        if (system != null)
	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	        else
	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");


	        useDSSPath.setBPart(bPart);
	        // Each C part is the X parameter name and the Y parameter name joined by a dash; here
	        // that is elevation and percent.
	        String cPart = Parameter.getParamString(Parameter.PARAMID_ELEV)+"-"+Parameter.getParamString(Parameter.PARAMID_PERCENT);
	        useDSSPath.setCPart(cPart);
	        String dssPath = useDSSPath.getPathname();
	        _efficiencyByElev.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
	        _efficiencyByElev.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));
	      }

	  	    if (_efficiencyByRelease !=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add("Eff By Release");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_FLOW)+"-"+Parameter.getParamString(Parameter.PARAMID_PERCENT);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        // Any exception from setting the unit system is swallowed, so the identifier below
	  	        // is still assigned.
	  	        try{_efficiencyByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());}
	  	        catch(Exception e){}
	  	        _efficiencyByRelease.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));
	  	      }

	  	    if (_efficiencyByOpHead !=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add("Eff By Head");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_STAGE)+"-"+Parameter.getParamString(Parameter.PARAMID_PERCENT);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        _efficiencyByOpHead.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));
	  	      }

	  	    	    if (_stationUseByRelease !=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add("Station Use");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        // Station use maps flow to flow, so both halves of the C part name the flow
	  	        // parameter.
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_FLOW)+"-"+Parameter.getParamString(Parameter.PARAMID_FLOW);
	  	        useDSSPath.setCPart(cPart);
	  	      _stationUseByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
	  	        String dssPath = useDSSPath.getPathname();
	  	        _stationUseByRelease.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));
	  	      }

	  	    if (_hydLossByRelease !=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add("Hyd Loss");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        // Hydraulic loss maps flow to an elevation difference, hence flow then elevation.
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_FLOW)+"-"+Parameter.getParamString(Parameter.PARAMID_ELEV);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        _hydLossByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
	  	        _hydLossByRelease.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));
	  	      }

	  	    	    if (_capacityByElev!=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add(" PowerCap By Elev");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        // Every capacity table uses power as its Y parameter; only the X parameter differs
	  	        // among elevation, storage, flow and stage.
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_ELEV)+"-"+Parameter.getParamString(Parameter.PARAMID_POWER);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        _capacityByElev.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
	  	        _capacityByElev.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));

	  	      }

	  	    	    if (_capacityByStorage!=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add(" PowerCap By Storage");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_STOR)+"-"+Parameter.getParamString(Parameter.PARAMID_POWER);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        try{_capacityByStorage.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());}
	  	        catch(Exception e){}
	  	        _capacityByStorage.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));

	  	      }

	  	    	    if (_capacityByRelease!=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add(" PowerCap By Release");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_FLOW)+"-"+Parameter.getParamString(Parameter.PARAMID_POWER);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        try{_capacityByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());}
	  	        catch(Exception e){}
	  	        _capacityByRelease.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));

	  	      }

	  	    	    if (_capacityByOpHead!=null) {
	  	        pathNameScratchList.clear();
	  	        pathNameScratchList.add(_adjustableFlow.getName());
	  	        pathNameScratchList.add(" PowerCap By OpHead");

	  	        if (system != null)
	  	          bPart = system.generateUniquePathPart(pathNameScratchList, "-");
	  	        else
	  	          bPart = dssPathPartGenerator.generatePathnamePart(pathNameScratchList, "-");

	  	        useDSSPath.setBPart(bPart);
	  	        String cPart = Parameter.getParamString(Parameter.PARAMID_STAGE)+"-"+Parameter.getParamString(Parameter.PARAMID_POWER);
	  	        useDSSPath.setCPart(cPart);
	  	        String dssPath = useDSSPath.getPathname();
	  	        try{_capacityByOpHead.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());}
	  	        catch(Exception e){}
	  	        _capacityByOpHead.setDssIdentifer(new DSSIdentifier(dssFilePath, dssPath));

	  	      }

	  }	  
  
  /**
   * Binds the plant to its outlet; all other state keeps its defaults until it is set or
   * initialized.
   */
  public PowerPlant(AdjustableFlow af) {
    _adjustableFlow = af;
  }

  /**
   * Prepares the plant for a run and returns false only when no outlet is set. It must precede
   * computePower and any hill-curve efficiency request, since both rely on what it caches.
   */
  public boolean initialize() {
    // Drops the cached tailwater so findTailwaterElevation searches again against the current
    // model.
    tailwaterElevation=null;
    AdjustableFlow af = getAdjustableFlow();
    if (af==null) return false;
    // Sets the class-wide factor, which every plant shares, from this outlet's unit system.
    kwConversionFactor = ((Function)_adjustableFlow).getUnitSystem()==1 ? 
    		PowerPlant.KW_CONST_ENGLISH : PowerPlant.KW_CONST_SI;
    // The nine containers fetched here use the same nine IDs that updateTSProxyList and
    // getActiveTSRecordProxies handle.
    efficiencySeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_EFF);
    turbineFlowSeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_HDPWR);
    hydLossSeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_HYDLSS);
    energySeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_ENGYGEN);
    powerSeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_PWRCAP);
    loadFactorSeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_PLNTFAC);
    releaseSeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_FLWPWR);
    maxPowerSeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_CAPABILITY);
    capacitySeries = ((RssTSLocationObject)af).getTSContainer(VID_PWR_MAXCAPACITY);

    // Cached for getPoolElevation.
    element = ((Function)af).getElement();

    // Largest efficiency for the selected method. It stays 1 when the table is missing or empty,
    // which gives a scale of 1 and a factor of 1.
    double max = 1.;
    switch (_efficiencyMethod) {
      case EFFC_CONST:
        max = _constEff;
        break;
      case EFFC_BY_ELEV:
        if (_efficiencyByElev!=null && _efficiencyByElev.size()>0)
          max = _efficiencyByElev.getMaxY();
        break;
      case EFFC_BY_REL:
        if (_efficiencyByRelease!=null && _efficiencyByRelease.size()>0)
          max = _efficiencyByRelease.getMaxY();
        break;
      case EFFC_BY_HEAD:
        if (_efficiencyByOpHead!=null && _efficiencyByOpHead.size()>0)
          max = _efficiencyByOpHead.getMaxY();
        break;
      case EFFC_BY_HILLCURVE:
        // Requires _efficiencyByHillCurve to be set when this method is chosen. The cached value
        // also serves calcEfficiencyByHillCurve when no flow is given.
        largestHillEfficiency = _efficiencyByHillCurve.getLargestValue();
        max = largestHillEfficiency.doubleValue();
    }

    // A maximum above 1 is taken to mean the tables hold percents. A maximum of 90 gives scale
    // 0.01 and factor 0.9, while a maximum of 0.9 gives scale 1 and factor 0.9.
    if (max>1.) {
      efficiencyScale = .01;
      efficiencyFactor = max * efficiencyScale;
    } else {
      efficiencyFactor = max;
      efficiencyScale  = 1.;
    }
    return true;
  }


  /**
   * Computes and records one step of plant output and returns the power. When elevation, release
   * or tailwater is invalid, it writes a large negative value to seven of the series and returns
   * that same value.
   */
  public  double computePower(RunTimeStep rts, double elev, double release) {
    // Tailwater may come from the previous step if the current one is not yet computed. This head
    // is gross and only feeds the capability figure.
    double tw = getTailwaterElevation(rts);
    double head = Math.max(0., elev - tw);
    if (RMAConst.isValidValue(elev) &&
        RMAConst.isValidValue(release) &&
        RMAConst.isValidValue(tw)) {
      // Station use is taken from the gross release, and net flow is then clamped at zero so a
      // large station use cannot make power negative.
      double net = release;
      net -= getStationUse(release);
      if (net<0.) net=0;

      // Hydraulic loss is looked up at the net turbine flow, and the resulting net head is clamped
      // at zero.
      double hLoss = getHydraulicLoss(net);
      double tHead = elev-tw-hLoss;
      if (tHead<0) tHead=0;

      double eff = calcEfficiency(elev, tHead, net);
      efficiencySeries.array[rts.step] = eff;
      // The series fetched under VID_PWR_HDPWR receives the net head.
      turbineFlowSeries.array[rts.step] = tHead;
      hydLossSeries.array[rts.step] = hLoss;

      double kw = computeKwPower(net, tHead, eff);

      // Capacity is looked up with net head and net flow. The overload factor applies only to
      // constant capacity and only when it is above 1, so capacity 100 with overload 1.15 allows
      // 115.
      double capacity = getCapacity(elev, tHead, net);
      double overload = 1.;
      if (_capacityMethod==CAPACITY_CONST &&
          _overload>1 && _overload!=Double.NEGATIVE_INFINITY)
        overload= _overload;
      double maxCapacity = capacity*overload;

      // limit the power to the capacity and adjust the release to match
      if (kw>maxCapacity) {
        kw = maxCapacity;
        // Inverts computeKwPower to find the flow that yields the capped power. With cap 5, net
        // head 100, efficiency 0.9 and the English factor, 5*1000/(100*0.9*0.0846) is about 656.7.
        double tcfs = kw*1000./(tHead * eff * kwConversionFactor);
        net = tcfs;
      }
      // Capability uses gross head, with negative infinity passed for both the minimum capacity
      // and the capacity limit.
      double maxPower = calcMaxCapability(elev,head,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
      

      // The recorded release is the net flow, possibly reduced by the capacity limit, not the
      // release passed in.
      releaseSeries.array[rts.step] = net;
      powerSeries.array[rts.step] = kw;
      maxPowerSeries.array[rts.step] = maxPower;
      capacitySeries.array[rts.step] = maxCapacity;
      // Energy starts at zero, so the first end-of-interval step, which has no previous power,
      // records none.
      energySeries.array[rts.step] = 0.;
      // Step length in hours; a 60-minute step gives 1.
      double timeStep = rts.rtw.getTimeStepMinutes()/60.;
      if (!rts.isPerAvgTimeStep() ) {
        // note step is running at end of interval
        if (rts.step>0 &&
            RMAConst.isValidValue(powerSeries.array[rts.step]) &&
            RMAConst.isValidValue(powerSeries.array[rts.step-1])) {
          // End-of-interval powers are averaged by trapezoid: powers of 100 then 120 over one hour
          // give an energy of 110.
          double kwm = .5*(powerSeries.array[rts.step] + powerSeries.array[rts.step-1]);
          energySeries.array[rts.step] = kwm*timeStep;
        }
      } else {
        // step is already averaged
        if (RMAConst.isValidValue(powerSeries.array[rts.step])) {
          // Period-average power already covers the interval, so it is multiplied by the hours
          // directly.
          double kwm = powerSeries.array[rts.step];
          energySeries.array[rts.step] = kwm*timeStep;
        }
      }
      // Load factor is energy divided by the energy at full capability. An energy of 110 against a
      // capability of 150 for one hour gives about 0.733; zero or negative capability leaves it at
      // 0.
      double maxEnergy = maxPower*timeStep;
      double lf = 0;
      if (maxEnergy>0) {
        lf = energySeries.array[rts.step]/maxEnergy;
      }

      loadFactorSeries.array[rts.step] = lf;

      return kw;
    }
    // On invalid input, energy and load factor for this step are not written, while the other
    // seven series and the return value all take this same large negative value.
    efficiencySeries.array[rts.step] = -3.4028234663852886E38;
    turbineFlowSeries.array[rts.step] = -3.4028234663852886E38;
    hydLossSeries.array[rts.step] = -3.4028234663852886E38;
    releaseSeries.array[rts.step] = -3.4028234663852886E38;
    powerSeries.array[rts.step] = -3.4028234663852886E38;
    maxPowerSeries.array[rts.step] = -3.4028234663852886E38;
    capacitySeries.array[rts.step] = -3.4028234663852886E38;
    return -3.4028234663852886E38;
  }


  /**
   * Power for a release with the capacity limit applied.
   */
  public double calculatePower(double release, double elev, double tailwater) {
    return calculatePower(release, elev, tailwater, true);
  }


  /**
   * Computes power without writing any series, so it can be called repeatedly during searches.
   * Passing capacityLimited false returns the unclipped power.
   */
  public double calculatePower(double release, double elev, double tailwater,
                               boolean capacityLimited) {
    double inflow = release;
    double net = release;
    net -= getStationUse(release);
    if (net<0.) net=0;
    // Unlike computePower, net head is not clamped at zero here, so a tailwater above the pool
    // gives negative head and negative power.
    double tHead = elev-tailwater-getHydraulicLoss(net);
    double eff = calcEfficiency(elev, tHead, net);
    double kw = computeKwPower(net, tHead, eff);
    if (capacityLimited) {
      // Capacity is looked up with gross head and the release as given, rather than net head and
      // net flow as in computePower. Overload follows the same constant-only rule.
      double capacity = getCapacity(elev, elev-tailwater, inflow);
      double overload = 1.;
      if (_capacityMethod==CAPACITY_CONST &&
          _overload>1 && _overload!=Double.NEGATIVE_INFINITY)
        overload= _overload;
      double maxCapacity = capacity*overload;

      if (kw>maxCapacity) kw = maxCapacity;
    }

    return kw;
  }

  /**
   * Static, and reads the shared factor, so the result depends on the last initialize. Flow 1000,
   * head 100 and efficiency 0.9 with factor 0.0846 give 7614 before the division and 7.614 after
   * it.
   */
  public static double computeKwPower(double flow, double head, double eff) {
    double kw = flow*head*eff*kwConversionFactor;
    kw /= 1000.;
    return kw;
  }


  /**
   * Maximum capability at this pool and tailwater, with gross head clamped at zero and no extra
   * flow bounds.
   */
  public double calculateAvailablePowerCapacity(double elev, double tw) {
    return calcMaxCapability(elev,Math.max(0.,elev-tw),Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
  }

  /**
   * Returns the release needed to produce the target power.
   * The release range between the minimum and maximum power release is
   * searched in ten steps, three times over. Each pass narrows the range to
   * the step where the target is reached (interpolating linearly within it)
   * or, when the target cannot be reached, to the steps around the best power.
   *
   * @param target power requested
   * @param elev   pool elevation
   * @param tw     tailwater elevation
   * @return the required release
   */
  public double getRequiredRelease(double target, double elev, double tw) {
    //#
    //#  first, a few sanity checks
    //#
    if (Math.abs(target) < 1.e-8) return 0.0;
    // Gross head; calcCapability subtracts hydraulic loss from it for each trial flow.
    double operatingHead = Math.max(0., elev - tw);
    //#
    //#  if zero capacity, then release must be "no release"
    //#
    double maxFlow = _adjustableFlow.getCapacity( elev );
    // A zero or negative outlet capacity at this elevation means no release can produce power.
    if( maxFlow <= 0.) return 0.;
    //#
    //#  limit max possible release to the max power release
    //#
    if (_restrictMaxPowerRel && RMAConst.isValidValue(_maxPowerRel)) {
      maxFlow = Math.min( maxFlow, _maxPowerRel );
    }//endIf
    //#
    //#  limit min possible release to the min power release
    //#
    double minFlow = 0.;
    if (_restrictMinPowerRel && RMAConst.isValidValue(_minPowerRel)) {
      minFlow = Math.max(0, _minPowerRel );
    }//endIf
    //#
    //#  if min is max, then simply return min
    //#
    if( minFlow == maxFlow){
      // Only one flow is possible, so no search is needed.
      return minFlow;
    }//endIf
    // Three passes of ten steps each shrink the bracket; a range of 0 to 1000 first uses steps of
    // 100.
    int spaceNumDivs = 10;
    int searchDepth = 3;
    double retFlow = minFlow;
    double bestGuess = minFlow;

    for (int depLevel = 0; depLevel < searchDepth; depLevel++ ){
      double increment = (maxFlow - minFlow) / (double) spaceNumDivs;
      boolean done = false;
      double prevFlow = minFlow;
      // Power at the lower end is the starting reference for both interpolation and the best
      // power; the lower end itself is not tested against the target.
      double prevPower = calcCapability(elev, operatingHead, prevFlow);
      double pMax = prevPower;
      int bestI = 0;
      for (int i = 1; i <= spaceNumDivs; i++) {
        double curFlow = minFlow + (i * increment);
        double curPower = calcCapability(elev, operatingHead, curFlow);
        // Tracks the greatest power seen, which is used if the target is never reached. bestGuess
        // carries over from one pass to the next.
        if (curPower > pMax) {
          pMax = curPower;
          bestGuess = curFlow;
          bestI = i;
        }//endIf
        // Written as a negated test so that a NaN power counts as not reaching the target.
        if (!(curPower >= target)) {
          prevFlow = curFlow;
          prevPower = curPower;
          continue;
        }//endIf
        //#
        //#  target reached, interpolate linearly between the
        //#  bracketing flows and search that step next
        //#
        retFlow = prevFlow + (curFlow - prevFlow) * (target - prevPower) / (curPower - prevPower);
        maxFlow = curFlow;
        minFlow = curFlow - increment;
        done = true;
        break;
      }//end forI
      //#
      //#  in case could not get to target power,
      //#  adjust to greatest power around that point
      //#
      if (!done) {
        // Target out of reach in this range: the flow of greatest power is returned, and the next
        // pass searches one step on either side of it. A best step of 7 in a 0 to 1000 range gives
        // 600 to 800 next.
        retFlow = bestGuess;
        int searchStart = Math.max(0, bestI - 1);
        maxFlow = minFlow + Math.min(spaceNumDivs, bestI + 1) * increment;
        minFlow += searchStart * increment;
      }//endIf
    }//end forDepLevel

    // The last pass's result, whether interpolated or taken from the best power.
    return retFlow;
  }

    /**
     * Returns the release required to produce the target power, iterating on
     * station use, efficiency and hydraulic loss, then applying the power
     * release and minimum efficiency restrictions.
     *
     * @param target power requested
     * @param elev pool elevation
     * @param tw tailwater elevation
     * @return required release
     */
    public double getRequiredReleaseOld(double target,double elev,double tw) {
	    //# if nothing is needed ... then don't release anything
	    if( Math.abs(target) < 1.e-8 ) return 0.0;
	
	    // Starts from the loss at zero flow and the efficiency with no flow, which for the hill
	    // curve is its largest value.
	    double hloss = getHydraulicLoss(0.);
	    double head = elev-tw - hloss;
	    double eff = calcEfficiency(elev, head, Double.NEGATIVE_INFINITY);
	    // Sets the shared factor itself rather than relying on initialize.
	    kwConversionFactor = ((Function)_adjustableFlow).getUnitSystem()==1 ? 
	    		PowerPlant.KW_CONST_ENGLISH : PowerPlant.KW_CONST_SI;
	
	    // One pass suffices when nothing depends on release; release-dependent efficiency, loss or
	    // station use gets up to 20 passes.
	    int maxIter = 1;
	    if (_efficiencyMethod==EFFC_BY_REL ||
	        _hydLossMethod==HLOSS_BY_REL ||
	        _stationUseMethod==SUSE_BY_REL ||
	        _efficiencyMethod==EFFC_BY_HILLCURVE) {
	      maxIter = 20;
	    }
	
	    double interFlow = 0;
	    double lastInterFlow = 0;
	    double sUse = getStationUse(0.);
	    double maxFlow = 0.;
	
	    //#
	    //#  for normal, use simple equation
	    //#  for release dependent, losses, use
	    //#  iterative technique
	    //#
	    for( int iter = 0; iter < maxIter; ++iter){
	      //#
	      //#  with efficiency known, calculate
	      //#  turbine flow (tcfs)
	      //#
	      double tcfs = target * 1000.0 / (head * eff * kwConversionFactor);
	      //#
	      //#  estimate new station use
	      //#
	      double newSuse = getStationUse(tcfs);
	      // Turbine flow comes from inverting the power formula. Station use then moves 65 percent
	      // of the way toward its new value to damp oscillation; for example, 10 moving toward 20
	      // becomes 16.5.
	      sUse += 0.65 * (newSuse - sUse);
	      //#
	      //#  determine the total flow
	      //#
	      interFlow = tcfs + sUse;
	

	      // Total release is capped by outlet capacity. Iteration stops once the capped flow
	      // changes by less than 0.01 between passes.
	      maxFlow = Math.min(interFlow, _adjustableFlow.getCapacity(elev));
	      if( Math.abs(maxFlow - lastInterFlow) < 0.01 ){
	      //#
	      //#  done, so break from rest of function
	        break;
	      }else{
	        lastInterFlow = maxFlow;
	      }
	      //#
	      //#  refine efficiency
  	      // if using hillcurve, recalculate efficiency
	      if (_efficiencyMethod == EFFC_BY_REL || _efficiencyMethod== EFFC_BY_HILLCURVE) {
	        double newEff = calcEfficiency(elev, head, maxFlow);
	        // Efficiency is relaxed by the same 0.65 factor, and only for the release-dependent
	        // and hill curve methods.
	        eff += 0.65 * (newEff - eff);
	      }
	      //#
	      //#  get new head
	      //#
	      double hloss2 = getHydraulicLoss(maxFlow);
	      // Loss is relaxed as well, and head is then rebuilt from pool and tailwater.
	      hloss += 0.65 * (hloss2-hloss);
	      head = elev-tw-hloss;
	    }


	    // Restrictions are applied after convergence, and efficiency is re-read at the adjusted
	    // release where it depends on flow.
	    double maxRelease = maxFlow;
	    if (_restrictMaxPowerRel && maxRelease>_maxPowerRel) {
	      maxRelease = _maxPowerRel;
	      if (_efficiencyMethod==EFFC_BY_REL || _efficiencyMethod== EFFC_BY_HILLCURVE) {
	        eff = calcEfficiency(elev,head,maxRelease);
	      }
	    }
	    // A positive release below the minimum is raised to it; a zero release is left alone.
	    if (_restrictMinPowerRel && maxRelease>0 && maxRelease<_minPowerRel) {
	      if (_efficiencyMethod==EFFC_BY_REL || _efficiencyMethod== EFFC_BY_HILLCURVE) {
	        eff = calcEfficiency(elev,head,_minPowerRel);
	      }
	      maxRelease = _minPowerRel;
	    }
	    // A minimum efficiency above 1 is a percent, so 85 becomes 0.85.
	    double mef = _minEffForRel;
	    if (mef>1.) mef *= .01;
	    if (_restrictMinEffForRel && maxRelease>0 && eff<mef) {
	      maxRelease = calcRelForMinEff(eff, elev, head, maxRelease);
	    }
	
	    return maxRelease;
	  }



	  /**
	   * return minimum release which equates to minimum efficiency
	   */
	  public double calcRelForMinEff(double eff, double elev, double head, double flow) {
	    double rtnFlow = flow;
	    double meff = _minEffForRel;
	    if (meff>1.) meff*=.01;
	    // Zero flow, or an efficiency already at or above the minimum, needs no change, so the
	    // flow is returned as is.
	    if (flow==0. || eff>=meff) return flow;

	    if (_efficiencyMethod == EFFC_CONST ||
	    	_efficiencyMethod == EFFC_BY_ELEV ||
	    	_efficiencyMethod == EFFC_BY_HEAD)
	    {
	      // These methods do not vary with release, so no release can reach the minimum and 0 is
	      // returned.
	      return 0; 
	    }



	    double x0 = flow;
	    double y0 = eff;
	    double dy0 = 0;
	    //#
	    //# get first derivative
	    //#
	    dy0 = calcDEdr(elev, head, x0, eff);
	    // A flat efficiency curve cannot be searched, so no release is returned.
	    if( dy0 == 0 )   return 0.0;

	    double k = 1.;

	    boolean found = false;

	    for (int iter=0;iter<10;iter++) {
	      // Newton step toward the minimum efficiency, divided by k. From flow 100 at efficiency
	      // 0.80, with slope 0.001 and minimum 0.85, the first trial is 150.
	      double x1 = x0 - (y0 - meff)/dy0/k;
	      double y1 = calcEfficiency(elev, head, x1);
	      // A trial is accepted when it is within 0.001 of the minimum efficiency.
	      if (Math.abs(y1-meff)<.001) {
	        found = true;
	        rtnFlow = x1;
	        break;
	      }
	      double dy1 = calcDEdr(elev, head, x1, y1);

	      // A slope sign change means the step crossed a peak. The trial is then rejected, and the
	      // next step from the same point is divided by one more. Otherwise the trial becomes the
	      // new base and k resets to 1.
	      if( dy1 * dy0 < 0.0 ) {
	        k++;
	      } else {
	        k =1.;
	        dy0 = dy1;
	        y0 = y1;
	        x0 = x1;
	      }
	    }
	    // After ten trials without a match, the input flow is returned.
	    if (!found) {
	      rtnFlow = flow;
	    }
	    return rtnFlow;
	  }
	  /**
	   * Slope of efficiency against flow, using a forward difference of 1 percent of flow (a step
	   * of 2 for flow 200). A flat forward difference is retried backward, and 0 is returned if
	   * both are flat.
	   */
	  private double calcDEdr(double elev, double head, double flow, double deff) {
	    double flo = .01*flow;
	    double ef1 = calcEfficiency(elev,head,flo+flow);
	    double dblDEdr = ef1-deff;
	    if(dblDEdr==0.0) {
	      ef1 = calcEfficiency(elev,head,flow-flo);
	      dblDEdr = deff-ef1;
	    }
	    if(dblDEdr==0.0) return 0;
	    dblDEdr /= flo;
	    return dblDEdr;
	  }


  public int getCapacityMethod() {
    return _capacityMethod;
  }
  
  public void setCapacityMethod(int method) {
    // Out-of-range codes are ignored and the previous method is kept.
    if(method>=0 && method<=4) _capacityMethod = method;
  }
  
  public int getEfficiencyMethod() {
    return _efficiencyMethod;
  }
  
  public void setEfficiencyMethod(int method) {
    if(method>=0 && method<=4) _efficiencyMethod = method;
  }
  
  public int getStationUseMethod() {
    return _stationUseMethod;
  }
  
  public void setStationUseMethod(int method) {
    if(method>=0 && method<=1) _stationUseMethod = method;
  }
  
  public int getHydLossMethod() {
    return _hydLossMethod;
  }
  
  public void setHydLossMethod(int method) {
    if(method>=0 && method<=1) _hydLossMethod = method;
  }

  /**
   * Compute the hydraulic loss for the given release
   */
  private double getHydraulicLoss(double release) {
    // By-release uses the table when it has points, and the constant applies only when set. Any
    // other case, including by-release with an empty table, gives zero loss.
    double hloss = 0;
    if (_hydLossMethod==HLOSS_BY_REL &&
        _hydLossByRelease!=null && _hydLossByRelease.size()>0) {
      hloss = _hydLossByRelease.getYValue(release);
    } else if (_hydLossMethod==HLOSS_CONST &&
               _constHUse!=Double.NEGATIVE_INFINITY) {
      hloss = _constHUse;
    }
    return hloss;
  }

  private double getStationUse(double release) {
    // Same fallback as hydraulic loss: the table when by-release with points, the constant when
    // set, otherwise zero.
    double sUse = 0;
    if (_stationUseMethod==SUSE_BY_REL &&
        _stationUseByRelease!=null && _stationUseByRelease.size()>0) {
      sUse = _stationUseByRelease.getYValue(release);
    } else if (_stationUseMethod==SUSE_CONST &&
               _constSUse!=Double.NEGATIVE_INFINITY) {
      sUse = _constSUse;
    }
    return sUse;
  }
 
  /**
   * Returns the raw, unscaled hill curve value for a net head and turbine flow; calcEfficiency
   * applies the scale. The default of 100 is returned only when another method is selected.
   */
  private double calcEfficiencyByHillCurve(double netHead, double turbInflow){
		double eff = 100.0;
		StringBuffer sb = new StringBuffer();
		if (_efficiencyMethod==EFFC_BY_HILLCURVE) {
			PairedValuesExt ppve = _efficiencyByHillCurve;			
			if(turbInflow == Double.NEGATIVE_INFINITY){
				// No flow means the largest efficiency cached by initialize.
				return largestHillEfficiency;
			}
			else {
				int qAbove = 0;
				double minFlow = _efficiencyHillCurveTurbineInflows[0];
				double maxFlow = _efficiencyHillCurveTurbineInflows[_efficiencyHillCurveTurbineInflows.length - 1];
				
				double minHead = ppve.getXValue(0);
				double maxHead = ppve.getXValue(ppve.getXArray().length-1);
				
				// Out-of-range flow and head are clamped to the table edges, with a warning line
				// added for each.
				if(turbInflow < minFlow){
					sb.append("The flow value " + turbInflow + " is less than "
                            + minFlow 
                            + ", the minimum flow in the Hill Curve Table.\n");
					turbInflow  = minFlow;
				} else if(turbInflow >= maxFlow){
					sb.append("The flow value " + turbInflow + " is greater than "
                            + maxFlow 
                            + ", the maximum flow in the Hill Curve Table.\n");
					turbInflow  = maxFlow;
				}
				if(netHead < minHead ){
					sb.append("The head value " + netHead + " is less than "
                            + minHead 
                            + ", the minimum head in the Hill Curve Table.\n");
					netHead  = minHead;
				} else if(netHead > maxHead){

					 sb.append("The head value " + netHead + " is greater than "
                             + maxHead 
                             + ", the maximum head in the Hill Curve Table.\n");
					 netHead  = maxHead;
				}
				
				//log warnings if any.
				if(!"".equals(sb.toString()))
	             {
	               // Warnings are printed through the system only when some input was clamped.
	               sb.append("\n");
	               RssSystem system = ((RssTSLocationObject)_adjustableFlow).getSystem();
	               system.printWarningMessage(sb.toString());
	             }
				// Finds the first column whose flow is not below the turbine flow, stopping at the
				// last column. With flows 100, 200 and 300, a flow of 250 gives column 2.
				for (; qAbove < _efficiencyHillCurveTurbineInflows.length-1; ++qAbove) {
                      if (turbInflow > _efficiencyHillCurveTurbineInflows[qAbove])
                          continue;
                      break;
				}
				// A flow at or below the first column would leave no lower column, so columns 0
				// and 1 are used.
				if (qAbove == 0) {
                      qAbove = 1;
                  }
				double effLower = ppve.getYValue(netHead, qAbove-1);
                double effUpper = ppve.getYValue(netHead, qAbove);
                // Linear interpolation between the two columns, each read at the net head.
                // Efficiencies of 88 and 90 at flows 200 and 300 give 89 for a flow of 250.
                eff = effLower + ((turbInflow - _efficiencyHillCurveTurbineInflows[qAbove - 1]) / (_efficiencyHillCurveTurbineInflows[qAbove] - _efficiencyHillCurveTurbineInflows[qAbove - 1]))* (effUpper - effLower);
				return eff;
			}
		}	
		return eff;		
	} 
  
  
  /**
   * Return the generator efficiency, scaled to a fraction
   */
  public double calcEfficiency(double elev, double net, double flow) {
    // Starts from the largest efficiency as a fraction, which a table method returns when its
    // table is empty or its input invalid. The middle argument is the net head. Once initialize
    // has set the scale, a table value of 90 with scale 0.01 gives 0.9.
    double eff = efficiencyFactor;
    if (_efficiencyMethod==EFFC_CONST) {
     eff = _constEff * efficiencyScale;
    } else if (_efficiencyMethod==EFFC_BY_ELEV &&
         _efficiencyByElev!=null && _efficiencyByElev.size()>0 &&
         RMAConst.isValidValue(elev)) {
      eff = _efficiencyByElev.getYValue(elev) * efficiencyScale;
    } else if (_efficiencyMethod==EFFC_BY_REL &&
        _efficiencyByRelease!=null && _efficiencyByRelease.size()>0 &&
        RMAConst.isValidValue(flow)) {
      eff = _efficiencyByRelease.getYValue(flow) * efficiencyScale;
    } else if (_efficiencyMethod==EFFC_BY_HEAD &&
        _efficiencyByOpHead!=null && _efficiencyByOpHead.size()>0 &&
        RMAConst.isValidValue(net)) {
      eff = _efficiencyByOpHead.getYValue(net) * efficiencyScale;
    } else if (_efficiencyMethod==EFFC_BY_HILLCURVE){
      // Called even when flow is invalid, since a negative-infinity flow selects the largest
      // value.
      eff = calcEfficiencyByHillCurve(net, flow)* efficiencyScale;
    }
    return eff;
  }


  //#*******************************************************
  //#
  //#  this function will find the maximum capability of the
  //#  plant at the specified elevation and operating head
  //#  taking into consideration capacities, minimum flows and efficiency
  //#
  //#  the flow range is searched in ten steps, three times,
  //#  narrowing to the steps around the greatest power
  //#
  public double calcMaxCapability(double elev, double net, double minCapacity, double capacityLimit)
  {
    //#
    //#  maximum flow constrained by capacity
    //#
    double maxFlow = _adjustableFlow.getCapacity(elev);
  	if( RMAConst.isValidValue(capacityLimit)  ){
      //#
      //#  if have some overriding
      //#  capacitylimit defined
      //#
      maxFlow = Math.min(maxFlow, capacityLimit );
  	}//endIf
    // No flow capacity means no capability.
    if( maxFlow <= 0) return 0.0;
    //#
    //#  also restrict by minimum and maximum
    //#  power releases
    //#
    //#  start or search space
    //#  with absolute minimum
    //#
    double minFlow = 0.0;
    if (_restrictMaxPowerRel && RMAConst.isValidValue(_maxPowerRel)) {
      maxFlow = Math.min(maxFlow, _maxPowerRel);
    }
    if (_restrictMinPowerRel && RMAConst.isValidValue(_minPowerRel)) {
      minFlow =  Math.max(minFlow, _minPowerRel);
    }
    //#
    //#  if any minimum capacity specified
    //#  the maximum flow is raised to it
    //#
    if( RMAConst.isValidValue(minCapacity) ){
      maxFlow = Math.max(maxFlow,minCapacity);
    }//endIf
    //#
    //#  if the maximum = the minimum,
    //#   then there is only one flow to evaluate and return
    //#
    if( maxFlow == minFlow ){
      return calcCapability(elev,net, maxFlow);
    }//endIf
    double retPower;
    int spaceNumDivs = 10;
    int searchDepth = 3;
    // Replaced at the start of every pass by the power at the lower bound.
    retPower = Double.MIN_VALUE;
    double searchStart, searchEnd, increment;
  	double myFlowGuess, myPowerGuess;
    int bestI = 0;

    // Each pass narrows to one step on each side of the best. A range of 0 to 1000 with best step
    // 6 becomes 500 to 700 in steps of 20, and best step 3 there gives 540 to 580 in steps of 4.
    for (int depLevel = 0; depLevel < searchDepth; depLevel++ ){
      //#
      //#  determine the increment size
      //#  for the search space
      //#
      increment = (maxFlow - minFlow) / (double) spaceNumDivs;
      //#******************************************************
      //#  eval the function at the specified intervals
      //#******************************************************
      //#
      //#  start the search
      //#
      bestI = 0;
      retPower = calcCapability(elev,net,minFlow);
      for (int i = 1; i <= spaceNumDivs; i++) {
        myFlowGuess = minFlow + (i * increment);
        //#
        //#  get the current power
        //#  associated with the flow
        //#
        myPowerGuess = calcCapability(elev,net,myFlowGuess);
        // The strict comparison keeps the earliest step when powers tie.
        if( myPowerGuess > retPower ){
          retPower = myPowerGuess;
          bestI = i;
        }//endIf
      }
      //#
      //#  adjust to the steps around the greatest power
      //#
      searchStart = Math.max(0, bestI - 1);
      searchEnd = Math.min(spaceNumDivs, bestI + 1);
      maxFlow = minFlow + (searchEnd * increment);
      minFlow += (searchStart * increment);
    }
    // Returns the greatest power of the last pass. Its grid includes the previous best flow, up to
    // rounding, so the result does not fall below the best found earlier.
    return retPower;
  }

  /**
   * Power from a gross flow at a given head. Station use comes off the flow and hydraulic loss
   * comes off the head, both clamped at zero, and the result is capped by capacity without
   * overload. The net argument is a head.
   */
  private double calcCapability(double elev, double net, double flow) {
	    double sUse = getStationUse(flow);
	    double netFlow =flow - sUse;
	    if (netFlow<0.) netFlow =0;
	    
	    double nhead = net - getHydraulicLoss(netFlow);
	    if (nhead<0.) nhead = 0.;

	    double eff = calcEfficiency(elev, nhead, netFlow);
	    double pow = computeKwPower(netFlow, nhead, eff);
	    double capacity = getCapacity(elev, nhead, netFlow);
	    if (pow>capacity) pow = capacity;

	    return pow;
	  }

  public double getCapacity(double elev, double head, double flow) {
    // 100 is the fallback when the selected table is missing or empty; constant capacity returns
    // _capacity directly.
    double cap = 100.;
    double testAmt = 0;
    PairedValues cPairs = null;
    if (_capacityMethod == CAPACITY_CONST) return _capacity;
    if (_capacityMethod == CAPACITY_BY_ELEV) {
      cPairs = _capacityByElev;
      testAmt = elev;
    } else if (_capacityMethod == CAPACITY_BY_REL) {
      cPairs = _capacityByRelease;
      testAmt = flow;
    } else if (_capacityMethod == CAPACITY_BY_STORAGE) {
      cPairs = _capacityByStorage;
      // By storage converts elevation through the reservoir storage function, and looks up storage
      // 0 when no reservoir is found.
      Storage fun = findStorage();
      if (fun!=null) {
        testAmt = fun.elevationToStorage(elev);
      }
    } else if (_capacityMethod == CAPACITY_BY_HEAD) {
        cPairs = _capacityByOpHead;
        testAmt = head;
    }
    if (cPairs!=null && cPairs.size()>0) {
      cap = cPairs.getYValue(testAmt);
    }
    return cap;
  }

  /**
   * Cached after the first find: first the outlet's own tailwater, then the nearest ancestor that
   * is a TailElevContainer with one. Returns null if none is found, and a null result is searched
   * again on every call.
   */
  public TailwaterElevation findTailwaterElevation() {
    if (tailwaterElevation==null) {
      // look local then up the chain of ownership
      if (_adjustableFlow.hasTailElev()) {
        tailwaterElevation = _adjustableFlow.getTailwaterElevation();
      } else {
        // Starts at the element's parent and walks up until a container with tailwater is found or
        // the root is passed.
        Element ele = ((Function)_adjustableFlow).getElement().getParent();
        while (ele!=null) {
          if (ele instanceof TailElevContainer) {
            TailElevContainer fun = (TailElevContainer)ele;
            if (fun.hasTailElev()) {
              tailwaterElevation = fun.getTailwaterElevation();
              break;
            }
          }
          ele = ele.getParent();
        }
      }
    }
    return tailwaterElevation;
  }

  /**
   * Negative infinity when no tailwater is found.
   */
  public double getTailwaterElevation(RunTimeStep rts) {
	TailwaterElevation twrs = findTailwaterElevation();
	if (twrs==null) {
	  return Double.NEGATIVE_INFINITY;
	}
	double elev;
	// Before tailwater is computed for this step, the previous step's value is used; at step 0 the
	// same step is read.
	if (twrs.isDefined(rts)) {
	  elev = twrs.getElevation(rts);
	} else {
	  // tailwater has not yet been computed.  Go with last step
	  this.scratchStep.step = rts.step;
	  this.scratchStep.rtw = rts.rtw;
	  if (this.scratchStep.step > 0) this.scratchStep.step--;
	  elev = twrs.getElevation(this.scratchStep);
	}
	return elev;
  }

  /**
   * Same search and cache as findTailwaterElevation, sharing the cached field.
   */
  public TailwaterElevation getAssociatedTailwater() {
    if (tailwaterElevation==null) {
      // look local then up the chain of ownership
      if (_adjustableFlow.hasTailElev()) {
        tailwaterElevation = _adjustableFlow.getTailwaterElevation();
      } else {
        Element ele = ((Function)_adjustableFlow).getElement().getParent();
        while (ele!=null) {
          if (ele instanceof TailElevContainer) {
            TailElevContainer fun = (TailElevContainer)ele;
            if (fun.hasTailElev()) {
              tailwaterElevation = fun.getTailwaterElevation();
              break;
            }
          }
          ele = ele.getParent();
        }
      }
    }
    return tailwaterElevation;
  }
  

  /**
   * Pool elevation for power: the current effective elevation if valid, otherwise the previous
   * step's. For period-average steps the two are averaged, so 100 then 102 gives 101. Relies on
   * the element set by initialize.
   */
  public double getPoolElevation(RunTimeStep rts) {
	    double elevation;
	    boolean hasNow = false;
	    elevation = element.getEffectiveElev(rts);
	    if (RMAConst.isValidValue(elevation)) hasNow = true;
	    this.scratchStep.step = rts.step;
	    this.scratchStep.rtw = rts.rtw;
	    if (this.scratchStep.step > 0) this.scratchStep.step--;
	    double old = element.getEffectiveElev(this.scratchStep);
	    double calcElev = old;
	    if (hasNow) calcElev = elevation;
				if (rts.isPerAvgTimeStep() && hasNow) {
					calcElev = (old + elevation) / 2.;
				}
	    return calcElev;
	  }

  /**
   * Storage function of the top parent element, or null when that element is not a reservoir.
   */
  public Storage findStorage() {
    Storage fun = null;
    Element pel = ((Function)_adjustableFlow).getElement().getTopParent();
    if (!(pel instanceof ReservoirElement)) return null;
    ReservoirElement rel = (ReservoirElement)pel;
    fun = rel.getStorageFunction();
    return fun;
  }
  
  /**
   * Creates an empty table on first request, stamps it with the outlet's unit system and
   * flow-to-flow parameters, and returns a clone. Edits to the returned copy take effect only
   * through the setter.
   */
  public PairedValues getStationUseByRelease() {
    if (_stationUseByRelease==null) {
      _stationUseByRelease = new PairedValues();
    }
    _stationUseByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _stationUseByRelease.setParamXId(Parameter.PARAMID_FLOW);
    _stationUseByRelease.setParamYId(Parameter.PARAMID_FLOW);
    return (PairedValues)_stationUseByRelease.clone();
  }
  
  /**
   * Replaces the live table and marks the plant modified.
   */
  public void setStationUseByRelease(PairedValues _stationUseByRelease) {
    this._stationUseByRelease = _stationUseByRelease;
    setModified(true);
  }
  
  /**
   * Same lazy creation and clone as the station use getter, with flow against elevation.
   */
  public PairedValues getHydLossByRelease() {
    if (_hydLossByRelease==null) {
      _hydLossByRelease = new PairedValues();
    }
    _hydLossByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _hydLossByRelease.setParamXId(Parameter.PARAMID_FLOW);
    _hydLossByRelease.setParamYId(Parameter.PARAMID_ELEV);
    return (PairedValues)_hydLossByRelease.clone();
  }
  
  public void setHydLossByRelease(PairedValues _hydLossByRelease) {
    this._hydLossByRelease = _hydLossByRelease;
    setModified(true);
  }
  
  /**
   * Same lazy creation and clone pattern, with elevation against percent.
   */
  public PairedValues getEfficiencyByElev() {
    if (_efficiencyByElev==null) {
      _efficiencyByElev = new PairedValues();
    }
    _efficiencyByElev.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _efficiencyByElev.setParamXId(Parameter.PARAMID_ELEV);
    _efficiencyByElev.setParamYId(Parameter.PARAMID_PERCENT);
    return (PairedValues)_efficiencyByElev.clone();
  }
  
  public void setEfficiencyByElev(PairedValues _efficiencyByElev) {
    this._efficiencyByElev = _efficiencyByElev;
    setModified(true);
  }
  
  public PairedValues getEfficiencyByRelease() {
    if (_efficiencyByRelease==null) {
      _efficiencyByRelease = new PairedValues();
    }
    _efficiencyByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _efficiencyByRelease.setParamXId(Parameter.PARAMID_FLOW);
    _efficiencyByRelease.setParamYId(Parameter.PARAMID_PERCENT);
    return (PairedValues)_efficiencyByRelease.clone();
  }
  
  public void setEfficiencyByRelease(PairedValues _efficiencyByRelease) {
    this._efficiencyByRelease = _efficiencyByRelease;
    setModified(true);
  }
  
  public PairedValues getEfficiencyByOpHead() {
    if (_efficiencyByOpHead==null) {
      _efficiencyByOpHead = new PairedValues();
    }
    _efficiencyByOpHead.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _efficiencyByOpHead.setParamXId(Parameter.PARAMID_STAGE);
    _efficiencyByOpHead.setParamYId(Parameter.PARAMID_PERCENT);
    return (PairedValues)_efficiencyByOpHead.clone();
  }
  
  public void setEfficiencyByOpHead(PairedValues _efficiencyByOpHead) {
    this._efficiencyByOpHead = _efficiencyByOpHead;
    setModified(true);
  }
  
  /**
   * Fills the caller's holder with the constant loss, the elevation parameter and the outlet's
   * unit system.
   */
  public void getConstHydLoss(ParamDouble val) {
    val.setValue(_constHUse);
    val.setParameterId(Parameter.PARAMID_ELEV);
    val.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
  }
  
  /**
   * Stores only the value; the parameter and unit in the holder are not used.
   */
  public void setConstHydLoss(ParamDouble val) {
    _constHUse = val.getValue();
  }
  
  /**
   * Fills the caller's holder with the constant station use, tagged as flow in the outlet's unit
   * system.
   */
  public void getConstStationUse(ParamDouble val) {
    val.setValue(_constSUse);
    val.setParameterId(Parameter.PARAMID_FLOW);
    val.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
  }
  
  public void setConstStationUse(ParamDouble val) {
    _constSUse = val.getValue();
  }
  
  public double getConstEfficiency() {
    return _constEff;
  }
  
  public void setConstEfficiency(double _constEff) {
    this._constEff = _constEff;
  }

  
  /**
   * Overload multiplies constant capacity only, and only when it is above 1.
   */
  public double getOverload() {
    return _overload;
  }
  
  public void setOverload(double _overload) {
    this._overload = _overload;
  }
  
  /**
   * getCapacity, getConstCapacity and getInstalledCapacity all read the same field.
   */
  public double getCapacity() {
    return _capacity;
  }
  
  public void setCapacity(double _capacity) {
    this._capacity = _capacity;
  }
  
  public double getConstCapacity() {
    return _capacity;
  }
  
  public void setConstCapacity(double _capacity) {
    this._capacity = _capacity;
  }
  
  /**
   * Minimum power release value; it applies only while isRestrictMinimum is true.
   */
  public double getRestrictMinimum() {
    return _minPowerRel;
  }
  
  public void setRestrictMinimum(double _minPowerRel) {
    this._minPowerRel = _minPowerRel;
  }
  
  /**
   * Minimum efficiency for release, read as a percent when above 1; it applies only while
   * isEfficiencyRelease is true.
   */
  public double getEfficiencyRelease() {
    return _minEffForRel;
  }
  
  public void setEfficiencyRelease(double _minEffForRel) {
    this._minEffForRel = _minEffForRel;
  }
  
  public double getRestrictMaximum() {
    return _maxPowerRel;
  }
  
  public void setRestrictMaximum(double _maxPowerRel) {
    this._maxPowerRel = _maxPowerRel;
  }
  
  
  
  public boolean isRestrictMinimum() {
    return _restrictMinPowerRel;
  }
  
  public void setIsRestrictMinimum(boolean _restrictMinPowerRel) {
    this._restrictMinPowerRel = _restrictMinPowerRel;
  }
  
  public boolean isEfficiencyRelease() {
    return _restrictMinEffForRel;
  }
  
  public void setIsEfficiencyRelease(boolean _restrictMinEffForRel) {
    this._restrictMinEffForRel = _restrictMinEffForRel;
  }
  
  public boolean isRestrictMaximum() {
    return _restrictMaxPowerRel;
  }
  
  public void setIsRestrictMaximum(boolean _restrictMaxPowerRel) {
    this._restrictMaxPowerRel = _restrictMaxPowerRel;
  }
  
  /**
   * Same lazy creation and clone pattern, with elevation against power.
   */
  public PairedValues getCapacityByElev() {
    if (_capacityByElev==null) {
      _capacityByElev = new PairedValues();
    }
    _capacityByElev.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _capacityByElev.setParamXId(Parameter.PARAMID_ELEV);
    _capacityByElev.setParamYId(Parameter.PARAMID_POWER);
    return (PairedValues)_capacityByElev.clone();
  }
  
  public void setCapacityByElev(PairedValues _capacityByElev) {
    this._capacityByElev = _capacityByElev;
    setModified(true);
  }
  
  public PairedValues getCapacityByStorage() {
    if (_capacityByStorage==null) {
      _capacityByStorage = new PairedValues();
    }
    _capacityByStorage.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _capacityByStorage.setParamXId(Parameter.PARAMID_STOR);
    _capacityByStorage.setParamYId(Parameter.PARAMID_POWER);
    return (PairedValues)_capacityByStorage.clone();
  }
  
  public void setCapacityByStorage(PairedValues _capacityByStorage) {
    this._capacityByStorage = _capacityByStorage;
    setModified(true);
  }
  
  public PairedValues getCapacityByRelease() {
    if (_capacityByRelease==null) {
      _capacityByRelease = new PairedValues();
    }
    _capacityByRelease.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
    _capacityByRelease.setParamXId(Parameter.PARAMID_FLOW);
    _capacityByRelease.setParamYId(Parameter.PARAMID_POWER);
    return (PairedValues)_capacityByRelease.clone();
  }
  
  public void setCapacityByRelease(PairedValues _capacityByRelease) {
    this._capacityByRelease = _capacityByRelease;
    setModified(true);
  }

  public PairedValues getCapacityByOpHead() {
	    if (_capacityByOpHead==null) {
	      _capacityByOpHead = new PairedValues();
	    }
	    _capacityByOpHead.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
	    _capacityByOpHead.setParamXId(Parameter.PARAMID_STAGE);
	    _capacityByOpHead.setParamYId(Parameter.PARAMID_POWER);
	    return (PairedValues)_capacityByOpHead.clone();
	  }
	  
	  public void setCapacityByOpHead(PairedValues capacityByOpHead) {
	    this._capacityByOpHead = capacityByOpHead;
	    setModified(true);
	  }

  /**
   * Returns the live hill curve table rather than a copy, and the setter does not mark the plant
   * modified.
   */
  public PairedValuesExt getEfficientByHillCurve() {
	    return _efficiencyByHillCurve;
	  }
	  
  public void setEfficientByHillCurve(PairedValuesExt ppve) {
	    this._efficiencyByHillCurve = ppve;
	  }  

  /**
   * Returns the live array; callers must keep it ascending and matched to the hill curve columns.
   */
  public double[] getEfficiencyHillCurveTurbineInflows() {
		return _efficiencyHillCurveTurbineInflows;
  }	
	  
  public void setEfficiencyHillCurveTurbineInflows(double[] efficiencyHillCurveTurbineInflows) {
		this._efficiencyHillCurveTurbineInflows = efficiencyHillCurveTurbineInflows;
	}	

  public AdjustableFlow getAdjustableFlow() {
    return _adjustableFlow;
  }
  
  public void setAdjustableFlow(AdjustableFlow _adjustableFlow) {
    this._adjustableFlow = _adjustableFlow;
  }

  /**
   * Has enough engineering information to compute.
   * to return true there must be:
   * a valid efficiency computation path
   * and
   * a valid capacity path
   * @return whether the plant can compute
   */
  public boolean canCompute() {
    // The hill curve method has no branch here, so it always passes the efficiency test.
    if (_efficiencyMethod==EFFC_CONST) {
      if (!RMAConst.isValidValue(_constEff)) return false;
    } else if (_efficiencyMethod==EFFC_BY_ELEV) {
      if (_efficiencyByElev==null || _efficiencyByElev.size()<=0) return false;
    } else if (_efficiencyMethod==EFFC_BY_REL) {
      if (_efficiencyByRelease==null || _efficiencyByRelease.size()<=0) return false;
    } else if (_efficiencyMethod==EFFC_BY_HEAD) {
      if (_efficiencyByOpHead==null || _efficiencyByOpHead.size()<=0) return false;
    }

    if (_capacityMethod==CAPACITY_CONST) {
      if (!RMAConst.isValidValue(_capacity)) return false;
    } else if (_capacityMethod==CAPACITY_BY_ELEV) {
      if (_capacityByElev==null || _capacityByElev.size()<=0) return false;
    } else if (_capacityMethod==CAPACITY_BY_STORAGE) {
      if (_capacityByStorage==null || _capacityByStorage.size()<=0) return false;
    } else if (_capacityMethod==CAPACITY_BY_REL) {
      if (_capacityByRelease==null || _capacityByRelease.size()<=0) return false;
    } else if (_capacityMethod==CAPACITY_BY_HEAD) {
        if (_capacityByOpHead==null || _capacityByOpHead.size()<=0) return false;
    }

    return true;
  }

  public double getInstalledCapacity() {
	    return _capacity;
	  }
  
  /**
   * Capacity at this pool using the step's tailwater.
   */
  public double getMaxCapacity(RunTimeStep rts, double elev) {
	    double tw = getTailwaterElevation( rts);
	    return getMaxCapacity(elev, tw);
	  }
  
  /**
   * Like getCapacity, but evaluated at the outlet's full flow. By release looks up the outlet
   * capacity at elev, and by head uses gross head less the loss at that flow, clamped at zero.
   * Missing tables give 0 here rather than 100.
   */
  public double getMaxCapacity(double elev,double tw) {
	    double rtn = 0.;
	    double testAmt = 0;
	    PairedValues cPairs = null;
	    if (_capacityMethod == CAPACITY_CONST) return _capacity;
	    if (_capacityMethod == CAPACITY_BY_ELEV) {
	      cPairs = _capacityByElev;
	      testAmt = elev;
	    } else if (_capacityMethod == CAPACITY_BY_STORAGE) {
	      cPairs = _capacityByStorage;
	      Storage fun = findStorage();
	      if (fun!=null) {
	        testAmt = fun.elevationToStorage(elev);
	      }
	    } else if (_capacityMethod == CAPACITY_BY_REL) {
	      double elevRel = _adjustableFlow.getCapacity(elev);
	      cPairs = _capacityByRelease;
	      testAmt = elevRel;
	    } else if (_capacityMethod==CAPACITY_BY_HEAD) {
          double head = elev - tw - getHydraulicLoss(_adjustableFlow.getCapacity(elev));
          if (head<0) head = 0;
          cPairs = _capacityByOpHead;
          testAmt = head;
	    }
	    if (cPairs!=null && cPairs.size()>0) {
	      rtn = cPairs.getYValue(testAmt);
	    }
	    return rtn;
	  }

  /**
   * clone of this function creates new copy of each pairedvalue.
   */
  @Override
  public synchronized Object clone() {
    // Copying each table keeps the clone's edits from reaching this plant. The tailwater cache is
    // cleared so the clone searches again, and null is returned if cloning is refused.
    try {
      PowerPlant pp = (PowerPlant)super.clone();
      if (_efficiencyByElev!=null) pp._efficiencyByElev = (PairedValues)_efficiencyByElev.clone();
      if (_efficiencyByRelease!=null) pp._efficiencyByRelease = (PairedValues)_efficiencyByRelease.clone();
      if (_efficiencyByOpHead!=null) pp._efficiencyByOpHead = (PairedValues)_efficiencyByOpHead.clone();
      if (_stationUseByRelease!=null) pp._stationUseByRelease = (PairedValues)_stationUseByRelease.clone();
      if (_hydLossByRelease!=null) pp._hydLossByRelease = (PairedValues)_hydLossByRelease.clone();
      if (_efficiencyByHillCurve!=null) pp._efficiencyByHillCurve = _efficiencyByHillCurve.clone();
      if (_efficiencyHillCurveTurbineInflows!=null) pp._efficiencyHillCurveTurbineInflows = _efficiencyHillCurveTurbineInflows.clone();
      if (_capacityByElev!=null) pp._capacityByElev = (PairedValues)_capacityByElev.clone();
      if (_capacityByStorage!=null) pp._capacityByStorage = (PairedValues)_capacityByStorage.clone();
      if (_capacityByRelease!=null) pp._capacityByRelease = (PairedValues)_capacityByRelease.clone();
      if (_capacityByOpHead!=null) pp._capacityByOpHead = (PairedValues)_capacityByOpHead.clone();
      pp.tailwaterElevation = null;
      return pp;
    } catch (CloneNotSupportedException e) {
      return null;
   }
  }


  /**
   * Adds this plant's nine output proxies in a fixed order, only when which is 0, skipping any
   * that do not exist.
   */
  public void getActiveTSRecordProxies(Vector vec, int which) {
    if (which == 0) {
      RssTSLocationObject af = (RssTSLocationObject)this.getAdjustableFlow();
      if(af == null) return;
      TSRecordProxy prox = af.getTSRecordProxy(VID_PWR_EFF);
      if ( prox  != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_HDPWR);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_HYDLSS);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_ENGYGEN);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_PWRCAP);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_PLNTFAC);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_FLWPWR);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_CAPABILITY);
      if (prox != null)
        vec.addElement(prox);
      prox = af.getTSRecordProxy(VID_PWR_MAXCAPACITY);
      if (prox != null)
        vec.addElement(prox);
    }
  }

  /**
   * Creates any missing proxy among the nine output series, so each of the nine ends with one.
   */
  public void updateTSProxyList() {

    RssTSLocationObject af = (RssTSLocationObject)this.getAdjustableFlow();
		if (af == null)
			return;

    if (af.getTSRecordProxy(VID_PWR_EFF) == null)
      af.addTSRecordProxy(VID_PWR_EFF);

    if (af.getTSRecordProxy(VID_PWR_HDPWR) == null)
      af.addTSRecordProxy(VID_PWR_HDPWR);

    if (af.getTSRecordProxy(VID_PWR_HYDLSS) == null)
      af.addTSRecordProxy(VID_PWR_HYDLSS);

    if (af.getTSRecordProxy(VID_PWR_ENGYGEN) == null)
      af.addTSRecordProxy(VID_PWR_ENGYGEN);

    if (af.getTSRecordProxy(VID_PWR_PWRCAP) == null)
      af.addTSRecordProxy(VID_PWR_PWRCAP);

    if (af.getTSRecordProxy(VID_PWR_PLNTFAC) == null)
      af.addTSRecordProxy(VID_PWR_PLNTFAC);

    if (af.getTSRecordProxy(VID_PWR_FLWPWR) == null)
      af.addTSRecordProxy(VID_PWR_FLWPWR);

    if (af.getTSRecordProxy(VID_PWR_CAPABILITY) == null)
      af.addTSRecordProxy(VID_PWR_CAPABILITY);

    if (af.getTSRecordProxy(VID_PWR_MAXCAPACITY) == null)
      af.addTSRecordProxy(VID_PWR_MAXCAPACITY);

  }

  @Override
  public Object getFieldObject(Field field)
  {
    // Reads a field by reflection and defers to the parent class when access is refused.
    try { return field.get(this);} catch(java.lang.IllegalAccessException e){return super.getFieldObject(field); }
  }

  /**
   * Sets the object value of a field using reflection
   * @param field the Field object to be set
   * @param obj object to be set into given field
   * @return whether the object was correctly set into field
   */
  @Override
  public boolean setFieldObject(Field field, Object obj)
  {
    // Writes a field by reflection and falls back to the parent for access or argument errors; in
    // that case the return value is the parent's result.
    try {
      field.set(this, obj);
      return true;
    } catch (IllegalAccessException e) {
      return super.setFieldObject(field, obj);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(field, obj);
    }
  }
  
  
  @Override
  public void outputReport(AlternativeInputReport airi, org.jdom.Element eToUse){
	  
	  // Installed capacity is always written. Each method then adds either a constant attribute or
	  // X and Y array elements from its table, which must exist for the chosen method. The hill
	  // curve efficiency method adds nothing.
	  eToUse.setAttribute("InstalledCapacity", Double.toString(_capacity));
   
	  if(_capacityMethod == CAPACITY_CONST){
		  eToUse.setAttribute("OverloadFactor", Double.toString(_overload));
	  }
	  else if(_capacityMethod == CAPACITY_BY_ELEV){
		  org.jdom.Element subElement = new org.jdom.Element("Elevation");
		  eToUse.addContent(subElement);  
		  XMLUtilities.createArrayElements(subElement, (double[])_capacityByElev.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Capacity");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_capacityByElev.getYArray());		  
	  }
	  else if(_capacityMethod == CAPACITY_BY_STORAGE){
		  org.jdom.Element subElement = new org.jdom.Element("Storage");
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement,
				  (double[])_capacityByStorage.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Capacity"); 	
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_capacityByStorage.getYArray());
	  }
	  else if(_capacityMethod == CAPACITY_BY_REL){
		  org.jdom.Element subElement = new org.jdom.Element("Release"); 
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement, (double[])_capacityByRelease.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Capacity");		  
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_capacityByRelease.getYArray());
	  }
	  else if(_capacityMethod == CAPACITY_BY_HEAD){
		  org.jdom.Element subElement = new org.jdom.Element("Head");		  
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement, (double[])_capacityByOpHead.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Capacity");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_capacityByOpHead.getYArray());
	  }	  
	  
	  
	  if(_efficiencyMethod == EFFC_CONST){
		  eToUse.setAttribute("Constant_Efficiency", Double.toString(_constEff));
	  }
	  else if(_efficiencyMethod == EFFC_BY_ELEV){
		  org.jdom.Element subElement = new org.jdom.Element("Efficiency_Elevation");
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement, (double[])_efficiencyByElev.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Efficiency");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_efficiencyByElev.getYArray());
	  }
	  
	  else if(_efficiencyMethod == EFFC_BY_REL){
		  org.jdom.Element subElement = new org.jdom.Element("Efficiency_Release");
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement, (double[])_efficiencyByRelease.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Efficiency");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_efficiencyByRelease.getYArray());
	  }
	  
	  else if(_efficiencyMethod == EFFC_BY_HEAD){
		  org.jdom.Element subElement = new org.jdom.Element("Efficiency_Head");
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement, (double[])_efficiencyByOpHead.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Efficiency");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_efficiencyByOpHead.getYArray());
	  }
	  
	  
	  if(_stationUseMethod == SUSE_CONST){
		  eToUse.setAttribute("Station_Use_Const", Double.toString(_constSUse));
	  }
	  else if(_stationUseMethod == SUSE_BY_REL){
		  org.jdom.Element subElement = new org.jdom.Element("StationUse_Release");
		  eToUse.addContent(subElement); 
		  XMLUtilities.createArrayElements(subElement, 
				  (double[])_stationUseByRelease.getXArray());
		  org.jdom.Element subElement1 = new org.jdom.Element("Use");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_stationUseByRelease.getYArray());
	  }
	  
	  
	  if(_hydLossMethod == HLOSS_CONST){
		  eToUse.setAttribute("HydroLoss_Const", Double.toString(_constHUse));
	  }
	  else if(_hydLossMethod == HLOSS_BY_REL){
		  org.jdom.Element subElement = new org.jdom.Element("HydroLoss_Release");
		  eToUse.addContent(subElement);
		  XMLUtilities.createArrayElements(subElement, (double[])_hydLossByRelease.getXArray());	
		  org.jdom.Element subElement1 = new org.jdom.Element("Loss");
		  eToUse.addContent(subElement1);
		  XMLUtilities.createArrayElements(subElement1, (double[])_hydLossByRelease.getYArray());
	  }
  }		  
}
