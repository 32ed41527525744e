package hec.rss.model;

import hec.model.RunTimeStep;

import rma.util.RMAConst;

/**
 * ReversiblePumpFlow is a reservoir outlet class that modeled a reversible pump either between an upstream and
 * downstream element or between upstream and downstream level of a level outlet
 * <p>
 */
public class ReversiblePumpFlow extends AdjustableFlow {
	//	----------------------------------------------------
	//	--- Constructor Methods
	//	----------------------------------------------------
	/**
	 * Default constructor -- sets has pump and has power plant to true
	 */
	public ReversiblePumpFlow() {
		super();
		setHasPowerPlant(true);
		setHasPump(true);
	}
	public ReversiblePumpFlow(Element el) {
		super(el);
		setHasPump(true);
		setHasPowerPlant(true);
	}
	//	----------------------------------------------------
	//	-- Data Methods
	//	----------------------------------------------------
	/**
	 * Create an instance of ReversibleAdjustableParameter to manage the flexible release decision for reversible
	 * pumps.
	 * <p>
	 * @return default adjustable parameter for reversible pumps
	 */
	@Override
	protected AdjustableParameter createDefaultAdjustableParameter() {
		ReversiblePumpAdjustableParameter adj = new ReversiblePumpAdjustableParameter(this);
		adj.setName("Flow");
		return adj;
	}

	/**
	 * Compute the maximum pumping flow for this flow with an associated pump description.
	 * <p>
	 * @param step: run step for which to compute the maximum pumping capacity
	 * <p>
	 * @return maximum pumping flow for the reversible pump flow in the current time step
	 */
	public double getCurrentPumpCapacity(RunTimeStep step) {
		double upElev = elevationTS.array[step.step];
		if (!RMAConst.isValidValue(upElev)) {
			int index = 0;
			if (step.step > 0) {
				index = step.step - 1;
			}
			upElev = elevationTS.array[index];
		}
		return -1.0 * getPump().computeMaximumCapacity(step, upElev);
	}	@Override
	public int computeForecastStep(RunTimeStep step) {
		if (releaseTS == null || upstreamFlowTS == null) {
			printErrorMessage("computeForecastStep", "missing timeseries arrays" + _hindcastCondition);
			element.getSystem().printMessage("Date and Time: " + step.dateTimeString());
			return 1;
		}

		//	compute tailwater if appropriate
		if (_tailElev != null && _hasTailElev) {
			_tailElev.computeElevation(step);
		}

		//	compute capacity
		_flowParam.setMinValue(getCurrentPumpCapacity(step));
		_flowParam.setMaxValue(getCurrentCapacity(step));

		//	store release
		double parVal = _flowParam.getValue(step);
		double pumpCap = getCurrentPumpCapacity(step);
		//	cap pump release by pumping capacity
		if (parVal < pumpCap) {
			parVal = pumpCap;
		}
		releaseTS.array[step.step] = parVal;
		// Upstream flow always mirrors the release.
		upstreamFlowTS.array[step.step] = releaseTS.array[step.step];

		return 0;

	}

	@Override
	public int computeHindcastStep(RunTimeStep step) {
		//	compute this step
		//	fill with initial values
		if (releaseTS == null) {
			return 1;
		}

		// 1 uses the known release and 0 the initial release. Any other value is an error.
		if (_hindcastCondition == 1) {
			//	use the known release
			if (knownReleaseTS == null || !RMAConst.isValidValue(knownReleaseTS.array[step.step])) {
				printErrorMessage("computeHindcastStep", "known release TS empty or invalid");
				element.getSystem().printMessage("Date and Time: " + step.dateTimeString());
				return 1;
			}
			releaseTS.array[step.step] = knownReleaseTS.array[step.step];
		} else if (_hindcastCondition == 0) {
			//	produce constant release equal to the initial release
			releaseTS.array[step.step] = _initialRelease;
		} else {
			printErrorMessage("computeHindcastStep", "unknown hindcast equation " + _hindcastCondition);
			element.getSystem().printMessage("Date and Time: " + step.dateTimeString());

			return 1;
		}

		//	compute tailwater if appropriate
		if (_tailElev != null && _hasTailElev) {
			_tailElev.computeElevation(step);
		}

		//	compute capacity
		_flowParam.setMaxValue(getCurrentCapacity(step));
		_flowParam.setMinValue(getCurrentPumpCapacity(step));
		//	set the value, forcing the parameter to be constrained
		_flowParam.setValue(releaseTS.array[step.step]);
		upstreamFlowTS.array[step.step] = releaseTS.array[step.step];

		return 0;
	}
}
