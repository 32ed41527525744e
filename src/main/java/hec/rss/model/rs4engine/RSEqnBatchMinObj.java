/*
 * Holds a per-step lower limit on one variable, taken from an operating rule, and turns it into
 * per-step penalty values that drop to zero wherever the limit is met. prepareStep fills the
 * limits and both holds and computeValue read them, so prepareStep must run first for a step.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.OpRule;

public class RSEqnBatchMinObj
extends RSEqnBatchEyeObj
implements RSInEqn
{

    private OpRule opRule;

    public RSEqnBatchMinObj(int pIndex, double pWeight) {
		super(pIndex, pWeight);
	}
    
    public RSEqnBatchMinObj(int pIndex) {
        this(pIndex, 0);
    }

    public RSEqnBatchMinObj() {
        this(0);
    }
    
    public RSEqnBatchMinObj(int pIndex, double pWeight, RSVar reservoirStorage) {
    		this(pIndex, pWeight);
    		setVariable(reservoirStorage);
    }

    public RSEqnBatchMinObj(RSVar reservoirStorage) {
		this(0, 0, reservoirStorage);
	}

    public void setOpRule(OpRule pOpRule) {
        opRule = pOpRule;
    }

    public OpRule getOpRule() {
        return opRule;
    }

    @Override
    public void prepareStep(RunTimeStep dssStep) {
        // The operating rule must be set before this runs. The limit for window step i is asked
        // for at absolute step dssStep.step + i, so step 10 with i 2 asks for step 12.
        super.prepareStep(dssStep);
        int n = size2();
        RunTimeStep rtStep = new RunTimeStep(dssStep);
        for (int i = 0; i < n; ++i) {
            rtStep.step = dssStep.step + i;
            getValues()[i] = opRule.computeStepLimit(rtStep);
        }
    }

    @Override
    public boolean holds(int i, RunTimeStep rtStep) {
        boolean hold = false;

        double rhsValue;
        double varValue;
        
        varValue = getVariable().getValue(rtStep.getStep() + i);
        rhsValue = getValues()[i];
        
        // A value equal to the limit counts as met.
        if (varValue >= rhsValue) {
            hold = true;
        }

        return hold;
    }

    @Override
    protected double computeValue(int i, RunTimeStep rtStep) {
        double value;

        if (holds(i, rtStep)) {
            value = 0;
        } else {
            value = super.computeValue(i, rtStep);
        }

        return value;
    }
}
