/*
 * Computes, for each run time step, a pump-back volume that is withdrawn from a source reservoir
 * and credited to the storage of the element this rule's controller operates, raising that pool
 * toward a target elevation that is constant, seasonal or a storage-zone top. computePumpingPeriod
 * intersects the current step with the daily pumping window from either the fixed hour-range model
 * or the sunrise/sunset model. It leaves the window bounds, current minute, hours to window end
 * and step pump hours in transient fields that computePumpbackStep, getMaxPumpVol, getMinPumpVol
 * and getExpectedNetInflowVol read afterwards, so it must run first for the same step.
 * initializeCompute must succeed before any step compute, because it binds the twelve output
 * series, the pool series and the source reservoir. Each step records both what was actually
 * pumped and the same quantities at full capacity.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.SeasonalRecord;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.Vector;

public class PumpOpRule
  extends OpRule
  implements DemandRuleInf
{
  /**
   * Strategy values tested in computePumpbackStep: full capacity runs every available unit and
   * shortens the hours, while full period runs the fewest units that still finish by the end of
   * the window.
   */
  public final static int PUMPING_STRATEGY_FULL_CAPACITY = 0;
  public final static int PUMPING_STRATEGY_FULL_PERIOD = 1;
  /**
   * Bias values only matter for the full-capacity strategy on sub-daily steps; beginning bias uses
   * the whole step, while middle and end bias shift a pumping block of the needed length inside
   * the window.
   */
  public final static int PUMPING_BIAS_BEGINNING_PERIOD = 1;
  public final static int PUMPING_BIAS_MIDDLE_PERIOD = 2;
  public final static int PUMPING_BIAS_END_PERIOD = 3;
  /**
   * Selects the branch taken in getTargetElevation.
   */
  public final static int TARGET_ELEVATION_CONSTANT = 0;
  public final static int TARGET_ELEVATION_STORAGE_ZONE = 1;
  public final static int TARGET_ELEVATION_SEASONALLY = 2;
  /**
   * Selects which of the two window models supplies the pumping interval, unit counts and hours
   * left.
   */
  public final static int DAILY_PUMPING_OPTION_NIGHTTIME = 0;
  public final static int DAILY_PUMPING_OPTION_HOUR_RANGE = 1;
  /**
   * Minimum-pumping modes applied to the needed volume in computePumpbackStep: none leaves it
   * alone, always raises it to the minimum, ifpump raises it only when some pumping is already
   * needed, and threshold drops it to zero when it is below the minimum.
   */
  public final static int MINPUMPING_OPTION_NONE = 0;
  public final static int MINPUMPING_OPTION_ALWAYS = 1;
  public final static int MINPUMPING_OPTION_IFPUMP = 2;
  public final static int MINPUMPING_OPTION_THRESHOLD = 3;

  /**
   * A negative id means no source reservoir; getSourceReservoir then returns null and
   * initializeCompute fails.
   */
  int _sourceResId = -1;
  int m_pumpingStrategy = PUMPING_STRATEGY_FULL_CAPACITY;
  int m_pumpingBias = PUMPING_BIAS_BEGINNING_PERIOD;
  int m_targetElevationOption = TARGET_ELEVATION_CONSTANT;
  /**
   * Returned unchanged by getTargetElevation when the constant option is selected, so until it is
   * set the target stays at negative infinity.
   */
  double m_targetElevationConstant = Double.NEGATIVE_INFINITY;
  int m_dailyPumpingOption = DAILY_PUMPING_OPTION_HOUR_RANGE;
  boolean _useWholeHourPumping = true;
  /**
   * Minimum pumping expressed in unit-hours per step; it is capped by units times step pump hours
   * before it is converted to a volume.
   */
  double _minPumpHours = 0.0;
  int _minPumpOption = PumpOpRule.MINPUMPING_OPTION_NONE;

  /**
   * Used only with the seasonal option; its unit system is refreshed on every get and set.
   */
  SeasonalRecord m_seasonalTargetElevation = new SeasonalRecord();
  /**
   * Together with m_storageZoneId this identifies the zone whose elevation is the target when the
   * storage-zone option is chosen; both are -1 until setStorageZoneTargetElevation runs.
   */
  int m_opSetId = -1;
  int m_storageZoneId = -1;

  boolean m_computeMiddlePumpingPeriod = true;

  double m_numHoursPassed = 0;
  double m_numHoursOff = 0;
  double m_startingTimeStep = 0;
  double m_numHoursNeeded = 0;

  SunriseSunsetModel m_sunriseModel = new SunriseSunsetModel();
  PumpingHourRangeModel m_pumpingRangeModel = new PumpingHourRangeModel();

  /**
   * Memo for getSourceReservoir, cleared whenever the source id changes.
   */
  private transient ReservoirElement sourceReservoirCache = null;

  /**
   * Actual pumping outputs, bound in initializeCompute and indexed by rts.step; they are null
   * before that, so any step method called earlier would fail.
   */
  private transient doubleArrayContainer pumpVolumeRecords = null;
  private transient doubleArrayContainer pumpFlowRecords = null;
  private transient doubleArrayContainer pumpCapacityRecords = null;
  private transient doubleArrayContainer pumpingHoursRecords = null;
  private transient doubleArrayContainer pumpUnitHoursRecords = null;
  private transient doubleArrayContainer pumpingUnitsRecords = null;
  /**
   * Capacity outputs: what all usable units could deliver in the step's pumping hours, written
   * even when nothing is pumped.
   */
  private transient doubleArrayContainer maxPumpVolumeRecords = null;
  private transient doubleArrayContainer maxPumpFlowRecords = null;
  private transient doubleArrayContainer totalCapacityRecords = null;
  private transient doubleArrayContainer availableHoursRecords = null;
  private transient doubleArrayContainer unitHoursRecords = null;
  private transient doubleArrayContainer unitCountRecords = null;

  /**
   * Series of the controller's storage function; only the elevation series is read by the step
   * compute, and computeInflowVolume reads the inflow series.
   */
  private transient doubleArrayContainer reservoirElevationSeries = null;
  private transient doubleArrayContainer inflowSeries = null;
  private transient doubleArrayContainer storageSeries = null;
  private transient doubleArrayContainer auxiliarySeries = null;

  /**
   * One-element arrays act as out-parameters the window models fill with start and end minutes of
   * the pumping window; computePumpingPeriod then adjusts them in place.
   */
  private transient int[] pumpWindowStartMinutes = new int[1];
  private transient int[] pumpWindowEndMinutes = new int[1];
  /**
   * Per-step results of computePumpingPeriod, shared with the volume methods below; they describe
   * only the most recent step passed to it.
   */
  private transient int currentMinuteOfDay;
  private transient double hoursToWindowEnd;
  private transient double stepPumpHours;

  /**
   * Source reservoir resolved once in initializeCompute and reused for every step so the step
   * compute does not repeat the lookup.
   */
  private transient ReservoirElement computeSourceReservoir;
  private transient WaterAccount waterAccount;

  public PumpOpRule()
  {
    super();
  }

  public PumpOpRule(String name)
  {
    super(name);
  }

  /**
   * The source reservoir is reported as a dependency so it is ordered before this rule; it is
   * added only if present and not already listed.
   */
  @Override
  public void getElementDependencies(List list)
  {
    ReservoirElement sourceRes;
    sourceRes = this.getSourceReservoir();

    if (sourceRes != null && !list.contains(sourceRes))
    {
      list.add(sourceRes);
    }
  }

  public void setMinPumpHours(double hours)
  {
    _minPumpHours = hours;
  }
  public double getMinPumpHours()
  {
    return _minPumpHours;
  }
  public void setMinPumpOption(int min)
  {
    _minPumpOption = min;
  }
  public int getMinPumpOption()
  {
    return _minPumpOption;
  }

