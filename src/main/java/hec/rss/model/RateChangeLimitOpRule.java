package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;

import rma.util.RMAConst;

/**
 * Limits how much the release may change from the previous step's release, by a constant rate or a
 * rate read from a curve.
 */
public class RateChangeLimitOpRule extends OpRule implements AsciiSerializable,DemandRuleInf,Serializable,Cloneable
{


	//--- constants for defining type of rate limit operating rule
 	public final static String DECREASING_STR = "Decreasing";
	public final static String INCREASING_STR = "Increasing";
	public final static int DECREASING = 0;
	public final static int INCREASING = 1;
	private int _type;

	//--- constants for defining calculation of rate limit
	public final static int CONSTANT = 0;
	public final static int FUNCTION_OF_INFLOW = 1;
	public final static int FUNCTION_OF_RELEASE = 2;
	public final static int FUNCTION_OF_ELEVATION = 3;
	private int _functionType = 0; // rate limit defined as a constant or function of some variable - (inflow,release,current pool elevation)
	private PairedValues _pvChangeLimit = new PairedValues(); //'rate' limit equation
	private double _maxRate = Double.NEGATIVE_INFINITY; //constant 'rate' limit
	private double _lookback = Double.NEGATIVE_INFINITY;
	private boolean _isInstantaneous = true; // true means 'rate' is an instantaneous value, false means 'rate' value is a value averaged over a user defined period

	// working constants and variables - not serialized
	private transient doubleArrayContainer releaseSeries = null;
	private transient doubleArrayContainer elevationSeries = null;
	private transient WaterAccount account;

	/**
	 * New rules are INCREASING with a CONSTANT rate and an empty curve.
	 */
	public RateChangeLimitOpRule()
	{
		super();
		_type = INCREASING;
		_pvChangeLimit = new PairedValues();
		_functionType = CONSTANT;
	}

	public RateChangeLimitOpRule( String label )
	{
		super(label);
		_type = INCREASING;
		_pvChangeLimit = new PairedValues();
		_functionType = CONSTANT;
	}

	//--- Calculate the max number of timesteps to meet a target volume change
	public int getMaxROCSteps(double totalChangeRemaining, int timeStepSeconds)
{
		// Rates are per hour. For CONSTANT, steps = total / (rate/3600) / stepSeconds, rounded
		// half up. For example, 1050 at 100 per hour with 3600-second steps gives 10.5, which
		// rounds to 11.
		int changeSteps=0;
		if (_functionType == CONSTANT)
		{
			// A zero or negative rate needs no steps.
			if (_maxRate > 0.0)
			{
				// convert to units/timestep - round to the nearest integer number of timesteps
				 changeSteps = (int)(totalChangeRemaining / (_maxRate/3600.0) / timeStepSeconds + 0.5);
			}
			else // if maxROC is 0 then don't need any steps
			{
				changeSteps=0;
			}
		}
		else
		{
			if (_functionType == FUNCTION_OF_INFLOW)
			{

				double changeyear = totalChangeRemaining;
    		//## now iterate on the time needed to reach the target.
	    	//## multiply the time step times the rate of change (in ROCUnits per hour) to get max. allowed change (in ROCUnits) per time step.
			while (changeyear > 0.0) {
				// The curve is read at the remaining change, not at inflow. Whole steps are
				// counted, so a final partial step counts as one, and a total of zero or less
				// gives 0.
				double limit = _pvChangeLimit.interpolate(changeyear);
				if (limit <= 0.0)
				{
					return 0;
				}
				changeyear = changeyear - ((limit / 3600.0)*timeStepSeconds);
				changeSteps++;
			}


			}
			else
			{
				if (_functionType  == FUNCTION_OF_RELEASE)
				{
					double changeyear = totalChangeRemaining;
					//## now iterate on the time needed to reach the target.
			    	//## multiply the time step times the rate of change to get max. allowed change per time step.
					while (changeyear > 0.0)
					{
						double limit = _pvChangeLimit.interpolate(changeyear);
						// Check for a zero limit
						if (limit <= 1.0)
						{
							return 0;
						}
						changeyear = changeyear - ((limit / 3600.0)*timeStepSeconds);
						changeSteps++;
					}

				}
				else
				{
					if (_functionType  == FUNCTION_OF_ELEVATION)
					{
						// calculated as if the min function of elevation were the constant and ROC max
						double limit = _pvChangeLimit.getMinY();
						if (limit <= 0.0)
						{
							changeSteps = 0;
						}
						else
						{
						 changeSteps = (int)(totalChangeRemaining / (limit/3600.0) / timeStepSeconds + 0.5);
						}
					}
				}
			}

		}
		return changeSteps;
	}

