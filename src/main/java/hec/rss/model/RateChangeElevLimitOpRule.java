package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.PairedValues;
import hec.model.RunTimeStep;

import java.io.Serializable;

import rma.util.RMAConst;

/**
 * Limits the release so the pool elevation changes no faster than a set rate. The result for each
 * step is stored in limitSeries as a release value.
 */
public class RateChangeElevLimitOpRule extends OpRule implements AsciiSerializable,DemandRuleInf,Serializable,Cloneable
{


	//--- constants for defining type of rate limit elevation operating rule
 	public final static String DECREASING_STR = "Decreasing";
	public final static String INCREASING_STR = "Increasing";
	public final static int DECREASING = 0;
	public final static int INCREASING = 1;

	//--- constants for defining calculation of rate limit
	public final static int CONSTANT = 0;
	public final static int FUNCTION_OF_INFLOW = 1;
	public final static int FUNCTION_OF_RELEASE = 2;
	public final static int FUNCTION_OF_ELEVATION = 3;
	private int _functionType = 0;  // rate limit defined as constant or function of some variable - (inflow, release, current pool elevation)
	private PairedValues _pvChangeLimit = new PairedValues(); //'rate' limit equation
	/**
	 * Holds INCREASING or DECREASING. setType ignores any other value.
	 */
	private int _type;
	/**
	 * Stays NEGATIVE_INFINITY until set. For CONSTANT rules, isValid checks it with
	 * RMAConst.isValidValue.
	 */
	private double _maxRate = Double.NEGATIVE_INFINITY; //constant 'rate' limit
	/**
	 * In hours. getPeriodStartStep treats a nonpositive or invalid value as 1 hour.
	 */
	private double _periodAverageTime = Double.NEGATIVE_INFINITY;// defines averaging time when instantaneous = false
	private boolean _isInstantaneous = true; // true means 'rate' is an instantaneous value, false means 'rate' value is a value averaged over a user defined period


	//--- working constants and variables - not serialized
	private transient doubleArrayContainer releaseSeries = null;
	private transient doubleArrayContainer elevationSeries = null;
	private transient doubleArrayContainer previousOutflow = null;
	private transient WaterAccount account;


	public RateChangeElevLimitOpRule()
	{
		super();
		_type = INCREASING;
		_isInstantaneous = true;
	}

	public RateChangeElevLimitOpRule( String label )
	{
		super(label);
		_type = INCREASING;
		_isInstantaneous = true;
	}

