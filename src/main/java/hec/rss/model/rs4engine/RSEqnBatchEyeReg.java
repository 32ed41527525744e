/*
 * Builds per-step regulation equations holding the regulated variable with coefficient 1 and a
 * fixed constant from getValue(). Only buildEqn writes the constant, because buildStepEqn returns
 * the stored equation as it is. A later setValue therefore takes effect only at the next full
 * build.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchEyeReg extends RSEqnBatchReg {
	/**
	 * Read through getValue(); the constructors pass their value to the parent without assigning
	 * this field, so it stays 0 until setValue is called.
	 */
	private double value;

	public RSEqnBatchEyeReg(int size, double value) {
		super(size, value);
		setValid(false);
		setDirty(false);
	}
    public RSEqnBatchEyeReg(int size) {
    	this(size, 0);
    }
    public RSEqnBatchEyeReg(double value) {
    	this(0, value);
    }
    public RSEqnBatchEyeReg() {
    	this(0);
    }
	public RSEqnBatchEyeReg(int size, double value, RSVar variable) {
		this(size, value);
		setRegulatedVar(variable);
	}
    public RSEqnBatchEyeReg(RSVar variable) {
    	this(0, 0, variable);
    }
    
	public double getValue() { return value; }
	public void setValue(double value) { this.value = value; }

	public void prepareStep(RunTimeStep step) {
	}
	
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		RSEqn eqn = new RSEqn(1);
		eqn.setTerm(0, varList.indexOf(getRegulatedVar()), stepIndex, size2(), 1);
		eqn.setConstant(getValue());
		setEqn(stepIndex, eqn);
		return buildStepEqn(step, stepIndex);
	}
	
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = getEqn(stepIndex);
		return eqn;
	}
	/**
	 * Returns 1; RSEqnBatchMaxReg passes this on only while its limit is exceeded.
	 */
	protected double computeValue(int stepIndex, RunTimeStep step) {
		return 1;
	}
}
