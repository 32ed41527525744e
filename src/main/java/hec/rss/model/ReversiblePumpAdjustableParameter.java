package hec.rss.model;

import hec.model.RunTimeStep;

/**
 * ReversiblePumpAdjustableParameter is an adjustable parameter for a reversible pump function
 */
public class ReversiblePumpAdjustableParameter extends AdjustableParameter {

	//	----------------------------------------------------
	//	--- Constructor Methods
	//	----------------------------------------------------
	public ReversiblePumpAdjustableParameter() {
		super();
	}

	public ReversiblePumpAdjustableParameter(Function fn) {
		super(fn);
	}

	//	----------------------------------------------------
	//	--- Limits Methods
	//	----------------------------------------------------
	/**
	 * Compute and set the current min and max value for the adjustable parameter.
	 * <p>
	 * @param step run step to obtain current min and max values
	 * <p>
	 * @return 0
	 */
	public int initCurrentLimits(RunTimeStep step) {
		if (_function instanceof ReversiblePumpFlow) {
			_maxValue = ((ReversiblePumpFlow) _function).getCurrentCapacity(step);
			_minValue = ((ReversiblePumpFlow) _function).getCurrentPumpCapacity(step);
		}
		return 0;
	}

	//	----------------------------------------------------
	//	--- Data Methods
	//	----------------------------------------------------
	@Override
	public double getValue(RunTimeStep step) {
		double val = _value;
		if (valueContainer != null) {
			val = valueContainer.array[step.step];
		}
		if (val < _minValue) {
			val = _minValue;
		}
		if (val > _maxValue) {
			val = _maxValue;
		}
		return val;
	}
}
