/*
 * Penalizes a regulated variable that falls below a minimum, with zero penalty once the minimum is
 * reached.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchMinReg extends RSEqnBatchEyeReg implements RSInEqn {
    public RSEqnBatchMinReg(int pIndex, double pWeight) {
        super(pIndex, pWeight);
    }

    public RSEqnBatchMinReg(int pIndex) {
        this(pIndex, 0);
    }

    public RSEqnBatchMinReg() {
        this(0);
    }

    public RSEqnBatchMinReg(int pIndex, double pWeight, RSVar pRegulatedVar) {
        this(pIndex, pWeight);
        setRegulatedVar(pRegulatedVar);
    }

    public RSEqnBatchMinReg(RSVar pRegulatedVar) {
        this(0, 0, pRegulatedVar);
    }

    @Override
    protected double computeValue(int i, RunTimeStep rtStep) {
        double value;

        // The penalty compares against the batch's single value from getValue, while holds
        // compares against equation i's constant. For example, a regulated value of 90 against 100
        // takes the parent's penalty, and 100 or more gives 0.
        double varValue = getRegulatedVar().getValue(rtStep.getStep() + i);
        double rhsValue = getValue();
        if (varValue < rhsValue)
            value = super.computeValue(i, rtStep);
        else
            value = 0;

        return value;
    }

    @Override
    public boolean holds(int i, RunTimeStep rtStep) {
        boolean answer = false;
        double regValue = getRegulatedVar().getValue(rtStep.getStep() + i);
        if (regValue >= getEqn(i).getConstant()) {
            answer = true;
        }
        return answer;
    }
}
