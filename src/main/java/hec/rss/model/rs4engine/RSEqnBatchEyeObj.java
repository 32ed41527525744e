/*
 * Builds per-step objective equations with one variable of coefficient 1, whose constant is the
 * target held in values for that step. prepareStep only sizes values to the batch length, so
 * subclasses fill it after calling super. buildStepEqn copies the current target into the constant
 * on each rebuild.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchEyeObj extends RSEqnBatchObj {
	private RSVar variable;
	private double[] values;

	public RSEqnBatchEyeObj(int size, double constant) {
		super(size, constant);
		setValid(false);
		setDirty(true);
	}
    public RSEqnBatchEyeObj(int size) {
    	this(size, 0);
    }
    public RSEqnBatchEyeObj(double constant) {
    	this(0, constant);
    }
    public RSEqnBatchEyeObj() {
    	this(0);
    }
	public RSEqnBatchEyeObj(int size, double constant, RSVar variable) {
		this(size, constant);
		setVariable(variable);
	}
    public RSEqnBatchEyeObj(RSVar variable) {
    	this(0, 0, variable);
    }
    
	public RSVar getVariable() { return variable; }
	public void setVariable(RSVar variable) { this.variable = variable; }
	public double[] getValues() { return values; }
	public void setValues(double[] values) { this.values = values; }

	public void prepareStep(RunTimeStep step) {
		int steps = size2();
		// A missing or wrongly sized array is replaced by zeros; a correctly sized one keeps its
		// old targets.
		if (getValues() == null || getValues().length != steps) {
			setValues(new double[steps]);
		}
	}
	
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		RSEqn eqn = new RSEqn(1);
		eqn.setTerm(0, varList.indexOf(getVariable()), stepIndex, size2(), 1);
		setEqn(stepIndex, eqn);
		return buildStepEqn(step, stepIndex);
	}
	
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = getEqn(stepIndex);
		eqn.setConstant(getValues()[stepIndex]);
		return eqn;
	}
	/**
	 * Returns 1 by default; RSEqnBatchMaxObj overrides this and returns 0 while its limit holds.
	 */
	protected double computeValue(int stepIndex, RunTimeStep step) {
		return 1;
	}
}
