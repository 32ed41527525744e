/*
 * Holds the time settings of a water-quality run as plain fields: start, end, lookback and current
 * times as strings, the current time in days, the current step index, forecast and lookback step
 * counts, and the hydrodynamic and water-quality time steps in seconds. The setters and getters
 * only store and return values, with no parsing, validation or cross-checking between fields, so
 * any link between the fields is the caller's responsibility.
 */
package hec.wqenginecore;

public class WQTime
{
    /**
     * Step positions with ids 1, 2 and 3; the id of START_AND_END_OF_STEP equals the bitwise OR of
     * the other two ids.
     */
    public enum TIME_STEP_INFO {
        START_OF_STEP(1), END_OF_STEP(2), START_AND_END_OF_STEP(3);

        public final int id;

        TIME_STEP_INFO(int value) {
            this.id = value;
        }

        int id() {
            return this.id;
        }
    }

    /**
     * The time strings stay null until their setters are called.
     */
    protected String _startTime = null;
    protected String _endTime = null;
    protected String _lookbackTime = null;
    protected String _currentTime = null;
    protected double _currentTimeDays;
    protected int _currentStep;
	protected int _nSteps;
	protected int _nLookbackSteps;
    protected double _deltaTinSec;
    /**
     * The water-quality step is kept apart from the hydrodynamic step in _deltaTinSec.
     */
    protected double _wqDeltaTinSec;
    /**
     * Not derived from the two step lengths: calling setDeltaTinSec or setWQDeltaTinSec leaves
     * this value unchanged, and this class has no setter for it, so it stays 0 unless assigned
     * elsewhere.
     */
    protected int _wqStepsPerHydroStep;

    /**
     * Static and not final, so one value is shared by every instance.
     */
    protected static int _dateTimeStrLen = 17;
    /**
     * Neither _offset nor _redoSteps has a setter in this class; both default to 0.
     */
    protected int _offset;
    protected int _redoSteps;

    public WQTime()
    {
    }

    public void setStartTimeString(String timeIn)
    {
        _startTime = timeIn;
    }

    public void setEndTimeString(String timeIn)
    {
        _endTime = timeIn;
    }

    public void setLookbackTimeString(String timeIn) { _lookbackTime = timeIn; }

    public void setCurrentTimeString(String timeIn)
    {
        _currentTime = timeIn;
    }

    public void setCurrentTimeDays(double days)
    {
    	_currentTimeDays = days;
    }

    public void setCurrentStep(int step)
    {
    	_currentStep = step;
    }

    public void setDeltaTinSec(double dtSec)
    {
    	_deltaTinSec = dtSec;
    }

    public void setWQDeltaTinSec(double dtSec)
    {
        _wqDeltaTinSec = dtSec;
    }

	public String getStartTimeString() { return _startTime; }


    public String getEndTimeString() { return _endTime; }


    public String getCurrentTimeString()
    {
        return _currentTime;
    }

    public double getCurrentTimeDays()
    {
    	return _currentTimeDays;
    }

    public int getCurrentStep()
    {
    	return _currentStep;
    }

    public double getDeltaTinSec()
    {
    	return _deltaTinSec;
    }

    public double getWQDeltaTinSec()
    {
        return _wqDeltaTinSec;
    }

    public int getWqStepsPerHydroStep() { return _wqStepsPerHydroStep; }

	public int getNumForecastSteps() { return _nSteps; }

	public int getNumLookbackSteps() { return _nLookbackSteps; }

    public static int getDateTimeStrLen()
    {
        return _dateTimeStrLen;
    }

    public int getOffset()
    {
        return _offset;
    }

    public int getRedoSteps()
    {
        return _redoSteps;
    }

}
