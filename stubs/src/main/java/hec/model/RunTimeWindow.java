// Stand-in for the maker's hec.model.RunTimeWindow: a simulation's lookback, start and end times and its time step.
package hec.model;

import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;

import java.io.Serializable;
import java.util.Locale;

/**
 * The steps of a run: step 0 is the lookback time and step getNumSteps() the end time, one time
 * step apart, so a series over the run holds getNumSteps() + 1 values. The time step is a count of
 * increments: 1 minutes, 2 hours, 3 days.
 */
public class RunTimeWindow implements Serializable, Cloneable {
    private static final String[] INCREMENT_NAMES = {"", "Minute", "Hour", "Day"};

    private HecTime _startTime;
    private HecTime _endTime;
    private HecTime _lookbackTime;
    private int _timeStep = 1;
    private int _timeIncrement = 2;
    private int _numSteps;
    private int _numLookbackSteps;
    private int _numRoutingSteps;
    private int _timeBlockIndex;
    private boolean _periodAvgTimeStep;
    private boolean _showTimeAsBeginningOfDay;

    public RunTimeWindow() {
        this(new HecTime(), new HecTime(), new HecTime());
    }

    public RunTimeWindow(HecTime start, HecTime end, HecTime lookback) {
        _startTime = copy(start);
        _endTime = copy(end);
        _lookbackTime = lookback == null ? copy(start) : copy(lookback);
        computeSteps();
    }

    public RunTimeWindow(RunTimeWindow other) {
        _startTime = copy(other._startTime);
        _endTime = copy(other._endTime);
        _lookbackTime = copy(other._lookbackTime);
        _timeStep = other._timeStep;
        _timeIncrement = other._timeIncrement;
        _numRoutingSteps = other._numRoutingSteps;
        _timeBlockIndex = other._timeBlockIndex;
        _periodAvgTimeStep = other._periodAvgTimeStep;
        _showTimeAsBeginningOfDay = other._showTimeAsBeginningOfDay;
        computeSteps();
    }

    private static HecTime copy(HecTime t) {
        return t == null ? new HecTime() : new HecTime(t);
    }

    // ---- the time step ----

    private static int incrementMinutes(int increment) {
        return increment == 3 ? 1440 : increment == 2 ? 60 : 1;
    }

    /** Sets the time step as a count of increments (1 minutes, 2 hours, 3 days). */
    public void setTimeStep(int timeStep, int timeIncrement) {
        _timeStep = timeStep;
        _timeIncrement = timeIncrement;
        computeSteps();
    }

    public int getTimeStep() {
        return _timeStep;
    }

    public int getTimeIncrement() {
        return _timeIncrement;
    }

    public int getTimeStepMinutes() {
        return _timeStep * incrementMinutes(_timeIncrement);
    }

    public int getTimeStepSeconds() {
        return getTimeStepMinutes() * 60;
    }

    public static int getTimeStepSeconds(int timeStep, int timeIncrement) {
        return timeStep * incrementMinutes(timeIncrement) * 60;
    }

    /** A time step as a DSS E part, such as "1HOUR". */
    public static String getTimeStepString(int timeStep, int timeIncrement) {
        int[] status = new int[1];
        String ePart = Heclib.intervalToEPart(getTimeStepSeconds(timeStep, timeIncrement), status);
        if (status[0] == 0) {
            return ePart;
        }
        return timeStep + INCREMENT_NAMES[timeIncrement < 1 || timeIncrement > 3 ? 1 : timeIncrement]
                .toUpperCase(Locale.US);
    }

    /** The time step as a DSS E part (style 0, "1HOUR") or as words (style 1, "1 Hour"). */
    public String getTimeStepString(int style) {
        if (style == 0) {
            return getTimeStepString(_timeStep, _timeIncrement);
        }
        String unit = INCREMENT_NAMES[_timeIncrement < 1 || _timeIncrement > 3 ? 1 : _timeIncrement];
        return _timeStep + " " + unit + (_timeStep == 1 ? "" : "s");
    }

    /** The time step of a regular-interval E part as {count, increment}; {0, 0} when it is not one. */
    public static int[] getTimeStep(String ePart) {
        int[] secs = new int[1];
        int[] status = new int[1];
        Heclib.zgintl(secs, ePart, new int[1], status);
        if (status[0] != 0) {
            return new int[] {0, 0};
        }
        int minutes = secs[0] / 60;
        if (minutes % 1440 == 0) {
            return new int[] {minutes / 1440, 3};
        }
        if (minutes % 60 == 0) {
            return new int[] {minutes / 60, 2};
        }
        return new int[] {minutes, 1};
    }