/**
 * isWholeHourOption
 *
 * @return boolean
 */
  public boolean isWholeHourOption()
  {
    return _useWholeHourPumping;
  }

/**
 * setWholeHourOption
 *
 * @param wholeHour boolean
 */
  public void setWholeHourOption(boolean wholeHour)
  {
    _useWholeHourPumping = wholeHour;
  }

  /**
   * Extends the parent's proxy list with this rule's output records, starting from an empty Vector
   * when the parent returns null.
   */
  public Vector getActiveTSRecordProxies(Vector proxiesIn, int purpose)
  {
    Vector proxies = super.getActiveTSRecordProxies(proxiesIn, purpose);
    if(proxies == null)
      proxies = new Vector();
    // For purpose 0 each of the twelve output proxies, six actual and six capacity, is appended
    // only when it exists and is not already in the list, so repeated calls do not duplicate
    // entries.
    if(purpose == 0)
    {
      // pump rule output records
      TSRecordProxy pvProxy;
      pvProxy = getTSRecordProxy(VID_PUMPRULE_VOL);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_FLOWAVG);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_FLOWINST);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_HOURS);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_UNITHOURS);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);


      pvProxy = getTSRecordProxy(VID_PUMPRULE_NUMPUMP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);


      pvProxy = getTSRecordProxy(VID_PUMPRULE_VOL_CAP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_FLOWAVG_CAP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_FLOWINST_CAP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);


      pvProxy = getTSRecordProxy(VID_PUMPRULE_HOURS_CAP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);


      pvProxy = getTSRecordProxy(VID_PUMPRULE_UNITHOURS_CAP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);

      pvProxy = getTSRecordProxy(VID_PUMPRULE_NUMPUMP_CAP);
      if(pvProxy != null && proxies.contains(pvProxy) == false)
          proxies.addElement(pvProxy);



    }
    return proxies;
  }

  /**
   * Ensures each of the twelve output proxies is registered under this rule's proxy name, creating
   * only the missing ones, so calling this again leaves the list unchanged.
   */
  public void updateTSProxyList()
  {
    super.updateTSProxyList();
    String id = getTSProxyName();
    TSRecordProxy pvProxy;
    pvProxy = getTSRecordProxy(id,VID_PUMPRULE_VOL);
    if(pvProxy == null)
      addTSRecordProxy(id,VID_PUMPRULE_VOL);

    pvProxy = getTSRecordProxy(id,VID_PUMPRULE_FLOWAVG);
    if(pvProxy == null)
      addTSRecordProxy(id,VID_PUMPRULE_FLOWAVG);

    pvProxy = getTSRecordProxy(id,VID_PUMPRULE_FLOWINST);
    if(pvProxy == null)
      addTSRecordProxy(id,VID_PUMPRULE_FLOWINST);

    pvProxy = getTSRecordProxy(id,VID_PUMPRULE_HOURS);
    if(pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_HOURS);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_UNITHOURS);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_UNITHOURS);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_NUMPUMP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_NUMPUMP);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_VOL_CAP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_VOL_CAP);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_FLOWAVG_CAP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_FLOWAVG_CAP);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_FLOWINST_CAP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_FLOWINST_CAP);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_HOURS_CAP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_HOURS_CAP);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_UNITHOURS_CAP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_UNITHOURS_CAP);

    pvProxy = getTSRecordProxy(id, VID_PUMPRULE_NUMPUMP_CAP);
    if (pvProxy == null)
      addTSRecordProxy(id, VID_PUMPRULE_NUMPUMP_CAP);


  }

  /**
   * getMaxPumpVol
   *
   * @return double
   */
  public double getMaxPumpVol(RunTimeStep rts, int startStep, int step)
  {
    // Sums, over steps startStep to step-1, the volume all usable units could pump during the
    // in-window part of each step; a missing pump or tailwater gives 0.
    double pumpVol = 0.0;

    Pump pumpObj = getPump();
    if (pumpObj == null)
    {
      return 0.0;
    }

    double tailWater = pumpObj.getTailwaterElevation(rts);
    if (tailWater == Double.NEGATIVE_INFINITY)
    {
      return 0.0;
    }

    // Head here is measured from the target elevation, and head, unit capacity and unit count are
    // evaluated once at rts and reused for every step in the loop.
    double targetElev = this.getTargetElevation(rts);
    double netHead = targetElev - tailWater;
    double unitCapacity = pumpObj.computePumpUnitCapacity(netHead);

    RunTimeStep dateRTS = new RunTimeStep(rts);
    for (int dateIndex = startStep; dateIndex < step; ++dateIndex)
    {
      // Each loop step is addressed as an offset from rts.step, so startStep only sets how many
      // steps are summed, not where they begin.
      dateRTS.step = rts.step+(dateIndex - startStep);
      if(this.computePumpingPeriod(dateRTS))
      {
        int units = getNumberOfPumpingUnits(rts, tailWater, netHead);
        double capacity = unitCapacity * units;
        // Flow times seconds divided by Storage.DSDT_TO_Q gives a volume; for example 2 units of
        // 100 running 0.5 hours add 100*1800/DSDT_TO_Q.
        pumpVol += (capacity * this.stepPumpHours*3600.0)/Storage.DSDT_TO_Q;
      }
    }

    return pumpVol;
  }



  /**
   * getMinPumpVol
   *
   * @return double
   */
  public double getMinPumpVol(RunTimeStep rts, int startStep, int step)
  {
    // Like getMaxPumpVol, but sums the minimum-pumping volume per in-window step; it is 0 when the
    // option is none.
    double pumpVol = 0.0;

    Pump pumpObj = getPump();
    if (pumpObj == null || _minPumpOption == MINPUMPING_OPTION_NONE)
    {
      return 0.0;
    }

    double tailWater = pumpObj.getTailwaterElevation(rts);
    if (tailWater == Double.NEGATIVE_INFINITY)
    {
      return 0.0;
    }

    double targetElev = this.getTargetElevation(rts);
    double netHead = targetElev - tailWater;
    double unitCapacity = pumpObj.computePumpUnitCapacity(netHead);

    RunTimeStep dateRTS = new RunTimeStep(rts);
    for (int dateIndex = startStep; dateIndex < step; ++dateIndex)
    {
      dateRTS.step = rts.step+(dateIndex - startStep);
      if(this.computePumpingPeriod(dateRTS))
      {
        double minUnitHours = _minPumpHours;
        int units = getNumberOfPumpingUnits(rts, tailWater, netHead);

        // The minimum can never exceed what the units can run in this step: 5 minimum unit-hours
        // with 2 units and 1 pump hour becomes 2 unit-hours.
        if (minUnitHours > (units * this.stepPumpHours))
          minUnitHours = (units * this.stepPumpHours);

        double flow = unitCapacity * minUnitHours;
        pumpVol += ( flow * 3600.0)/ Storage.DSDT_TO_Q;
      }
    }

    return pumpVol;
  }

  /**
   * Returns false when the step lies outside the daily window; otherwise it normalizes the window
   * in minutes and stores the step's available pump hours and the hours to window end.
   * computePumpbackStep, getMaxPumpVol and getMinPumpVol depend on these fields.
   */
  boolean computePumpingPeriod(RunTimeStep runTimeStep)
  {
    if (runTimeStep == null)
    {
      return false;
    }
    boolean isInPeriod;

    if (this.m_dailyPumpingOption == DAILY_PUMPING_OPTION_HOUR_RANGE)
    {
      isInPeriod = m_pumpingRangeModel.getPumpInterval(runTimeStep, pumpWindowStartMinutes, pumpWindowEndMinutes);
      if (!isInPeriod)
      {
        return false;
      }
    }
    else
    {
      // getGmtOffset is in hours and is turned into milliseconds; an offset of -6 gives -21600000.
      SimpleTimeZone _timeZone = new SimpleTimeZone( (getGmtOffset() * 60 * 60 * 1000), "CWMS/WATERSHED"); // force ignore dst

      isInPeriod = m_sunriseModel.getPumpInterval(runTimeStep, _timeZone,pumpWindowStartMinutes ,pumpWindowEndMinutes);
      if (!isInPeriod)
      {
        return false;
      }
    }

    // A window crossing midnight is stored as one continuous span: 22:00 to 06:00 (1320 to 360)
    // becomes 1320 to 1800.
    if(pumpWindowEndMinutes[0] < pumpWindowStartMinutes[0])
    {
      pumpWindowEndMinutes[0] += 24*60;
    }

    // Whole-hour pumping shrinks the window inward to full hours: a start of 1290 moves up to
    // 1320, and an end of 1830 moves down to 1800.
    if (this.isWholeHourOption())
    {
      if (pumpWindowStartMinutes[0] % 60 != 0)
      {
        int tmp = pumpWindowStartMinutes[0] / 60 + 1;
        pumpWindowStartMinutes[0] = tmp * 60;
      }

      if (pumpWindowEndMinutes[0] % 60 != 0)
      {
        int tmp = pumpWindowEndMinutes[0] / 60;
        pumpWindowEndMinutes[0] = tmp * 60;
      }

      // If rounding leaves no whole hour, the window collapses to zero length rather than becoming
      // negative.
      if (pumpWindowEndMinutes[0] <  pumpWindowStartMinutes[0] )
      {
        pumpWindowEndMinutes[0]= pumpWindowStartMinutes[0];
      }

    }

    // A time stamp at midnight marks the end of the day, so it is treated as minute 1440; times
    // before the window start belong to the next day's part of a wrapped window.
    this.currentMinuteOfDay = runTimeStep.getHecTime().minutesSinceMidnight();
    if (this.currentMinuteOfDay == 0)
       currentMinuteOfDay = 24*60;
    if (this.currentMinuteOfDay < pumpWindowStartMinutes[0])
    {
      this.currentMinuteOfDay += 24*60;
    }

    int tsMinutes = runTimeStep.rtw.getTimeStepMinutes();

    // Sub-daily steps cover the minutes from currentMinuteOfDay minus the step length up to
    // currentMinuteOfDay, clipped to the window. Example: window 1320 to 1800 and an hourly step
    // stamped 01:00 give a current minute of 1500, a span of 1440 to 1500, 1 pump hour and 6 hours
    // to window end.
    if(tsMinutes < 24*60)
    {
      int pumpStartMin = this.currentMinuteOfDay - tsMinutes;
      if (pumpStartMin < pumpWindowStartMinutes[0])
      {
        pumpStartMin = pumpWindowStartMinutes[0];
      }

      int pumpEndMin = this.currentMinuteOfDay;
      if (pumpEndMin > pumpWindowEndMinutes[0])
      {
        pumpEndMin = pumpWindowEndMinutes[0];
      }

      // Hours to window end are counted from the clipped start of this step, so they include the
      // current step's own pumping time.
      this.hoursToWindowEnd = ((this.pumpWindowEndMinutes[0] - pumpStartMin)/60.0);
      if(this.hoursToWindowEnd < 0.0)
          this.hoursToWindowEnd = 0.0;

      this.stepPumpHours = (pumpEndMin - pumpStartMin)/60.0;
      if(this.stepPumpHours < 0.0)

        this.stepPumpHours = 0.0;
    }
    else
    {
      // Daily or longer steps get the whole window length both as hours to window end and as step
      // pump hours.
      this.hoursToWindowEnd = (this.pumpWindowEndMinutes[0] - this.pumpWindowStartMinutes[0])/60.0;
      this.stepPumpHours = this.hoursToWindowEnd;
    }
    return true;
  }

  /**
   * getSourceReservoirId
   *
   * @return int
   */
  public int getSourceReservoirId()
  {
    return _sourceResId;
  }

  /**
   * setSourceReservoirId
   *
   * @param id int
   */
  public void setSourceReservoirId(int id)
  {
    // The cache is cleared only on a real change, so setting the same id keeps the resolved
    // reservoir.
    if (id != _sourceResId)
    {
      _sourceResId = id;
      this.sourceReservoirCache = null;
    }
  }

  /**
   * getSourceReservoir
   *
   * @return ReservoirElement
   */
  public ReservoirElement getSourceReservoir()
  {
    // Resolves the source reservoir through the system by id on first use and caches it; a
    // negative id returns null without a lookup.
    if (this.sourceReservoirCache != null)
    {
      return this.sourceReservoirCache;
    }
    else if(_sourceResId < 0)
    {
      return null;
    }
    this.sourceReservoirCache = getSystem().findReservoir(_sourceResId);
    return this.sourceReservoirCache;
  }

  /**
   * Clears the source reservoir's pump volume for this step before zeroing this rule's records; a
   * null source reservoir would fail here.
   */
  public int initPumpbackStep(RunTimeStep rts)
  {
    int res;
    ReservoirElement pumpRes = this.getSourceReservoir();
    Storage stor = pumpRes.getStorageFunction();
    stor.setPumpVol(rts, 0.0, 0.0);
    res = this.initPumpbackRecords(rts);
    return res;
  }

  /**
   * Zeroes every output series at rts.step and the pump's volume and flow; it returns 1 and prints
   * an error when no pump is found, and 0 otherwise.
   */
  public int initPumpbackRecords(RunTimeStep rts)
  {
    this.pumpVolumeRecords.array[rts.step] = 0.0;
    this.pumpFlowRecords.array[rts.step] = 0.0;
    this.pumpCapacityRecords.array[rts.step] = 0.0;
    this.pumpingHoursRecords.array[rts.step] = 0.0;
    this.pumpUnitHoursRecords.array[rts.step] = 0.0;
    this.pumpingUnitsRecords.array[rts.step] = 0.0;
    this.maxPumpVolumeRecords.array[rts.step] = 0.0;
    this.maxPumpFlowRecords.array[rts.step] = 0.0;
    this.totalCapacityRecords.array[rts.step] = 0.0;
    this.availableHoursRecords.array[rts.step] = 0.0;
    this.unitHoursRecords.array[rts.step] = 0.0;
    this.unitCountRecords.array[rts.step] = 0.0;

    Pump pumpObj = this.getPump();
    if (pumpObj == null)
    {
      this.getSystem().printErrorMessage(
          "PumpOpRule.computePumpbackStep: Did not find pump object for rule "
          + getName());
      return 1;
    }
    pumpObj.setPumpVolAndFlow(rts, 0.0, 0.0);
    return 0;
  }

  /**
   * computePumpbackStep
   *
   * @param rts RunTimeStep
   * @return int
   */

  public int computePumpbackStep(RunTimeStep rts)
  {
    // Records are zeroed first so any early return below leaves zero pumping and zero capacity for
    // this step.
    this.initPumpbackRecords(rts);

    this.pumpVolumeRecords.array[rts.step] = 0.0;
    this.pumpFlowRecords.array[rts.step] = 0.0;
    this.pumpCapacityRecords.array[rts.step] = 0.0;
    this.pumpingHoursRecords.array[rts.step] = 0.0;
    this.pumpUnitHoursRecords.array[rts.step] = 0.0;
    this.pumpingUnitsRecords.array[rts.step] = 0.0;
    this.maxPumpVolumeRecords.array[rts.step] = 0.0;
    this.maxPumpFlowRecords.array[rts.step] = 0.0;
    this.totalCapacityRecords.array[rts.step] = 0.0;
    this.availableHoursRecords.array[rts.step] = 0.0;
    this.unitHoursRecords.array[rts.step] = 0.0;
    this.unitCountRecords.array[rts.step] = 0.0;

    // The controller index fills the upper 16 bits and the rule index the lower ones: controller 3
    // and rule 5 give 196613, which stays separable only while the rule index is below 65536.
    int ruleID = ( (super._controller.getIndex() << 16) | this.getIndex());
    super._controller.setRuleId(rts, ruleID);
    if (this.limitSeries != null)
    {
      this.limitSeries.array[rts.step] = 0.0;
    }

    // Outside the pumping window the step ends with nothing pumped; this call also sets the window
    // fields used by the rest of the method.
    if (this.computePumpingPeriod(rts) == false)
    {
      this.m_computeMiddlePumpingPeriod = true;
      return 0;
    }

    Pump pumpObj = this.getPump();
    if (pumpObj == null)
    {
      this.getSystem().printErrorMessage("PumpOpRule.computePumpbackStep: Did not find pump object for rule " + this.getName());
      return 0;
    }
    pumpObj.setPumpVolAndFlow(rts, 0.0, 0.0);

    double tailwater = pumpObj.getTailwaterElevation(rts);
    if(tailwater == Double.NEGATIVE_INFINITY)
    {
      this.getSystem().printErrorMessage("PumpOpRule.computePumpbackStep: No tailwater elevation for rule " + this.getName());
      return 0;
    }

    // Head comes from the current pool elevation of the operated element, while the target
    // elevation only sets how much water is wanted.
    double targetElev = this.getTargetElevation(rts);
    double sourceElevation = this.reservoirElevationSeries.array[rts.step];

    double netHead = sourceElevation - tailwater;
    int totalPumpingUnits = this.getNumberOfPumpingUnits(rts, tailwater, netHead);
    double unitCapacity = pumpObj.computePumpUnitCapacity(netHead);

    double hoursOfPumping = this.hoursToWindowEnd;
    int pumpingPeriodHours = (this.pumpWindowEndMinutes[0]- this.pumpWindowStartMinutes[0])/60;

    // Capacity outputs use every usable unit for the step's pump hours; the flow form spreads that
    // volume over the full step, so 2 units of 100 running 0.5 hours in a 1-hour step give 100.
    this.maxPumpVolumeRecords.array[rts.step] = (unitCapacity * totalPumpingUnits) * this.stepPumpHours*3600.0/Storage.DSDT_TO_Q;
    this.maxPumpFlowRecords.array[rts.step] = (unitCapacity * totalPumpingUnits) * this.stepPumpHours*3600.0/rts.getTimeStepSeconds();
    this.totalCapacityRecords.array[rts.step] = (unitCapacity * totalPumpingUnits);
    this.availableHoursRecords.array[rts.step] = this.stepPumpHours;
    this.unitHoursRecords.array[rts.step] = this.stepPumpHours*totalPumpingUnits;
    this.unitCountRecords.array[rts.step] = (double)totalPumpingUnits;

    Storage stor = this.getOperationsElement().getStorageFunction();
    // The operated element's pump capacity is incremented before the zero-capacity check, so
    // capacity is accumulated even in steps that cannot pump.
    stor.incrementPumpVolumeCap(rts, this.maxPumpVolumeRecords.array[rts.step]);

    if (unitCapacity == 0 || totalPumpingUnits == 0)
    {
      return 0;
    }

    double sourceStorage;
    double targetStorage;
    double targetStorageVolume;

    // Needed volume is storage at the target elevation minus storage at the current pool
    // elevation, less the net inflow expected before the window ends: 5000 minus 4200 minus 100
    // leaves 700.
    sourceStorage = stor.elevationToStorage(targetElev);
    targetStorage = stor.elevationToStorage(sourceElevation);
    targetStorageVolume = sourceStorage - targetStorage;

    double expectedRunoff = this.getExpectedNetInflowVol(rts);

    double neededTargetVol = targetStorageVolume -expectedRunoff;

    // The minimum volume comes from min unit-hours capped by units times step hours, times unit
    // capacity, then converted to a volume.
    if (_minPumpOption != MINPUMPING_OPTION_NONE)
    {
      double minUnitHours  = _minPumpHours;
      if (minUnitHours > (totalPumpingUnits* this.stepPumpHours))
        minUnitHours = (totalPumpingUnits* this.stepPumpHours);
      double minFlow = unitCapacity *minUnitHours;
      double minTargetVol = (minFlow * 3600.0)/ Storage.DSDT_TO_Q;

      if (_minPumpOption == MINPUMPING_OPTION_ALWAYS )
      {
        if(neededTargetVol < minTargetVol)
          neededTargetVol = minTargetVol;
      }
      else if ( _minPumpOption == MINPUMPING_OPTION_IFPUMP )
      {
        if (neededTargetVol > 0)
        {
          if(neededTargetVol < minTargetVol)
            neededTargetVol = minTargetVol;
        }
      }
      else if ( _minPumpOption == this.MINPUMPING_OPTION_THRESHOLD )
      {
        if (neededTargetVol < minTargetVol)
          neededTargetVol = 0.0;
      }
    }

    ReservoirElement res = this.computeSourceReservoir;

    // Need is capped by what the source reservoir currently holds; a source holding 400 against a
    // need of 700 limits the target to 400.
    Storage sourceStor = res.getStorageFunction();
    double sourceResStor = sourceStor.getStorage(rts);

    if (sourceResStor < neededTargetVol)
    {
      neededTargetVol = sourceResStor;
    }

    // A need at or below zero, for example when the pool is already above the target, ends the
    // step with nothing pumped.
    if (neededTargetVol <= 0)
    {
      return 0;
    }

    int pumpingUnitsActuallyUsed = 0;

    double pumpVolume = neededTargetVol;

    // volume that can be pumped with all units until the end of the pumping window
    double v1;
    v1 = hoursToWindowEnd*3600.0*unitCapacity*totalPumpingUnits/Storage.DSDT_TO_Q;

    // When all units running to the window end still cannot exceed the need, every unit runs for
    // this step's full pump hours.
    if(v1 <= neededTargetVol)
    {
      pumpingUnitsActuallyUsed = totalPumpingUnits;
      pumpVolume = stepPumpHours*3600.0*unitCapacity*totalPumpingUnits/Storage.DSDT_TO_Q;
      hoursOfPumping = stepPumpHours;
    }
    else
    {
      // Without whole-hour rounding, pumping time may be any fraction of an hour.
      if(_useWholeHourPumping == false)
      {
        // Uses the fewest units that finish by the window end. Example: with unit capacity 100, 4
        // hours left and a need worth 1000 flow-hours, units = ceil(1000/4/100) = 3 and numHours =
        // 3.33; a 1-hour step then pumps 3 units for 1 hour.
        if (this.m_pumpingStrategy == PUMPING_STRATEGY_FULL_PERIOD)
        {
          pumpingUnitsActuallyUsed = (int)Math.ceil((neededTargetVol /hoursToWindowEnd/3600.0*Storage.DSDT_TO_Q)/unitCapacity);

          double numHours = neededTargetVol/(unitCapacity*pumpingUnitsActuallyUsed)/3600.0*Storage.DSDT_TO_Q;

          if (this.stepPumpHours > numHours)
          {
            pumpVolume = neededTargetVol;
          }
          else
          {
            numHours = this.stepPumpHours;
            pumpVolume = this.stepPumpHours*unitCapacity*pumpingUnitsActuallyUsed*3600.0/Storage.DSDT_TO_Q;
          }

          hoursOfPumping = numHours;
        }
        else
        {
          // All units run for as long as the need requires, limited by how much of the step the
          // bias leaves available.
          pumpingUnitsActuallyUsed = totalPumpingUnits;
          double numHours = neededTargetVol/(unitCapacity*pumpingUnitsActuallyUsed)/3600.0*Storage.DSDT_TO_Q;
          double maxAllowableHours = this.stepPumpHours;

          // The pumping block is placed by bias and only its overlap with this step counts. For
          // window 1320 to 1800, 2 hours and middle bias, the block ends at 1620 and starts at
          // 1500; the step ending 1500 gets 0 hours and the step ending 1560 gets 1 hour.
          if ((m_pumpingBias != PUMPING_BIAS_BEGINNING_PERIOD) && (rts.getTimeStepMinutes() < 24*60.0))
          {
            int tmpStartWindow;
            int tmpEndWindow ;
            if(m_pumpingBias == PUMPING_BIAS_MIDDLE_PERIOD)
            {
              int middleOfInterval = (pumpWindowStartMinutes[0] + pumpWindowEndMinutes[0])/2;
              int middleOfPumpInterval = middleOfInterval +(int)(numHours*60.0/2.0);
              if (middleOfPumpInterval > pumpWindowEndMinutes[0])
              {
                middleOfPumpInterval = pumpWindowEndMinutes[0];
              }
              tmpEndWindow = middleOfPumpInterval;
            }
            else
            {
              tmpEndWindow = pumpWindowEndMinutes[0];
            }

            tmpStartWindow =  tmpEndWindow -(int)(numHours*60.0);
            int earliestPumpTime =  this.currentMinuteOfDay - rts.getTimeStepMinutes();

            if(tmpStartWindow < earliestPumpTime)
                tmpStartWindow = earliestPumpTime;

            maxAllowableHours =  (this.currentMinuteOfDay-tmpStartWindow)/60.0;

            if(maxAllowableHours < 0.0)
               maxAllowableHours = 0.0;
          }

          if (maxAllowableHours > numHours)
          {
            pumpVolume = neededTargetVol;
            hoursOfPumping = numHours;
          }
          else
          {
            pumpVolume = maxAllowableHours*unitCapacity*pumpingUnitsActuallyUsed*3600.0/Storage.DSDT_TO_Q;
            hoursOfPumping = maxAllowableHours;
          }
        }
      }
      else   // whole hour option
      {
          // Whole-hour mode: purtionalTime is the fractional part of the hours left (4.5 gives
          // 0.5) and unitHours is the need expressed as hours of one unit.
          double purtionalTime = 0.0;
          double whole_hours = Math.floor(hoursToWindowEnd);
          purtionalTime = hoursToWindowEnd-whole_hours;
          double unitHours = neededTargetVol/unitCapacity/3600.0*Storage.DSDT_TO_Q;

          if (this.m_pumpingStrategy == PUMPING_STRATEGY_FULL_PERIOD)
          {
            // numSteps units run the whole remaining window and one more unit covers the rest,
            // rounded up to whole hours past the fractional part. Example: 4 hours left and 9.5
            // unit-hours give 2 full units and 1.5 extra hours rounded to 2, capped at 1 step
            // hour, so 3 units pump for 1 hour.
            int numSteps = (int)Math.floor(unitHours/hoursToWindowEnd);
            double additionalTime = (unitHours-(numSteps*hoursToWindowEnd));

            if (additionalTime > 0.0 )
            {
              double partialTime = Math.ceil(additionalTime-purtionalTime);
              additionalTime = purtionalTime + partialTime;
            }

            if (additionalTime > this.stepPumpHours)
            {
              additionalTime = this.stepPumpHours;
            }

            pumpingUnitsActuallyUsed = numSteps;

            if (additionalTime > 0.0)
            {
              pumpingUnitsActuallyUsed += 1;
            }

            pumpVolume = ((numSteps*this.stepPumpHours)+additionalTime)*unitCapacity*3600.0/Storage.DSDT_TO_Q;

            double tmpHours = numSteps*this.stepPumpHours + additionalTime;
            hoursOfPumping = Math.min(this.stepPumpHours,tmpHours);
          }
          else // full capacity strategy
          {
            double numHours;
            int pumpUnits;
            double pumpHours;
            // When the need fits within the leading fractional hour with fewer units, only those
            // units run; ceil keeps them at or below the total.
            if(unitHours/totalPumpingUnits < purtionalTime)
            {
              pumpUnits = (int) Math.ceil(unitHours/purtionalTime);
              numHours = purtionalTime;
              pumpHours = 0.0;
            }
            else // else, computer partial time and load full capactiy each hour
            {
              // Otherwise all units run the fractional part plus whole hours, then fewer units
              // cover one final hour. Example: 3 units, purtionalTime 0.5 and 8 unit-hours give
              // 2.5 hours at full capacity plus 1 unit for 1 hour.
              double tmpPumpHours = purtionalTime + Math.floor(unitHours/totalPumpingUnits - purtionalTime);
              pumpHours = tmpPumpHours;
              pumpUnits = (int) Math.ceil(unitHours - tmpPumpHours * totalPumpingUnits);
              numHours = 1.0;
            }

            // Same bias placement as in the fractional branch, applied to the full-capacity hours
            // plus the final partial-units hour.
            double maxAllowableHours =  this.stepPumpHours;
            if ((m_pumpingBias != PUMPING_BIAS_BEGINNING_PERIOD) && (rts.getTimeStepMinutes() < 24*60))
            {
              int tmpStartWindow;
              int tmpEndWindow ;
              if(m_pumpingBias == PUMPING_BIAS_MIDDLE_PERIOD)
              {
                int middleOfInterval = (pumpWindowStartMinutes[0] + pumpWindowEndMinutes[0])/2;
                int middleOfPumpInterval = middleOfInterval +(int)((pumpHours+numHours)*60.0/2.0);
                if (middleOfPumpInterval > pumpWindowEndMinutes[0])
                {
                  middleOfPumpInterval = pumpWindowEndMinutes[0];
                }
                tmpEndWindow = middleOfPumpInterval;
              }
              else
              {
                tmpEndWindow = pumpWindowEndMinutes[0];
              }

              tmpStartWindow =  tmpEndWindow -(int)((pumpHours+numHours)*60.0);
              int earliestPumpTime =  this.currentMinuteOfDay - rts.getTimeStepMinutes();

              if(tmpStartWindow < earliestPumpTime)
                  tmpStartWindow = earliestPumpTime;

              maxAllowableHours =  (this.currentMinuteOfDay-tmpStartWindow)/60.0;

              if(maxAllowableHours < 0.0)
                 maxAllowableHours = 0.0;
            }

            // hours with all units running
            hoursOfPumping = Math.min(maxAllowableHours,pumpHours);
            pumpVolume = 0.0 + hoursOfPumping * totalPumpingUnits * unitCapacity*3600.0/Storage.DSDT_TO_Q;

            // remaining hours with the partial number of units
            if(numHours > 0.0 && maxAllowableHours > pumpHours)
            {
              double extraHours = Math.min(numHours, maxAllowableHours - pumpHours);
              pumpVolume += extraHours * pumpUnits * unitCapacity*3600.0/Storage.DSDT_TO_Q;
              hoursOfPumping += extraHours;
            }

            // The count reported is the full unit count whenever any full-capacity hours are
            // planned, otherwise the partial count.
            if(pumpHours > 0.0)
              pumpingUnitsActuallyUsed = totalPumpingUnits;
            else
              pumpingUnitsActuallyUsed = pumpUnits;

            pumpHours = pumpVolume/unitCapacity/3600.0;;
            pumpHours = pumpHours*Storage.DSDT_TO_Q;
          }
      }
    }

// do the final accounting with the Source Reservoir.  pumpVolume will be no more than the amount of water in this reservoir res.
    double withdrawl = -sourceStor.incrementPumpVolume(rts, -pumpVolume); // force positive number returned.
    // The pool is credited exactly what was debited from the source, so both storages balance and
    // every record below uses withdrawl rather than pumpVolume.
    stor.incrementPumpVolume(rts, withdrawl);

    //compute The rule flow
    this.pumpVolumeRecords.array[rts.step] = withdrawl;
    this.pumpFlowRecords.array[rts.step] = (withdrawl/rts.getTimeStepSeconds())*Storage.DSDT_TO_Q;
    this.pumpingHoursRecords.array[rts.step] = hoursOfPumping;
    // Unit-hours are the withdrawn volume converted back to flow-hours and divided by unit
    // capacity: a withdrawal worth 300 flow-hours with unit capacity 100 records 3.
    this.pumpUnitHoursRecords.array[rts.step] = withdrawl/unitCapacity/3600.0 * Storage.DSDT_TO_Q;

    // A zero withdrawal reports no units running, even if the plan above chose some.
    if ( withdrawl <= 0.0)
    {
      pumpingUnitsActuallyUsed = 0;
    }
    this.pumpingUnitsRecords.array[rts.step] = (double)pumpingUnitsActuallyUsed;
    this.pumpCapacityRecords.array[rts.step] = (double)pumpingUnitsActuallyUsed*unitCapacity;
    // The rule's limit for this step is its average pumped flow.
    this.limitSeries.array[rts.step] = this.pumpFlowRecords.array[rts.step];

    pumpObj.setPumpVolAndFlow(rts, withdrawl, this.pumpFlowRecords.array[rts.step]);

    return 0;
  }

  /**
   * Daily or longer steps expect no extra inflow, because the whole window is already inside the
   * step.
   */
  private double getExpectedNetInflowVol(RunTimeStep rts)
  {
    /*
     * get the expected runoff for the rest of the pumping window
     */
    double rts_hours = rts.getTimeStepMinutes();
    if(rts_hours >= 24*60.0)
        return 0.0;

    // Counts the steps left until the window end, rounded up: window end 1800, current minute 1500
    // and hourly steps give 5.
    int numAheadSteps = (int)Math.ceil((pumpWindowEndMinutes[0] - this.currentMinuteOfDay)/rts_hours);
    double expectedNetInflowVol = 0.0;

    if (numAheadSteps > 0)
    {
      // The operations element is cast to ReservoirElement, which asks for its own expected net
      // inflow over those steps with this rule passed along.
      ReservoirElement rithp = (ReservoirElement)(this.getOperationsElement());
      expectedNetInflowVol = rithp.getExpectedNetInflowVol(rts, numAheadSteps, this);
    }
    return expectedNetInflowVol;
  }

  public int getRuleLimitType()
  {
    return 1;
  }

  /**
   * getPumpingRangeModel
   *
   * @return PumpingHourRangeModel
   */

  public PumpingHourRangeModel getPumpingRangeModel()
  {
    return m_pumpingRangeModel;
  }
  /**
   * setPumpingHourRangeModel
   *
   * @param pumpingHourRange PumpingHourRangeModel
   */
  public void setPumpingHourRangeModel(PumpingHourRangeModel pumpingHourRange)
  {
    // A null model is ignored so the rule always keeps a usable hour-range model.
    if(pumpingHourRange == null)
      return;
    m_pumpingRangeModel = pumpingHourRange;
  }

  /**
   * getSuriseSunsetModel
   *
   * @return SunriseSunsetModel
   */
  public SunriseSunsetModel getSuriseSunsetModel()
  {
    return m_sunriseModel;
  }

  /**
   * setSunriseSunsetModel
   *
   * @param model SunriseSunsetModel
   */
  public void setSunriseSunsetModel(SunriseSunsetModel model)
  {
    if(model == null)
      return;
    m_sunriseModel = model;
  }

