/*
 * Defines the base operating rule attached to an OpController, holding a per-step limit series and
 * priority series plus the rising/falling condition and the day-of-week and time-of-day
 * multipliers. The expected order is updateTSProxyList to register the proxies, initializeCompute
 * to initialize them and bind limitSeries and prioritySeries, then per-step calls such as
 * computeStepLimit, evaluateRule and checkRisingFallingCondition, with finalizeCompute after the
 * last step. Many methods return neutral defaults (null, empty lists, true, RULETYPE_FREE) that a
 * subclass can override. The system is found through the controller on first use and then cached.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class OpRule extends RssTSLocationObject implements AltInputReportInfc 
{
	/**
	 * evaluateRule, getKeyStringForObject, getObjectForKeyString and checkRisingFallingCondition
	 * reach through this without checking it, so it must be set before they are called.
	 */
	OpController _controller;
	protected DayOfWeekMultiplier _multiplier = null;
	protected TimeOfDayMultiplier _timeOfDayMultiplier = null;
	
	protected boolean _useDayOfWeekMultiplier = false;
	protected boolean _useTimeOfDayMultiplier = false;
	protected boolean _usePeriodAverageLimit = false;
	
	protected boolean _enableRiseFallCond = false;
	/**
	 * Holds one of NONE, RISING, RISING_OR_CONST, FALLING_OR_CONST or FALLING.
	 */
	protected int _riseFallCondition = 0;
	/**
	 * Averaging period in seconds; Integer.MIN_VALUE marks it unset, and riseFallConditionIsValid
	 * treats that as not configured.
	 */
	protected int _avgPeriod = Integer.MIN_VALUE;
	protected double _riseFallTolerance = Double.NEGATIVE_INFINITY;
	/**
	 * POOL_ELEVATION, INFLOW, or NONE (0) when no parameter is chosen.
	 */
	protected int _parameterType = 0;
	
	protected transient RssSystem system;

	/**
	 * Bound by initializeCompute to the container for this rule's limit type and indexed by
	 * timeStep.step; it stays null for RULETYPE_FREE.
	 */
	transient doubleArrayContainer limitSeries;
	
	/**
	 * May be null after initializeCompute; setPriority then does nothing and getPriority returns
	 * -1.0.
	 */
	private transient doubleArrayContainer prioritySeries;
	
	private transient boolean demandScaleEnabled = false;
	private transient double demandScale = 1.0;

	public static final int NONE = 0 ;
	public static final int RISING = 1;
	public static final int RISING_OR_CONST = 2;
	public static final int FALLING_OR_CONST = 3;
	public static final int FALLING = 4;
	
	public static final int POOL_ELEVATION = 1;
	public static final int INFLOW = 2;

	@Scriptable
	static final public int RULETYPE_DEMAND = 3;
	@Scriptable
	static final public int RULETYPE_MAX = 2;
	@Scriptable
	static final public int RULETYPE_SPEC = 1;
	@Scriptable
	static final public int RULETYPE_MIN = 0;
	static final public int RULETYPE_FREE = -1;
	
	
	public OpRule() {
	}

	/**
	 * Constructor for rule with just name string
	 *
	 */
	public OpRule(String name) {
		super(name);
	}

	public OpRule(OpController op, String name) {
		super(name);
		_controller = op;
	}
	
	/**
	 * Lets evaluateLimits fill the entry for this step first (peFlag 0), then reads it back; with
	 * the base evaluateLimits doing nothing, this returns whatever the container already holds.
	 */
	public double computeStepLimit(RunTimeStep timeStep){
		evaluateLimits(timeStep,0);
		return (limitSeries.array[timeStep.step]);
	}
	
	public void setPriority(RunTimeStep timeStep, double priority){
		if (prioritySeries != null){
			prioritySeries.array[timeStep.step] = priority;			
		}
	}

	public double getPriority(RunTimeStep timeStep){
		double dummy = -1.0;
		if (prioritySeries != null){
			dummy =  prioritySeries.array[timeStep.step];			
		}
		return dummy;
	}

	public TSRecordProxy getTargetTSRecordProxy()
	{
		return null;
	}

	public void updateByDemandScale(double demand){
	}

	public void setUseDemandScale(boolean val){
		demandScaleEnabled = val;		
	}
	
	public boolean useDemandScale(){
		return demandScaleEnabled;
	}
	
	public void setDemandScale(double val){
		demandScale = val;		
	}
	
	public double getDemandScale(){
		return demandScale;
	}
	
	public void getElementDependencies(List elemList){
	}
	
	public OpValue getOpValue(RunTimeStep timeStep)
	{
		return null;
	}
	
	public OpValue getPowerOpValue(RunTimeStep timeStep)
	{
		return null;
	}
	
	public void evaluateLimits(RunTimeStep timeStep, int peFlag){
	}
	
	public void evaulatePerformance(RunTimeWindow timeWindow){
	}
			
	public int getRuleLimitType()
	{
		return RULETYPE_FREE;
	}

	
	/**
	 * Only peFlag 0 adds anything; for other flags the vector is returned unchanged, created empty
	 * if null. contains() keeps a proxy shared by several rules from being added twice.
	 */
	public Vector getActiveTSRecordProxies(Vector activeProxies, int peFlag)
	{
		TSRecordProxy proxy;
		
		int lmtType;
		
		if (activeProxies == null){
			activeProxies = new Vector();
		}

		if (peFlag == 0){

			lmtType = getRuleLimitType();
			proxy = null;
			
			if (peFlag == 0){
				// Container VID_OPRULE_MIN holds the minimum limit, VID_OPRULE_MAX the maximum and
				// VID_OPRULE_SPEC the specified value.
				// initializeCompute and updateTSProxyList use the same mapping.
				if (lmtType == RULETYPE_MIN){
					proxy = this.getTSRecordProxy(VID_OPRULE_MIN);
				} else if (lmtType == RULETYPE_MAX){
					proxy = this.getTSRecordProxy(VID_OPRULE_MAX);				
				} else if (lmtType == RULETYPE_SPEC){
					proxy = this.getTSRecordProxy(VID_OPRULE_SPEC);		
				}
			}
			
			if (proxy != null && ! activeProxies.contains(proxy)){
				activeProxies.addElement(proxy);
			}			
			
			// Container VID_OPRULE_PRIORITY is the priority series, added for every limit type, including FREE.
			proxy = (TSRecordProxy)this.getTSRecordProxy(VID_OPRULE_PRIORITY);
			if (proxy != null && ! activeProxies.contains(proxy)){
				activeProxies.addElement(proxy);
			}			

		}
		return activeProxies;
		
	}
	
	/**
	 * Adds only proxies that are missing, so repeated calls do not duplicate them. With controller
	 * key "Ctl" and rule "R1", the limit proxy is "Ctl-R1" and the priority proxy "Ctl-R1-P"; a
	 * FREE rule gets only the priority proxy.
	 */
	public void updateTSProxyList()
	{
		TSRecordProxy proxy;
		String dummy = this.getTSProxyName();
		int lmtType;
		
		lmtType = getRuleLimitType();
		
		if (lmtType == RULETYPE_MIN) {
			proxy = this.getTSRecordProxy(dummy, VID_OPRULE_MIN);
			if (proxy == null) {
				this.addTSRecordProxy(dummy, VID_OPRULE_MIN);
			}
		} else if (lmtType == RULETYPE_MAX) {
			proxy = this.getTSRecordProxy(dummy, VID_OPRULE_MAX);
			if (proxy == null) {
				this.addTSRecordProxy(dummy, VID_OPRULE_MAX);
			}
		} else if (lmtType == RULETYPE_SPEC) {
			proxy = this.getTSRecordProxy(dummy, VID_OPRULE_SPEC);
			if (proxy == null) {
				this.addTSRecordProxy(dummy, VID_OPRULE_SPEC);
			}
		}
			
		String dummy2 = dummy+"-P";
		
		proxy = this.getTSRecordProxy(dummy2,VID_OPRULE_PRIORITY);
		if (proxy == null) {
			this.addTSRecordProxy(dummy2,VID_OPRULE_PRIORITY);				
		}
		
	}
	
	/**
	 * When a controller is set, getSystem() must resolve to a system, since its result is
	 * dereferenced to build the name.
	 */
	public String getTSProxyName(){
		String dummy;
		if (_controller != null){			
			dummy = getSystem().getNameForKeyString(_controller.getName()) + "-" + getName();
		} else {
			dummy = getName();
		}
		return dummy;
	}

	public void getReferencedStateVariables(List vars){
	}
	
	public Vector getRequiredTSRecordProxies(Vector proxies){
		if (proxies == null){
			proxies = new Vector();
		}
		return proxies;		
	}
	
	public void saveFunctionState(int peFlag){

	}
	
	public void restoreFunctionState(int peFlag){
		
	}

	/**
	 * Returns null when there is no controller or the controller has no ElementOp.
	 */
	@Scriptable
	public OperationsElement getOperationsElement()
	{
		OperationsElement elem = null;
		ElementOp eOp;

		if (_controller != null && (eOp = _controller.getElementOp()) != null) {
			elem = eOp.getOperationsElement();
		}
		return elem;
	}

	//alias of getOperationsElement()
	@Scriptable
	public OperationsElement getReservoirElement()
	{
		return getOperationsElement();
	}
	
	/**
	 * Without a controller the rule is never active; otherwise the ElementOp decides.
	 */
	@Scriptable
	public boolean isActive(RunTimeStep timeStep)
	{
		if (_controller == null){
			return false;
		}
		return _controller.getElementOp().isRuleActive(this, timeStep);	
	}

	
	public void setSystem(RssSystem system)
	{
		this.system = system;
	}

	/**
	 * The first non-null system, set directly or taken from the controller, is cached, so later
	 * calls return it even if the controller is replaced.
	 */
	@Scriptable
	public RssSystem getSystem			(){
		if (system != null){
			return system;
		}
		if (_controller == null){
			return null;
		}
		system = _controller.getSystem();
		return system;
	}

	@Scriptable
	public RssSystem getNetwork()
	{
		return getSystem();
	}

	public void applyHindcastData(HindcastData data)
	{
	}
	
	@Scriptable
	public String toString() {
		return getName();
	}

	/**
	 * Sets this rule as the parent of every proxy in _tsrecordVector.
	 */
	public void resetChildOwnership(){
		TSRecordProxy px;
		
		for(int in = 0; in < _tsrecordVector.size(); in++){
			px = (TSRecordProxy)_tsrecordVector.elementAt(in);
			px.setParent(this);
		}
	}

	/**
	 * The controller's offset takes precedence over the system field; the cached field is read
	 * directly rather than through getSystem(), and an Error is thrown when neither is available.
	 */
	@Scriptable
	public int getGmtOffset(){
		if (_controller != null){
			return _controller.getGmtOffset();
		} else if (system != null){
			return system.getGmtOffset();
		}
		throw new Error("GMT Offset not found for OpRule " + getName());
	}

	/**
	 * Same precedence and failure as getGmtOffset, for the unit system.
	 */
	@Scriptable
	public int getUnitSystem(){
		if (_controller != null){
			return _controller.getUnitSystem();
		} else if (system != null){
			return system.getUnitSystem();
		}
		throw new Error("Unit System not found for OpRule " + getName());
	}

	/**
	 * The controller is shared with the copy, while the day-of-week multiplier is cloned; if that
	 * clone throws, the exception is ignored and the copy keeps whatever super.clone left in the
	 * field. The time-of-day multiplier is not copied here.
	 */
	public synchronized Object clone()
	{

		OpRule clone = (OpRule) super.clone();
		
		clone._controller = _controller;

		if (_multiplier != null){
			try {
			clone._multiplier = (DayOfWeekMultiplier)_multiplier.clone();
			} catch (Exception e){
				
			}
		}
		
		
		return clone;	
	}
	

	/**
	 * Called after the last time step of a compute, so a rule can release what it held for the
	 * compute (files, writers). Does nothing here.
	 */
	public void finalizeCompute()
	{
	}

	/**
	 * Returns false when the limit type has no matching container or the series cannot be found
	 * while a system is set; a missing priority series does not fail initialization.
	 */
	public boolean initializeCompute()
	{

		TSRecordProxy proxy;
		for (int id = 0; id < _tsrecordVector.size(); id++){
			proxy = (TSRecordProxy)_tsrecordVector.elementAt(id);
			if (proxy != null){
				proxy.initialize();			
			}
		}
		
		int limitType = 0;
		
		// Cleared first so a FREE rule does not keep the series bound by an earlier compute.
		limitSeries = null;
		limitType = getRuleLimitType();
		
		// RULETYPE_DEMAND is not FREE and has no container in this chain, so it reaches the
		// failing else branch unless a subclass overrides this method.
		if (limitType != RULETYPE_FREE) {

			if (limitType == RULETYPE_MIN) {
				limitSeries = getTSContainer(VID_OPRULE_MIN);
			} else if (limitType == RULETYPE_MAX) {
				limitSeries = getTSContainer(VID_OPRULE_MAX);
			} else if (limitType == RULETYPE_SPEC) {
				limitSeries = getTSContainer(VID_OPRULE_SPEC);
			} else {
				system.printErrorMessage("OpRule.initializeCompute: Failed to find Limit Type for rule - "+this.getName());
				return false;
			}

			if (limitSeries == null) {
				if (system != null) {
					system.printErrorMessage("OpRule.initializeCompute: Failed to find rule time series array for "+this.getName());
					return false;
				}
			}			
		}
		
		prioritySeries = null;
		
		prioritySeries = getTSContainer(VID_OPRULE_PRIORITY);
		
		return true;
	}
	
	
	public boolean initForPostProcessing(){
		return true;
	}
	
	public int initOperationStep(RunTimeStep timeStep, int peFlag){
		return 0;
	}

	
	/**
	 * Each overload drops one argument and calls the next; the two-argument form only prints a
	 * warning and returns null, so a subclass overrides whichever form it needs.
	 */
	public OpValue evaluateRule(RunTimeStep timeStep, double inflow, int peFlag, boolean disableDemandScale)
	{
		return evaluateRule(timeStep,inflow,peFlag);
	}

	public OpValue evaluateRule(RunTimeStep timeStep, double inflow, int peFlag)
	{
		return evaluateRule(timeStep, inflow);
	}
	
	public OpValue evaluateRule(RunTimeStep timeStep, double inflow)
	{
		_controller.getElementOp().printMessage("OpRule.evaluateRule: Warning - method not implemented in Class " + getClass().getName());
		return null;
	}

	public void setController(OpController control)
	{
		_controller = control;
	}

	@Scriptable
	public OpController getController(){
		return _controller;
	}
	
	
	public boolean isLocalRule() 
	{
		return true;
	}

	public boolean isDnstrmRule()
	{
		return false;
	}
	
	public boolean isPerAvgRule()
	{
		return false;
	}

	public String getKeyStringForObject(Object obj)
	{
		return getController().getKeyStringForObject(obj);
	}

	public Object getObjectForKeyString(String keyString)
	{
		return getController().getObjectForKeyString(keyString);
	}

	/**
	 * Unlike getSystem, this walks controller, ElementOp and OperationsElement on every call and
	 * caches nothing; any missing link gives null.
	 */
	@Scriptable
	public RssSystem getRssSystem()
	{
		OperationsElement op;
		
		if (_controller == null){
			return null;
		}
		ElementOp eOp = _controller.getElementOp();
		if (eOp != null) {
			op = eOp.getOperationsElement();
			if (op != null) {
				return op.getSystem();
			}
		}
		return null;
	}
	
	
	/**
	 * Returns true when the condition is disabled or not chosen; otherwise it compares the value
	 * at the current step with the value one averaging period earlier. Example: hourly steps (3600
	 * s), _avgPeriod 21600 gives steps = 6; for INFLOW at step 10 it compares step 10 with step 4.
	 */
	public boolean checkRisingFallingCondition(RunTimeStep timeStep){
		
		if (_enableRiseFallCond == false || _riseFallCondition == NONE || _parameterType == NONE){
			return true;
		}
		
		RunTimeStep priorStep = new RunTimeStep(timeStep);
		RunTimeStep intervalStep = new RunTimeStep(timeStep);
		
		double condV = Double.NEGATIVE_INFINITY;
		double intervalV = Double.NEGATIVE_INFINITY;
		
		int step = timeStep.step;
		
		// For pool elevation the current value is taken one step earlier, clamped at 0, so at step
		// 10 it compares step 9 with step 3.
		if (_parameterType == POOL_ELEVATION){
			step--;
			if (step < 0) step = 0;
			intervalStep.setStep(step);
		}


		int secs = timeStep.getTimeStepSeconds();
		int steps = 1;
		// Integer division: 5400 s over 3600 s steps gives 1 step. An unset period (MIN_VALUE)
		// keeps steps at 1.
		if (secs > 1 && _avgPeriod > 0) {
			steps = _avgPeriod/secs;
		}

		int priorIndex = step - steps;
		double tol = _riseFallTolerance;
		
		// not enough prior steps: scale tolerance by the fraction of the period available
		if (priorIndex < 0) {
			priorIndex = 0;
			tol *= ((double) step)/steps;
		}
		
		priorStep.setStep(priorIndex);
		
		if (_parameterType == POOL_ELEVATION){
			
			condV = _controller.getElementOp().getOperationsElement().getStorageFunction().getElevation(intervalStep);
			intervalV = _controller.getElementOp().getOperationsElement().getStorageFunction().getElevation(priorStep);
			
		} else if (_parameterType == INFLOW){
			
			condV = _controller.getElementOp().getOperationsElement().getStorageFunction().getNetInflow(intervalStep);
			intervalV = _controller.getElementOp().getOperationsElement().getStorageFunction().getNetInflow(priorStep);
			
		}

		// NEGATIVE_INFINITY stays when the parameter type is neither POOL_ELEVATION nor INFLOW or
		// a lookup returns that value, and the check then fails.
		if (condV == Double.NEGATIVE_INFINITY || intervalV == Double.NEGATIVE_INFINITY ){
			_controller.getElementOp().getOperationsElement().getSystem().printErrorMessage("OpRule.checkRisingFallingCondition: Failed to load time series arrays");
			return false;
		}
		
		boolean pass = false;
		
		// With tolerance 0.5, a change of +0.3 passes RISING_OR_CONST and FALLING_OR_CONST but
		// fails RISING and FALLING; a change of +0.8 passes RISING and RISING_OR_CONST only.
		if (_riseFallCondition == RISING){

			if (condV - intervalV > tol){
				pass = true;
			}
			
		} else if (_riseFallCondition == RISING_OR_CONST){
			
			if (condV - intervalV > -tol){
				pass = true;
			}
			
		} else if (_riseFallCondition == FALLING_OR_CONST) {
			
			if (condV - intervalV < tol){
				pass = true;
			}
			
		} else if (_riseFallCondition == FALLING){
			
			if (condV - intervalV < -tol){
				pass = true;
			}

		}
		
		return pass;		
	}	
	
	
    /**
     * Checks only that condition, period and parameter type are set; it ignores the enable flag
     * and the tolerance.
     */
    public boolean riseFallConditionIsValid()
    {
		if (_riseFallCondition != NONE && _avgPeriod != Integer.MIN_VALUE && _parameterType != NONE){
			return true;
		} else {
			return false;
		}
    }
	

	public void setEnableRiseFallCondition(boolean flag){
		_enableRiseFallCond = flag;		
	}
	
	public boolean getEnableRiseFallCondition(){
		return _enableRiseFallCond;
	}

	public void setRiseFallCondition(int choice) {
		_riseFallCondition = choice;
	}

	public int getRiseFallCondition() {
		return _riseFallCondition;
	}

	public void setAveragingPeriod(int secs) {
		_avgPeriod = secs;
	}

	public int getAveragingPeriod() {
		return _avgPeriod;
	}

	public void setRiseFallTolerance(double val) {
		_riseFallTolerance = val;
	}

	public double getRiseFallTolerance() {
		return _riseFallTolerance;
	}
	

	public void setParameterType(int type) {
		_parameterType = type;
	}

	public int getParameterType() {
		return _parameterType;
	}

	/**
	 * Clears the flag for good when there is no multiplier or it holds only defaults; a later
	 * setMultiplier does not turn it back on, so setUseDayOfWeekMultiplier must be called again.
	 */
	public boolean useDayOfWeekMultiplier(){

		if(!_useDayOfWeekMultiplier) {
			return false;
		}
		
		if (_multiplier == null || _multiplier.isDefaults()){
			_useDayOfWeekMultiplier = false;
		}
		return _useDayOfWeekMultiplier;
	}

	public void setUseDayOfWeekMultiplier(boolean flag)
	{
		_useDayOfWeekMultiplier = flag;
	}

	/**
	 * Sets the same field as setUsePeriodAverageLimit.
	 */
	public void setPeriodAverageLimit(boolean flag)
	{
		_usePeriodAverageLimit = flag;
	}
	
	public DayOfWeekMultiplier getMultiplier(){
		return _multiplier;
	}

	public void setMultiplier(DayOfWeekMultiplier multiplier)
	{
		_multiplier = multiplier;
	}

	/**
	 * Returns 1.0, a neutral factor, when the multiplier is not in use.
	 */
	public double getDayOfWeekFactor(RunTimeStep timeStep){
		if (!useDayOfWeekMultiplier()){
			return 1.0;
		}
		return _multiplier.getMultiplier(timeStep);
	}
	
	public double getLargestDayOfWeekFactor(){
		if (!useDayOfWeekMultiplier()){
			return 1.0;
		}
		
		return _multiplier.getLargestMultiplier();
	}

	
	/**
	 * Like useDayOfWeekMultiplier, clears the flag when no multiplier is set; getTimeOfDayFactor
	 * reads the flag and multiplier directly instead of calling this.
	 */
	public boolean useTimeOfDayMultiplier(){

		if (_timeOfDayMultiplier  == null){
			_useTimeOfDayMultiplier = false;
		}

		return _useTimeOfDayMultiplier;
	}

	public boolean usePeriodAverageLimit(){
		return _usePeriodAverageLimit;
	}
	
	public void setUseTimeOfDayMultiplier(boolean flag)
	{
		_useTimeOfDayMultiplier = flag;
	}

	public void setUsePeriodAverageLimit(boolean flag)
	{
		_usePeriodAverageLimit = flag;
	}
	
	public TimeOfDayMultiplier getTimeOfDayMultiplier(){
		return _timeOfDayMultiplier;
	}
	public void setTimeOfDayMultiplier(TimeOfDayMultiplier multiplier)
	{
		_timeOfDayMultiplier = multiplier;
	}

	/**
	 * Hours are indexed 1..24 and a partial hour counts toward the next one. Examples: 13:30 gives
	 * 14, 00:10 gives 1, and both 23:15 and 00:00 give 24.
	 */
	public double getTimeOfDayFactor(RunTimeStep timeStep){
		if (_timeOfDayMultiplier != null && _useTimeOfDayMultiplier){
			int hour = timeStep.getHecTime().hour();
			int minute = timeStep.getHecTime().minute();
			// partial hours count toward the next hour; hours run 1..24
			int hourIndex = hour;
			if (minute > 0){
				hourIndex++;
			}
			hourIndex = hourIndex % 24;
			if (hourIndex == 0){
				hourIndex = 24;
			}
			return _timeOfDayMultiplier.getHourlyMultiplier(hourIndex);
		}
		return 1.0;
	}

	public double getLargestTimeOfDayFactor(){
		if (_timeOfDayMultiplier != null && _useTimeOfDayMultiplier){
			return _timeOfDayMultiplier.getLargestHourlyMultiplier();
		}
		return 1.0;
	}

	public void saveHotstartState(HotstartState simContext, int peFlag)
	{
	}

	public void restoreHotstartState(OpControllerHotstartState controlState)
	{
	}
	

	/**
	 * Reads the field on this object; if access is refused, the lookup falls back to the parent
	 * class.
	 */
	public Object getFieldObject(Field field){
		
		try {
			return field.get((Object)this);
		} catch (IllegalAccessException e){
			
		}
		return super.getFieldObject(field);
	}

	/**
	 * Writes the field on this object; on refused access or a value of the wrong type, it falls
	 * back to the parent class.
	 */
	public boolean setFieldObject(Field field, Object value){
		
		try {
			field.set((Object)this,value);
			return true;
		} catch (IllegalAccessException e){
			
		} catch (IllegalArgumentException e){
			
		}
		return super.setFieldObject(field,value);
	}
	
	/**
	 * Reads the flags directly rather than through useDayOfWeekMultiplier or
	 * useTimeOfDayMultiplier, so reporting never clears them. Rise/fall settings are written as
	 * their numeric codes.
	 */
	public void outputReport(AlternativeInputReport report,Element root)
	{
		if(_useDayOfWeekMultiplier && _multiplier != null) {
			Element eleNode = new Element("DayOfWeekMultiplier");
			root.addContent(eleNode);
			getMultiplier().outputReport(report,eleNode);
		}
		if(_useTimeOfDayMultiplier && _timeOfDayMultiplier != null) {
			Element eleNode = new Element("TimeOfDayMultiplier");
			root.addContent(eleNode);
			getTimeOfDayMultiplier().outputReport(report,eleNode);
		}
		
		if(_enableRiseFallCond) {
			Element eleNode = new Element("RisingFallingConditions");
			root.addContent(eleNode);
		
			eleNode.setAttribute("Condition", Integer.toString(getRiseFallCondition()));
			eleNode.setAttribute("ParameterType", Integer.toString(getParameterType()));
			eleNode.setAttribute("AveragingPeriod", Integer.toString(getAveragingPeriod()));
			eleNode.setAttribute("Tolerance", Double.toString(getRiseFallTolerance()));
		}
	}

	boolean isPowerRule(){
		return false;
	}
}
