package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.SeasonalRecord;

import java.io.Serializable;
import java.lang.reflect.Field;

import rma.util.RMAConst;

/**
 * Firm energy hydropower rule. It turns monthly or seasonal energy requirements into a per-step
 * generation target, spreading what is left of each generation period's requirement over its
 * remaining steps.
 */
public class FirmEnergyOpRule extends ScheduledHydropowerOpRule implements AsciiSerializable, Serializable, Cloneable {
    private boolean _usePlantFactor = false;
    private double[] _monthlyEnergyRequirements = new double[12];

    /** Sum of the day of week multipliers over the cached month */
    private transient double dayMultiplierSum = 0;
    /** Month for which dayMultiplierSum is cached (-1 if not computed) */
    private transient int cachedMonth = -1;

    /** Accumulated shortfall in monthly energy requirement */
    private transient double accumulatedShortfall = 0;

    /** Accumulated carried over energy */
    private transient double carriedOverEnergy = 0;
    /** Last step for which shortfall was accumulated */
    private transient int lastAccumulatedStep = -1;
    /** Set when a step generates no power */
    private transient boolean shortfallFlag = false;
    
    private transient boolean patternNeedsRefresh;
    private transient GenerationRequirement generationRequirement;
    private transient double[] energyWindow;
    private transient double[] lowerLimits;
    private transient double[] upperLimits;
    private transient Storage storageFunction;

    public FirmEnergyOpRule() {
        super();
    }

    public FirmEnergyOpRule(String name) {
        super(name);
    }

    /*
     * (non-Javadoc): Scales monthly energy requirements across the entire data set after the scaling has been set (on
     * the fly).
     */
    @Override
    public void updateByDemandScale(double scale) {
        // Variation 0 stores requirements in the monthly table, otherwise in the seasonal record.
        // Only the one in use is scaled.
        if (m_powerReqVariation == 0) {
            for (int i = 0; i < 12; ++i) {
                _monthlyEnergyRequirements[i] *= scale;
            }
        } else {
            _seasonalPowerRequirement.scaleValues(scale);
        }
        setDemandScale(1.0);// the scale is now part of the values, so reset demand scale to 1.0
    }

    /*
     * (non-Javadoc)
     * @see hec.rss.model.Function#initializeCompute()
     */
    @Override
    public boolean initializeCompute() {
        if (!super.initializeCompute()) {
            return false;
        }
        // Transient accumulators are reset so a new compute starts with no carryover or shortfall
        // from an earlier run.
        carriedOverEnergy = 0d;
        lastAccumulatedStep = -1;
        accumulatedShortfall = 0d;
        shortfallFlag = false;
        
        // Makes the first getEnergyReguirement call of this compute rebuild the pattern and
        // requirement arrays.
        this.patternNeedsRefresh = true;

        // At least one plant is required. The capacity sum and the plant flow loops depend on it.
        if (powerPlants == null || powerPlants.isEmpty()) {
            this.getSystem().printErrorMessage(
                    "FirmEnergyOpRule.initializeCompute: no power plant");
            return false;
        }
        
        // Installed capacities are summed over all plants, e.g. plants of 50 and 30 give 80.
        double totalCapacity = 0;
        for (PowerPlant plant : powerPlants) {
            totalCapacity += plant.getInstalledCapacity();
        }
        this.generationRequirement = new GenerationRequirement(m_powerReqVariation, m_powerReqSpecifiedAs,
                                                               _monthlyEnergyRequirements, m_generationPeriod,
                                                               m_startDayOfPeriod, m_startingDay, m_dayBelongsToTerm,
                                                               _seasonalPowerRequirement, totalCapacity, getSystem());

        // Its element's top parent is cast to ReservoirElement in getEnergyReguirement.
        this.storageFunction = this.getOperationsElement().getStorageFunction();
        return true;
    }

