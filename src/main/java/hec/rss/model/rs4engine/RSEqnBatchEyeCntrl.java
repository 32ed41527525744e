/*
 * Fills per-step state values for a controlled flow, taken from hindcast data or from the flow's
 * own computation, and passes each solved step back to the flow in advance. It also holds optional
 * minimum, maximum and smoothing regulation batches, each bound to the control variable at the
 * moment it is attached. setFlow must come before prepareStep, since prepareStep calls the flow
 * for every step of the batch.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.AdjustableFlow;

public class RSEqnBatchEyeCntrl extends RSEqnBatchEyeState {
	/**
	 * Per-step rate paired with each state: 1.0 for every step in hindcast mode, otherwise the
	 * flow's getStateRate for that step.
	 */
	private double[] stateRates;
	private RSVar controlVar;
	private RSEqnBatchMinReg minReg = null;
	private RSEqnBatchMaxReg maxReg = null;
	private RSEqnBatchSmoothReg smoothReg = null;
	private AdjustableFlow flow;
	private boolean hindcast;
	
	public void setFlow(AdjustableFlow flow, boolean hindcast) {
		this.flow = flow;
		this.hindcast = hindcast;		
	}
	public RSVar getControlVar() { return controlVar; }
	public void setControlVar(RSVar controlVar) { this.controlVar = controlVar; }
	public double[] getStateRates() { return stateRates; }
	public void setStateRates(double[] stateRates) { this.stateRates = stateRates; }


    public void prepareStep(RunTimeStep step) {
    	super.prepareStep(step);
		int steps = size2();
		if (getStateRates() == null || getStateRates().length != steps) {
			setStateRates(new double[steps]);
		}
		// A new RunTimeStep is advanced through the batch, so the caller's step keeps its value;
		// batch step i maps to absolute step step.step + i.
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps; i++) {
			copiedStep.step = step.step + i;
	    	if(hindcast){
	    		getStates()[i] = flow.getHindcastValue(copiedStep);
	    		getStateRates()[i] = 1.0;
	    	}else{
	    		getStates()[i] = flow.computeStepFlow(copiedStep);
	    		getStateRates()[i] = flow.getStateRate(copiedStep);
	    	}
		}
	}
	
	public void advance(RunTimeStep step, int stepIndex) {
		// When no flow is set, advance does nothing.
		if(flow!=null){
			flow.updateSystemState(step, stepIndex);
		}
	}

	public boolean hasMinReg() {
		if (minReg != null) return true;
		return false;
	}
    public RSEqnBatchMinReg getMinReg() { return minReg; }
    public void setMinReg(RSEqnBatchMinReg minReg) {
        // The regulation takes the control variable current at this call, so call setControlVar
        // first; a later setControlVar does not reach regulations already attached. Passing null
        // clears the slot.
        if (minReg != null) minReg.setRegulatedVar(getControlVar());
		this.minReg = minReg;
    }

	public boolean hasMaxReg() {
		if (maxReg != null) return true;
		return false;
	}
    public RSEqnBatchMaxReg getMaxReg() { return maxReg; }
    public void setMaxReg(RSEqnBatchMaxReg maxReg) {
        // Follows the same binding rule as setMinReg.
        if (maxReg != null) maxReg.setRegulatedVar(getControlVar());
		this.maxReg = maxReg;
    }

	public boolean hasSmoothReg() {
		if (smoothReg != null) return true;
		return false;
	}
    public RSEqnBatchSmoothReg getSmoothReg() { return smoothReg; }
    public void setSmoothReg(RSEqnBatchSmoothReg smoothReg) {
        // Follows the same binding rule as setMinReg.
        if (smoothReg != null) smoothReg.setRegulatedVar(getControlVar());
		this.smoothReg = smoothReg;
    }
}
