package hec.rss.model.globalvariable;

/**
 * Enum class for RuleBased Model to determine what kind of timestep
 * this output global variable is
 *
 */
public enum TimeStepType {

    /**
     * Alternative Time Step
     */
    ALTERNATIVE("Alternative Time Step", -1, -1),
    /**
     * 15 min
     */
    TIME_15MIN("15MIN", 15, 1),
    /**
     * 20 min
     */
    TIME_20MIN("20MIN", 20, 1),
    /**
     * 30 min
     */
    TIME_30MIN("30MIN", 30, 1),
    /**
     * 1 hour
     */
    TIME_1HOUR("1HOUR", 1, 2),
    /**
     * 2 hour
     */
    TIME_2HOUR("2HOUR", 2, 2),
    /**
     * 3 hour
     */
    TIME_3HOUR("3HOUR", 3, 2),
    /**
     * 4 hour
     */
    TIME_4HOUR("4HOUR", 4, 2),
    /**
     * 6 hour
     */
    TIME_6HOUR("6HOUR", 6, 2),
    /**
     * 8 hour
     */
    TIME_8HOUR("8HOUR", 8, 2),
    /**
     * 12 hour
     */
    TIME_12HOUR("12HOUR", 12, 2),
    /**
     * 1 day
     */
    TIME_1DAY("1DAY", 1, 3),
    /**
     * 1 week
     */
    TIME_1WEEK("1WEEK", 7, 3),
    /**
     * Tri-Monthly
     */
    TIME_TRI_MONTHLY("TRI-MONTHLY", 10, 3),
    /**
     * Semi-Monthly
     */
    TIME_SEMI_MONTHLY("SEMI_MONTHLY", 15, 3),
    /**
     * 1 Monthly
     */
    TIME_1MON("1MON", 30, 3),
    /**
     * 1 yearly
     */
    TIME_1YEAR("1YEAR", 365, 3);
    /**
     * _name is what toString returns, so it is the text shown in reports and descriptions.
     */
    private String _name;
    private int _timeStep;
    private int _timeStepIncrement;

    /**
     * The increment code groups steps: 1 for minute steps, 2 for hour steps, 3 for day and longer
     * steps. Those longer ones count days, so a month is 30 and a year is 365.
     */
    TimeStepType(String name, int timeStep, int timeStepIncrement) {
        _name = name;
        _timeStep = timeStep;
        _timeStepIncrement = timeStepIncrement;
    }

    public final int getTimeStep() {
        return _timeStep;
    }

    /**
     * Returns the integer "Increment Multiplier" of the time step
     *
     * @return the increment multiplier
     */
    public final int getTimeStepIncrement() {
        return _timeStepIncrement;
    }

    @Override
    public final String toString() {
        return _name;
    }
}
