package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

/**
 * Base for rules whose system is found through the OpController. It holds the optional day-of-week
 * and time-of-day multipliers.
 */
public abstract class Rule extends RssTSLocationObject implements RssModelVariableConstants{
    //associations
    @Deprecated
    Controller controller = null;

    //data
    String tsLocationType = "";
    String tsLocationName = "";
    String tsLocationParam = "";

    protected DayOfWeekMultiplier _multiplier = null;
    protected TimeOfDayMultiplier _timeOfDayMultiplier = null;
    protected boolean _useDayOfWeekMultiplier = false;
    protected boolean _useTimeOfDayMultiplier = false;
    protected boolean _usePeriodAverageLimit = false;
    /**
     * Transient, so the demand scale settings are not saved with the rule.
     */
    transient private boolean demandScaleEnabled = false;
    transient private double demandScale = 1.0;
    transient protected String ruleType = "";

    protected OpController _opController;

    public Rule() {
    }

    @Deprecated
    public Rule(Controller controller) {
        this.controller = controller;
    }

    public Rule(OpController controller) {
        this._opController = controller;
    }

    ///// Methods Specific to Rule /////
    /** Update this rule by the demand scale.  Has no effect by default. */
    public void updateByDemandScale(double demandScale){
    }


    /** Set whether the demand scale factor is used. */
    public void setUseDemandScale(boolean doScaling) {
        this.demandScaleEnabled = doScaling;
    }
    public boolean useDemandScale() {
        return this.demandScaleEnabled;
    }
    /** Set the demand scale factor. */
    public void setDemandScale(double demandScale) {
        this.demandScale = demandScale;
    }
    public double getDemandScale() {
        return this.demandScale;
    }

    public void getReferencedStateVariables(List stateVarList){}

    /**
     * Update the list of TSRecords associated with this object.
     */
    @Override
    public void updateTSProxyList() {
    }

    @Override
    public Vector getActiveTSRecordProxies(Vector records,int varId){
        if(records == null){
            records = new Vector();
        }
        return records;
    }

    public int getUnitSystem() {
        if (_opController != null) {
            return _opController.getUnitSystem();
        }
        return controller.getUnitSystem();
    }

    public abstract double getValue(AdjustableParameter param, RunTimeStep step, double value);

    /**
     * Values are stored as given, with no null check.
     */
    public void setTSLocationData(String tsLocationType, String tsLocationName, String tsLocationParam){
        this.tsLocationType = tsLocationType;
        this.tsLocationName = tsLocationName;
        this.tsLocationParam = tsLocationParam;
    }

    public boolean readData(BufferedReader reader) {
        return true;
    }

    public boolean writeData(BufferedWriter writer) {
        return true;
    }

    public String getRuleType() {
        return this.ruleType;
    }
    protected void setRuleType(String type) {
        this.ruleType = type;
    }

    public boolean initialize() {
        return true;
    }
    public boolean initializeCompute() {
        // Reads the field directly because getTSRecordProxies returns null in this class. Null
        // entries are skipped.
        for (int i=0; i<super._tsrecordVector.size (); i++) {
            TSRecordProxy tsrp = (TSRecordProxy)super._tsrecordVector.elementAt (i);
            if (tsrp != null) {
                tsrp.initialize ();
            }
        }
        return true;
    }

    /**
     * Returns null here; subclasses override this to return their tsrecords.
     * @see #getActiveTSRecordProxies
     */
    @Override
    public Vector getTSRecordProxies() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }


    @Override
    public String toString() {
        return getName();
    }

