/*
 * Builds for each step an equation holding one variable with coefficient 1 and a zero constant.
 * buildStepEqn returns the stored equation unchanged; subclasses override it to set the constant,
 * and buildEqn reaches that override through dynamic dispatch.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchEye0 extends RSEqnBatchRte {
	private RSVar variable;

	public RSEqnBatchEye0(int size) {
		super(size);
		setValid(false);
		setDirty(false);
	}
    public RSEqnBatchEye0() {
    	this(0);
    }
	public RSEqnBatchEye0(int size, RSVar variable) {
		this(size);
		setVariable(variable);
	}
    public RSEqnBatchEye0(RSVar variable) {
    	this(0, variable);
    }
    
	public RSVar getVariable() { return variable; }
	public void setVariable(RSVar variable) { this.variable = variable; }

	public void prepareStep(RunTimeStep step) {
	}
	
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		RSEqn eqn = new RSEqn(1);
		eqn.setTerm(0, varList.indexOf(getVariable()), stepIndex, size2(), 1);
		eqn.setConstant( 0);
		setEqn(stepIndex, eqn);
		return buildStepEqn(step, stepIndex);
	}
	
	/**
	 * Nothing varies per step here, so a rebuild just hands back the equation that buildEqn
	 * stored.
	 */
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = getEqn(stepIndex);
		return eqn;
	}
	
	public void advance(RunTimeStep step, int stepIndex) {
	}
}
