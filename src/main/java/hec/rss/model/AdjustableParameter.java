package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.NamedType;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;

/**
 * Holds one adjustable value with its min/max bounds and rate limits. Double.NEGATIVE_INFINITY is
 * used throughout as the "no limit" or "no value" sentinel.
 */
public class AdjustableParameter extends NamedType
	implements RssReturnStatusConstants
{
	// Default parameters
	private static double DEFAULT_MIN_VALUE = 0.0;
	private static double DEFAULT_MIN_THRESHOLD = 0.0;
	private static double DEFAULT_MAX_VALUE = Double.MAX_VALUE; 
	/**
	 * NEGATIVE_INFINITY means no rate limit. The setters map any value <= 0 to it.
	 */
	private static double DEFAULT_MAX_RATE_OF_INCREASE = Double.NEGATIVE_INFINITY; 
	private static double DEFAULT_MAX_RATE_OF_DECREASE = Double.NEGATIVE_INFINITY; 

	Function _function;
	double _value = 0.0;
	double _minValue = 0.0;
	double _maxValue = DEFAULT_MAX_VALUE;
	double _maxRateOfIncrease = DEFAULT_MAX_RATE_OF_INCREASE;
	double _maxRateOfDecrease = DEFAULT_MAX_RATE_OF_DECREASE;
	double _minThresholdValue = 0.0;	

	private transient Controller controller = null;
	transient doubleArrayContainer valueContainer;

	transient OpController opController = null;
    
	public AdjustableParameter()
	{
	}

	public AdjustableParameter(Function function)
	{
		this._function = function;
	}

	public void setValueTSContainer(doubleArrayContainer tsc)
	{
		valueContainer = tsc;
	}

	@Override
	public synchronized Object clone() 
	{
		try
		{
			// Shallow copy: the clone shares _function and valueContainer with this object.
			// Returns null instead of throwing if cloning is unsupported.
			AdjustableParameter clone = (AdjustableParameter) super.clone();
			clone.controller = null;
			clone.opController = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public void setFunction(Function function)
	{
		this._function = function;
	}

	/**
	 * Copies min, max and both rates. _minThresholdValue is not copied. A negative min is raised
	 * to 0.
	 */
	public void setConstraints(AdjustableParameter p)
	{
		if (p == null) return;
		this._minValue = p._minValue;
		if (_minValue < 0.0)
		{
			_minValue = 0.0;
		}
		this._maxValue = p._maxValue;
		this._maxRateOfIncrease = p._maxRateOfIncrease;
		this._maxRateOfDecrease = p._maxRateOfDecrease;
	}

	/**
	 * If this parameter has default parameters, then copy other's constraints
	 * 
	 * Otherwise, sum the constraints
	 */
	public void sumConstraints(AdjustableParameter other)
	{
		if (other == null) return;
		// A fresh instance matches the defaults, so the first call adopts other's limits outright
		// instead of adding to them.
		if (hasDefaultParameters())
		{
			setConstraints(other);
			return;
		}

		// Set the min value to the sum
		if (_minValue == Double.NEGATIVE_INFINITY)
		{
			_minValue = other._minValue;	// Set to first not UNDEF value
		}
		else if (other._minValue == Double.NEGATIVE_INFINITY)
		{
			// do nothing
		}
		else
		{
			_minValue += other._minValue;
		}
		if (_minValue < 0.0)
		{
			_minValue = 0.0;
		}

		// Set the max value to the sum
		if (_maxValue == Double.NEGATIVE_INFINITY)
		{
			_maxValue = other._maxValue;
		}
		else if (other._maxValue == Double.NEGATIVE_INFINITY)
		{
			// Do nothing
		}
		else 
		{
			_maxValue += other._maxValue;
		}

		// Set rate of increase to the sum
		if (_maxRateOfIncrease == Double.NEGATIVE_INFINITY)
		{
			// Do nothing
		}
		else if (other._maxRateOfIncrease == Double.NEGATIVE_INFINITY)
		{
			_maxRateOfIncrease = other._maxRateOfIncrease;
		}
		else
		{
			_maxRateOfIncrease += other._maxRateOfIncrease;
		}
		
		// Set rate of decrease to the sum
		if (_maxRateOfDecrease == Double.NEGATIVE_INFINITY)
		{
			// Do nothing
		}
		else if (other._maxRateOfDecrease == Double.NEGATIVE_INFINITY)
		{
			_maxRateOfDecrease = other._maxRateOfDecrease;
		}
		else
		{
			_maxRateOfDecrease += other._maxRateOfDecrease;
		}
	}
	
	public void initialize()
	{
		this.controller = null;
	}
	
	/**
	 * 
	 * @return Function
	 */
	public Function getFunction()
	{
		return _function;
	}
	
	/**
	 * Returns the stored value field directly.
	 * @return double
	 */
	public double getCurrentValue()
	{
		return _value;
	}

	public void setCurrentValue(double value)
	{
				
		this._value = value;
	}

	/**
	 * Clamps to [min, max], then limits the change from _value by the hourly rates over
	 * timeStepSeconds.
	 */
	public double setValueConstrained(double value, double timeStepSeconds)
	{
		if (value < this._minValue)
		{
			value = this._minValue;
		}
		else if (value > this._maxValue)
		{
			value = this._maxValue;
		}
		double diff;
		if ((diff = value - _value) >= 0.0)
		{
			if (this._maxRateOfIncrease == Double.NEGATIVE_INFINITY)
			{
				// do nothing
			}
			else if (diff > this._maxRateOfIncrease * (timeStepSeconds / 3600.0))
			{
				value = _value + this._maxRateOfIncrease * (timeStepSeconds / 3600.0);
			}
		}
		else // diff < 0.0
		{
			if (this._maxRateOfDecrease == Double.NEGATIVE_INFINITY)
			{
				// do nothing
			}
			else if (-diff > this._maxRateOfDecrease * (timeStepSeconds / 3600.0))
			{
				value = _value - this._maxRateOfDecrease * (timeStepSeconds / 3600.0);
			}
		}
		
		this._value = value;
		return this._value;
	}

	public void setValue(double value)
	{
		_value = value;	
	}
	
	/**
	 * testValue passed value for max/min values, and max rates.
	 * If values exceed these constraints, the returned value is changed.
	 * You can check the return to see if it is different than what you 
	 * passed in to determine validity.
	 * 
	 * @param value
	 * @param step
	 * @return double
	 */
	public double testValue(double value, RunTimeStep step)
	{
		double timeStepSeconds = step.getTimeStepSeconds();
		
		if (value > this._maxValue)
		{
			value = this._maxValue;
		}
		if (value < _minValue)
		{
			value = _minValue;
		}
		// A value below the threshold drops to _minValue, not to the threshold.
		if (value < _minThresholdValue)
		{
			value = _minValue;
		}
		double prevValue;
		if (valueContainer != null)
		{
			prevValue = valueContainer.array[step.getPrevStep()];
		}
		else
		{
			prevValue = _value;
		}
		// If there is no previous value, only the bound clamps apply.
		if (prevValue == Double.NEGATIVE_INFINITY)
		{
			return value;
		}
		double rate = (value - prevValue) / (timeStepSeconds / 3600.0);
		if (value > prevValue)
		{
			if (_maxRateOfIncrease == Double.NEGATIVE_INFINITY)
			{
				// do nothing
			}
			else if (rate > _maxRateOfIncrease)
			{
				value = prevValue + _maxRateOfIncrease * (timeStepSeconds / 3600.0);
			}
		}
		else if (value < prevValue)
		{
			if (_maxRateOfDecrease == Double.NEGATIVE_INFINITY)
			{
				// do nothing
			}
			else if (-rate > _maxRateOfDecrease)
			{
				value = prevValue - _maxRateOfDecrease * (timeStepSeconds / 3600.0);
			}
		}
			
		return value;
	}
	
	/**
	 * Highest value reachable from the previous step's value under the
	 * max rate of increase.
	 */
	public double getMaxByIROC(RunTimeStep step)
	{
		if (!(_function instanceof AdjustableFlow) || 
			(_maxRateOfIncrease == Double.NEGATIVE_INFINITY))
		{
			// do nothing, this only applies to AdjustableFlow with max rate of increase
			return Double.NEGATIVE_INFINITY;
		}
		if (valueContainer == null || step.step <= 0)
		{
			return Double.NEGATIVE_INFINITY;
		}

		double timeStepSeconds = step.getTimeStepSeconds();

		double prevValue;
		if ((prevValue = valueContainer.array[step.step - 1]) == Double.NEGATIVE_INFINITY)
		{
			return Double.NEGATIVE_INFINITY;
		}
		double value = prevValue + _maxRateOfIncrease * (timeStepSeconds / 3600.0);

		return value;
	}
	
	/**
	 * Lowest value reachable from the previous step's value under the
	 * max rate of decrease.
	 */
	public double getMinByDROC(RunTimeStep step)
	{
		if (!(_function instanceof AdjustableFlow) || 
			(_maxRateOfDecrease == Double.NEGATIVE_INFINITY))
		{
			// do nothing, this only applies to AdjustableFlow with max rate of decrease
			return Double.NEGATIVE_INFINITY;
		}
		if (valueContainer == null || step.step <= 0)
		{
			return Double.NEGATIVE_INFINITY;
		}

		double timeStepSeconds = step.getTimeStepSeconds();

		double prevValue;
		if ((prevValue = valueContainer.array[step.step - 1]) == Double.NEGATIVE_INFINITY)
		{
			return Double.NEGATIVE_INFINITY;
		}

		double value = prevValue - _maxRateOfDecrease * (timeStepSeconds / 3600.0);
		return value;
	}
	
	/**
	 * The target is clamped once. Each of up to numSteps slots from step.step is then rate-limited
	 * from the slot before it. Example: prev 100, target 250, 50/h, 1 h steps, numSteps 3 gives
	 * 150, 200, 250. Returns the last value written.
	 */
	public double setValue(double value, RunTimeStep step, int numSteps)
	{
		double timeStepSeconds = step.getTimeStepSeconds();
		if (value > this._maxValue)
		{
			value = this._maxValue;
		}
		if (value < _minValue)
		{
			value = _minValue;
		}
		// The array must hold getTotalNumSteps() + 1 entries, because index step.step + i can
		// reach that total.
		for (int i = 0; i < numSteps && (step.step + i <= step.getTotalNumSteps()); ++i)
		{
			double prevValue;
			if (valueContainer != null)
			{
				prevValue = valueContainer.array[step.step - 1 + i];
			}
			else
			{
				// Without a container, _value is updated each pass, so the ramp still advances
				// from the previous pass.
				prevValue = _value;
			}
			if (prevValue == Double.NEGATIVE_INFINITY)
			{
				_value = value;
				if (valueContainer != null)
				{
					valueContainer.array[step.step + i] = _value;
				}
			}
			else
			{
				_value = value;
				double rate = (value - prevValue) / (timeStepSeconds / 3600.0);
				if (value > prevValue)
				{
					if (_maxRateOfIncrease == Double.NEGATIVE_INFINITY)
					{
						// do nothing
					}
					else if (rate > _maxRateOfIncrease)
					{
						_value = prevValue + _maxRateOfIncrease * (timeStepSeconds / 3600.0);
					}
				}
				else if (value < prevValue)
				{
					if (_maxRateOfDecrease == Double.NEGATIVE_INFINITY)
					{
						// do nothing
					}
					else if (-rate > _maxRateOfDecrease)
					{
						_value = prevValue - _maxRateOfDecrease * (timeStepSeconds / 3600.0);
					}
				}
				if (valueContainer != null)
				{
					valueContainer.array[step.step + i] = _value;
				}
			}
		}
		
		return _value;
	}
	
	public double getControlledValue(RunTimeStep step)
	{
		if (controller != null)
		{
			_value = controller.getValue(this, step);
		}	
		return _value;
	}
	
	/**
	 * Ensure that value is between min and max
	 */
	public double getValue(RunTimeStep step)
	{
		double returnValue = _value;

		if (valueContainer != null)
		{
			returnValue = valueContainer.array[step.step];
		}
		
		if (returnValue < this._minValue) returnValue = this._minValue;
		if (returnValue > this._maxValue) returnValue = this._maxValue;
		return returnValue;
	}
	
	/**
	 * Requires step.step >= 1 when a container is set. Returns NEGATIVE_INFINITY without one.
	 */
	public double getPreviousValue(RunTimeStep step)
	{
		if (valueContainer != null)
		{
			return valueContainer.array[step.step - 1];
		}
		else
			return Double.NEGATIVE_INFINITY;
	}

	/**
	 * 
	 * @param controller
	 */
	public void setController(Controller controller)
	{
		this.controller = controller;
	}
	
    public void setOpController(OpController opController)
    {
        this.opController = opController;
    }
	
	/**
	 * This is the absolute minimum value this parm should have
	 */
	public void setMinValue (double value)
	{
		_minValue = value;		
	}
	
	/**
	 * This is the absolute maximum value this parm should have
	 */
	public void setMaxValue(double value)
	{
		_maxValue = value;
	}

	/**
	 * Maximum rate at which this parm should increase. 
	 * Leave at <= 0 if no rate restrictions. 
	 */
	public void setMaxRateOfIncrease(double value)
	{
		// Zero or negative means unlimited and is stored as the NEGATIVE_INFINITY sentinel.
		if (value <= 0.0)
		{
			_maxRateOfIncrease = Double.NEGATIVE_INFINITY;
		}
		else
		{
			_maxRateOfIncrease = value;	
		}
	}

	/**
	 * Maximum rate at which this parm should increase. 
	 * If value <= 0 then there are no rate restrictions
	 */
	public void setMaxRateOfIncrease(ParamDouble param)
	{
		double value = param.getValue();
		if (value <= 0.0)
		{
			_maxRateOfIncrease = Double.NEGATIVE_INFINITY;
		}
		else
		{
			_maxRateOfIncrease = value;	
		}
	}

	/**
	 * Maximum negative rate at which this parm should decrease. 
	 * Leave at <= 0 if no rate restrictions. 
	 */
	public void setMaxRateOfDecrease(double value)
	{
		if (value <= 0.0)
		{
			_maxRateOfDecrease = Double.NEGATIVE_INFINITY;
		}
		else
		{
			_maxRateOfDecrease = value;	
		}
	}

	/**
	 * Maximum negative rate at which this parm should decrease. 
	 * If value <= 0 then there are no rate restrictions
	 */
	public void setMaxRateOfDecrease(ParamDouble param)
	{
		double value = param.getValue();
		if (value <= 0.0)
		{
			_maxRateOfDecrease = Double.NEGATIVE_INFINITY;
		}
		else
		{
			_maxRateOfDecrease = value;	
		}
	}

	/**
	 * This is the absolute minimum value this parm should have
	 * @return double
	 */
	public double getMinValue ()
	{
		return _minValue;		
	}
	
	/**
	 * This is the absolute maximum value this parm should have
	 * @return double
	 */
	public double getMaxValue()
	{
		return _maxValue;
	}


	/**
	 * Maximum rate at which this parm should increase
	 * @return double
	 */
	public double getMaxRateOfIncrease()
	{
		return _maxRateOfIncrease;
	}

	/**
	 * Maximum rate at which this parm should increase
	 */
	public void getMaxRateOfIncrease(ParamDouble param)
	{
		// May write the NEGATIVE_INFINITY sentinel. Requires _function to be non-null.
		param.setValue(_maxRateOfIncrease);
		param.setUnitSystem(_function.getUnitSystem());
		param.setParameterId(Parameter.PARAMID_FLOW);
	}
	
	/**
	 * Maximum negative rate at which this parm should decrease
	 * @return double
	 */
	public double getMaxRateOfDecrease()
	{
		return _maxRateOfDecrease;
	}

	/**
	 * Maximum negative rate at which this parm should decrease
	 */
	public void getMaxRateOfDecrease(ParamDouble param)
	{
		param.setValue(_maxRateOfDecrease);
		param.setUnitSystem(_function.getUnitSystem());
		param.setParameterId(Parameter.PARAMID_FLOW);
	}
	
	public void setDefaultParameters()
	{
		_minValue = DEFAULT_MIN_VALUE;
		_maxValue = DEFAULT_MAX_VALUE;
		_minThresholdValue = DEFAULT_MIN_THRESHOLD;
		_maxRateOfIncrease = DEFAULT_MAX_RATE_OF_INCREASE; 
		_maxRateOfDecrease = DEFAULT_MAX_RATE_OF_DECREASE; 
	}
	
	/**
	 * 
	 * @return boolean
	 */
	public boolean hasDefaultParameters()
	{
		// Uses exact equality with the defaults, so any changed limit, even a tiny one, counts as
		// non-default.
		if (_minValue == DEFAULT_MIN_VALUE &&
			_maxValue == DEFAULT_MAX_VALUE &&
			_maxRateOfIncrease == DEFAULT_MAX_RATE_OF_INCREASE &&
			_maxRateOfDecrease == DEFAULT_MAX_RATE_OF_DECREASE &&
			_minThresholdValue == DEFAULT_MIN_THRESHOLD)
		{
			return true;
		}
		return false;
	}

	/**
	 * Used to initialize the value, min value, max value and max rates
	 * of increase and decrease according to the function type.
	 * @return 0
	 */
	public int initCurrentLimits(RunTimeStep step, int ts)
	{
		// Only the first matching instanceof branch runs, so the order of these tests decides
		// which limits apply.
		if (_function instanceof PumpFlow)
		{
			this._maxValue = 0.0;
		}
		else if (_function instanceof AdjustableFlow)
		{
			AdjustableFlow af = (AdjustableFlow) _function;
			_maxValue = af.getCurrentCapacity(step);
			if (af.hasPowerPlant()) 
			{
				PowerPlant p = af.getPowerPlant();
				if (p.isRestrictMaximum()) _maxValue = Math.min(_maxValue, p.getRestrictMaximum());
				if (p.isRestrictMinimum()) _minThresholdValue = Math.max(_minThresholdValue, p.getRestrictMinimum());
				
				// get the release to achieve the lowest efficiency we will tolerate
				if(p.isEfficiencyRelease()) {
					double elev = p.getPoolElevation(step);
					double tailwater = p.getTailwaterElevation(step);
					double head = elev - tailwater;
					double eff = p.calcEfficiency(elev, head, _maxValue);
					double minQ = p.calcRelForMinEff(eff, elev, head, _maxValue);
					_maxValue = Math.min(_maxValue, minQ);
					
					// The lower release used for the efficiency lookup is floored at 0.01.
					double min = Math.max(_minValue, 0.01);
					eff = p.calcEfficiency(elev, head, min);
					minQ = p.calcRelForMinEff(eff, elev, head, min);
					_minThresholdValue = Math.max(_minThresholdValue, minQ);
				}
			}
		}
		else if (_function instanceof AdjustableDiversion)
		{
			// Diversions are opened to the full double range. Their rates use MAX_VALUE rather
			// than the sentinel, so the rate checks never bind.
			this._maxValue = Double.MAX_VALUE;
			this._minValue = -Double.MAX_VALUE;
			this._minThresholdValue = _minValue;
			this._maxRateOfDecrease = Double.MAX_VALUE;
			this._maxRateOfIncrease = Double.MAX_VALUE;
		}
		else if (_function instanceof ControlStructure)
		{
			// Min, max and value are all pinned to the estimated flow. An undefined estimate is
			// treated as 0.
			this._maxValue = ((ControlStructure) _function).getEstimatedFlow(step, ts);
			if (_maxValue == Double.NEGATIVE_INFINITY) _maxValue = 0.0;
			this._minValue = _maxValue;
			this._value = _maxValue;
			this._maxRateOfDecrease = ((ControlStructure) _function).getEstimatedROD(step, ts);
			this._maxRateOfIncrease = ((ControlStructure) _function).getEstimatedROI(step, ts);
			
			if (opController != null)
			{
				opController.setCurrentOpValue(_value, -10, Integer.MIN_VALUE, step);
	            opController.setCurMaxOpValue(_value, -10, Integer.MIN_VALUE, step);
	            opController.setCurMinOpValue(_value, -10, Integer.MIN_VALUE, step);
				opController.opNumbers[step.step] = -10;
			}
		}
		
		return 0;	
	}
	
	/**
	 * Recalculates limits in instantaneous mode
	 * @param step
	 * @param elevation
	 */
	public void recalcCurrentLimitsInst(RunTimeStep step, double elevation)
	{
		if (_function instanceof PumpFlow)
		{
			this._maxValue = 0.0;
		}
		else if (_function instanceof AdjustableFlow)
		{
			AdjustableFlow af = (AdjustableFlow) _function;
			_maxValue = af.getCurrentCapacity(step, elevation, elevation);
			if (af.hasPowerPlant()) 
			{
				PowerPlant p = af.getPowerPlant();
				if (p.isRestrictMaximum()) _maxValue = Math.min(_maxValue, p.getRestrictMaximum());
				if (p.isRestrictMinimum()) _minThresholdValue = Math.max(_minThresholdValue, p.getRestrictMinimum());
				
				// get the release to achieve the lowest efficiency we will tolerate
				if(p.isEfficiencyRelease()) {
					double tailwater = p.getTailwaterElevation(step);
					double head = elevation - tailwater;
					double eff = p.calcEfficiency(elevation, head, _maxValue);
					double minQ = p.calcRelForMinEff(eff, elevation, head, _maxValue);
					_maxValue = Math.min(_maxValue, minQ);
					
					double min = Math.max(_minValue, 0.01);
					eff = p.calcEfficiency(elevation, head, min);
					minQ = p.calcRelForMinEff(eff, elevation, head, min);
					_minThresholdValue = Math.max(_minThresholdValue, minQ);
				}
			}
		}
		else if (_function instanceof AdjustableDiversion)
		{
			AdjustableDiversion diversion = (AdjustableDiversion)_function;
			this._maxValue = Double.MAX_VALUE;
		}
		else if (_function instanceof ControlStructure)
		{
			this._maxValue = ((ControlStructure) _function).getRelease(elevation);
			if (_maxValue == Double.NEGATIVE_INFINITY) _maxValue = 0.0;
			this._minValue = _maxValue;
			this._value = _maxValue;
			// Requires valueContainer. Example: prev 100, new 160, 1800 s step gives an increase
			// rate of 120/h and a decrease rate of -120.
			this._maxRateOfIncrease = (this._value - valueContainer.array[step.getPrevStep()]) / step.getTimeStepSeconds() * 3600;
			this._maxRateOfDecrease = -this._maxRateOfIncrease;
		}

	}

	/**
	 * Recalculates the current limits from the given storages and elevations.
	 * @param step
	 */
	public void recalcCurrentLimits(RunTimeStep step, double[] allStorages, double[] allElevations, int ts)
	{
		if (_function instanceof PumpFlow)
		{
			this._maxValue = 0.0;
		}
		else if (_function instanceof AdjustableFlow)
		{
			AdjustableFlow af = (AdjustableFlow) _function;
			_maxValue = af.getCurrentCapacity(step, allStorages, allElevations, ts);
			if (af.hasPowerPlant()) 
			{
				PowerPlant p = af.getPowerPlant();
				if (p.isRestrictMaximum()) _maxValue = Math.min(_maxValue, p.getRestrictMaximum());
				if (p.isRestrictMinimum()) _minThresholdValue = Math.max(_minThresholdValue, p.getRestrictMinimum());
				
				// get the release to achieve the lowest efficiency we will tolerate
				if(p.isEfficiencyRelease()) {
					double tailwater = p.getTailwaterElevation(step);
					double head = allElevations[0] - tailwater;
					double eff = p.calcEfficiency(allElevations[0], head, _maxValue);
					double minQ = p.calcRelForMinEff(eff, allElevations[0], head, _maxValue);
					_maxValue = Math.min(_maxValue, minQ);
					
					double min = Math.max(_minValue, 0.01);
					eff = p.calcEfficiency(allElevations[0], head, min);
					minQ = p.calcRelForMinEff(eff, allElevations[0], head, min);
					_minThresholdValue = Math.max(_minThresholdValue, minQ);
				}
			}
		}
		else if (_function instanceof ControlStructure)
		{
			if (step.isPerAvgTimeStep())
			{
				this._maxValue = ((ControlStructure) _function).periodAverageFlow(allStorages, allElevations, ts);
			}
			else
			{
				// Requires ts >= 1. allElevations[0] is used for the power plant head.
				this._maxValue = ((ControlStructure) _function).getRelease(allElevations[ts - 1]);
			}
			if (_maxValue == Double.NEGATIVE_INFINITY) _maxValue = 0.0;
			this._minValue = _maxValue;
			this._value = _maxValue;
			this._maxRateOfIncrease = (this._value - valueContainer.array[step.getPrevStep()]) / step.getTimeStepSeconds() * 3600.0;
			this._maxRateOfDecrease = -this._maxRateOfIncrease;
		}

	}

	/**
	 * Adds the capacity at the elevation to allCaps[0] for adjustable flows,
	 * or to allRels[0] for control structures.
	 * @return the capacity at the elevation
	 */
	double getInstFlowCap(RunTimeStep step, double elevation, double[] allCaps, double[] allRels)
	{
		double cap = 0;
		if (_function instanceof AdjustableFlow)
		{
			cap = ((AdjustableFlow) _function).getMaxCapacityForElevation(elevation);
			allCaps[0] += cap;
		}
		else if (_function instanceof ControlStructure)
		{
			cap = ((ControlStructure) _function).getRelease(elevation);
			allRels[0] += cap;
		}
		return cap;
	}
	
	@Override
	public Object getFieldObject(Field field) {
		Object result = null;
		
		try {
			// If the field is not reachable from here, the lookup falls back to the superclass.
			result = field.get(this);
		}
		catch (IllegalAccessException e) {
			result = super.getFieldObject(field);
		}
		
		return result;
	}
	
	@Override
	public boolean setFieldObject(Field field, Object value) {
		try {
			// Falls back to the superclass when access is denied or the value type does not fit
			// the field.
			field.set(this, value);
		}
		catch (IllegalAccessException e) {
			return super.setFieldObject(field, value);
		}
		catch (IllegalArgumentException e) {
			return super.setFieldObject(field, value);
		}
		
		return true;
	}
}
