/*
 * Builds smoothing rows that tie a regulated variable at each step to its value at the step
 * before, with the pre-window value moved into the constant.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchSmoothReg
extends RSEqnBatchReg
{

	public RSEqnBatchSmoothReg(int pIndex, double pWeight) {
		super(pIndex, pWeight);
		// Not valid, so RSLinSystem's flagged mode leaves these fixed coefficients alone and
		// rewrites only the constant.
		setValid(false);
		setDirty(true);
	}

	public RSEqnBatchSmoothReg(int pIndex) {
		this(pIndex, 0);
	}

	public RSEqnBatchSmoothReg(double pWeight) {
		this(0, pWeight);
	}

	public RSEqnBatchSmoothReg() {
		this(0);
	}

	public RSEqnBatchSmoothReg(int pIndex, double pWeight, RSVar pRegulatedVar) {
		this(pIndex, pWeight);
		setRegulatedVar(pRegulatedVar);
	}

	public RSEqnBatchSmoothReg(RSVar pRegulatedVar) {
		this(0, 0, pRegulatedVar);
	}

	@Override
	public void prepareStep(RunTimeStep dssStep) {
	}

	@Override
	protected RSEqn buildEqn(RSVarList rsVarList, RunTimeStep dssStep, int i) {
		RSEqn rsEqn;

		int historyLength = 2;
		historyLength = Math.min(i + 1, historyLength);

		rsEqn = new RSEqn(historyLength);
		int iEntry = 0;
		int indexVar;

		indexVar = rsVarList.indexOf(getRegulatedVar());
		if (i - 1 >= 0) {
			// The row is R[i] - R[i-1] for i of 1 or more, and just R[0] at i 0, which is why
			// historyLength is capped at i + 1.
			rsEqn.setTerm(iEntry, indexVar, i - 1, size2(), -1);
			iEntry += 1;
		}
		rsEqn.setTerm(iEntry, indexVar, i, size2(), 1);
		setEqn(i, rsEqn);
		rsEqn = buildStepEqn(dssStep, i);
		return rsEqn;
	}

	@Override
	protected RSEqn buildStepEqn(RunTimeStep dssStep, int i) {
		RSEqn rsEqn;
		rsEqn = getEqn(i);
		double term;
		double constant = 0;

		// The known value before the first step moves to the constant
		if (i - 1 < 0) {
			term = -1;
			double dssValue = getRegulatedVar().getValue(dssStep.getStep() + i - 1);
			// Subtracting -1 times the prior value makes the i 0 row read R[0] = R_prev, so a
			// prior value of 40 gives constant 40. Later rows keep constant 0.
			constant -= (term * dssValue);
		}
		rsEqn.setConstant(constant);
		return rsEqn;
	}

	@Override
	protected double computeValue(int i, RunTimeStep rtStep) {
		double value;

		// Always 1, so every row's weight equals the batch weight.
		value = 1;

		return value;
	}
}
