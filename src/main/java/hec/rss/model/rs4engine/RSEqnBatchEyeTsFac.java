/*
 * Scales the time-series constant by a factor at each step. The factor stays 0 until setFactor is
 * called, and while it is 0 every constant is 0.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchEyeTsFac extends RSEqnBatchEyeTs {
	private double factor;

	public RSEqnBatchEyeTsFac(int size) {
		super(size);
	}
	
	public RSEqnBatchEyeTsFac() {
		this(0);
	}

	public RSEqnBatchEyeTsFac(int size, RSVar variable) {
		this(size);
		setVariable(variable);
	}

	public RSEqnBatchEyeTsFac(RSVar variable) {
		this(0, variable);
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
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
		// Replaces the constant the parent just set from the series: with factor 0.5 and a series
		// value of 40, the constant is 20.
		eqn.setConstant(getFactor()*getSeries()[step.getStep()+stepIndex]);
		return eqn;
	}
}
