/*
 * Abstract weighted batch that holds the single regulated variable its subclasses build rows and
 * penalties from.
 */
package hec.rss.model.rs4engine;

public abstract class RSEqnBatchReg
extends RSEqnBatchWeighted
{

	/**
	 * Must be set before subclasses build rows or compute penalties, since they read it directly.
	 */
	private RSVar regulatedVar;

	public RSEqnBatchReg(int pIndex, double pWeight) {
		super(pIndex, pWeight);
	}

	public RSEqnBatchReg(double pWeight) {
		this(0, pWeight);
	}

	public RSEqnBatchReg() {
		this(0, 0);
	}

	public RSEqnBatchReg(int pIndex, double pWeight, RSVar pRegulatedVar) {
		this(pIndex, pWeight);
		setRegulatedVar(pRegulatedVar);
	}

	public RSEqnBatchReg(RSVar pRegulatedVar) {
		this(0, 0, pRegulatedVar);
	}

	public RSVar getRegulatedVar() {
		return regulatedVar;
	}

	public void setRegulatedVar(RSVar pRegulatedVar) {
		regulatedVar = pRegulatedVar;
	}
}
