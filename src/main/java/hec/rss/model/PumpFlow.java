/*
 * Models pump flow as a release that is zero or negative. Each forecast step caps the flow at
 * minus the pump capacity at the current elevation. Hindcast steps pin the flow to zero. The
 * generic capacity methods report zero; the pump's own capacity comes from getCurrentPumpCapacity.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

import rma.util.RMAConst;

public class PumpFlow extends AdjustableFlow
{

	/**
	 * Default Constructor
	 */
	public PumpFlow()
	{
		super();
		setHasPump(true);
	}

	/**
	 * Constructs a pump flow for the given element.
	 * @param derivedFrom_element
	 */
	public PumpFlow(Element derivedFrom_element)
	{
		super(derivedFrom_element);
		setHasPump(true);
	}

	public void setupForSerialization()
	{
		super.setupForSerialization();
	}
	
	
	protected AdjustableParameter createDefaultAdjustableParameter()
	{
		AdjustableParameter adj =
			new PumpAdjustableParameter(this);
		adj.setName("Flow");
		return adj;
	}
	
	
	public double getCurrentCapacity(RunTimeStep timeStep)
	{
		return 0.0d;
		
	}


	public double computeSubStepFlow(RunTimeStep timeStep, double qUp, double elevation)
	{
		return 0.0;
	
	}

	
	public double getMaxCapacityForElevation(double elev)
	{
		return 0.0;
	}
	
	
	public double getCurrentPumpCapacity(RunTimeStep timeStep )
	{
		// If this step's elevation is invalid, the previous step's elevation is used instead, and
		// step 0 falls back to itself.
		double elev = elevationTS.array[timeStep.step];
		if( RMAConst.isValidValue( elev ) == false )
		{
			int offset;
			if (timeStep.step > 0)
				offset = timeStep.step - 1;
			else
				offset = 0;
			elev = elevationTS.array[offset];
		}
		// The capacity is negated because pumping shows up as negative flow; a capacity of 300
		// becomes -300.
		return -1.0d * getPump().computeMaximumCapacity( timeStep, elev );
	}
	
	/**
	 * Computes the forecast step pump release; the extra arguments are
	 * not used.
	 * @param timeStep the current step array index used to set the pump value.
	 * @return 0 on success, 1 on failure
	 */

	public int computeForecastStep(RunTimeStep timeStep,
		double[] minvalues, double values[], int stepEnd )
	{
		return computeForecastStep(timeStep);
	}

	public int computeForecastStep(RunTimeStep timeStep)
	{
		if (releaseTS == null || upstreamFlowTS == null)
		{
			printErrorMessage("computeForecastStep", "missing timeseries arrays"
				+ this._hindcastCondition);
			element.getSystem().printMessage("Date and Time: " + timeStep.dateTimeString() );
			return 1;
		}
		// The tailwater elevation for this step is computed before the capacity is read, because
		// the pump's head depends on it.
		if (_tailElev != null && _hasTailElev)
			_tailElev.computeElevation(timeStep);
		
		// The flow may range from minus the capacity up to zero, and the result is clamped against
		// the capacity once more below.
		_flowParam.setMinValue(getCurrentPumpCapacity(timeStep));
		_flowParam.setMaxValue(0.0d);
		
		double returnValue = _flowParam.getValue(timeStep);
		
		double maxCapacity = getCurrentPumpCapacity(timeStep);
		
		if (returnValue < maxCapacity )
			returnValue = maxCapacity;
		
		releaseTS.array[timeStep.step] = returnValue;
		// The upstream flow mirrors the release for this step.
		upstreamFlowTS.array[timeStep.step] = releaseTS.array[timeStep.step];
		return 0;
	}

	/**
	 * Computes the hindcast step flow release.
	 *
	 * @return 0 on success, 1 on failure
	 */
	public int computeHindcastStep(RunTimeStep timeStep)
	{
		if ( releaseTS == null )
			return 1;
		
		releaseTS.array[timeStep.step] = 0.0d;

		if (_tailElev != null && _hasTailElev)
			_tailElev.computeElevation(timeStep);
		
		// In hindcast the range and the value are all zero, so a hindcast step does no pumping.
		_flowParam.setMaxValue(0.0d);
		_flowParam.setMinValue(0.0d);
		_flowParam.setValue(releaseTS.array[timeStep.step]);
		
		upstreamFlowTS.array[timeStep.step] = releaseTS.array[timeStep.step];
		return 0;
	}



}