	//--- for OpRule implementation
	/**
	 * evaluate rule for a given timestep
	 * @param timestep the current time step
	 * @opRuleType the 'type' of operating rule - 'upper limit', 'lower limit', or 'priority
	 */
	 @Override
     public void evaluateLimits( RunTimeStep timestep, int opRuleType )
	{
        //--- get last time step index
        int timestepM1 = timestep.step-1;
        // At step 0 the previous step is the step itself, so the first step reads its own series
        // values.
        if (timestepM1 < 0) timestepM1 = 0;

        //--- get current time step index
        int timestepIdx = timestep.step;

	 //-- get inflow
	 double _inflow;

	 //-- default to the constant 'rate' limit
	 double rate = _maxRate;

	 if (_functionType  == FUNCTION_OF_INFLOW)
	 {
	     _inflow = super._controller.getElementOp().getOperationsElement().getStorageFunction().getNetInflow(timestep);
		 if ( _inflow  == Double.NEGATIVE_INFINITY)
		 {
			super._controller.getElementOp().getOperationsElement().getSystem().printErrorMessage("RateChangeElevLimitOpRule.evaluateRule: inflow undefined");
			// If inflow is undefined, this value is written in place of a limit and the step is
			// not computed further.
			limitSeries.array[timestep.step] = -3.4028234663852886E38;
			return;
		 }
     	 rate = _pvChangeLimit.interpolate(_inflow);
 	 	}
	 else if (_functionType == FUNCTION_OF_RELEASE)
	 {
		// releaseSeries can be null for other function types. initializeCompute fails only when
		// this branch needs it.
		double release = releaseSeries.array[timestepM1];
 	 	rate = _pvChangeLimit.interpolate(release);
	 }
	 else if (_functionType == FUNCTION_OF_ELEVATION)
	 {
 	 	rate = _pvChangeLimit.interpolate(elevationSeries.array[timestepM1]);
	 }

	double elevChangePerTimestep;


	//-- Instantaneous
	if (this._isInstantaneous)
	 {
	  // The rate is per hour. For example, 0.5 per hour over a 21600-second step gives 3.0 per
	  // step.
	  elevChangePerTimestep = rate * (timestep.getTimeStepSeconds()) / 3600.0;
	  // A DECREASING rule always gets a negative change. A rate entered as negative keeps its sign
	  // for either type.
	  if (_type == DECREASING && elevChangePerTimestep > 0)
	  {
	   elevChangePerTimestep = -elevChangePerTimestep;
	  }
	 }
	//--- Period-Average
	else
	{
	//--- get lookback step index
	 int periodStartStep = getPeriodStartStep(timestep,_periodAverageTime);
	//--- get elevation change over period
	 double timeTraveled = elevationSeries.array[timestepM1] - elevationSeries.array[periodStartStep];
	//--- apply sign based on decreasing/increasing type
	double rateLimit = rate;
	  // In period-average mode, the rate is the allowed change over the whole period. The change
	  // already made since the period start is subtracted, which leaves this step's share. For
	  // example, a limit of -2.0 with -1.5 already traveled gives -0.5.
	  if (_type == DECREASING && rateLimit > 0)
	  {
	   rateLimit = -rateLimit;
	  }
	//--- compute elev change per time step
	  elevChangePerTimestep = rateLimit - timeTraveled;
	}

	 // find the release corresponding to sum of change in elevation for this time step and elevation from last evaluation
	double elevationLastTS = this.elevationSeries.array[timestepM1];
	Storage storage = super._controller.getElementOp().getOperationsElement().getStorageFunction();
	double volLastTS = storage.elevationToStorage(elevationLastTS);
	// The target elevation is converted to storage, so the release depends on the storage curve
	// rather than on a linear relationship.
	double volThisTS = storage.elevationToStorage(elevationLastTS+elevChangePerTimestep);
    // Volume change per second is scaled to flow. A rise gives a positive value, which is taken
    // out of the outflow below.
    double releaseForThisTS = ((volThisTS - volLastTS)*Storage.DSDT_TO_Q)/timestep.getTimeStepSeconds();
	 // release should be greater than or equal to zero
	 double todayRelease = previousOutflow.array[timestepIdx] - releaseForThisTS;
	 // If filling the pool at the allowed rate would need more than the outflow at the current
	 // step index, the release is clamped to zero.
	 if (todayRelease < 0.0)
	 {
		todayRelease = 0.0;
	 }

	 limitSeries.array[timestep.step] = todayRelease;
	}

	/**
	 * interface method to return upper, lower, or priority limit for a given timestep
	 * @param timestep the current time step
	 * @return an OpValue object (defines a double value and an integer type)
	 */
	 @Override
     public OpValue getOpValue( RunTimeStep timestep )
	{
	//-- no limit if no data or empty
	 if (!RMAConst.isValidValue(limitSeries.array[timestep.step]))
	 {
	 	return null;
	 }
	 else
	 {
		//--- set limit value type
		OpValue value = new OpValue();
		// INCREASING maps to type 0 and DECREASING to type 2. This is the reverse of
		// RateChangeLimitOpRule, and it must stay in step with getRuleLimitType.
		if (_type == INCREASING) 
            {
			value.type = 0;
		 }
		else
		 {
			value.type = 2;
		 }
		value.value = limitSeries.array[timestep.step];
		return value;
	}
	}

