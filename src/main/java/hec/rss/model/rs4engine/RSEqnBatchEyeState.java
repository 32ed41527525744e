/*
 * Extends the single-variable equation with a per-step state that becomes each step's constant.
 * prepareStep sizes states to the batch length, and subclasses fill it afterwards.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchEyeState extends RSEqnBatchEye0 {
	private double[] states;

	public RSEqnBatchEyeState(int size) {
		super(size);
		setDirty(true);
	}
	
	public RSEqnBatchEyeState() {
		this(0);
	}

	public RSEqnBatchEyeState(int size, RSVar variable) {
		this(size);
		setVariable(variable);
	}

	public RSEqnBatchEyeState(RSVar variable) {
		this(0, variable);
	}

	public double[] getStates() {
		return states;
	}

	public void setStates(double[] states) {
		this.states = states;
	}

	@Override
	public void prepareStep(RunTimeStep step) {
		super.prepareStep(step);
		int steps = size2();
		if (getStates() == null || getStates().length != steps) {
			setStates(new double[steps]);
		}
	}

	@Override
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		// The parent's buildEqn stores the equation and already reaches this class's buildStepEqn
		// through dynamic dispatch; this second call writes the same constant again.
		super.buildEqn(varList, step, stepIndex);
		return buildStepEqn(step, stepIndex);
	}

	@Override
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = super.buildStepEqn(step, stepIndex);
		// states must already be filled for stepIndex before the equation is built.
		eqn.setConstant(getStates()[stepIndex]);
		return eqn;
	}
}