/**
 * getPumpingStrategy
 *
 * @return int
 */
  public int getPumpingStrategy()
  {
    return this.m_pumpingStrategy;
  }

/**
 * setPumpingStrategy
 *
 * @param strategy int
 */
  public void setPumpingStrategy(int strategy)
  {
    this.m_pumpingStrategy = strategy;
  }

/**
 * getPumpingBias
 *
 * @return int
 */
  public int getPumpingBias()
  {
    return this.m_pumpingBias;
  }
/**
 * setPumpingBias
 *
 * @param bias int
 */
  public void setPumpingBias(int bias)
  {
    this.m_pumpingBias = bias;
  }

/**
 * setTargetElevationOption
 *
 * @param option int
 */
  public void setTargetElevationOption(int option)
  {
    this.m_targetElevationOption = option;
  }

/**
 * getTargetElevationOption
 *
 * @return int
 */
  public int getTargetElevationOption()
  {
    return this.m_targetElevationOption;
  }


/**
 * setConstantTargetElevation
 *
 * @param elevation double
 */

  public void setConstantTargetElevation(double elevation)
  {
    this.m_targetElevationConstant = elevation;
  }

/**
 * getConstantTargetElevation
 *
 * @return double
 */
  public double getConstantTargetElevation()
  {
    return this.m_targetElevationConstant;
  }

