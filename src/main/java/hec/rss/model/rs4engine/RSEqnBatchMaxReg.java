/*
 * Maximum regulation on the regulated variable, built on the fixed-constant equation. computeValue
 * gives the parent's 1 while the variable's current value exceeds getValue(), and 0 otherwise.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchMaxReg extends RSEqnBatchEyeReg implements RSInEqn {
	public RSEqnBatchMaxReg(int size, double constant) {
		super(size, constant);
	}
    public RSEqnBatchMaxReg(int size) {
    	this(size, 0);
    }
    public RSEqnBatchMaxReg() {
    	this(0);
    }
    public RSEqnBatchMaxReg(int size, double constant, RSVar variable) {
    	this(size, constant);
		setRegulatedVar(variable);
    }
    public RSEqnBatchMaxReg(RSVar variable) {
    	this( 0, 0, variable);
    }
    
	
	@Override
	protected double computeValue(int stepIndex, RunTimeStep step) {
		double currentValue = getRegulatedVar().getValue(step.getStep()+stepIndex);
		if(currentValue > getValue()) return super.computeValue(stepIndex, step);
		else return 0.0;
	}

	@Override
	public boolean holds(int timeStep, RunTimeStep step) {
		double currentRegulatedFlow = getRegulatedVar().getValue(step.getStep()+timeStep);
		// holds compares against the stored equation's constant rather than getValue(), so it uses
		// the value in force at the last buildEqn: a flow of 120 against a limit of 100 does not
		// hold.
		if(currentRegulatedFlow <= getEqn(timeStep).getConstant()){
			return true;
		}else{
			return false;
		}
	}
	
}