	/**
	 * function to initialize the reservoir release series container
	 * this method must be called prior each simulation run
	 * @return true if successful, false otherwise
	 */
	 @Override
     public boolean initializeCompute() 
    {

		// The arrays are cleared first, so a failed start leaves none from an earlier run.
		this.releaseSeries = null;
		this.elevationSeries = null;
		this.previousOutflow = null;

		if (!isValid()) return false;

		if (!super.initializeCompute()) return false;

		RssTSLocationObject storage = super._controller.getElementOp().getOperationsElement().getStorageFunction();
		// Containers VID_POOL_ELEV and VID_POOL_NETINFLOW are required for every function type, because evaluateLimits always
		// reads both.
		elevationSeries = storage.getTSContainer(VID_POOL_ELEV);
		previousOutflow = storage.getTSContainer(VID_POOL_NETINFLOW);
		if (elevationSeries == null || previousOutflow == null)
		{
			super._controller.getElementOp().getOperationsElement().getSystem().printErrorMessage("RateChangeElevLimitOpRule.initializeCompute: Failed to load time series arrays");
			return false;
		}

		releaseSeries = super._controller.getReleaseTSContainer();
		// A missing release series is an error only for FUNCTION_OF_RELEASE.
		if (releaseSeries == null) 
        {
			if (_functionType == FUNCTION_OF_RELEASE)
			{
				super._controller.getElementOp().getOperationsElement().getSystem().printErrorMessage("RateChangeElevLimitOpRule.initializeCompute: Failed to load time series arrays");
				return false;
			}
		}
		return true;
	}

		@Override
		public boolean isValid()
		{
				//--- any change in limit may not exceed this limit
				if (_functionType == CONSTANT)
				{
					// CONSTANT needs a valid _maxRate. Curve types need at least two points with
					// ascending x. Any other function type is rejected.
					if (!RMAConst.isValidValue(_maxRate)) return false;
				}
				else if (_functionType == FUNCTION_OF_INFLOW || _functionType == FUNCTION_OF_RELEASE || _functionType == FUNCTION_OF_ELEVATION)
				{
					if (_pvChangeLimit == null || _pvChangeLimit.size() < 2 || !_pvChangeLimit.canInterpX()) 
					{
						RssSystem system = super._controller.getElementOp().getOperationsElement().getSystem();
						// The message names initializeCompute because that method calls isValid
						// first.
						system.printErrorMessage("RateChangeElevLimitOpRule.initializeCompute: Values for variable rate of change are not defined or x-values are not in ascending order.");
						system.printErrorMessage("  Reservoir = " + system.getNameForKeyString(super._controller.getName()));
						system.printErrorMessage("  Rule name = " + this.getName());
						return false;
					}
				}
				else
				{
					return false;
				}
				return true;
		}


		/**
		 * interface method to return upper limit value at a given time step
		 * @param timestep the current time step
		 * @param value not used by this rule
		 * @return an OpValue object (defines a double value and an integer type)
		 */
		 @Override
         public OpValue evaluateRule( RunTimeStep timestep, double value )
		 {
		 //set limit value based on specified type
		 evaluateLimits( timestep, 0 );//based on release variables in this evaluateLimits function

		 //limitType will be unknown, upper, lower based on 'type' defined for this rule
		 return this.getOpValue( timestep );
	 }



	 /**
	  * get the step index based on the tmestep and moving back based on time shift
	  * @param timestep the current time step
	  * @param averageTime the averaging period in hours
	  * @return the storageSeries index
	  */
	  private int getPeriodStartStep(RunTimeStep timestep,double averageTime)
	  {
	  	// A nonpositive or invalid averaging time falls back to 1 hour.
	  	if(averageTime <= 0 || !RMAConst.isValidValue(averageTime))
	  	{
	  		averageTime = 1.0;
	  	}
	  	double stepSecs = timestep.getTimeStepSeconds();
	  	int shiftSteps = 1;
	  	if(stepSecs > 1 && averageTime > 0)
	  	{
	  		// The shift is truncated, but is at least one step. For example, 24 hours with
	  		// 3600-second steps gives 24, and 1 hour with 21600-second steps gives 1.
	  		shiftSteps = Math.max(1, (int)(averageTime * 3600.0/ stepSecs));
	  	}
	  	int currentTimeStep = timestep.step;
	  	if (currentTimeStep < 0) currentTimeStep = 0;
	  	int shiftedTimeStep = currentTimeStep - shiftSteps;
	  	// Near the start of a run, the look-back stops at step 0.
	  	if (shiftedTimeStep < 0) shiftedTimeStep = 0;
	  	return shiftedTimeStep;
	  }

