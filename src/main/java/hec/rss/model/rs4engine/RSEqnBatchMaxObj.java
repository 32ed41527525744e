/*
 * Objective for keeping a variable at or below a per-step limit computed by an operating rule.
 * prepareStep lets the parent size the target array, then fills each step's limit from the rule,
 * which must already be set. holds checks the variable's current value against that limit, and
 * computeValue drops to 0 while it holds.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.OpRule;

public class RSEqnBatchMaxObj extends RSEqnBatchEyeObj implements RSInEqn {
    private OpRule rule;

    public RSEqnBatchMaxObj(int size, double weight) {
        super(size, weight);
    }
    public RSEqnBatchMaxObj(int size) {
    	this(size, 0);
    }
    public RSEqnBatchMaxObj() {
    	this(0);
    }
    public RSEqnBatchMaxObj(int size, double weight, RSVar variable) {
    	this(size, weight);
		setVariable(variable);
    }
    public RSEqnBatchMaxObj(RSVar variable) {
    	this( 0, 0, variable);
    }
    
    public void setRule(OpRule rule) { this.rule = rule; }
    public OpRule getRule() { return rule; }

	public void prepareStep(RunTimeStep step) {
        super.prepareStep(step);
		int steps = size2();
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps; i++) {
			copiedStep.step = step.step + i;
			getValues()[i] = rule.computeStepLimit(copiedStep);
		}
	}

	public boolean holds(int stepIndex, RunTimeStep step) {
		// The value is read at absolute step step.getStep()+stepIndex, while the limit is indexed
		// within the batch; a value equal to the limit counts as holding.
		double currentValue = getVariable().getValue(step.getStep()+stepIndex);
		if (currentValue <= getValues()[stepIndex]) return true;
		return false;
	}
	
	@Override
	protected double computeValue(int stepIndex, RunTimeStep step) {
		if (holds(stepIndex, step)) return 0;
		else return super.computeValue(stepIndex, step);
	}
}
