/*
 * Builds per-step equations that relate an inflow to an outflow after scaling the inflow into the
 * band between a lower and an upper limit, less an offset. prepareStep sizes the three per-step
 * arrays to the batch length. buildEqn fixes the two variable slots, and buildStepEqn refreshes
 * the inflow coefficient and the constant from the arrays, so changing the limits needs only a
 * step rebuild.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public class RSEqnBatchBal extends RSEqnBatchRte {
	private RSVar inflow;
	private RSVar outflow;
	private double[] lowerLimits;
	private double[] upperLimits;
	private double[] offsets;
	
	public RSEqnBatchBal(int size) {
		super(size);
		setValid(true);
		setDirty(true);
	}
    public RSEqnBatchBal() {
    	this(0);
    }
	public RSEqnBatchBal(int size, RSVar inflow, RSVar outflow) {
		this(size);
		setInflow(inflow);
		setOutflow(outflow);
	}
    public RSEqnBatchBal(RSVar inflow, RSVar outflow) {
    	this(0, inflow, outflow);
    }
    
	public RSVar getInflow() { return inflow; }
	public void setInflow(RSVar inflow) { this.inflow = inflow; }
	public RSVar getOutflow() { return outflow; }
	public void setOutflow(RSVar outflow) { this.outflow = outflow; }
	public double[] getLowerLimits() { return lowerLimits; }
	public void setLowerLimits(double[] lowerLimits) { this.lowerLimits = lowerLimits; }
	public double[] getUpperLimits() { return upperLimits; }
	public void setUpperLimits(double[] upperLimits) { this.upperLimits = upperLimits; }
	public double[] getOffsets() { return offsets; }
	public void setOffsets(double[] offsets) { this.offsets = offsets; }

	public void prepareStep(RunTimeStep step) {
		int steps = size2();
		// An array that is missing or of the wrong length is replaced by a zero-filled one,
		// dropping any values it held; a caller's limits survive only if they are sized to
		// size2().
		if (getLowerLimits() == null || getLowerLimits().length != steps) setLowerLimits(new double[steps]);
		if (getUpperLimits() == null || getUpperLimits().length != steps) setUpperLimits(new double[steps]);
		if (getOffsets() == null || getOffsets().length != steps) setOffsets(new double[steps]);
	}
	
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		RSEqn eqn = new RSEqn(2);
		// Only the inflow's index is set here; buildStepEqn writes its coefficient.
		eqn.setIndex(0, varList.indexOf(getInflow()), stepIndex, size2());
		eqn.setTerm(1, varList.indexOf(getOutflow()), stepIndex, size2(), -1);
		setEqn(stepIndex, eqn);
		return buildStepEqn(step, stepIndex);
	}
	
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = getEqn(stepIndex);
		// Coefficient is 1/(upper-lower): with lower 10 and upper 30 it is 0.05, and the constant
		// is 10/20 - offset = 0.5 - offset. Upper and lower must differ at each step.
		eqn.setValue(0, 1/(upperLimits[stepIndex]-lowerLimits[stepIndex]));
		eqn.setConstant(lowerLimits[stepIndex]/(upperLimits[stepIndex]-lowerLimits[stepIndex]) - offsets[stepIndex]);
		return eqn;
	}
	
	public void advance(RunTimeStep step, int stepIndex) {
	}
}