	  //---------------- standard methods for getters, setters, and XML handling
		 @Override
		public Object clone()
		{
			RateChangeElevLimitOpRule rule = (RateChangeElevLimitOpRule)super.clone();
			return rule;
		}

		/**
		 * A null curve is ignored and the current curve is kept.
		 */
		public void setChangeLimitCurve(PairedValues pv)
		{
			if (pv == null) return;
			_pvChangeLimit = pv;
		}
		/**
		 * This stamps the unit system and parameter ids onto the stored curve on every call. Y is
		 * elevation; x is elevation for FUNCTION_OF_ELEVATION and flow otherwise.
		 */
		public PairedValues getChangeLimitCurve()
		{
			_pvChangeLimit.setUnitSystem(getUnitSystem());
			_pvChangeLimit.setParamYId(Parameter.PARAMID_ELEV);
			if (_functionType == FUNCTION_OF_ELEVATION)
			{
				_pvChangeLimit.setParamXId(Parameter.PARAMID_ELEV);
			}
			else
			{
				_pvChangeLimit.setParamXId(Parameter.PARAMID_FLOW);
			}
			return _pvChangeLimit;
		}

		public int getFunctionType()
		{
			return _functionType;
		}
		public void setFunctionType(int type)
		{
			_functionType = type;
		}

		public void setInterpolationType(int interp)
		{
			_pvChangeLimit.setInterpolationType(interp);
		}
		public int getInterpolationType()
		{
			return _pvChangeLimit.getInterpolationType();
		}

		/**
		 * sets whether the 'rate' is a constant, or is calculated using a period average
		 * @param instantaneous true if the units of the rate limit are instantaneous (ex. ft/sec), false if they are averaged over a time period (ex. ft/24 hours )
		 */
		public void setInstantaneous(boolean instantaneous)
		{
			_isInstantaneous = instantaneous;
		}
		/**
		 * returns whether the 'rate' is a constant, or is calculated using a period average
		 */
		public boolean isInstantaneous()
		{
			return _isInstantaneous;
		}

		public void setType(int type)
		{
			if (type != INCREASING && type != DECREASING) return;
			_type = type;
		}
		public int getType_2() // can't have same signature as private _type member
		{
			return _type;
		}

		public void setMaxRateOfChange(ParamDouble ParamDouble)
		{
			_maxRate = ParamDouble.getValue();
		}
		public void setMaxRateOfChange(double val)
		{
			_maxRate = val;
		}
		/**
		 * Fills the given ParamDouble instead of returning one, tagging it as an elevation in the
		 * operations element's unit system.
		 */
		public void getMaxRateOfChange(ParamDouble ParamDouble)
		{
			ParamDouble.setValue(_maxRate);
			ParamDouble.setUnitSystem(getController().getElementOp().getOperationsElement().getUnitSystem());
			ParamDouble.setParameterId(hec.data.Parameter.PARAMID_ELEV);
		}
		public double getMaxRateOfChange()
		{
			return _maxRate;
		}

		public double getPeriodAverageTime()
		{	
			return _periodAverageTime;
		}
		public void setPeriodAverageTime(double value)
		{
			_periodAverageTime = value;
		}



	 @Override
     public int getRuleLimitType()
		{
			if (this._type == INCREASING)
			{
				return 0;
			}
			else
			{
				return 2;
			}
		}

	 /**
	  * If reflective access fails, lookup is handed to the superclass.
	  */
	 @Override
     public Object getFieldObject(java.lang.reflect.Field field)
		{
			try
			{
				return field.get(this);
			}
			catch(IllegalAccessException ex)
			{
				return super.getFieldObject(field);
			}
		}
	 /**
	  * If access is refused or the value's type does not fit the field, the superclass is asked to
	  * set it instead.
	  */
	 @Override
     public boolean setFieldObject(java.lang.reflect.Field field, Object value)
		{
			try
			{
				field.set(this,value);
				return true;
			}
			catch(IllegalAccessException ex)
			{
				return super.setFieldObject(field, value);
			}
			catch(IllegalArgumentException ex)
			{
				return super.setFieldObject(field, value);
			}
		}

		@Override
		public WaterAccount getWaterAccount() {
			return account;
		}


		@Override
		public void setWaterAccount(
				WaterAccount account) {
			this.account = account;
		}

}
