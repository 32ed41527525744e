package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.util.List;

/**	OpControllable
 */
public interface OpControllable
{

	/** 
	 * @sebs.operation
	 * 
	 * @return objs 
	 */
	public abstract Object clone();

	/** 
	 * @sebs.operation 
	 */
	public abstract void setController(OpController opc);

	/**
	 * @sebs.operation 
	 */
	public boolean initializeCompute(RunTimeWindow win);

	/**
	 * @sebs.operation 
	 */
	public boolean initForPostProcessing(RunTimeWindow win);

	/**
	 * @sebs.operation
	 * 
	 * @return objs 
	 */
	public abstract AdjustableParameter getAdjustableParameter();

	/** 
	 * @sebs.operation 
	 */
	public abstract double setParameterValue(double val,
		RunTimeStep step);

	/** Current is the current (last set) value
	 * @sebs.operation 
	 */
	public abstract double getCurrentParameterValue();

	/** Previous is the value from the previous time step
	 * @sebs.operation 
	 */
	public abstract double getPreviousParameterValue(RunTimeStep step);

	/** 
	 * @sebs.operation 
	 */
	public abstract int getReleaseElementId();

	/** 
	 * @sebs.operation 
	 */
	public abstract void setReleaseElementId(int elemId);

	/** 
	 * @sebs.operation 
	 */
	public abstract void setReleaseElement(Element e);

	/**
	 * @sebs.operation Initializes the operation for this time step.
	 * Call this before physical limit calculations.
	 * @return the return status of the step initialization
	 */
	public int initOperationStep(RunTimeStep step, int computeType);

	/**
	 * @sebs.operation
	 * Present conditions in a particular window may have changed so current
	 * physical limits need to be adjusted. The new "soft" limits is based upon
	 * the instantaneous flowLimit so that the run-time limits, lower and upper,
	 * on the AdjustableFlow are not changed.
	 * 
	 * e.g. current Tailwater has increased such that the gate is totally
	 * submerged and must be closed a little to continue to meet the flowLimit
	 * constraint.
	 * 
	 * @sebs.step_cmd 4
	 * 
	 * @param step
	 *            The RunTimeStep that gives the step.step and nstep.
	 * @param flowLimit
	 *            The limit (as flow) so not to exceed.
	 */
	public void recalcPhysicalLimitsInst(RunTimeStep step, double flowLimit);

	/**
	 * @sebs.operation
	 * Present conditions in a particular window may have changed so current
	 * physical limits need to be adjusted. The new "soft" limits is based upon
	 * the specified flowLimit so that the run-time limits, lower and upper,
	 * on the AdjustableFlow are not changed.
	 * 
	 * @sebs.step_cmd 4
	 * 
	 * @param step
	 *            The RunTimeStep that gives the step.step and nstep.
	 * @param minLimits
	 *            A double array that is to be filled with min flow limit. The
	 *            minLimit is a flow limit that typically would be used for
	 *            continuity calculation.
	 * @param maxLimits
	 *            A double array that is to be filled with max flow limit. The
	 *            maxLimit is a flow limit that typically would be used for
	 *            continuity calculation.
	 * @param flowLimit
	 *            The limit (as flow) so not to exceed.
	 */
	public void recalcPhysicalLimits(RunTimeStep step, double[] minLimits,
		double[] maxLimits, int flowLimit);

	/** 
	 * @sebs.operation
	 */
	public abstract double getFlowForPrevGateHeight(RunTimeStep step,
		double releaseLimit);

	/** 
	 * @sebs.operation
	 */
	public abstract double getInstFlowCap(RunTimeStep step,
		double releaseLimit, double[] prevRelease,
		double[] flowLimit);

	/** 
	 * @sebs.operation
	 */
	public abstract double getIncrROCLimit(RunTimeStep step,
		double[] previousVal, double[] released, double prevStateValue,
		List nullStateReasons);

	/** 
	 * @sebs.operation
	 */
	public abstract double getDecrROCLimit(RunTimeStep step,
		double[] previousVal, double[] released, double prevStateValue,
		List nullStateReasons);

}
