/*
 * Builds, for each step of a batch, a linear equation that ties a target variable to the average
 * of several variables over a trailing window of steps. buildEqn lays out the terms and stores the
 * equation with setEqn. buildStepEqn then reads it back and folds any window lags that fall before
 * the batch start into the constant, using values the variables already hold. prepareStep and
 * advance do nothing here.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

import java.util.ArrayList;
import java.util.List;

public class RSEqnBatchAvg extends RSEqnBatchRte {
	private List<RSVar> vars = new ArrayList<RSVar>();
	private RSVar target;
	/**
	 * Number of trailing steps averaged, counting the current one; the default of 1 averages the
	 * variables at the same step only.
	 */
	private int window = 1;
	
	public RSEqnBatchAvg(int size) {
		super(size);
		setValid(false);
		setDirty(false);
	}
    public RSEqnBatchAvg() {
    	this(0);
    }
	public RSEqnBatchAvg(int size, List<RSVar> vars, RSVar target) {
		this(size);
		setVars(vars);
		setTarget(target);
	}
    public RSEqnBatchAvg(List<RSVar> vars, RSVar target) {
    	this(0, vars, target);
    }
    
	public List<RSVar> getVars() { return vars; }
	public void setVars(List<RSVar> vars) { this.vars = vars; }
	public void addVar(RSVar var) { getVars().add(var); }
	public RSVar getTarget() { return target; }
	public void setTarget(RSVar target) { this.target = target; }
	public int getWindow() { return window; }
	public void setWindow(int window) { this.window = window; }

    public RSVar getVar(int index) {
    	return getVars().get(index);
    }
    
    public int getVarCount() { return getVars().size(); }
    
	public void prepareStep(RunTimeStep step) {
	}
	
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		int varCount = getVarCount();
		int window = getWindow();
		// One term per variable for each lag that stays inside the batch, plus one for the target:
		// with 2 variables, window 3 and stepIndex 1, min(2,3)*2+1 = 5 terms.
		RSEqn eqn = new RSEqn(Math.min(stepIndex+1, window)*varCount+1);
		int j = 0;
		for (int v = 0; v < varCount; v++) {
			int var = varList.indexOf(getVar(v));
			for (int k = 0; k < window; k++) {
				if (stepIndex-k >= 0) {
					// Each in-batch lag gets weight 1/(varCount*window), 1/6 in that example, so
					// lags cut off by the batch start still count in the divisor.
					eqn.setTerm(j, var, stepIndex-k, size2(), (double)1/(varCount*window));
					j++;
				}
			}
		}
		// The target enters with -1, so the equation reads weighted sum minus target, and
		// buildStepEqn supplies the earlier lags through the constant.
		eqn.setTerm(j, varList.indexOf(getTarget()), stepIndex, size2(), -1);
		setEqn(stepIndex, eqn);
		return buildStepEqn(step, stepIndex);
	}
	
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		int varCount = getVarCount();
		int window = getWindow();
		RSEqn eqn = getEqn(stepIndex);
		double value = 0;
		for (int v = 0; v < varCount; v++) {
			for (int k = 0; k < window; k++) {
				if (stepIndex-k < 0) {
					// A lag before the batch start is not a solver unknown: its known value at
					// absolute step step.getStep()+stepIndex-k, clamped at 0, is weighted and
					// negated into the constant.
					value += -(double) 1/(varCount*window) * getVar(v).getValue(Math.max(step.getStep()+stepIndex-k, 0));
				}
			}
		}
		eqn.setConstant(value);
		return eqn;
	}
	
	public void advance(RunTimeStep step, int stepIndex) {
	}
}
