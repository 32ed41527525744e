package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

/**
 * Two-variable allocation whose coefficients are recomputed every step from a capacity and flow
 * table.
 */
public class RSEqnBatchAllocStepped extends RSEqnBatchAlloc {
	
	/*
	 * Consecutive step capacities
	 */
	private double[] stepCapacities;
	
	/*
	 * Step flows paired with the step capacities
	 */
	private double[] stepFlows;

	/**
	 * Starts valid and dirty, so it is rebuilt every step.
	 */
	public RSEqnBatchAllocStepped(int size) {
		super(size);
		setValid(true);
		setDirty(true);
	}
	
	public RSEqnBatchAllocStepped() {
		this(0);
	}
	
	public RSEqnBatchAllocStepped(int size, RSVar sourceVar, RSVar sinkVar) {
		this(size);
		setSourceVar(sourceVar);
		setSinkVar(sinkVar);
	}
	
	public RSEqnBatchAllocStepped(RSVar sourceVar, RSVar sinkVar) {
		this(0, sourceVar, sinkVar);
	}

	public double[] getStepCapacities() {
		return stepCapacities;
	}

	public void setStepCapacities(double[] stepCapacities) {
		this.stepCapacities = stepCapacities;
	}

	public double[] getStepFlows() {
		return stepFlows;
	}

	public void setStepFlows(double[] stepFlows) {
		this.stepFlows = stepFlows;
	}
	
	/*
	 * Populates the eqn object with the eqn within an array of eqns of the same type, using the specified variable lists
	 */
	@Override
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep s, int iVar) {
		buildEqn(varList, iVar);
		return buildStepEqn(s, iVar);
	}
	
	/*
	 * Rebuilds and returns the eqn within an array of eqns of the same type, using the specified variable index to indicate which is being built
	 */
	@Override
	protected RSEqn buildStepEqn(RunTimeStep s, int iVar) {
		// Looks ahead iVar steps from the current step and uses the sum of the source and sink
		// values there.
		int stepIndex = s.getStep() + iVar;
		double totalValue = getSourceVar().getValue(stepIndex) + getSinkVar().getValue(stepIndex);
		
		double[] stepCapacities = getStepCapacities();
		double[] stepFlows = getStepFlows();
		
		int iStep = 0, stepLength = 0;
		if (null != stepCapacities && null != stepFlows) {
			stepLength = Math.min(stepCapacities.length, stepFlows.length);
		}
		
		double flowCapacity = 0.0, flowRate = 0.0;
		double previousFlowCapacity = 0.0, previousFlowRate = 0.0;
		
		iStep = 0;
		// Scans up from entry 0 while the total exceeds that entry's capacity plus flow,
		// stopping at the last entry. Both arrays must be set and non-empty.
		while ((iStep < stepLength - 1) && ((totalValue > stepCapacities[iStep] + stepFlows[iStep]))) {
			++iStep;
		}
		
		flowCapacity = stepCapacities[iStep];
		flowRate = stepFlows[iStep];
		
		previousFlowCapacity = (0 == iStep) ? 0.0 : stepCapacities[iStep - 1];
		previousFlowRate = (0 == iStep) ? 0.0 : stepFlows[iStep - 1];
		
		double flowCapacityDelta = flowCapacity - previousFlowCapacity;
		double flowRateDelta = flowRate - previousFlowRate;
		double capacityDeltaSum = flowCapacityDelta + flowRateDelta;
		
		// The factors sum to 1. Capacities {10,30} and flows {5,65} at entry 1 give deltas 20 and
		// 60, inflow 0.25, outflow 0.75 and constant 7.5-1.25=6.25. The deltas must not sum to
		// zero.
		double inflowFactor = flowCapacityDelta / capacityDeltaSum;
		double outflowFactor = flowRateDelta / capacityDeltaSum;
		double rightHandSide = outflowFactor * previousFlowCapacity - inflowFactor * previousFlowRate;
		
		// The sink comes first, so inflowFactor lands negated on the sink and outflowFactor on the
		// source.
		return setCoefficients(iVar, inflowFactor, outflowFactor, rightHandSide);
	}
}