    // ---- the times ----

    public HecTime getStartTime() {
        return _startTime;
    }

    public void setStartTime(HecTime t) {
        _startTime = copy(t);
        computeSteps();
    }

    public HecTime getEndTime() {
        return _endTime;
    }

    public void setEndTime(HecTime t) {
        _endTime = copy(t);
        computeSteps();
    }

    public HecTime getLookbackTime() {
        return _lookbackTime;
    }

    public void setLookbackTime(HecTime t) {
        _lookbackTime = copy(t);
        computeSteps();
    }

    public String getStartTimeString() {
        return show(_startTime).dateAndTime(4);
    }

    public String getEndTimeString() {
        return show(_endTime).dateAndTime(4);
    }

    public String getLookbackTimeString() {
        return show(_lookbackTime).dateAndTime(4);
    }

    public String getStartDateString() {
        return show(_startTime).date(4);
    }

    public String getEndDateString() {
        return show(_endTime).date(4);
    }

    public String getLookbackDateString() {
        return show(_lookbackTime).date(4);
    }

    public String getStartHrMinString() {
        return show(_startTime).hourMinutes();
    }

    public String getEndHrMinString() {
        return show(_endTime).hourMinutes();
    }

    public String getLookbackHrMinString() {
        return show(_lookbackTime).hourMinutes();
    }

    /** "lookback end", the window the run's data are read over. */
    public String getTimeWindowString() {
        return getLookbackTimeString() + " " + getEndTimeString();
    }

    private HecTime show(HecTime t) {
        HecTime s = new HecTime(t);
        s.showTimeAsBeginningOfDay(_showTimeAsBeginningOfDay);
        return s;
    }

    public void setShowTimeAsBeginningOfDay(boolean show) {
        _showTimeAsBeginningOfDay = show;
    }

    // ---- the steps ----

    /** Recounts the steps from the times and the time step. */
    public void computeSteps() {
        int dt = getTimeStepMinutes();
        if (dt <= 0 || !_lookbackTime.isDefined() || !_endTime.isDefined()) {
            _numSteps = 0;
            _numLookbackSteps = 0;
            return;
        }
        _numSteps = Math.max(0, (_endTime.getMinutes() - _lookbackTime.getMinutes()) / dt);
        _numLookbackSteps = _startTime.isDefined()
                ? Math.max(0, (_startTime.getMinutes() - _lookbackTime.getMinutes()) / dt) : 0;
    }

    /** The number of steps from the lookback time to the end time. */
    public int getNumSteps() {
        return _numSteps;
    }

    public int getNumLookbackSteps() {
        return _numLookbackSteps;
    }

    /** The number of steps from the start time to the end time. */
    public int getForecastSteps() {
        return _numSteps - _numLookbackSteps;
    }

    public HecTime getTimeAtStep(int step) {
        HecTime t = new HecTime(_lookbackTime);
        t.addMinutes(step * getTimeStepMinutes());
        return t;
    }

    /** The step at (or just before) a time. */
    public int getStepAtTime(HecTime time) {
        int dt = getTimeStepMinutes();
        return dt <= 0 ? 0 : Math.floorDiv(time.getMinutes() - _lookbackTime.getMinutes(), dt);
    }

    public RunTimeStep getRunTimeStepAtTime(HecTime time) {
        RunTimeStep rts = new RunTimeStep(this);
        rts.setStep(getStepAtTime(time));
        return rts;
    }

    public int getNumRoutingSteps() {
        return _numRoutingSteps;
    }

    public void setNumRoutingSteps(int numRoutingSteps) {
        _numRoutingSteps = numRoutingSteps;
    }

    public void setTimeBlockIndex(int timeBlockIndex) {
        _timeBlockIndex = timeBlockIndex;
    }

    public boolean isPerAvgTimeStep() {
        return _periodAvgTimeStep;
    }

    public void setPeriodAvgTimeStep(boolean periodAverage) {
        _periodAvgTimeStep = periodAverage;
    }

    @Override
    public RunTimeWindow clone() {
        return new RunTimeWindow(this);
    }

    @Override
    public String toString() {
        return getTimeWindowString() + " " + getTimeStepString(0);
    }
}