	/**
	 * For any curve type, the smallest y is the strictest rate the curve allows. For CONSTANT,
	 * _maxRate is returned.
	 */
	public double getControllingRateOfChangeLimit()
	{
		double limit = _maxRate;
		if (_functionType == FUNCTION_OF_INFLOW)
		{
			limit = _pvChangeLimit.getMinY();
		}
		else
		{
		  	if (_functionType  == FUNCTION_OF_RELEASE)
			{
				limit = _pvChangeLimit.getMinY();
			}
			else
			{
				if (_functionType  == FUNCTION_OF_ELEVATION)
				{
					limit = _pvChangeLimit.getMinY();
				}
			}
		}
		return limit;
	}
	//--- for OpRule implementation
	/**
	 * evaluate rule for a given timestep, and opRuleType
	 * @param timestep the current time step
	 * @opRuleType the 'type' of operating rule - 'upper limit', 'lower limit', etc...
	 */
	 @Override
     public void evaluateLimits( RunTimeStep timestep, int opRuleType )
	{
		//--- get last time step index
		 int timestepM1 = timestep.step-1;
		 if (timestepM1 < 0) timestepM1 = 0;

		 //--- get release at last timestep
		 double releaseLastTS = this.releaseSeries.array[timestepM1];
		 double rate = this.getRateOfChangeLimit(timestep);
		 // If the rate is undefined, the same out-of-range value as for undefined inflow is
		 // written instead of a limit.
		 if (!RMAConst.isValidValue(rate))
		 {
			 limitSeries.array[timestep.step] = -3.4028234663852886E38;
			 return;
		 }
		if (_type == INCREASING)
		{
			// For example, a previous release of 500 at 100 per hour over 7200 seconds gives 700
			// for INCREASING and 300 for DECREASING.
			limitSeries.array[timestep.step] =  releaseLastTS + rate * timestep.getTimeStepSeconds() / 3600.0;
		}
		else
		 {
			 limitSeries.array[timestep.step] =  releaseLastTS - rate * timestep.getTimeStepSeconds() / 3600.0;
		}

	}