    @Override
    protected double getEnergyReguirement(RunTimeStep step, double s) {
        // The pattern is filled and the requirement distributed once per compute, for every step
        // of the run window. Later calls read requirementContainer by step.
        if (this.patternNeedsRefresh) {
            m_patternContainer.fillPatternTS(step.rtw, this.limitContainer.array);
            this.generationRequirement.distributeRequirement(step.rtw, this.m_patternContainer, this.limitContainer.array, this.requirementContainer.array);
            this.patternNeedsRefresh = false;
        }
        double req = this.requirementContainer.array[step.step];
        // A zero or negative requirement returns 0 before any demand scaling.
        if (req <= 0d) return 0d;
        if (this.useDemandScale()) {
            req *= this.getDemandScale();
        }

        // period is the number of steps in the generation period. offset is this step's 0-based
        // position in it.
        int period = this.generationRequirement.getPeriodSteps(step);
        int offset = this.generationRequirement.getOffsetSteps(step);
        // A one-step period needs no spreading; the step gets its whole requirement.
        if (period == 1) { // no optimization needed
            return req;
        }
        step.getTimeStepSeconds();
        int numSteps = step.rtw.getNumSteps();

        // Buffers are reused across steps and reallocated only when the period length changes.
        if (energyWindow == null || energyWindow.length != period) {
            energyWindow = new double[period];
            lowerLimits = new double[period];
            upperLimits = new double[period];
        }
        // Sum the plant flows already released in this period
        double totalPast = 0;
        ReservoirElement pool = (ReservoirElement) storageFunction.getElement().getTopParent();

        // The period start is clamped to the first step of the array.
        int n0 = step.step - offset;
        if (n0 < 0) n0 = 0;
        for (int n = n0; n < step.step; ++n) {
            int q = n;
            // Steps at or before the lookback read their flows from step numLookbackSteps + 1
            // instead.
            if (n <= step.rtw.getNumLookbackSteps()) {
                q = step.rtw.getNumLookbackSteps() + 1;
            }
            for (int i = 0; i < powerPlants.size(); ++i) {
                // Invalid values are left out of the sum.
                if (RMAConst.isValidValue(this.plantFlowContainers[i].array[q])) {
                    totalPast += this.plantFlowContainers[i].array[q];
                }
            }
        }


        // What the past steps of this period already delivered is subtracted, leaving the
        // remainder for this and later steps.
        req -= totalPast;
        // The last step of the period takes the whole remainder, unclamped, so no spreading is
        // needed.
        if (offset + 1 == period) return req;

        pool.getSystemGenerationLimits2(step, this, lowerLimits, upperLimits, offset, period);
        // Map the period onto the run window. n is the period's first step and is negative when
        // the period began before step 0. Example: period 24, offset 5, step 3 gives n -2,
        // startIdx 0, startSlot 2, len 22.
        int n = step.step - offset;
        int startIdx = (n >= 0 ? n : 0);
        int startSlot = (n >= 0 ? 0 : -n);
        int len = period;
        if (n < 0) len += n;
        // Clip when the period runs past numSteps. Example: numSteps 100, n 90, period 24 gives
        // len 24 - 13 = 11, copying indices 90 to 100.
        if (n + period > numSteps) {
            len -= (n + period - numSteps - 1);
        }
        System.arraycopy(this.limitContainer.array, startIdx, this.energyWindow, startSlot, len);
        // Only the current and later slots are rescaled: period minus offset, clipped the same way
        // as the copy.
        len = period - offset;

        if (n + period > numSteps) {
            len -= (n + period - numSteps - 1);
        }
        // The remaining requirement goes in with the limits from getSystemGenerationLimits2. Slot
        // offset holds this step's share.
        m_patternContainer.scalePattern(this.energyWindow, req, offset, len , lowerLimits,
                                        upperLimits);
        return energyWindow[offset];
    }

    /**
     * @return the seasonalPowerRequirement
     */
    public SeasonalRecord getSeasonalPowerRequirement() {
        _seasonalPowerRequirement.setUnitSystem(getUnitSystem());
        return _seasonalPowerRequirement;
    }

    /**
     * @param seasonalPowerRequirement the seasonalPowerRequirement to set
     */
    public void setSeasonalPowerRequirement(SeasonalRecord seasonalPowerRequirement) {
        // Null is ignored and the previous record is kept.
        if (seasonalPowerRequirement == null) return;
        _seasonalPowerRequirement = seasonalPowerRequirement;
    }

    /**
     * @param use whether to use the plant factor
     */
    public void setUsePlantFactor(boolean use) {
        _usePlantFactor = use;
    }

    /**
     * @return the usePlantFactor
     */
    public boolean usePlantFactor() {
        return _usePlantFactor;
    }

    /**
     * Sets the firm energy requirements for the monthly operation (must be exactly 12 values)
     * @param monthlyEnergyRequirements - double[12]
     * @return boolean whether operation was successful
     */
    public boolean setMonthlyEnergyRequirements(double[] monthlyEnergyRequirements) {
        // Null or wrong-length input leaves the old values in place. The array is stored as given,
        // so later edits by the caller change the requirements.
        if (monthlyEnergyRequirements == null || monthlyEnergyRequirements.length != 12) return false;
        _monthlyEnergyRequirements = monthlyEnergyRequirements;
        return true;
    }

