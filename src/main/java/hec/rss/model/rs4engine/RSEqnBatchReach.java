/*
 * Builds one routing row per window step that sets outflow at step i to a coefficient-weighted sum
 * of each upstream variable over the current and earlier steps. prepareStep asks the Routing to
 * estimate coefficients into the shared array, and buildStepEqn copies them into the rows. Routing
 * and coefficients must therefore be set before prepareStep and buildEqn run.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.Routing;

import java.util.ArrayList;
import java.util.List;

public class RSEqnBatchReach
extends RSEqnBatchRte
{

	private List<RSVar> upstreamVars = new ArrayList<RSVar>();
	private RSVar outflowVar;
	private double[] coefficients;
	private Routing routing;

	public RSEqnBatchReach(int pIndex) {
		super(pIndex);
		// Valid and dirty, so flagged additions to RSLinSystem rewrite both the coefficients,
		// which change each step, and the constant.
		setValid(true);
		setDirty(true);
    }

    public RSEqnBatchReach() {
        this(0);
    }

	public RSEqnBatchReach(int pIndex, List<RSVar> pUpstreamVars, RSVar outflowVar) {
		this(pIndex);
		setUpstreamVars(pUpstreamVars);
		setOutflowVar(outflowVar);
	}

    public RSEqnBatchReach(List<RSVar> pUpstreamVars, RSVar outflowVar) {
		this(0, pUpstreamVars, outflowVar);
	}

	public void setRouting(Routing routing) {
		this.routing = routing;
	}

	public List<RSVar> getUpstreamVars() {
		return upstreamVars;
	}

	public void setUpstreamVars(List<RSVar> pUpstreamVars) {
		upstreamVars = pUpstreamVars;
	}

	public void addUpstreamVar(RSVar pUpstreamVar) {
		getUpstreamVars().add(pUpstreamVar);
	}

	public RSVar getOutflowVar() {
		return outflowVar;
	}

	public void setOutflowVar(RSVar pOutflowVar) {
		outflowVar = pOutflowVar;
	}

	public double[] getCoefficients() {
		return coefficients;
	}

	public void setCoefficients(double[] pCoefficients) {
		coefficients = pCoefficients;
	}

	public RSVar getUpstreamVar(int i) {
		return getUpstreamVars().get(i);
	}

	public int getUpstreamCount() {
		return getUpstreamVars().size();
	}

	@Override
	public void advance(RunTimeStep dssStep, int offset) {
	}

	@Override
	public void prepareStep(RunTimeStep dssStep) {
		routing.estimateCoefRouting(dssStep, coefficients);
	}

	/**
	 * The coefficients are regenerated on each time step in prepareStep.
	 * This method only sets the variable indices of the RSEqn; the coefficient
	 * values are filled in by buildStepEqn, so a single RSEqn object can be
	 * reused on every step.
	 */
	@Override
	protected RSEqn buildEqn(RSVarList rsVarList, RunTimeStep dssStep, int i) {
		RSEqn rsEqn;
		int nUpstream = getUpstreamCount();
		double[] coeffs = getCoefficients();
		
		int nUpToDiff = coeffs.length;
		// Only lags inside the window get entries. With 3 coefficients, 2 upstream variables and i
		// 1, history is 2 and the row has 5 entries, the last being outflow with -1.
		int historyLength = Math.min(i+1, nUpToDiff);
		int nEntries = nUpstream * historyLength  + 1;
		rsEqn = new RSEqn(nEntries);

		int iEntry = 0;
		int indexVar;
		for (int j=0; j<nUpstream; j++) {
			indexVar = rsVarList.indexOf(getUpstreamVar(j));
			for (int k=0; k<nUpToDiff; k++) {
				if (i-k >= 0) {
					rsEqn.setIndex(iEntry, indexVar, i - k, size2());
					iEntry += 1;
				}
			}
		}
		indexVar = rsVarList.indexOf(getOutflowVar());
		rsEqn.setTerm(historyLength*nUpstream, indexVar, i, size2(), -1);
		setEqn(i, rsEqn);
		rsEqn = buildStepEqn(dssStep, i);
		return rsEqn;
	}

	@Override
	protected RSEqn buildStepEqn(RunTimeStep dssStep, int i) {
		RSEqn rsEqn;
		int nUpstream = getUpstreamCount();
		int nReach = getCoefficients().length;
		rsEqn = getEqn(i);
		int iEntry = 0;
		double term;
		double constant = 0;
		// Loops in the same j-then-k order as buildEqn, so each value lands on the entry whose
		// index buildEqn set. The coefficient count must not change between the two calls.
		for (int j=0; j<nUpstream; j++) {
			for (int k=0; k<nReach; k++) {
				if (i-k < 0) {
					term = -coefficients[k];
					// Lags before the window move to the constant with a negated coefficient. The
					// step is clamped at 0, so lags before the series start reuse its first value.
					double dssValue = getUpstreamVar(j).getValue(Math.max(dssStep.getStep() + i - k, 0));
					constant += (term * dssValue);
				} else {
					rsEqn.setValue(iEntry, coefficients[k]);
					iEntry += 1;
				}
			}
		}
		rsEqn.setConstant(constant);
		return rsEqn;
	}
}
