/*
 * Clamps a pump's adjustable flow value between its minimum and maximum, and sets the minimum to
 * zero when the owning function is a pump flow.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

public class PumpAdjustableParameter extends AdjustableParameter
{
	
		
	public PumpAdjustableParameter(Function fun)
	{
		super(fun);

	}

	

	public PumpAdjustableParameter()
	{
		super();
	}

	
	public int initCurrentLimits(RunTimeStep timeStep)
	{
		Function f = super._function;
		if (f instanceof PumpFlow
			|| f instanceof ReversiblePumpFlow)
		{
			super._minValue = 0.0;
		}
		return 0;
	}

	
	public double getValue(RunTimeStep timeStep)
	{
		double v = super._value;
		// A value from the series for the step overrides the scalar, and either one is then
		// clamped. For example, with a range of -300 to 0, a value of -400 becomes -300.
		if (valueContainer != null)
			v = valueContainer.array[timeStep.step];
		if( v < super._minValue )
			v = super._minValue;
		if( v > super._maxValue )
			v = super._maxValue;
		return v;
	}



}