    /**
     * Gets the monthly energy requirements
     * @return a copy of the monthly energy requirements
     */
    public double[] getMonthlyEnergyRequirements() {
        return _monthlyEnergyRequirements.clone(); // copy so callers cannot edit the stored values
    }

    /**
     * Gets the daily factor for the current date of the step: the day's share of the month, weighted by the
     * day of week multiplier if used.
     * @param step
     * @return
     */
    private double getDailyFactor(RunTimeStep step) {

        // get day of week
        DayOfWeekMultiplier multiplier = this.getMultiplier();
        HecTime date = new HecTime(step.getHecTime());
        int dayOfWeek = RunTimeStep.getDayOfWeek(date);
        // First day of the month: day 15 steps back 14 days.
        int julianStart = date.julian() - (date.day() - 1);
        date.setJulian(julianStart, 60);
        // The month's day sum is recomputed only when the month number changes.
        if (cachedMonth != date.month()) {
            int month = date.month();
            double total = 0;
            // Walks every day of the month, summing multipliers or counting days. A 30-day month
            // without multipliers gives 30, so each day's factor is 1/30.
            while (date.month() == month) {
                int stepDayOfWeek = RunTimeStep.getDayOfWeek(date);
                if (multiplier != null && useDayOfWeekMultiplier()) {
                    total += multiplier.getMultiplier(stepDayOfWeek);
                } else total++;
                date.increment(1, 1440);
            }

            dayMultiplierSum = total;
            cachedMonth = month;
        }
        // A zero sum returns 0 rather than dividing by zero.
        if (dayMultiplierSum == 0) return 0d;
        double factor = 1.0;
        if (multiplier != null && useDayOfWeekMultiplier()) {
            factor = multiplier.getMultiplier(dayOfWeek);
        }
        factor /= dayMultiplierSum;
        return factor;
    }

    /**
     * Gets the hourly factor for the current time of the step: the step's share of the day, from the time of day
     * multiplier if used, otherwise 1/24.
     * @param step
     * @return
     */
    private double getHourlyFactor(RunTimeStep step) {
        double factor = 1 / 24d;
        int hour = step.getHecTime().hour();
        int minute = step.getHecTime().minute();
        double minutesPerStep = step.getTimeStepMinutes();
        // Whole hours per step. The 0.001 keeps values like 180 minutes from truncating below 3.
        int hoursPerStep = (int) (minutesPerStep / 60.0 + 0.001);
        if (_timeOfDayMultiplier != null && useTimeOfDayMultiplier()) {
            // For sub-hourly steps, any minutes past the hour select the next hour, and hour 0
            // becomes 24, so hours run 1 to 24. Examples: 13:30 uses 14, 00:00 uses 24.
            if (minutesPerStep <= 60.0) { // one or more steps per hour
                if (minute > 0) hour += 1;
                if ((hour %= 24) == 0) hour = 24; // 24 hour
                factor = _timeOfDayMultiplier.getHourlyWeightedMultiplier(hour);
            } else if (minutesPerStep >= 1440.0) {
                factor = 1 / 24d;
            } else {
                // Multi-hour steps average the hours ending at the step time. A 6-hour step at
                // 12:00 averages hours 7 to 12.
                double total = 0;
                hour -= hoursPerStep;
                for (int i = 0; i < hoursPerStep; i++) {
                    hour++;
                    if ((hour %= 24) == 0) hour = 24; // 24 hour
                    total += _timeOfDayMultiplier.getHourlyWeightedMultiplier(hour);
                }
                factor = total / (double) hoursPerStep;
            }
        }
        return factor;
    }

    protected double computeMonthlyEnergyReq(RunTimeStep step) {
        HecTime c = step.getHecTime();
        int month = c.month() - 1; // month is 1 based, array is 0 based
        // Codes 11 and 13 use the month's table value. Code 12 uses the month of the week's
        // deciding day. Any other code treats the table value as a plant factor percentage.
        if (m_powerReqSpecifiedAs == 11
                || m_powerReqSpecifiedAs == 13) {
            return _monthlyEnergyRequirements[month];
        } else if (m_powerReqSpecifiedAs == 12) {
            HecTime tSubtract = new HecTime(c);
            tSubtract.setTimeIncrement(3);
            // go back to the starting day of the current week
            int dow = RunTimeStep.getDayOfWeek(c); // current day of week
            // Days back to the week's start, wrapped into 0..6: day 2 with starting day 5 gives -3
            // + 7 = 4.
            int requiredSubtraction = dow - m_startingDay;
            if (requiredSubtraction < 0) requiredSubtraction = 7 + requiredSubtraction;
            tSubtract.subtract(requiredSubtraction);
            // count forwards to the day of the week that decides the month of the week
            for (int i = 0; i < 7; i++) {
                if (RunTimeStep.getDayOfWeek(tSubtract) == m_dayBelongsToTerm) {
                    // desired day of week found, now get the month and return the monthly energy that uses.
                    int l = tSubtract.month() - 1; // month is 1 based, array is 0 based
                    return _monthlyEnergyRequirements[l];
                }
                tSubtract.add(1);
            }
            // default is to use the current month's requirement
            return _monthlyEnergyRequirements[month];
        } else {
            return computeMonthlyEnergyReqForPlantFactor(step, _monthlyEnergyRequirements[month]);
        }
    }