/**
 * setSeasonalTargetElevation
 *
 * @param record SeasonalRecord
 */
  public void setSeasonalTargetElevation(SeasonalRecord record)
  {
    // Both set and get apply the rule's current unit system to the record, so the values follow a
    // later unit change.
    record.setUnitSystem(getUnitSystem());
    this.m_seasonalTargetElevation=record;
  }

/**
 * getSeasonalTargetElevation
 *
 * @return SeasonalRecord
 */
  public SeasonalRecord getSeasonalTargetElevation()
  {
    m_seasonalTargetElevation.setUnitSystem(getUnitSystem());
    return this.m_seasonalTargetElevation;
  }

/**
 * setStorageZoneTargetElevation
 *
 * @param opSet OpSet
 * @param zone StorageZone
 */
  public void setStorageZoneTargetElevation(OpSet opSet, StorageZone zone)
  {
    // Only the indexes are stored; the zone is looked up again on every call to
    // getTargetElevation.
    this.m_opSetId = opSet.getIndex();
    this.m_storageZoneId=zone.getIndex();
  }

/**
 * getStorageZoneId
 *
 * @return int
 */

  public int getStorageZoneId()
  {
    return this.m_storageZoneId;
  }
/**
 * getOpSetId
 *
 * @return int
 */
  public int getOpSetId()
  {
    return this.m_opSetId;
  }

 /**
  * setDailyPumpingOption
  *
  * @param value int
  */
 public void setDailyPumpingOption(int value)
 {
   m_dailyPumpingOption = value;
 }

 /**
  * getDailyPumpingOption
  *
  * @return int
  */
 public int getDailyPumpingOption()
 {
   return m_dailyPumpingOption;
 }