///////////////////// Getters setters etc /////////////////////
    /** Set the Controller using this Rule. */
    @Deprecated
    public void setController(Controller controller) {
        this.controller = controller;
    }

    @Deprecated
    public Controller getController() {
        return this.controller;
    }

    @Override
    public RssSystem getSystem() {
        // The OpController is cast to RssTSLocationObject, and the cast fails at run time if it is
        // not one.
        if (_opController == null)
            return null;
        return ((RssTSLocationObject)_opController).getSystem();
    }

    /**
     * Get the GMT offset of the system this rule belongs to
     *
     * @return the GMT offset of the system
     */
    @Scriptable
    public int getGmtOffset() {
        return this.getSystem().getGmtOffset();
    }

    /**
   * Use the DayOfWeek multiplier for this rule.
   * @return true if the DayOfWeek multipliers should be used. This checks
   *         the boolean that is set in the user interface, and checks to see
   *         whether or not the DayOfWeek multiplier is set to all ones, which
   *         is the default.
   */
    public boolean useDayOfWeekMultiplier(){

        // A null or default multiplier also clears the flag, so a later setMultiplier alone does
        // not turn it back on; setUseDayOfWeekMultiplier(true) is needed too.
        if (!_useDayOfWeekMultiplier)
            return false;

        if (_multiplier==null || _multiplier.isDefaults())
            _useDayOfWeekMultiplier = false;

        return _useDayOfWeekMultiplier;
  }
    public void setUseDayOfWeekMultiplier(boolean useDayOfWeekMultiplier){
        this._useDayOfWeekMultiplier = useDayOfWeekMultiplier;
    }
    /**
     * Same effect as setUsePeriodAverageLimit.
     */
    public void setPeriodAverageLimit(boolean periodAverage){
        this._usePeriodAverageLimit = periodAverage;
    }
    /**
  * Get the DayOfWeekMultiplier object for this Rule.
  * @return the DayOfWeekMultiplier for this rule.
  */
    public DayOfWeekMultiplier getMultiplier(){
        return this._multiplier;
    }
    /**
  * Set the DayOfWeekMultiplier for this rule.
  * @param multiplier DayOfWeekMultiplier for this rule to use.
  */
    public void setMultiplier(DayOfWeekMultiplier multiplier){
        this._multiplier = multiplier;
    }

    /**
  * Get the multiplier according to the hydrologic day-of-week.
  * @param timeStep RunTimeStep, Calendar Date, to get the integer day of
  *              week from.
  * @return the day-of-week multiplier, or 1.0 if it is not used.
  */
    public double getDayOfWeekFactor(RunTimeStep timeStep){
        // 1.0 leaves the value unchanged when multipliers are not used.
        if (!useDayOfWeekMultiplier())
            return 1.0;
        else
            return this._multiplier.getMultiplier(timeStep);
    }
    /**
  * Use the TimeOfDay multiplier for the Rule.
  * @return true if the time of day multipliers should be used. This checks
  *         the boolean that is set in the user interface.
  */
    public boolean useTimeOfDayMultiplier(){
        // A null multiplier clears the flag, so it must be set again after a multiplier is
        // assigned.
        if (this._timeOfDayMultiplier == null)
            _useTimeOfDayMultiplier = false;

        return _useTimeOfDayMultiplier;
    }
    /**
  * Use the PeriodAverage limit for the Rule.
  * @return true if the period average limit should be used. This checks
  *         the boolean that is set in the user interface.
  */
    public boolean usePeriodAverageLimit() {
        return _usePeriodAverageLimit;
    }
    /**
  * Set the useTimeOfDayMultiplier variable.
  * @param useTimeOfDayMultiplier value of the useTimeOfDayMultiplier variable
  *                               to be set.
  */
    public void setUseTimeOfDayMultiplier(boolean useTimeOfDayMultiplier){
        this._useTimeOfDayMultiplier = useTimeOfDayMultiplier;
    }
    /**
  * Set the usePeriodAverageLimit variable.
  * @param usePeriodAverageLimit value for this Rule to use.
  */
    public void setUsePeriodAverageLimit(boolean usePeriodAverageLimit){
        this._usePeriodAverageLimit = usePeriodAverageLimit;
    }
    /**
  * Get the TimeOfDayMultiplier object for this Rule.
  * @return the TimeOfDayMultiplier for this Rule.
  */
    public TimeOfDayMultiplier getTimeOfDayMultiplier(){
        return this._timeOfDayMultiplier;
    }
    /**
  * Set the TimeOfDayMultiplier for this Rule.
  * @param multiplier TimeOfDayMultiplier for this Rule to use.
  */
    public void setTimeOfDayMultiplier(TimeOfDayMultiplier multiplier){
        this._timeOfDayMultiplier = multiplier;
    }

    /**
  * Get the multiplier according to the hour of the day.
  * @param runTimeStep Calendar Date, to get the hour of the day from. These will
  *                 range from 0-23, and need to be adjusted appropriately to
  *                 suit 1-24 in the TimeOfDayMultiplier class.
  * @return the hourly multiplier, or 1.0 if it is not used.
  */
    public double getTimeOfDayFactor(RunTimeStep runTimeStep){
        // Checks the fields directly, so unlike useTimeOfDayMultiplier it never clears the flag.
        if (_timeOfDayMultiplier == null || !_useTimeOfDayMultiplier)
            return 1.0;
        int hour = runTimeStep.getHecTime().hour();
        int minutes = runTimeStep.getHecTime().minute();
        // Any partial hour rounds up: 13:30 maps to 14. For 23:15, 24 % 24 gives 0, which then
        // becomes 24, the same as midnight.
        if (minutes > 0) //this is required since we can only map to hourly data.
            hour++;

        hour = hour%24;
        if (hour == 0) //change range from 0-23 to 1-24
            hour = 24;
        return this._timeOfDayMultiplier.getHourlyMultiplier(hour);
    }

    public void setOpController(OpController controller) {
        this._opController = controller;
    }

    @Override
    public Object getFieldObject(Field field){
        try
        {
            return field.get(this);
        }
        catch (java.lang.IllegalAccessException iae)
        {
            return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object value){
        try
        {
            field.set(this, value);
            return true;
        }
        catch (java.lang.IllegalAccessException iae)
        {
            return super.setFieldObject(field, value);
        }
        catch (java.lang.IllegalArgumentException iare)
        {
            return super.setFieldObject(field, value);
        }
    }
}
