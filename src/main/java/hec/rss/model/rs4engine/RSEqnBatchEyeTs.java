/*
 * Sets each step's constant of the single-variable equation from a time series that spans the
 * whole run, not just the batch.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchEyeTs extends RSEqnBatchEye0 {
	private double[] series;

	public RSEqnBatchEyeTs(int size) {
		super(size);
		setDirty(true);
	}
	
	public RSEqnBatchEyeTs() {
		this(0);
	}

	public RSEqnBatchEyeTs(int size, RSVar variable) {
		this(size);
		setVariable(variable);
	}

	public RSEqnBatchEyeTs(RSVar variable) {
		this(0, variable);
	}

	public double[] getSeries() {
		return series;
	}

	public void setSeries(double[] series) {
		this.series = series;
	}

	@Override
	public void prepareStep(RunTimeStep step) {
		super.prepareStep(step);
	}

	@Override
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		super.buildEqn(varList, step, stepIndex);
		return buildStepEqn(step, stepIndex);
	}

	@Override
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = super.buildStepEqn(step, stepIndex);
		// The series is indexed by absolute step step.getStep()+stepIndex, so it must be at least
		// step.getStep()+size2() long. prepareStep does not allocate it, so setSeries must come
		// first.
		eqn.setConstant(getSeries()[step.getStep()+stepIndex]);
		return eqn;
	}
}