/**
 * getLongitude
 *
 * @return double
 */
  public double getLongitude()
  {
    // Coordinates are stored only in the sunrise/sunset model, which uses them when the daily
    // option is not the hour range.
    return m_sunriseModel.getLongitude();
  }

/**
 * setLongitude
 *
 * @param lon double
 */
  public void setLongitude(double lon)
  {
    m_sunriseModel.setLongitude(lon);
  }
/**
 * getLatitude
 *
 * @return double
 */
  public double getLatitude()
  {
    return this.m_sunriseModel.getLatitude();
  }

/**
 * setLatitude
 *
 * @param latitude double
 */
  public void setLatitude(double latitude)
  {
    m_sunriseModel.setLatitude(latitude);
  }

  /**
   * Valid only after initializeCompute and after computePumpbackStep has run for this step.
   */
  public double getPumpRuleFlow(RunTimeStep rts)
  {
    return this.pumpFlowRecords.array[rts.step];
  }

  /**
   * Any unknown option, missing op set or missing zone yields negative infinity, which makes the
   * needed volume non-positive only if storage lookups treat it that way.
   */
  protected double getTargetElevation(RunTimeStep rts)
  {
    double retVal = Double.NEGATIVE_INFINITY;
    int option = getTargetElevationOption();
    if(option == this.TARGET_ELEVATION_CONSTANT)
      return m_targetElevationConstant;

    if(option == this.TARGET_ELEVATION_SEASONALLY)
      return m_seasonalTargetElevation.interpolate(rts);

    // The zone's elevation is evaluated at rts, so the target follows any time variation in the
    // zone.
    if(option == this.TARGET_ELEVATION_STORAGE_ZONE)
    {
       OpSet opSet = this.getOperationsElement().getElementOp(false).getOperationSet(m_opSetId);
       if(opSet == null)
          return Double.NEGATIVE_INFINITY;
       StorageZone zone = opSet.getZone(m_storageZoneId);
       if(zone == null)
          return Double.NEGATIVE_INFINITY;
       return zone.getElevation(rts);
    }
    return retVal;
  }

  /**
   * Delegates to the active window model; the sunrise model needs the fixed-offset zone built from
   * getGmtOffset.
   */
  protected int computeHoursLeftInPumpingPeriod(RunTimeStep runTimeStep)
  {
    if (runTimeStep == null)
    {
      return 0;
    }

    SimpleTimeZone _timeZone = new SimpleTimeZone( (getGmtOffset() * 60 * 60 * 1000), "CWMS/WATERSHED"); // force ignore dst
    if (this.m_dailyPumpingOption == this.DAILY_PUMPING_OPTION_HOUR_RANGE)
    {
      return m_pumpingRangeModel.computeHoursLeftInPumpingTime(runTimeStep);
    }
    else
    {
      return this.m_sunriseModel.computeHoursLeftInPumpingTime(runTimeStep, _timeZone);
    }
  }

  /**
   * Same delegation as computeHoursLeftInPumpingPeriod, returning the window length instead of the
   * hours remaining.
   */
  protected int computePumpingWindowHours(RunTimeStep runTimeStep)
  {
    if (runTimeStep == null)
    {
      return 0;
    }

    SimpleTimeZone _timeZone = new SimpleTimeZone( (getGmtOffset() * 60 * 60 * 1000), "CWMS/WATERSHED"); // force ignore dst
    if (this.m_dailyPumpingOption == this.DAILY_PUMPING_OPTION_HOUR_RANGE)
    {
      return this.m_pumpingRangeModel.computePumpingWindow(runTimeStep);
    }
    else
    {
      return this.m_sunriseModel.computePumpingWindow(runTimeStep,_timeZone);
    }
  }

  /**
   * Binds output and pool series and checks that a pump, its tailwater and the source reservoir
   * all exist; any missing one prints an error and returns false.
   */
  public boolean initializeCompute()
  {
    if (!super.initializeCompute())
    {
      return false;
    }

    this.pumpVolumeRecords = null;
    this.pumpFlowRecords  = null;
    this.pumpCapacityRecords = null;
    this.pumpingHoursRecords = null;
    this.pumpUnitHoursRecords = null;
    this.pumpingUnitsRecords = null;
    this.maxPumpVolumeRecords = null;
    this.maxPumpFlowRecords = null;
    this.totalCapacityRecords = null;
    this.availableHoursRecords = null;
    this.unitHoursRecords = null;
    this.unitCountRecords = null;

    // Actual-pumping series take the plain ids and capacity series take the _CAP ids; the
    // instantaneous flow id holds unit capacity times units used.
    this.pumpVolumeRecords = getTSContainer(VID_PUMPRULE_VOL);
    this.pumpFlowRecords = getTSContainer(VID_PUMPRULE_FLOWAVG);
    this.pumpCapacityRecords = getTSContainer(VID_PUMPRULE_FLOWINST);
    this.pumpingHoursRecords = getTSContainer(VID_PUMPRULE_HOURS);
    this.pumpUnitHoursRecords = getTSContainer(VID_PUMPRULE_UNITHOURS);
    this.pumpingUnitsRecords = getTSContainer(VID_PUMPRULE_NUMPUMP);
    this.maxPumpVolumeRecords = getTSContainer(VID_PUMPRULE_VOL_CAP);
    this.maxPumpFlowRecords = getTSContainer(VID_PUMPRULE_FLOWAVG_CAP);
    this.totalCapacityRecords = getTSContainer(VID_PUMPRULE_FLOWINST_CAP);
    this.availableHoursRecords = getTSContainer(VID_PUMPRULE_HOURS_CAP);
    this.unitHoursRecords = getTSContainer(VID_PUMPRULE_UNITHOURS_CAP);
    this.unitCountRecords = getTSContainer(VID_PUMPRULE_NUMPUMP_CAP);

    Storage rithp = super._controller.getElementOp().getOperationsElement().getStorageFunction();


    // Pool series come from the controller's own storage function, which is the element being
    // filled.
    this.reservoirElevationSeries = rithp.getTSContainer(VID_POOL_ELEV);
    this.inflowSeries = rithp.getTSContainer(VID_POOL_NETINFLOW);
    this.storageSeries = rithp.getTSContainer(VID_POOL_OUTFLOW);

    RssSystem rssSystem = this.getRssSystem();

    // getPump returns null when the release element is not an adjustable flow.
    if(getPump() == null)
    {
      rssSystem.printErrorMessage("PumpOpRule.initializeCompute: Did not find pump object for rule " + this.getName());
      return false;
    }
    // Tailwater is required because every head and unit-availability check subtracts it.
    if(getPump().getAssociatedTailwater() == null)
    {
      rssSystem.printErrorMessage("PumpOpRule.initializeCompute: There is no Tailwater associated with the Power Plant for " + rssSystem.getNameForKeyString(super._controller.getName()));
      return false;
    }

    this.computeSourceReservoir = this.getSourceReservoir();

    if(this.computeSourceReservoir == null)
    {
      rssSystem.printErrorMessage("PumpOpRule.initializeCompute: There is no source reservoir associated with Pump Rule " + this.getName());
      return false;
    }

    return true;
  }


  public int initOperationStep(RunTimeStep rts, int state)
  {
    return 0;
  }

  /**
   * Sums net inflow volume over the steps that follow rts, covering pumpingHours.
   */
  private double computeInflowVolume(RunTimeStep rts, Storage storageFunc, int pumpingHours)
  {
    double volume = 0.0;
    double timeStepSeconds = rts.getTimeStepSeconds();

    // The number of steps covering pumpingHours is rounded up: 5 hours on 1-hour steps gives 5,
    // and on 2-hour steps gives 3.
    int timeStepHours = (int) Math.ceil((pumpingHours * 60.0 * 60.0) / timeStepSeconds);
    if (timeStepHours == 0)
    {
      return 0.0;
    }

    // Instantaneous data is averaged between adjacent points, trapezoid style, while
    // period-average data uses each step's value directly.
    boolean isInstantaneous = rts.isPerAvgTimeStep() ?  false : true;
    int storageTS = rts.step;

    for (int timeStep = 1; timeStep <= timeStepHours; ++timeStep)
    {
      int beforeTimeStep =  rts.step + timeStep - 1;
      if (beforeTimeStep < 0)
      {
        beforeTimeStep = 0;
      }

      int curTimeStep =  rts.step + timeStep;
      // Steps past the series end reuse its last value instead of indexing beyond it.
      if (curTimeStep >= inflowSeries.array.length)
      {
        curTimeStep = inflowSeries.array.length - 1;
      }

      if (beforeTimeStep < inflowSeries.array.length)
      {
        if (isInstantaneous )
        {
          double inflow_vol = (inflowSeries.array[curTimeStep]+ this.inflowSeries.array[beforeTimeStep]) /2.0;
          volume += inflow_vol * timeStepSeconds;
        }
        else
        {
          volume += this.inflowSeries.array[curTimeStep] * timeStepSeconds;
        }

      }
    }

    if (getUnitSystem() == 1)
    {
      volume /= 43560.0; // Acre Feet = Cubic Ft. * (1.0 / (43560.)
    }
    return volume;
  }

  /**
   * A pump exists only when the controller's release element uses an AdjustableFlow function; any
   * other function yields null.
   */
  protected Pump getPump()
  {
    Function releaseFunc = super._controller.getReleaseElement().getFunction();
    if(releaseFunc instanceof AdjustableFlow)
    {
       AdjustableFlow adjFlow = (AdjustableFlow)releaseFunc;
       return adjFlow.getPump();
    }
    return null;
  }

  /**
   * The units scheduled by the window model are capped by the count of pump units able to run at
   * this tailwater and head: 4 scheduled with 3 operable gives 3.
   */
  int getNumberOfPumpingUnits(RunTimeStep rts, double tailwater, double netHead)
  {
    Pump pumpObj = getPump();
    if(rts == null || pumpObj == null)
        return 0;

    int retVal = 0;

    if(m_dailyPumpingOption == this.DAILY_PUMPING_OPTION_HOUR_RANGE)
       retVal = this.m_pumpingRangeModel.getNumUnitsAtTime(rts);
    else
       retVal = this.m_sunriseModel.getNumUnitsAtTime(rts);

    int numUnits = pumpObj.getNumberOfPumps();
    int onlyUnits = 0;
    for(int i=0; i < numUnits; ++i)
    {
      if(pumpObj.canOperatePumpUnit(i, tailwater, netHead) == true)
         ++onlyUnits;
    }
    if(retVal > onlyUnits)
       return onlyUnits;
    return retVal;
  }

  int pumpingPeriodLength(RunTimeStep runTimeStep)
  {
    if (runTimeStep == null)
    {
      return 0;
    }
    return 0;
  }

  /**
   * Reports whether the step lies in the window using the active model, without changing any of
   * the shared window fields.
   */
  boolean inVallidPumpingTime(RunTimeStep runTimeStep)
  {
    if (runTimeStep == null)
    {
      return false;
    }
    boolean retVal;
    if (m_dailyPumpingOption == DAILY_PUMPING_OPTION_HOUR_RANGE)
    {
      retVal = m_pumpingRangeModel.isInPumpingPeriod(runTimeStep);
    }
    else
    {
      SimpleTimeZone _timeZone = new SimpleTimeZone( (getGmtOffset() * 60 * 60 * 1000), "CWMS/WATERSHED"); // force ignore dst
      retVal = m_sunriseModel.isInPumpingPeriod(runTimeStep, _timeZone);
    }
    return retVal;
  }

   /**
     * outputReport
     *
     * @param report AlternativeInputReport
     */
    public void outputReport(AlternativeInputReport report, org.jdom.Element opRuleElement)
    {
      // Adds this rule's settings as attributes; the target and daily-window details written
      // depend on the selected options.
      super.outputReport(report,opRuleElement);
      opRuleElement.setAttribute("Rule","Pump");
      opRuleElement.setAttribute("PumpingStratagy",Integer.toString(this.m_pumpingStrategy));
      opRuleElement.setAttribute("SourseReseroirID",Integer.toString(this._sourceResId));
      opRuleElement.setAttribute("MinimumPumping",Integer.toString(this._minPumpOption));
      opRuleElement.setAttribute("PumpingBias",Integer.toString(this.m_pumpingBias));
      opRuleElement.setAttribute("WholeHourPumpingOption",Boolean.toString(this._useWholeHourPumping));
      opRuleElement.setAttribute("PumpingBias",Double.toString(this._minPumpHours));
      opRuleElement.setAttribute("TargetFillElevationType",Integer.toString(this.m_targetElevationOption ));

      // Only the data for the selected target option is written.
      if(this.m_targetElevationOption == this.TARGET_ELEVATION_CONSTANT)
      {
         opRuleElement.setAttribute("TagetElevationConstant",Double.toString(this.m_targetElevationConstant ));
      }
      else if(this.m_targetElevationOption == this.TARGET_ELEVATION_STORAGE_ZONE)
      {
         opRuleElement.setAttribute("TagetElevationZoneID",Integer.toString(this.m_storageZoneId));
      }
      else if (this.m_targetElevationOption == this.TARGET_ELEVATION_SEASONALLY)
      {
         // Seasonal targets are written as two child elements, one holding the time array and one
         // the matching data array.
         org.jdom.Element element = new org.jdom.Element("TagetElevationDates");
         opRuleElement.addContent(element);
         XMLUtilities.createArrayElements(element , m_seasonalTargetElevation .getTimeArray());
         element = new org.jdom.Element("TagetElevationData");
         opRuleElement.addContent(element);
         XMLUtilities.createArrayElements(element , m_seasonalTargetElevation .getDataArray());
      }

      opRuleElement.setAttribute("DailyPumpingOption",Integer.toString(this.m_dailyPumpingOption ));

      // Only the active window model writes its report, each under its own child element.
      if(m_dailyPumpingOption == DAILY_PUMPING_OPTION_HOUR_RANGE)
      {
        org.jdom.Element element = new org.jdom.Element("FixedHourRange");
        opRuleElement.addContent(element);
        this.m_pumpingRangeModel.outputReport(report,element);
      }
      else
      {
        org.jdom.Element element = new org.jdom.Element("BetweenSunriseAndSunset");
        opRuleElement.addContent(element);
        this.m_sunriseModel.outputReport(report,element);
      }
   }

   public WaterAccount getWaterAccount()
   {
    return this.waterAccount;
   }

   public void setWaterAccount(WaterAccount account)
   {
    this.waterAccount = account;
   }
}