	/**
	 * interface method to return upper, lower, or priority limit for a given timestep
	 * @param timestep the current time step
	 * @return an OpValue object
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
			OpValue value = new OpValue();
            // INCREASING maps to type 2 and DECREASING to type 0. This must stay in step with
            // getRuleLimitType.
            if (_type == INCREASING) 
            {
                value.type = 2;
            }
            else 
            {
                value.type = 0;
            }
			value.value = limitSeries.array[timestep.step];
			return value;
		}
	}

	@Override
	public int getRuleLimitType()
	{
		if (this._type == INCREASING) return 2;
		return 0;
	}

	/**
	 * function to initialize the reservoir release series container
	 * this method must be called prior each simulation run
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean initializeCompute()
	{
		if (!this.isValid()) return false;
		this.releaseSeries = null;
		if (!super.initializeCompute()) return false;

		// A release series is required for every function type, because evaluateLimits always
		// reads the previous release.
		this.releaseSeries = super._controller.getReleaseTSContainer();
		if (releaseSeries == null)
		{
			super._controller.getElementOp().getOperationsElement().getSystem().printErrorMessage("FlowLimitOpRule.initializeCompute: Failed to load time series arrays");
			return false;
		}
		// The elevation series is loaded only for FUNCTION_OF_ELEVATION and only if not already
		// set. It is not cleared between runs.
		if( this._functionType == FUNCTION_OF_ELEVATION && (this.elevationSeries == null))
		{
		 	RssTSLocationObject storage = (RssTSLocationObject)super._controller.getElementOp().getOperationsElement().getStorageFunction();
		 	this.elevationSeries = storage.getTSContainer(VID_POOL_ELEV);
		}
		return true;
	}

 	/***
 	 * validate that this rule is defined consistently.
 	 */
 @Override
public boolean isValid()
 {
     //--- any change in limit may not exceed this limit
     if (_functionType == CONSTANT) 
     {
         if (!RMAConst.isValidValue(_maxRate)) return false;
     }
     else if (_functionType == FUNCTION_OF_INFLOW || _functionType == FUNCTION_OF_RELEASE ||
         _functionType == FUNCTION_OF_ELEVATION) 
     {
         if (_pvChangeLimit == null || _pvChangeLimit.size() < 2 || !_pvChangeLimit.canInterpX()) 
         {
            RssSystem system = super._controller.getElementOp().getOperationsElement().getSystem();
			system.printErrorMessage("RateChangeLimitOpRule.initializeCompute: Values for variable rate of change are not defined or x-values are not in ascending order.");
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
      * Release and elevation are read at the previous step, with step 0 reading itself. Undefined
      * inflow yields NEGATIVE_INFINITY, which evaluateLimits rejects.
      */
     public double getRateOfChangeLimit(RunTimeStep timestep)
     {
         //--- get last time step index
         int timestepM1 = timestep.step - 1;
         if (timestepM1 < 0){
             timestepM1 = 0;
         }

         //--- get release at last timestep
         double releaseLastTS = this.releaseSeries.array[timestepM1];

         //--- default to the constant 'rate' limit
         double rate = this._maxRate;

         if (this._functionType == FUNCTION_OF_INFLOW) {
            Storage storage = super._controller.getElementOp().getOperationsElement().getStorageFunction();
            double _inflow = storage.getNetInflow(timestep);
            if (_inflow == Double.NEGATIVE_INFINITY) {
                RssSystem system = super._controller.getElementOp().getOperationsElement().getSystem();
                system.printErrorMessage("RateChangeLimitOpRule.evaluateRule: inflow undefined");
                rate = Double.NEGATIVE_INFINITY;
            }
            else {
                rate = _pvChangeLimit.interpolate(_inflow);
            }
        }
        else if (this._functionType == FUNCTION_OF_RELEASE) {
            rate = _pvChangeLimit.interpolate(releaseLastTS);
        }
        else if (this._functionType == FUNCTION_OF_ELEVATION) {
            // elevationSeries is set only when the rule was initialized as FUNCTION_OF_ELEVATION.
            rate = _pvChangeLimit.interpolate(this.elevationSeries.array[timestepM1]);
        }
        return rate;
     }

     /**
      * Uses caller-supplied values and makes no undefined-inflow check.
      */
     public double getRateOfChangeLimit( double releaseLastTS,
                                         double _inflow,
                                         double currentElevation
                                         )
     {
         double rate = this._maxRate;

         if (this._functionType == FUNCTION_OF_INFLOW) {
            rate = _pvChangeLimit.interpolate(_inflow);
        }
        else if (this._functionType == FUNCTION_OF_RELEASE) {
            rate = _pvChangeLimit.interpolate(releaseLastTS);
        }
        else if (this._functionType == FUNCTION_OF_ELEVATION) {
            rate = _pvChangeLimit.interpolate(currentElevation);
        }
        return rate;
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

		this.evaluateLimits(timestep,0);//based on release variables in this evaluateLimits function

		//limitType will be unknown, upper, lower based on 'type' defined for this rule
		return this.getOpValue( timestep );
	}

	@Override
	public Object clone() {
		RateChangeLimitOpRule rule = (RateChangeLimitOpRule) super.clone();
		// The curve is copied, so edits to a clone do not reach the original.
		rule._pvChangeLimit = (PairedValues) _pvChangeLimit.clone();
		return rule;
	}

	public void setChangeLimitCurve(PairedValues pv)
	{
		if (pv == null) return;
		_pvChangeLimit = pv;
	}
	/**
	 * Y is flow here, unlike the elevation rule's curve.
	 */
	public PairedValues getChangeLimitCurve()
	{
		_pvChangeLimit.setUnitSystem(getUnitSystem());
		_pvChangeLimit.setParamYId(Parameter.PARAMID_FLOW);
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
	 * Fills the given ParamDouble, tagged as a flow in the operations element's unit system.
	 */
	public void getMaxRateOfChange(ParamDouble ParamDouble)
	{
		ParamDouble.setValue(_maxRate);
		ParamDouble.setUnitSystem(getController().getElementOp().getOperationsElement().getUnitSystem());
		ParamDouble.setParameterId(hec.data.Parameter.PARAMID_FLOW);
	}
	public double getMaxRateOfChange()
	{
		return _maxRate;
	}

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
	public void outputReport(AlternativeInputReport report,org.jdom.Element parent) {
		super.outputReport(report,parent);
		parent.setAttribute("Rule", "RateOfChange");
		parent.setAttribute("RateType", Integer.toString(_type));
		parent.setAttribute("FunctionType", Integer.toString(_functionType));

		// A CONSTANT rule reports only the max rate. Curve rules write x values under ResInflow
		// whatever the function type.
		if (_functionType == CONSTANT) {
			parent.setAttribute("MaxRateOfChange", Double.toString(_maxRate));
			return;
		} else {
			parent.setAttribute("Interpolate", Integer.toString(_pvChangeLimit.getInterpolationType()));
			org.jdom.Element inflowElem = new org.jdom.Element("ResInflow");
			parent.addContent(inflowElem);
			XMLUtilities.createArrayElements(inflowElem,_pvChangeLimit.getXArray());

			org.jdom.Element rocElem = new org.jdom.Element("RateOfChange");
			parent.addContent(rocElem);
			XMLUtilities.createArrayElements(rocElem,_pvChangeLimit.getYArray());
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