    protected double computeSeasonalEnergyReq(RunTimeStep step) {
        HecTime c = step.getHecTime();
        c.month();
        // Season starts are in minutes since the start of the year. The last start at or before
        // the current time wins; a time before the first start falls to the last season. Example:
        // starts 0 and 100000 at time 50000 give index 0.
        int[] millis = _seasonalPowerRequirement.getTimeArray();
        if (millis == null || millis.length == 0) return 0d;
        int index = millis.length - 1;// default to the last one
        int currentTime = ((c.dayOfYear() * 1440) + c.minutesSinceMidnight()); // value in Minutes since the beginning
        // of the year
        for (int i = millis.length - 1; i >= 0; i--) {
            if (currentTime >= millis[i]) {
                index = i;
                break;
            }
        }
        if (m_powerReqSpecifiedAs == 11
                || m_powerReqSpecifiedAs == 13) {
            return _seasonalPowerRequirement.getDataArray()[index];
        } else if (m_powerReqSpecifiedAs == 12) {
            HecTime tSubtract = new HecTime(c);
            tSubtract.setTimeIncrement(3);
            // go back to the starting day of the current week
            int dow = RunTimeStep.getDayOfWeek(c); // current day of week
            int requiredSubtraction = dow - m_startingDay;
            if (requiredSubtraction < 0) requiredSubtraction = 7 + requiredSubtraction;
            tSubtract.subtract(requiredSubtraction);
            // count forwards to the day of the week that decides the season of the week
            for (int i = 0; i < 7; i++) {
                // Matches at most once in seven days. If the deciding day falls before the chosen
                // season's start, the previous season is used, wrapping to the last.
                if (RunTimeStep.getDayOfWeek(tSubtract) == m_dayBelongsToTerm) {
                    // desired day of week found, step back a season if it falls before the current one
                    currentTime = ((tSubtract.dayOfYear() * 1440) + tSubtract.minutesSinceMidnight()); // value in
                    // Minutes since
                    // the beginning
                    // of the year
                    if (currentTime < millis[index]) {
                        index--;
                        if (index < 0) index = millis.length - 1;
                    }
                }
                tSubtract.add(1);
            }
            return _seasonalPowerRequirement.getDataArray()[index];
        } else {
            return computeMonthlyEnergyReqForPlantFactor(step, _seasonalPowerRequirement.getDataArray()[index]);
        }
    }

    private double computeMonthlyEnergyReqForPlantFactor(RunTimeStep step, double plantFactor) {
        if (powerPlants == null) {
            String str = "No Power Plant for ScheduledHydropower: " + _controller.getName();
            System.out.println(str);
            return 0d;
        }
        if (_monthlyEnergyRequirements == null || _monthlyEnergyRequirements.length < 12) {
            String str = "No Monthly Energy Requirements set for ScheduledHydropower: " + _controller.getName();
            System.out.println(str);
            return 0d;
        }

        // Example: 72000 MWh capacity at 50 percent gives 36000. Invalid capacity gives 0.
        double mwh = getMonthlyEnergyCapacity(step.getHecTime().month() - 1);
        if (!RMAConst.isValidValue(mwh)) return 0d;
        // factor is a percentage
        return mwh * (plantFactor / 100d);
    }
    
