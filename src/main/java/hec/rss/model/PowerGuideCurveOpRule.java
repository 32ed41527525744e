/*
 * Works out how much energy a hydropower rule asks its plants to generate in each time step, based
 * on a power guide curve. The pool's position between a top and a bottom storage zone selects a
 * plant factor, a percent of total plant capacity. That factor scales the summed capacity of the
 * plants and is then shaped by the day's hourly generation pattern. initializeCompute checks that
 * both zone ids are set. canCompute runs again on every energy request and checks the zones, the
 * curve and the plants. The remaining members hold the configuration, give reflective field access
 * and write the input report.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.SeasonalRecord;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import rma.util.RMAConst;

public class PowerGuideCurveOpRule extends ScheduledHydropowerOpRule implements AsciiSerializable, Serializable,
  Cloneable
{
    transient private double cachedFactor = 0.0;
    transient private int    cachedIndex2 = -1;

    //=========================================================================
    //=========== instance data
    //=========================================================================

    transient private double[] dayPattern = new double[24];
    
    /**
     * Maps the percent of power-pool storage filled (x) to a plant factor given as a percent of
     * total capacity (y). getEnergyReguirement reads its first and last y values directly and
     * interpolates for the points between.
     */
    private PairedValues             _powerGuideCurve   = new PairedValues();
    /**
     * Integer.MIN_VALUE marks an unset zone id, and initializeCompute fails while either id still
     * holds it.
     */
    private int                      _topStorageZoneId  = Integer.MIN_VALUE;
    private int                      _bottomStorageZoneId = Integer.MIN_VALUE;
    private SeasonalRecord           _seasonalMultiplier;
    private boolean                  _useSeasonalMultiplier = false;
    /**
     * When false, a pool below the bottom zone gets a plant factor of zero instead of the curve's
     * first y value.
     */
    private boolean                  _generatePowerBelowPowerPool = true;


    public PowerGuideCurveOpRule()
    {
        super();
    }

    public PowerGuideCurveOpRule(String name)
    {
        super(name);
    }

    @Override
    public boolean initializeCompute()
    {
        // The system is fetched before the superclass check, so the controller chain must be set
        // even when that check would fail.
        RssSystem sys = _controller.getElementOp().getOperationsElement().getSystem();

        if (!super.initializeCompute())
            return false;

        if (_topStorageZoneId == Integer.MIN_VALUE ||
            _bottomStorageZoneId == Integer.MIN_VALUE )
        {
            sys.printErrorMessage("PowerGuideCurveOpRule.initializeCompute: Top and/or bottom power storage " +
                "zones undefined.  Associated with " + _controller.getName());
            return false;
        }
        else
        {
            // Each successful initialization sets the below-pool flag back to true, so a value
            // passed to setGeneratePowerBelowPowerPool before this call does not survive it.
            _generatePowerBelowPowerPool = true;
        }


        return true;
    }

    /**
     * Get the power guide curve.
     * @return Returns the _powerGuideCurve.
     */
    public PairedValues getPowerGuideCurve()
    {
        // Returns the live curve, not a copy. Each call stamps it with the rule's current unit
        // system and clears both parameter ids.
        _powerGuideCurve.setUnitSystem(getUnitSystem());
        _powerGuideCurve.setParamXId(-1);
        _powerGuideCurve.setParamYId(-1);
        return _powerGuideCurve;
    }

    public void setPowerGuideCurve(PairedValues guidecurve)
    {
        // The ids are cleared on the curve being replaced. The incoming curve keeps its own ids
        // until getPowerGuideCurve next runs.
        _powerGuideCurve.setParamXId(-1);
        _powerGuideCurve.setParamYId(-1);
        _powerGuideCurve = guidecurve;
    }


    public void setTopPowerPoolStorageZoneId(int id)
    {
        _topStorageZoneId = id;
    }

    public int getTopPowerPoolStorageZoneId()
    {
        return _topStorageZoneId;
    }

    public void setBottomPowerPoolStorageZoneId(int id)
    {
        _bottomStorageZoneId = id;
    }

    public int getBottomPowerPoolStorageZoneId()
    {
        return _bottomStorageZoneId;
    }

    public void setGeneratePowerBelowPowerPool(boolean generate)
    {
        _generatePowerBelowPowerPool = generate;
    }

    public boolean generatePowerBelowPowerPool()
    {
        return _generatePowerBelowPowerPool;
    }


    private double getDailyFactor(RunTimeStep ts)
    {
        double factor;

        // Uses the day-of-week multiplier only when one is set and enabled; otherwise 1.0 leaves
        // energy unchanged.
        DayOfWeekMultiplier mult = getMultiplier();
        if (mult != null && useDayOfWeekMultiplier())
        {
            factor = mult.getMultiplier(ts);
        }
        else
        {
            factor = 1.0;
        }

        return factor;
    }

    private double getHourlyFactor(RunTimeStep ts)
    {
        double factor;
        // Hours are numbered 1 to 24, with hour h ending at clock hour h, so midnight is hour 24
        // rather than 0.
        int endHour  = ts.getHecTime().hour();
        int endMins  = ts.getHecTime().minute();
        double duration = ts.getTimeStepMinutes();
        // The 0.001 keeps a duration such as 359.99 minutes from truncating to 5 hours; it gives
        // 6, as a 360-minute step does.
        int stepHours = (int)(duration/60.0 + .001);

        if (_timeOfDayMultiplier != null && useTimeOfDayMultiplier())
        {
            if (duration <= 60.0)
            {
                // special handling for <= 1 hour.  Use the hourly factor applicable for the hour
                // at the end of the time step
                int hour = endHour;
                // A step ending past the hour belongs to the next hour. A step ending at 13:30
                // uses hour 14, one ending at 13:00 uses hour 13, and one ending at 00:00 wraps to
                // hour 24.
                if (endMins > 0)
                {
                    ++hour;
                }

                hour = hour % 24;
                if (hour == 0)
                {
                    hour = 24;
                }

                factor = _timeOfDayMultiplier.getHourlyMultiplier(hour);
                }
            else if (duration >= 1440.0)
            {
                // special handling for 1 day or longer.  Use average diurnal factor (1.0)
                factor = 1.0;
            }
            else
            {
                // Averages the hours the step covers. For a 6-hour step ending at 12:00 the
                // counter starts at 6, reads hours 7 through 12, and the sum is divided by 6.
                double factorSum = 0.0;
                int startHour  = endHour - stepHours;
                for (int i = 0; i < stepHours; ++i)
                {
                    ++startHour;
                    startHour = startHour % 24;
                    if (startHour == 0)
                    {
                        startHour = 24;
                    }
                    double hourly = _timeOfDayMultiplier.getHourlyMultiplier(startHour);
                    factorSum += hourly;
                }
                factor = factorSum/stepHours;
            }

        }
        else
        {
            factor = 1.0;
        }

        return factor;
    }

    /**
     * Picks hours the same way as the other getHourlyFactor, but reads factors from a 24-entry
     * array where arg[h-1] holds hour h. For steps of a day or longer it returns the array's mean
     * instead of 1.0.
     */
    private double getHourlyFactor(RunTimeStep ts, double[] arg)
    {
        double factor;
        int endHour  = ts.getHecTime().hour();
        int endMins  = ts.getHecTime().minute();
        double duration = ts.getTimeStepMinutes();
        int stepHours = (int)(duration/60.0 + .001);

        if (duration <= 60.0)
        {
            // special handling for <= 1 hour.  Use the hourly factor applicable for the hour
            // at the end of the time step
            int hour = endHour;
            if (endMins > 0)
            {
                ++hour;
            }

            hour = hour % 24;
            if (hour == 0)
            {
                hour = 24;
            }

            factor = arg[hour-1];
        }
        else if (duration >= 1440.0)
        {
            // special handling for 1 day or longer.  Use the average of the daily pattern
            double factorSum = 0.0;
            for (int i=0; i<24; i++)
                factorSum += arg[i];
            factor = factorSum / 24.0;
        }
        else
        {
            double factorSum = 0.0;
            int startHour  = endHour - stepHours;
            for (int i = 0; i < stepHours; ++i)
            {
                ++startHour;
                startHour = startHour % 24;
                if (startHour == 0)
                {
                    startHour = 24;
                }
                factorSum += arg[startHour-1];
            }
            factor = factorSum/stepHours;
        }
        
        return factor;
    }

    public SeasonalRecord getSeasonalMultiplier()
    {
        // The record is created on first access, so callers never get null. Every call resets the
        // unit system, parameter id and interpolation type, whether or not the record is new.
        if (_seasonalMultiplier == null)
            _seasonalMultiplier = new SeasonalRecord();

        _seasonalMultiplier.setUnitSystem(getUnitSystem());
        _seasonalMultiplier.setParameterId(-1);
        _seasonalMultiplier.setInterpolationType(2);
        return _seasonalMultiplier;
    }

    public void setSeasonalMultiplier(SeasonalRecord seasonalmult)
    {
        // A null argument is ignored and the current record is kept.
        if (seasonalmult == null) return;
        _seasonalMultiplier = seasonalmult;
        _seasonalMultiplier.setUnitSystem(getUnitSystem());
        _seasonalMultiplier.setParameterId(-1);
        _seasonalMultiplier.setInterpolationType(2);
    }

    public boolean useSeasonalMultiplier()
    {
        return _useSeasonalMultiplier;
    }

    public void setUseSeasonalMultiplier(boolean use)
    {
        _useSeasonalMultiplier = use;
    }


    //=========================================================================
    //=========== Begin OpRule interface
    //=========================================================================


    protected boolean canCompute()
    {
        PowerPlant pp;
        StorageZone ssz;
        StorageZone usz;
        // Both zone ids are resolved against whichever op set is active when the call is made.
        OpSet activeOpSet = _controller.getElementOp().getActiveOpSet();
        ssz = activeOpSet.getZone(_topStorageZoneId);
        usz = activeOpSet.getZone(_bottomStorageZoneId);
        OperationsElement opElem = _controller.getElementOp().getOperationsElement();

        // Each failing check prints a message and returns false at once, so only the first problem
        // is reported.
        if (ssz == null || usz == null)
        {
            System.out.println("PowerGuideCurveOpRule: top or bottom power storage zones undefined. Reservior " + opElem.getName() + ", Rule " + getName());
            return false;
        }

        if (_powerGuideCurve == null || _powerGuideCurve.size() <= 0)
           {
               System.out.println("PowerGuideCurveOpRule: power guide curve undefined. Reservior " + opElem.getName() + ", Rule " +getName());
               return false;
           }

        List pps = getPowerPlantList();
        if (pps == null || pps.isEmpty())
        {
           System.out.println("PowerGuideCurveOpRule: no power plant assigned. Reservior " + opElem.getName() + ", Rule " + getName());
           return false;
        }

        // Every assigned plant must be computable itself; one plant with missing data stops the
        // whole rule.
        Iterator iter = pps.iterator();
        while (iter.hasNext())
        {
            pp = (PowerPlant) iter.next();
            if (!pp.canCompute())
            {
                System.out.println("PowerGuideCurveOpRule: Missing data for power plant. Reservior " + opElem.getName() + ", Rule " + getName());
                return false;
            }
        }

        return true;
    }


    @Override
    protected double getEnergyReguirement(RunTimeStep ts, double currentStorage)
    {
        // Returns zero energy when the configuration checks fail, so the rule asks for no
        // generation instead of throwing.
        if (!canCompute())
            return 0.0;

        HecTime cmpTime = ts.getHecTime();
        int month = cmpTime.month();
        double fraction = 0.0;

        StorageZone ssz;
        StorageZone usz;
        OpSet activeOpSet = _controller.getElementOp().getActiveOpSet();
        ssz = activeOpSet.getZone(_topStorageZoneId);
        usz = activeOpSet.getZone(_bottomStorageZoneId);
        double topElev = ssz.getElevation(ts);
        double bottomElev = usz.getElevation(ts);


        // Three cases pick the plant factor. Above the top zone it uses the curve's last y value.
        // Below the bottom zone it uses the first y value, or zero. In between it interpolates on
        // how full the power pool is.
        if (currentStorage > topElev)
        {
            // need to chop the highest plant %
            fraction = _powerGuideCurve.getYValue(_powerGuideCurve.size()-1);
        }
        else if (currentStorage < bottomElev)
        {
            if (_generatePowerBelowPowerPool)
            {
                // need to apply the lowest points plant %
                fraction = _powerGuideCurve.getYValue(0);
            }
            else
            {
                fraction = 0.0;
            }
        }
        else
        {
            Storage storage = _controller.getElementOp().getOperationsElement().getStorageFunction();
            double topStorage = storage.elevationToStorage(topElev);
            double bottomStorage = storage.elevationToStorage(bottomElev);
            double currentPoolStorage = storage.getPreviousStorage(ts);
            // Gives the pool's position as a share of the storage between the two zone elevations.
            // With bottom 600, top 1000 and previous storage 800 the share is 0.5, so the curve is
            // read at x = 50.
            double portionAvailable = (currentPoolStorage-bottomStorage)/(topStorage-bottomStorage);
            double percentOfYvalue = portionAvailable * 100.0;
            fraction = getPlantFactor(percentOfYvalue);
        }


        double totalCapacity = 0.0;
        // Capacity is summed over every plant for this step and storage; a total that fails the
        // validity check is treated as no capacity.
        for (PowerPlant pp : super.powerPlants)
        {
            double cap = pp.getMaxCapacity(ts, currentStorage);
            totalCapacity += cap;
        }
        if( !RMAConst.isValidValue( totalCapacity )) {
              totalCapacity = 0; //assume no capacity
        }
        double dailyEnergy = totalCapacity * 24.0 * fraction / 100.0;
        // The plant factor is a percent, so 200 units of capacity at a factor of 50 give 100 units
        // of power.
        double power = totalCapacity * fraction / 100.0;

        // shape the power with the day's generation pattern and convert it to energy for this step
        super.m_patternContainer.getPatternForDay(cmpTime, dayPattern);
        // Energy is power times the step's hourly shape times the step length in hours. Power 100,
        // factor 1.2 and a 21600-second step give 100 × 1.2 × 6 = 720.
        return power * getHourlyFactor(ts, dayPattern) * (ts.getTimeStepSeconds() / 3600.0);
    }

    /**
     * Uses the same plant factor and capacity logic. It then builds a full-day generation pattern
     * from the daily energy and sums that pattern's hourly values over the step instead of scaling
     * power.
     */
    @Deprecated
    protected double getEnergyReguirement2(RunTimeStep ts, double currentStorage)
    {
        if (!canCompute())
            return 0.0;

        HecTime cmpTime = ts.getHecTime();
        int month = cmpTime.month();
        double fraction = 0.0;

        StorageZone ssz;
        StorageZone usz;
        OpSet activeOpSet = _controller.getElementOp().getActiveOpSet();
        ssz = activeOpSet.getZone(_topStorageZoneId);
        usz = activeOpSet.getZone(_bottomStorageZoneId);
        double topElev = ssz.getElevation(ts);
        double bottomElev = usz.getElevation(ts);


        if (currentStorage > topElev)
        {
            // need to chop the highest plant %
            fraction = _powerGuideCurve.getYValue(_powerGuideCurve.size()-1);
        }
        else if (currentStorage < bottomElev)
        {
            if (_generatePowerBelowPowerPool)
            {
                // need to apply the lowest points plant %
                fraction = _powerGuideCurve.getYValue(0);
            }
            else
            {
                fraction = 0.0;
            }
        }
        else
        {
            Storage storage = _controller.getElementOp().getOperationsElement().getStorageFunction();
            double topStorage = storage.elevationToStorage(topElev);
            double bottomStorage = storage.elevationToStorage(bottomElev);
            double currentPoolStorage = storage.getPreviousStorage(ts);
            double portionAvailable = (currentPoolStorage-bottomStorage)/(topStorage-bottomStorage);
            double percentOfYvalue = portionAvailable * 100.0;
            fraction = getPlantFactor(percentOfYvalue);
        }


        double totalCapacity = 0.0;
        for (PowerPlant pp : super.powerPlants)
        {
            double cap = pp.getMaxCapacity(ts, currentStorage);
            totalCapacity += cap;
        }
        if( !RMAConst.isValidValue( totalCapacity )) {
              totalCapacity = 0; //assume no capacity
        }

        // daily energy, shaped into an hourly pattern for the day
        double dailyEnergy = (totalCapacity * 24.0 * fraction) / 100.0;
        double stepSeconds = ts.getTimeStepSeconds();
        // Row 0 of the returned pattern is read as 24 hourly values, indexed from midnight.
        double[][] rgcDiurnal = super.m_patternContainer.computePowerGenPattern(ts, dailyEnergy, 11,0,0,totalCapacity,0.0,0.0,1,0);

        // seconds since midnight at the beginning of the step
        double s = cmpTime.minutesSinceMidnight() * 60 - stepSeconds;
        // A step that began on the previous day gives a negative offset, which wraps forward by
        // one day.
        if( s < 0.0 ) 
        {
            s += 86400.0; 
        }
        int    startIdx = (int)Math.floor(s/3600.0);
        if( startIdx < 0 || startIdx >= 24 )
        {
            return 0.0;
        }

        // sum the pattern over the hours covered by the step, weighting partial hours
        double energy = 0.0;
        // For steps aligned to whole hours each weight is 1. A 2-hour step ending at 05:00 starts
        // at 10800 seconds, which is index 3, and sums pattern entries 3 and 4.
        double wt = ((double)(startIdx + 1)*3600.0 - s)/3600.0;
        double dt = ts.getTimeStepSeconds();

        while( dt > 0.0 )
        {
            energy += wt*rgcDiurnal[0][startIdx];
            dt -= 3600;
            startIdx++;
            wt = ( dt >= 3600 ) ? 1.0 : dt / 3600.0;
            // Wraps the hour index past 23 back to midnight.
            if( startIdx >= 24 ) 
            {
                startIdx = 0;
            }
        }

        return energy;
    }

    private double getPlantFactor(double percent)
    {
        // A null curve gives a zero plant factor; otherwise the curve is interpolated at the given
        // percent.
        if (_powerGuideCurve == null)
        {
            return 0.0;
        }
        else
        {
            double y = 0.0;
            y = _powerGuideCurve.interpolateValue(percent);
            return y;
        }
    }



    //=========================================================================
    //=========== Begin Cloneable interface
    //=========================================================================


    @Override
    public Object clone()
    {
        // Adds no copying of its own, so this class's fields are copied only as far as the
        // superclass clone copies them.
        PowerGuideCurveOpRule rule = (PowerGuideCurveOpRule) super.clone();
        return rule;
    }


    //=========================================================================
    //=========== Begin Reflection interface
    //=========================================================================


    @Override
    public Object getFieldObject(Field f)
    {
        try
        {
         // Reads the field reflectively on this instance; fields this class cannot access are
         // passed to the superclass.
         return f.get(this);
        }
        catch (IllegalAccessException e)
        {
            return super.getFieldObject(f);
        }
    }


    @Override
    public boolean setFieldObject(Field f, Object o)
    {
        try
        {
            // Both an access failure and a type mismatch fall back to the superclass setter, and
            // its result is returned.
            f.set(this, o);
            return true;
        }
        catch (IllegalAccessException e1)
        {
            return super.setFieldObject(f, o);
        }
        catch (IllegalArgumentException e1)
        {
            return super.setFieldObject(f, o);
        }
    }

    
    @Override
    public void outputReport(AlternativeInputReport rpt, org.jdom.Element e)
    {
        // Writes the superclass content first, then the zone ids, then the curve as parallel
        // PowerStorage (x) and PlantFactor (y) arrays, and last the generation pattern.
        super.outputReport(rpt, e);
        e.setAttribute("Rule", "HydropowerPowerGuideCurve");
        e.setAttribute("ZoneAtTopOfPowerPoolID", Integer.toString(getTopPowerPoolStorageZoneId()));
        e.setAttribute("ZoneAtBottomOfPowerPoolID", Integer.toString(getBottomPowerPoolStorageZoneId()));
        org.jdom.Element curve = new org.jdom.Element("PowerStorage");
        e.addContent(curve);
        
        XMLUtilities.createArrayElements(curve, _powerGuideCurve.getXArray());
        
        curve = new org.jdom.Element("PlantFactor");
        e.addContent(curve);
        
        XMLUtilities.createArrayElements(curve, _powerGuideCurve.getYArray());
        
        curve = new org.jdom.Element("PowerGenerationPattern");
        e.addContent(curve);
        getPowerPatternContainer().outputReport(rpt, curve);
    }
}
