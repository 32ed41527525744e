/*
 * Computes a flow limit for a release rule as a function of one independent variable. Date and
 * date-time variables are read from a seasonal record; model, external, state and global variables
 * are read from a cached time series and looked up in seasonal paired values. initializeCompute
 * must run before any evaluation: it resolves and caches that series and the controller's release
 * series. getLimitValue then scales the value by time-of-day and day-of-week factors (only when no
 * averaging period is set) and by the demand scale. evaluateRule and evaluateLimits store the
 * result in limitSeries. For a daily or weekly period, getPeriodAvgLimit first turns the limit
 * into a per-step limit, using the volume already released in the period and the pattern
 * container.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.model.ValueSet;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

/**
 *   ReleaseFuncOpRule (Release Function Based Operation Rule)
 */
public class ReleaseFuncOpRule extends OpRule
                            implements AsciiSerializable,
                            DemandRuleInf, Serializable, Cloneable 
{
   /**
    * setLimitType accepts only these four values. getOpValue and getRuleLimitType turn them into
    * other codes: for example MIN (-1) becomes 0 and MAX (1) becomes 2.
    */
   public static final int MIN = -1;
   public static final int MAX = 1;
   public static final int SPECIFIED = 0;
   public static final int DEMAND = 2;
   
   /**
    * Values for _period. NONE turns period averaging off and turns on the time-of-day and
    * day-of-week factors. getPeriodAvgLimit treats any value other than NONE and DAILY as weekly.
    */
   public static final int NONE = 0;
   public static final int DAILY = 1;
   public static final int WEEKLY = 2;
   
   /**
    * setPeriod stores any int unchecked, and isPerAvgRule reports true for every value except
    * NONE.
    */
   private int _period;
   /**
    * Day of the week on which a weekly averaging period begins. getStartingDay raises values of 0
    * or less to 1, but the averaging methods read this field directly, so that raise only applies
    * once the getter has run.
    */
   private int _startingDay;
   
	/**
	 * Its type decides which store supplies the limit: _seasonalRecord for date types,
	 * _seasonalPairedValues for the series-based types. When it is null most methods return early
	 * or report no limit.
	 */
	IndependentVariable _independentVariable;
      /**
       * Starts at a value matching none of the constants. Until setLimitType succeeds, getOpValue
       * and evaluateRule emit type 0 and getRuleLimitType returns Integer.MIN_VALUE.
       */
      protected int _limitType = Integer.MIN_VALUE;
    

	/**
	 * Paired curves that map an independent-variable value to a flow. With seasonal variation
	 * there is one curve per season, chosen by the time step.
	 */
	private SeasonalPairedValues _seasonalPairedValues;
	/**
	 * Flow by date or date-time, interpolated directly from the time step.
	 */
	private SeasonalRecord _seasonalRecord;
    /**
     * Created on first use by getPatternContainer, so callers inside the class never see null.
     */
    protected PowerGenerationPatternContainer _patternContainer = null;
                                       
    
   //this is used to cache the independent time series 
   //so releases can be calculated  
   private transient doubleArrayContainer independentTimeSeries;
   /**
    * The controller's release series, read by the period averaging for earlier steps. It is set in
    * initializeCompute only when a controller exists.
    */
   private transient doubleArrayContainer  releaseTimeSeries;
   transient WaterAccount waterAccount;
    
   public ReleaseFuncOpRule()
   {}
     
   public ReleaseFuncOpRule(String name)
   {
      super(name);
   }
                            
	/**
	 * Uses the release element's downstream node, or its node 0 when it has none. Returns that
	 * node's flow proxy, or null when no node is found.
	 */
	public TSRecordProxy getTargetTSRecordProxy()
  	{
  		RssNode target;
  		Element e = _controller.getReleaseElement();
  		if (e.getDownstreamNode() == null)
  			target = e.getNode(0);
  		else
  			target = e.getDownstreamNode();
  		TSRecordProxy p = null;
  		if (target != null)
  			p = target.getTSRecordProxy(VID_NODE_FLOW);
  		return p;  		
  	}

  	/**
  	 * Applies the demand scale permanently by multiplying the stored function values in place,
  	 * then resets the scale to 1.0 so getLimitValue does not apply it again. Example: y of 100
  	 * with ds 1.5 becomes 150 and the scale becomes 1.0. Types outside the listed cases return
  	 * before the reset, leaving the scale unchanged.
  	 */
  	public void updateByDemandScale(double ds)
  	{
  		if (_independentVariable == null)
  			return;
  		int type = _independentVariable.getType();
  		switch (type)
  		{
  			case 0: // date
  			case 1: // date and time
  				_seasonalRecord.scaleValues(ds);
  				break;
  			case 2: // model variable
  			case 3: // external time series
  			case 4: // state variable
  			case 6: // global variable
  				scaleValues(_seasonalPairedValues, ds);
  				break;
  			default:
  				return;
  		}
  		//already scaled, set back to default
  		setDemandScale(1.0);
  	}
  	
  	/**
  	 * Multiplies only the y values of every ValueSet, so the x breakpoints stay put. A null data
  	 * vector leaves everything as it is.
  	 */
  	private void scaleValues(SeasonalPairedValues seasonalPairedValues, double ds)
  	{
  		Vector pvVector = seasonalPairedValues.getDataVector();
  		if (pvVector == null)
  			return;
  		for (int j=0; j<pvVector.size(); j++)
  		{
  			ValueSet pv = (ValueSet)pvVector.elementAt(j);
  			for (int i=0; i<pv.yval.length; i++)
  				pv.yval[i] *= ds;
  		}
  	}
  	
	/**
	 * Passes the rule's element to the independent variable so it can add the elements it depends
	 * on. Does nothing when either one is missing.
	 */
	public void getElementDependencies(List dependencies)
	{
		IndependentVariable i = getIndependentVariable();
		OperationsElement e = getOperationsElement();
		if (i == null || e == null)
			return;
		i.getElementDependencies(dependencies, (Element) e);
	}
  	
	/**
	 * Stores this step's limit in limitSeries for getOpValue to read. perAvgStep is ignored here,
	 * unlike in evaluateRule, so a period limit is computed whenever a limit exists.
	 */
	public void evaluateLimits(RunTimeStep ts, int perAvgStep)
	{
		// evaluate instantaneous limits
		double limit = getLimitValue(ts);
		
		// apply period avg limit
		if (_period != NONE )
		    if (limit != Double.NEGATIVE_INFINITY)
		        limit = getPeriodAvgLimit(ts, limit);
		// A "no limit" result is written as the most negative float value rather than negative
		// infinity.
		if (limit == Double.NEGATIVE_INFINITY)
			limit = -Float.MAX_VALUE;

		limitSeries.array[ts.step] = limit;		
	}
	
	/**
	 * Reads back the value that evaluateLimits or evaluateRule stored for this step, and returns
	 * null when RMAConst rejects it. SPECIFIED maps to type 1, MAX to type 2, and MIN, DEMAND or
	 * an unset type to 0.
	 */
	public OpValue getOpValue(RunTimeStep ts)
	{
		if (!RMAConst.isValidValue(limitSeries.array[ts.step]))
		    return null;
		OpValue v = new OpValue();
		v.value = limitSeries.array[ts.step];
		if(_limitType == SPECIFIED)
		    v.type = 1;
		else if(_limitType == MAX)
		    v.type = 2;
		else 
		    v.type = 0;
		return v;   
	}

  	public boolean isLocalRule()
    {
        return true;
    }

    public boolean isDnstrmRule()
    {
        return false;
    }
    
    /**
     * True for DAILY, WEEKLY or any other nonzero period.
     */
    public boolean isPerAvgRule()
    {
        if(_period != NONE )
            return true;
        return false;              
    }
    public PowerGenerationPatternContainer getPatternContainer()
    {
        if (_patternContainer == null)
            _patternContainer = new PowerGenerationPatternContainer();
        return _patternContainer;
    }
    public void setPatternContainer(PowerGenerationPatternContainer pattern)
    {
        _patternContainer = pattern;
    }
    /**
     * Converts the limit type to the rule code: -1 to 0, 1 to 2, 0 to 1. Anything else, such as
     * DEMAND (2), passes through unchanged.
     */
    public int getRuleLimitType()
    {
        if (_limitType == -1)
            return 0;
        if (_limitType == 1)
            return 2;
        if (_limitType == 0)
            return 1;
        return _limitType;  
    }	

	  	
	/**
	 * Adds the state variable only for type 4, looked up by id. It is added once; if the list
	 * already holds it, nothing changes.
	 */
	public void getReferencedStateVariables(List stateVariables)
	{
		if (_independentVariable == null)
			return;
		int type = _independentVariable.getType();
		if (type != 4) // state variable
			return;
		RssSystem rssSystem = getSystem();
		if (rssSystem == null)
			return;
		StateVariable stateVariable = rssSystem.getStateVariable(_independentVariable.getStateVariableId());
		if (stateVariable == null)
			return;
		
		if (stateVariables.contains(stateVariable))
			return;
		stateVariables.add(stateVariable);
	}
	  
	/**
	 * Only a model variable can need an extra proxy. The proxy is added only when the variable's
	 * top-level element is neither this rule's element nor downstream of it. The same vector is
	 * returned, created first when the caller passes null.
	 */
	public Vector getRequiredTSRecordProxies(Vector proxies) {
		
		if (proxies == null)
			proxies = new Vector();
		if (_independentVariable == null)
			return proxies;
		
		int type;
		type = _independentVariable.getType();
		
		// only a model variable needs a time series proxy here
		if (type != 2)
			return proxies;
		
		OpController controller = getController();
		if (controller == null)
			return proxies;
		OperationsElement localOp = controller.getElementOp().getOperationsElement();
		if (localOp == null)
			return proxies;
		RssSystem rssSystem = localOp.getSystem();
		
		// Test if local op element is upstream from the element of the independent Variable 
		Element independentElement = rssSystem.getElement(_independentVariable.getElementId());
		if (independentElement == null)
			return proxies;
		// Compares top-level parents, so a variable on a child element counts as being on its
		// parent.
		independentElement = independentElement.getTopParent();
		if (localOp == independentElement)
			return proxies;
		// If the variable's element is downstream of this rule's element, no proxy is added.
		Vector downstreamElements = rssSystem.getDownstreamElements((Element) localOp, false);
		if (downstreamElements.contains(independentElement))
			return proxies;
		
		// the indep var is not on the current element or downstream from it,
		// so its t.s. proxy must be added
		
		TSRecordProxy proxy = 
			rssSystem.getTSRecordProxy(_independentVariable.getTSProxyName(), _independentVariable.getModelVariableId());
		if (proxy != null)
			proxies.add(proxy);
		return proxies;
	}
	
	/**
	 * Registers the external series under VID_OPRULETS_TSINPUT, adding it only when it is not
	 * already present. initializeCompute later reads the series back under the same name and key.
	 */
	public void updateTSProxyList() {
		super.updateTSProxyList();
		
		if (_independentVariable == null)
			return;
		int type = _independentVariable.getType();
		
		// only an external time series needs its proxy registered
		if (type != 3)
			return;
		String timeSeriesName = _independentVariable.getTimeSeriesName();
		TSRecordProxy proxy = getTSRecordProxy(timeSeriesName, VID_OPRULETS_TSINPUT);
		if (proxy == null)
			addTSRecordProxy(timeSeriesName, VID_OPRULETS_TSINPUT);
    } 
    
    public int getPeriod()
    {
        return _period;
    } 
    
    /**
     * This getter also writes the field, so after the call the value is at least 1.
     */
    public int getStartingDay()
    {
        if (_startingDay <= 0)
            _startingDay = 1;
        return _startingDay;
    } 
	
    /**
     * Only when type is 1 does this add the external series proxy, and only when it has been
     * registered (see updateTSProxyList).
     */
    public Vector getActiveTSRecordProxies(Vector proxies, int type)
    {
        proxies = super.getActiveTSRecordProxies(proxies, type);
      	TSRecordProxy proxy;
        
        if (type != 1)
            return proxies;
        
        if (_independentVariable == null)
            return proxies;
        
        int iType = _independentVariable.getType();
        String name;
        switch (iType)
        {
            case 3: // external time series
            	name = _independentVariable.getTimeSeriesName();
                proxy = getTSRecordProxy(name, VID_OPRULETS_TSINPUT);
                if (proxy != null)
                	proxies.add(proxy); 
            	break;
        	default:
                break;
        }
        return proxies;
    }	
    
  	/**
  	 * Resolves the independent series for the variable's type and returns false, after printing an
  	 * error, on the first missing piece. State and global variables are looked up by id first,
  	 * then by name. Date types need no series and pass through the switch. A missing release
  	 * series fails only when a controller exists.
  	 */
  	public boolean initializeCompute()
	{
		RssSystem system = getSystem();
		if (system == null)
			return false;
		// Cleared before anything can fail, so a failed setup never leaves an old run's series
		// behind; getLimitValue then reports no limit for the series-based types.
		limitSeries = null;
		independentTimeSeries = null;
		if (!super.initializeCompute())
			return false;
		
      if (_independentVariable == null)
		{
			system.printErrorMessage("ReleaseFuncOpRule.initializeCompute(" +
                                       getName() + "): Function is not defined");
			return false;
		}
      
      switch (_independentVariable.getType())
      {
         case IndependentVariable.STATE_VARIABLE_TYPE: // state variable
        	StateVariable stateVariable = system.getStateVariable(_independentVariable.getStateVariableId());
        	if (stateVariable == null)
        		stateVariable = system.getStateVariable(_independentVariable.getStateVariableName());
            if (stateVariable == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute:(" +
                                          getName() + 
                                          ") failed to find State Variable => " +
                                          _independentVariable.getStateVariableName());
                return false;
            }
            // The state variable's values are read from its container under VID_STATE_VAR.
            independentTimeSeries =
                ((RssTSLocationObject)stateVariable).
                    getTSContainer(VID_STATE_VAR);
            if (independentTimeSeries == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute:(" +
                                          getName() + 
                                          ") failed to find State Variable Time Series" +
                                          " for " + stateVariable.getName());
                
                return false;
            }
            break;
         case IndependentVariable.MODEL_VARIABLE_TYPE: // model variable
        	// Model variables are found through the system proxy named by the variable, keyed by
        	// its model variable id, the same lookup getRequiredTSRecordProxies uses.
        	TSRecordProxy p = system.getTSRecordProxy(
        			_independentVariable.getTSProxyName(), _independentVariable.getModelVariableId());
            if (p == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute(" +
                                          getName() + 
                                          "): failed to find TSRecordProxy");
                return false;
            }
            else
                independentTimeSeries = p.getTSContainer();
            if (independentTimeSeries == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute(" +
                                          getName() + 
                                          "): failed to find Model Variable Time Series");
                return false;
            }
            break;
         case IndependentVariable.GLOBAL_VARIABLE_TYPE: // global variable
         	GlobalVariable globalVariable = system.getGlobalVariable(_independentVariable.getGlobalVariableId());
         	if (globalVariable == null)
         		globalVariable =  system.getGlobalVariable(_independentVariable.getGlobalVariableName());

            if (globalVariable == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute:(" +
                                          getName() + 
                                          ") failed to find Global Variable => " +
                                          _independentVariable.getGlobalVariableName());
                return false;
            }
            else
            {
				// Only a time-series global variable has a per-step container; every other kind
				// fails setup here.
				if (!(globalVariable instanceof TimeSeriesGlobalVariable))
				{
					system.printErrorMessage ("ReleaseFuncOpRule.initializeCompute:(" +
	                         getName() + 
	                         ") Global Variable => " + 
	                         globalVariable.getName() +
	                         " is not a TimeSeriesGlobal Variable. Its a  " +
	                         globalVariable.getType());
					return false;
				}
            }
            independentTimeSeries =
                ((TimeSeriesGlobalVariable)globalVariable).getTSContainer();
            if (independentTimeSeries == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute:(" +
                                          getName() + 
                                          ") failed to find Global Variable Time Series" +
                                          " for " + globalVariable.getName());
                
                return false;
            }
            break;
         case IndependentVariable.TIME_SERIES_TYPE: // external time series
            String name = _independentVariable.getTimeSeriesName();
            if (name == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute:(" +
                                          getName() + 
                                          ") external time series name is null");
                return false;
            }
            // Uses the same name and key VID_OPRULETS_TSINPUT that updateTSProxyList registers.
            independentTimeSeries =
                ((RssTSLocationObject)this).getTSContainer(name, VID_OPRULETS_TSINPUT);
            if (independentTimeSeries == null)
            {
                system.printErrorMessage("ReleaseFuncOpRule.initializeCompute:(" +
                                          getName() + 
                                          ") failed to find Time Series");
                return false;
            }
            break;   
      }
        // The release series is required because getPeriodAvgLimit and
        // getPeriodAvgPerTimeStepLimit index it directly.
        if(_controller != null)  
        {
            this.releaseTimeSeries  = _controller.getReleaseTSContainer();
            if(releaseTimeSeries == null)
                return false;
        }
		return true;		          
	}	
	
	/**
	 * An upper bound that mirrors getLimitValue: the largest stored value, multiplied by the
	 * largest factors when no period is set, then by the demand scale. Example: largest 200,
	 * factors 1.2 and 1.0, scale 0.5 gives 120.
	 */
	public double getLargestLimitValue()
    {
	    if (_independentVariable == null)
	        return Double.NEGATIVE_INFINITY;
		double limit;
	    // based upon the independent variable type, get the limit
	    switch (_independentVariable.getType())
	    {
	        case IndependentVariable.DATE_TYPE: // date
	        case IndependentVariable.DATE_TIME_TYPE: // date and time
				limit = _seasonalRecord.getLargestValue();
				
                break;
	        case IndependentVariable.MODEL_VARIABLE_TYPE: // model variable
	        case IndependentVariable.TIME_SERIES_TYPE: // external time series
	        case IndependentVariable.STATE_VARIABLE_TYPE: // state variable
	        case IndependentVariable.GLOBAL_VARIABLE_TYPE: // global variable
				limit = _seasonalPairedValues.getLargestValue();
	        	break;
				
	        default:      	
	            return Double.NEGATIVE_INFINITY;
	    }
	    // Negative infinity means "no value", so it returns before any scaling.
	    if(limit == Double.NEGATIVE_INFINITY)
	        return Double.NEGATIVE_INFINITY;
		
		if (_period == NONE)
		{
            limit *= getLargestTimeOfDayFactor() * getLargestDayOfWeekFactor();		
		}
		if(useDemandScale())
		{
			return limit * getDemandScale();
		}
		else
			return limit;
    }	
	
	/**
	 * Negative infinity is the "no limit" result throughout. It is returned for a missing
	 * variable, an unmet rise/fall condition, a missing series, a failed series evaluation, an
	 * unknown type or a failed interpolation.
	 */
	public double getLimitValue(RunTimeStep timeStep)
	{
		if (_independentVariable == null)
			return Double.NEGATIVE_INFINITY;
		if (getEnableRiseFallCondition() && !checkRisingFallingCondition(timeStep))
		    return Double.NEGATIVE_INFINITY;

		// based upon the independent variable type, get the limit
		double limit = Double.NEGATIVE_INFINITY;
		switch (_independentVariable.getType())
		{
		case IndependentVariable.DATE_TYPE: // date
		case IndependentVariable.DATE_TIME_TYPE: // date and time
			limit = _seasonalRecord.interpolate(timeStep);
			break;

		case IndependentVariable.MODEL_VARIABLE_TYPE: // model variable
		case IndependentVariable.TIME_SERIES_TYPE: // external time series
		case IndependentVariable.STATE_VARIABLE_TYPE: // state variable
		case IndependentVariable.GLOBAL_VARIABLE_TYPE: // global variable
			if (independentTimeSeries == null)
				return Double.NEGATIVE_INFINITY;
			// The independent variable derives its value from the whole cached array at this time
			// step.
			double independentValue = _independentVariable.
			evaluateTSFunction(timeStep, independentTimeSeries.array);
			if (independentValue == Double.NEGATIVE_INFINITY)
				return Double.NEGATIVE_INFINITY;
			// With seasonal variation the time step selects the curve before interpolating on the
			// value; otherwise one curve is used.
			if (_seasonalPairedValues.hasSeasonalVariation())
                limit = _seasonalPairedValues.interpolate(timeStep,
                                                          independentValue);
            else
                limit = _seasonalPairedValues.interpolate(independentValue);				
			break;
		default:
			return Double.NEGATIVE_INFINITY;
		}

		if (limit == Double.NEGATIVE_INFINITY)
			return Double.NEGATIVE_INFINITY;

		// The factors apply only without an averaging period. With a period, the shape across the
		// period comes from the pattern container in getPeriodAvgPerTimeStepLimit.
		if(_period == NONE)
		{
		    limit *= getTimeOfDayFactor(timeStep) * getDayOfWeekFactor(timeStep);		
		}
		if(useDemandScale())
		{
		    limit *= getDemandScale();		
		}
		return limit;
	}

	/**
	 * For period rules, a perAvgStep of 0 or less yields null, negative values before the limit is
	 * even computed. A null result leaves limitSeries untouched for this step, unlike
	 * evaluateLimits. amountExceeding is not used.
	 */
	public OpValue evaluateRule(RunTimeStep timeStep, double amountExceeding, int perAvgStep)
	{
        if (perAvgStep < 0 && _period != NONE)
            return null;
        OpValue v; 
		double limit = getLimitValue(timeStep);
		if (limit == Double.NEGATIVE_INFINITY)
		    return null;
		
		if(_period != NONE)
		{
		    if (perAvgStep <= 0)
		        return null;
		    limit = getPeriodAvgLimit(timeStep, limit);
		    if(limit == Double.NEGATIVE_INFINITY)
		        return null;
		}
		
		limitSeries.array[timeStep.step] = limit;
		
		// create and return the OpValue
		v = new OpValue();
		v.value = limit;
		if(_limitType == SPECIFIED)
		    v.type = 1;
		else if(_limitType == MAX)
		    v.type = 2;
		else 
		    v.type = 0;
		    
		return v;
  	}
	
    /**
     * Treats current as the average flow required over the day or week, so targetSum is a volume.
     * The method sums the volume released in the earlier steps of the period and hands the
     * remainder to the per-step calculation. Example, daily with one-hour steps at 06:00 and
     * current 100: targetSum is 8,640,000, there are 24 steps, and 5 earlier steps.
     */
    private double getPeriodAvgLimit(RunTimeStep timeStep, double current)
    {
        if(_period == NONE)
            return current;
        if (_controller == null)
        	return current;
        
        int timeStepSec = timeStep.getTimeStepSeconds();
        HecTime t = timeStep.getHecTime();
        // Holds seconds since midnight, despite the name.
        int secToMidnight = t.secondsSinceMidnight();
        // A step ending exactly at midnight is treated as the last step of the day. With one-hour
        // steps that gives 23 earlier steps, not -1.
        if(secToMidnight==0)
            secToMidnight=24*3600;
        
        double targetSum;
        double totalHorizonSum;
        int totalTimeStepsInAvgPeriod;
        int stepsleft;
        if(_period == DAILY )
        {
            targetSum = current*(24*3600);
            // Integer division, so the step count is exact only for steps that divide a day
            // evenly.
            totalTimeStepsInAvgPeriod = 24*3600/timeStepSec;
            stepsleft = (secToMidnight)/timeStepSec -1;
        }
        else//weekly average 
        {
            targetSum = current*(24*3600)*7;
            totalTimeStepsInAvgPeriod = 7*24*3600/timeStepSec;
            int dayOfWeek = RunTimeStep.getDayOfWeek(t);
            /** figure out how many days have passed since the week started **/
            int i = dayOfWeek - _startingDay;
            // Wraps across the week boundary. Example: day 3 with starting day 5 gives -2 + 7 = 5
            // full days already elapsed.
            if (i < 0) 
                i+=7;
            stepsleft = (secToMidnight)/timeStepSec -1+i*24*3600/timeStepSec;                     
        }

        // volume already released earlier in the averaging period
        double releasedSum = 0.0;
        // Walks the stepsleft steps just before the current one. Indexes before the start of the
        // run are clamped to 0, so early steps reuse the first release value.
        for(int i=0; i<stepsleft; i++)
        { 
        	double pv;
        	int previousTimeStep = timeStep.step-stepsleft+i - 1; 
        	if ( previousTimeStep < 0) {
        		previousTimeStep = 0;
        	}
        	int targetTimeStep =  timeStep.step-stepsleft+i;
        	if(targetTimeStep < 0)
        		targetTimeStep = 0;
        	// Instantaneous release values are integrated by trapezoid over each step;
        	// period-average values are simply multiplied by the step length.
        	if(!timeStep.isPerAvgTimeStep())
        		pv = (releaseTimeSeries.array[targetTimeStep] + releaseTimeSeries.array[previousTimeStep])/2*timeStepSec;
        	else
	            pv = releaseTimeSeries.array[targetTimeStep]*timeStepSec;
            releasedSum += pv;
        }
        // The volume still to be released over the rest of the period to meet the average.
        totalHorizonSum = targetSum - releasedSum;
        return getPeriodAvgPerTimeStepLimit(timeStep,   
            totalTimeStepsInAvgPeriod, stepsleft,  totalHorizonSum,  
            targetSum);
    }
    
    /**
     * Builds per-step volume bounds for the whole period: minimum 0 and maximum the adjustable
     * parameter's maximum times the step length. The pattern container then returns the volume for
     * the current step, and this method converts it back to a flow.
     */
    private double getPeriodAvgPerTimeStepLimit(RunTimeStep timeStep, 
            int totalStepsInAvgPeriod, int stepsleft, double totalHorizonSum, 
            double targetSum)
    {
    	    double diffPattern;
            double maxValue = _controller.getAdjustableParameter().getMaxValue();
            double[] patternMax = new double[totalStepsInAvgPeriod];
            double[] patternMin = new double[totalStepsInAvgPeriod];
            Arrays.fill(patternMin, 0.0d);
            // For instantaneous data, the current step's volume already includes half the previous
            // release. Its bounds are shifted by that half: at least prev/2*dt, at most
            // (prev+max)/2*dt. Index stepsleft always lies inside the arrays because stepsleft is
            // at most the step count minus 1.
            if(!timeStep.isPerAvgTimeStep())
            	patternMin[stepsleft] = releaseTimeSeries.array[Math.max(timeStep.step-1, 0)]/2* timeStep.getTimeStepSeconds();
            Arrays.fill(patternMax, maxValue * timeStep.getTimeStepSeconds());
            if(!timeStep.isPerAvgTimeStep())
            	patternMax[stepsleft] = (releaseTimeSeries.array[Math.max(timeStep.step-1, 0)] + maxValue)/2 * timeStep.getTimeStepSeconds() ;
            diffPattern = getPatternContainer().computePatternValueForStep(timeStep, 11, _period, _startingDay+1, 
                patternMax, patternMin, targetSum, totalHorizonSum, stepsleft);
            
            //convert average per timestep required value back to instantaneous
            double ret = (diffPattern)/timeStep.getTimeStepSeconds(); 
            // Inverts the trapezoid: volume = (prev + x)/2*dt, so x = 2*volume/dt - prev. Example:
            // volume 360000, dt 3600 and prev 80 gives 200 - 80 = 120.
            if(!timeStep.isPerAvgTimeStep())
            {
            	int previousTimeStep = timeStep.step-1; 
            	if ( previousTimeStep < 0) {
            		previousTimeStep = 0;
            	}
            	ret = (diffPattern*2)/timeStep.getTimeStepSeconds()-releaseTimeSeries.array[previousTimeStep];
            }
	        return ret;
    } 
           
    /**
     * Deep-copies the paired values, seasonal record, independent variable and pattern container
     * so edits to the copy don't reach this rule. Other fields are left as super.clone produces
     * them. Returns null on a RuntimeException.
     */
    public Object clone()
    {
        try 
        {
            ReleaseFuncOpRule clone = (ReleaseFuncOpRule)super.clone();
            if(_seasonalPairedValues != null)
            	clone._seasonalPairedValues = (SeasonalPairedValues) _seasonalPairedValues.clone();
            if(_seasonalRecord != null)
            	clone._seasonalRecord = (SeasonalRecord)_seasonalRecord.clone();
            if(_independentVariable != null)
                clone._independentVariable = (IndependentVariable)_independentVariable.clone();
			if (_patternContainer != null)
			    clone._patternContainer = (PowerGenerationPatternContainer) _patternContainer.clone();
            return clone;
        }
        catch (RuntimeException e) 
        {
            return null;
        }

    }

    public void setIndependentVariable(IndependentVariable independentVariable)
    {
        _independentVariable = independentVariable;
    }
    
    public IndependentVariable getIndependentVariable()
    {
        return _independentVariable;
    }
    
    /**
     * A null argument is ignored, so this cannot clear the function.
     */
    public void setFunctionRelease(SeasonalPairedValues pv)
    { 
    	if (pv == null)
    		return;
        _seasonalPairedValues = pv;
    } 
    
    /**
     * Stamps the unit system, an x parameter id of -1 and flow as the y parameter on every call
     * before returning the shared object.
     */
    public SeasonalPairedValues getFunctionRelease()
    { 
    	if (_seasonalPairedValues == null)
    		return null;
    	_seasonalPairedValues.setUnitSystem(getUnitSystem());
    	_seasonalPairedValues.setParamXId(-1);
    	_seasonalPairedValues.setParamYId(Parameter.PARAMID_FLOW);
        return _seasonalPairedValues;
    } 
    
    /**
     * Stamps the unit system, flow parameter and GMT offset on every call before returning the
     * shared object.
     */
    public SeasonalRecord getSeasonalRecord()
    { 
    	if (_seasonalRecord == null)
    		return null;
        _seasonalRecord.setUnitSystem(getUnitSystem());
        _seasonalRecord.setParameterId(Parameter.PARAMID_FLOW);
        _seasonalRecord.setGmtOffset(getGmtOffset());
        return _seasonalRecord;
    } 
    
    public void setSeasonalRecord(SeasonalRecord sr)
    { 
        _seasonalRecord = sr;
    } 
    
    public void setTimeInterpolationType(int interpType)
    { 
    	if (_seasonalPairedValues == null)
    		return;
        _seasonalPairedValues.setTimeInterpolationType(interpType);
    }
    
    /**
     * Returns 0 when no paired values exist.
     */
    public int getTimeInterpolationType()
    {
    	if (_seasonalPairedValues == null)
    		return 0;
        return _seasonalPairedValues.getTimeInterpolationType();
    }
      
    public int getLimitType()
    {
        return _limitType;
    }
    
    /**
     * Values other than MIN, MAX, SPECIFIED and DEMAND are ignored silently, leaving the current
     * type in place.
     */
    public void setLimitType(int limitType)
    {
        if(limitType != MIN && limitType != MAX && limitType!=SPECIFIED && limitType!= DEMAND)
            return;
        _limitType = limitType;
    }
    
    /**
     * Reads a field reflectively and defers to the superclass when this class cannot access it.
     */
    public Object getFieldObject(Field f)
    {
        try
        {
            return f.get(this);
        }
        catch(IllegalAccessException e)
        {
            return super.getFieldObject(f);
        }
    }
    
    public void setPeriod(int period)
    {
        _period = period;
    }
    
    public void setStartingDay(int startingDay)
    {
        _startingDay = startingDay;
    } 
    
    /**
     * Writes a field reflectively and defers to the superclass when access is denied or the value
     * has the wrong type.
     */
    public boolean setFieldObject(Field f, Object o)
    {
        try
        {
            f.set(this, o);
            return true;
        }
        catch(IllegalAccessException e)
        {
            return super.setFieldObject(f,o);
        }
        catch(IllegalArgumentException e)
        {
            return super.setFieldObject(f,o);
        }
    }
    
    /**
     * Writes the rule's name, description and limit type, then a function description chosen by
     * the independent variable type. Date types write their times and values; series-based types
     * write abscissas, then one "Parameter1" element per seasonal curve or a single "Parameter"
     * element. An external series with the optimization option checked writes no function data.
     */
    public void outputReport( AlternativeInputReport report, org.jdom.Element eRule)
    {
    	eRule.setAttribute( "Name", getDisplayName());
    	eRule.setAttribute( "Description", getDescription());
    	eRule.setAttribute( "Limit_Type", Integer.toString(_limitType));
    	if (_independentVariable != null)
    	{
    		org.jdom.Element indVar = new org.jdom.Element("IndependentVariable");
    		_independentVariable.outputReport( report, indVar);
    		eRule.setAttribute( "Function_Of", Integer.toString(_independentVariable.getType()));
    		if (_independentVariable.getType() == IndependentVariable.DATE_TYPE) // date
    		{
    			org.jdom.Element eDates = new org.jdom.Element( "Date");
    			eRule.addContent( eDates);
    			eRule.setAttribute( "InterpType", Integer.toString(_seasonalRecord.getInterpolationType()));
    			XMLUtilities.createArrayElements( eDates, _seasonalRecord.getTimeArray());
    			org.jdom.Element eElevations = new org.jdom.Element( "Elevations");
    			eRule.addContent( eElevations);
    			XMLUtilities.createArrayElements( eElevations, _seasonalRecord.getDataArray());
    		}
    		else if (_independentVariable.getType() == IndependentVariable.DATE_TIME_TYPE) // date and time
    		{
    			org.jdom.Element eDates = new org.jdom.Element( "DateTime");
    			eRule.addContent( eDates);
    			eRule.setAttribute( "InterpType", Integer.toString(_seasonalRecord.getInterpolationType()));
    			XMLUtilities.createArrayElements( eDates, _seasonalRecord.getTimeArray());
    			org.jdom.Element eElevations = new org.jdom.Element( "Elevations");
    			eRule.addContent( eElevations);
    			XMLUtilities.createArrayElements( eElevations, _seasonalRecord.getDataArray());
    		}
    		else if (_independentVariable.getType() == IndependentVariable.MODEL_VARIABLE_TYPE) // model variable
    		{
    			org.jdom.Element eAbscissas = new org.jdom.Element( "ModelVariable");
    			eRule.addContent( eAbscissas);
    			if(_seasonalPairedValues.hasSeasonalVariation()) {
    				eRule.setAttribute( "HasSeasonalVariation", Boolean.toString(_seasonalPairedValues.hasSeasonalVariation()));
    				eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
    				double[] abscissas = _seasonalPairedValues.getXArray();
    				XMLUtilities.createArrayElements( eAbscissas, abscissas);
    				for ( int c = 0; c < _seasonalPairedValues.getNumberCurves(); c++) {
    					org.jdom.Element eParameter = new org.jdom.Element( "Parameter1");
    					eRule.addContent( eParameter);
    					double[] parmY = _seasonalPairedValues.getCurve(c).getYArray();
    					XMLUtilities.createArrayElements( eParameter, parmY);
    				}
    			}
    			else {
    				eRule.setAttribute( "HasSeasonalVariation", Boolean.toString(_seasonalPairedValues.hasSeasonalVariation()));
    				eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
    				double[] abscissas = _seasonalPairedValues.getXArray();
    				XMLUtilities.createArrayElements( eAbscissas, abscissas);
    				org.jdom.Element eParameter = new org.jdom.Element( "Parameter");
					eRule.addContent( eParameter);
					double[] parmY = _seasonalPairedValues.getYArray();
					XMLUtilities.createArrayElements( eParameter, parmY);
    			}
    		}
    		else if (_independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE) // external time series
    		{
    			// see if we are using the optimization time series
    			if (_independentVariable.isTSOptChecked())
    			{}
    			else {
					org.jdom.Element eAbscissas = new org.jdom.Element( "TimeSeriesVariable");
					eRule.addContent( eAbscissas);
					if(_seasonalPairedValues.hasSeasonalVariation()) {
						eRule.setAttribute( "HasSeasonalVariation", Boolean.toString(_seasonalPairedValues.hasSeasonalVariation()));
						eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
						double[] abscissas = _seasonalPairedValues.getXArray();
						XMLUtilities.createArrayElements( eAbscissas, abscissas);
						for ( int c = 0; c < _seasonalPairedValues.getNumberCurves(); c++) {
							org.jdom.Element eParameter = new org.jdom.Element( "Parameter1");
							eRule.addContent( eParameter);
							double[] parmY = _seasonalPairedValues.getCurve(c).getYArray();
							XMLUtilities.createArrayElements( eParameter, parmY);
						}
					}
					else {
						eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
						double[] abscissas = _seasonalPairedValues.getXArray();
						XMLUtilities.createArrayElements( eAbscissas, abscissas);
						org.jdom.Element eParameter = new org.jdom.Element( "Parameter");
						eRule.addContent( eParameter);
						double[] parmY = _seasonalPairedValues.getYArray();
						XMLUtilities.createArrayElements( eParameter, parmY);
					}
    			}
    		}
    		else if (_independentVariable.getType() == IndependentVariable.STATE_VARIABLE_TYPE) // state variable
    		{
    			org.jdom.Element eAbscissas = new org.jdom.Element( "StateVariable");
    			eRule.addContent( eAbscissas);
    			if(_seasonalPairedValues.hasSeasonalVariation()) {
    				eRule.setAttribute( "HasSeasonalVariation", Boolean.toString(_seasonalPairedValues.hasSeasonalVariation()));
    				eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
    				double[] abscissas = _seasonalPairedValues.getXArray();
    				XMLUtilities.createArrayElements( eAbscissas, abscissas);
    				for ( int c = 0; c < _seasonalPairedValues.getNumberCurves(); c++) {
    					org.jdom.Element eParameter = new org.jdom.Element( "Parameter1");
    					eRule.addContent( eParameter);
    					double[] parmY = _seasonalPairedValues.getCurve(c).getYArray();
    					XMLUtilities.createArrayElements( eParameter, parmY);
    				}
    			}
    			else {
    				eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
    				double[] abscissas = _seasonalPairedValues.getXArray();
    				XMLUtilities.createArrayElements( eAbscissas, abscissas);
    				org.jdom.Element eParameter = new org.jdom.Element( "Parameter");
					eRule.addContent( eParameter);
					double[] parmY = _seasonalPairedValues.getYArray();
					XMLUtilities.createArrayElements( eParameter, parmY);
    			}
    		}
    		else if (_independentVariable.getType() == IndependentVariable.GLOBAL_VARIABLE_TYPE) // global variable
    		{
    			org.jdom.Element eAbscissas = new org.jdom.Element( "GlobalVariable");
    			eRule.addContent( eAbscissas);
    			if(_seasonalPairedValues.hasSeasonalVariation()) {
    				eRule.setAttribute( "HasSeasonalVariation", Boolean.toString(_seasonalPairedValues.hasSeasonalVariation()));
    				eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
    				double[] abscissas = _seasonalPairedValues.getXArray();
    				XMLUtilities.createArrayElements( eAbscissas, abscissas);
    				for ( int c = 0; c < _seasonalPairedValues.getNumberCurves(); c++) {
    					org.jdom.Element eParameter = new org.jdom.Element( "Parameter1");
    					eRule.addContent( eParameter);
    					double[] parmY = _seasonalPairedValues.getCurve(c).getYArray();
    					XMLUtilities.createArrayElements( eParameter, parmY);
    				}
    			}
    			else {
    				eRule.setAttribute( "InterpType", Integer.toString(_seasonalPairedValues.getInterpolationType()));
    				double[] abscissas = _seasonalPairedValues.getXArray();
    				XMLUtilities.createArrayElements( eAbscissas, abscissas);
    				org.jdom.Element eParameter = new org.jdom.Element( "Parameter");
					eRule.addContent( eParameter);
					double[] parmY = _seasonalPairedValues.getYArray();
					XMLUtilities.createArrayElements( eParameter, parmY);
    			}
    		}
    	}
    	
		if(super._usePeriodAverageLimit)
		{
			// Written through the getters, so a starting day of 0 or less is reported as 1.
			org.jdom.Element e = new org.jdom.Element("Period_Average_Limit");
			eRule.addContent(e);
			e.setAttribute( "Period", Integer.toString(getPeriod()));
			e.setAttribute( "StartingDayOfPeriod", Integer.toString(getStartingDay()));
		    org.jdom.Element eNewPeriodAvg = new org.jdom.Element("Period_Average_Requirement_Pattern");
			getPatternContainer().outputReport( report, eNewPeriodAvg);
		}
		super.outputReport(report, eRule);
    }
    
	public WaterAccount getWaterAccount() {
		return waterAccount;
	}
	public void setWaterAccount(WaterAccount a) {
		waterAccount = a;
	}
}