    protected double getEnergyReguirementOld(RunTimeStep step, double s) {
        final HecTime c = step.getHecTime();
        c.month();
        double requiredEnergy;
        if (m_powerReqVariation == 0) requiredEnergy = computeMonthlyEnergyReq(step);
        else requiredEnergy = computeSeasonalEnergyReq(step);

        int mvpr = m_powerReqSpecifiedAs;
        // Code 10 is treated as 13 when building the pattern.
        if (m_powerReqSpecifiedAs == 10) mvpr = 13;

        // get the period where the future calculation ends
        int timeStepDuration = step.getTimeStepMinutes();
        int reqEndPeriod;
        // Generation period 1 counts steps into the day, period 2 steps into the week, minus one.
        // Example: 1-hour steps at 05:00 in a daily period give 4.
        if (m_generationPeriod == 1) {
            reqEndPeriod = (c.minutesSinceMidnight() / timeStepDuration) - 1;
        } else if (m_generationPeriod == 2) {
            int dow = RunTimeStep.getDayOfWeek(c);
            int offsetDays = (dow - m_startingDay);
            // A negative offset wraps by seven days.
            if (offsetDays < 0) {
                offsetDays += 6;
                offsetDays += 1;
            }
            reqEndPeriod = (offsetDays * 1440 + c.minutesSinceMidnight()) / timeStepDuration - 1;
        } else {
            reqEndPeriod = 0;
        }

        // check to make sure we are not before the req period, period starts at 0, step starts at lookback
        if (step.step - step.rtw.getNumLookbackSteps() < reqEndPeriod) {
            reqEndPeriod -= (step.step - step.rtw.getNumLookbackSteps());
        }
        if (reqEndPeriod <= 0) {
            reqEndPeriod = 0;
        }

        // Add up the past limits and tailwater flows of this period
        double pastFixedTotal = 0.0;
        double pastTotalQTW = 0.0;
        HecTime startTime = new HecTime(c);
        startTime.setTimeIncrement(1);
        startTime.subtract(timeStepDuration);
        for (int i = 1; i <= reqEndPeriod; i++) {
            if (step.step - i >= 0) {
                pastFixedTotal += limitContainer.array[step.step - i];
                for (int j = 0; j < powerPlants.size(); j++) {
                    pastTotalQTW += tailwaterFlowContainers[j].array[step.step - i];
                }
            }
        }
        double pastNetTotal = pastFixedTotal - pastTotalQTW;
        for (int i = 2; i <= reqEndPeriod; i++) {
            if (step.step - i >= 0) {
                pastFixedTotal += limitContainer.array[step.step - i];
                for (int j = 0; j < powerPlants.size(); j++) {
                    pastTotalQTW += tailwaterFlowContainers[j].array[step.step - i];
                }
            }
        }
        double shortfall = pastNetTotal - (pastFixedTotal - pastTotalQTW);

        double availableCapacity = 0;
        for (PowerPlant plant : powerPlants) {
            double tailwaterElevation = plant.getTailwaterElevation(step);
            availableCapacity += plant.calculateAvailablePowerCapacity(s, tailwaterElevation);
        }

        // Adjust for carried over energy
        double remainingPastTotal = pastNetTotal - carriedOverEnergy;
        double[][] pattern = m_patternContainer.computePowerGenPattern(step, requiredEnergy,
                                                                       mvpr, m_startingDay,
                                                                       m_dayBelongsToTerm, availableCapacity,
                                                                       remainingPastTotal, pastFixedTotal,
                                                                       m_generationPeriod, m_startDayOfPeriod);
        if (step.step > lastAccumulatedStep) accumulatedShortfall += shortfall;

        // return energy for the current hour
        int ind = c.minutesSinceMidnight() / 60;
        // Hour index 0..24 is accepted; 24 is folded onto 0.
        if (ind < 0 || ind > 24) return 0d;
        if (ind == 24) ind = 0;
        limitContainer.array[step.step] = pattern[1][ind];

        // add shortfall to the carried over energy when generation resumes
        if (pattern[1][ind] > 0 && shortfallFlag) {
            carriedOverEnergy += accumulatedShortfall;
            accumulatedShortfall = 0;
            // reset the shortfall flag
            shortfallFlag = false;
        }
        // set the shortfall flag if power is not produced
        if (pattern[1][ind] == 0) {
            shortfallFlag = true;
        }
        // pattern[1] goes to the limit container, but pattern[0] is returned.
        return pattern[0][ind];
    }

    /*
     * (non-Javadoc)
     * @see hec.rss.model.ScheduledHydropowerOpRule#clone()
     */
    @Override
    public Object clone() {
        FirmEnergyOpRule rule = (FirmEnergyOpRule) super.clone();
        return rule;
    }

    @Override
    public Object getFieldObject(Field field) {
        // Fields this class cannot access are handled by the superclass.
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object object) {
        // Inaccessible fields or values of the wrong type fall back to the superclass.
        try {
            field.set(this, object);
            return true;
        } catch (IllegalAccessException e) {
            return super.setFieldObject(field, object);
        } catch (IllegalArgumentException e) {
            return super.setFieldObject(field, object);
        }
    }
}
