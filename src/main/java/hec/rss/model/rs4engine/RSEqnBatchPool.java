/*
 * Builds one storage continuity row per window step, linking the change in a state variable to the
 * flow over that step, with known values from before the window moved into the constant. buildEqn
 * lays out the coefficients once and buildStepEqn refreshes only the constant, so prepareStep has
 * nothing to do. advance hands the step to the attached Storage, if there is one.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.Storage;

public class RSEqnBatchPool
extends RSEqnBatchRte
{

	private RSVar stateVar;
	private RSVar flowVar;

	private double conversionFactor;
	private Storage storage;

	/**
	 * Not valid but dirty: in RSLinSystem's flagged mode these rows keep their coefficients and
	 * rewrite only the right-hand side.
	 */
	public RSEqnBatchPool(int pIndex) {
		super(pIndex);
		setValid(false);
		setDirty(true);
	}

	public RSEqnBatchPool() {
		this(0);
	}

	public RSEqnBatchPool(int pIndex, RSVar pStateVar, RSVar pFlowVar) {
		this(pIndex);
		setStateVar(pStateVar);
		setFlowVar(pFlowVar);
	}

	public RSEqnBatchPool(RSVar pStateVar, RSVar pFlowVar) {
		this(0, pStateVar, pFlowVar);
	}

	public void setStorage(Storage pStorage) {
		storage = pStorage;
	}

	public Storage getStorage() {
		return storage;
	}

	public RSVar getStateVar() {
		return stateVar;
	}

	public void setStateVar(RSVar pStateVar) {
		stateVar = pStateVar;
	}

	public RSVar getFlowVar() {
		return flowVar;
	}

	public void setFlowVar(RSVar pFlowVar) {
		flowVar = pFlowVar;
	}

	/**
	 * Also caches the factor in the field. It scales with the inverse of the step length in
	 * seconds.
	 */
	public double computeConversionFactor(RunTimeStep dssStep) {
		conversionFactor = Storage.DSDT_TO_Q / dssStep.getTimeStepSeconds();
		return conversionFactor;
	}

	public void setConversionFactor(double conversionFactor) {
		this.conversionFactor = conversionFactor;
	}

	public int getHistoryLength() {
		return 2;
	}

	@Override
	public void prepareStep(RunTimeStep dssStep) {
	}

	@Override
	protected RSEqn buildEqn(RSVarList rsVarList, RunTimeStep dssStep, int i) {
		RSEqn rsEqn;
		int historyLength = 2;
		// For i of 1 or more the row reads c*S[i-1] - c*S[i] + 0.5*Q[i-1] + 0.5*Q[i], where c is
		// the conversion factor; a period-average step drops Q[i-1] and gives Q[i] weight 1. So
		// the row has 4 entries, or 3 if period-average, and 2 at i 0.
		historyLength = Math.min(i+1, historyLength);
		
		Storage storage = getStorage();
		boolean isInstantaneousInput = false;
		if (storage != null) {
			isInstantaneousInput = storage.isInstantaneousInput();
		}
		boolean isPerAvg = dssStep.isPerAvgTimeStep();
		
		int flowHistoryLength = 2;
		if (isPerAvg) {
			flowHistoryLength = 1;
		}
		flowHistoryLength = Math.min(i+1, flowHistoryLength);
		
		int nEntries = historyLength + flowHistoryLength;
		rsEqn = new RSEqn(nEntries);
		int iEntry = 0;
		int indexVar;
		
		indexVar = rsVarList.indexOf(getStateVar());
		if (i-1 >= 0) {
			rsEqn.setTerm(iEntry, indexVar, i-1, size2(), computeConversionFactor(dssStep));
			iEntry += 1;
		}
		rsEqn.setTerm(iEntry, indexVar, i, size2(), -computeConversionFactor(dssStep));
		iEntry += 1;
		
		indexVar = rsVarList.indexOf(getFlowVar());
		if (!isPerAvg && i-1 >= 0) {
			rsEqn.setTerm(iEntry, indexVar, i-1, size2(), 0.5);
			iEntry += 1;
		}
		double term;
		if (isPerAvg) {
			term = 1;
		} else {
			term = 0.5;
		}
		rsEqn.setTerm(iEntry, indexVar, i, size2(), term);
		setEqn(i, rsEqn);
		rsEqn = buildStepEqn(dssStep, i);
		return rsEqn;
	}

	@Override
	protected RSEqn buildStepEqn(RunTimeStep dssStep, int i) {
		RSEqn rsEqn;
		Storage storage = getStorage();
		boolean isInstantaneousInput = false;
		if (storage != null) {
			isInstantaneousInput = storage.isInstantaneousInput();
		}
		boolean isPerAvg = dssStep.isPerAvgTimeStep();
		rsEqn = getEqn(i);
		double term;
		double constant = 0;
		
		// Terms before the first step are known values and move to the constant
		if (i-1 < 0) {
			// At i 0 the row has no S[-1] entry, so -c times the stored state before the window
			// becomes the constant; c 2 with a prior state of 100 gives -200.
			term = - computeConversionFactor(dssStep);
			double dssValue = getStateVar().getValue(dssStep.getStep() + i - 1);
			constant += (term * dssValue);
		}
		
		// Only instantaneous flow averaging has a prior-flow term, so only it adds -0.5 times the
		// flow before the window.
		if (!isPerAvg && i-1 < 0) {
			term = -0.5;
			double dssValue = getFlowVar().getValue(dssStep.getStep() + i - 1);
			constant += (term * dssValue);
		}
		rsEqn.setConstant(constant);
		return rsEqn;
	}
	
	@Override
	public void advance(RunTimeStep dssStep, int offset) {
		if (storage != null) {
			storage.updateSystemState(dssStep, offset);
		}
	}
}
