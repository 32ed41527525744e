/*
 * Fills the inherited per-step states with the pulse routing function's computed flow for each
 * step of the batch, starting from the given step; setPulseFunction must come before prepareStep.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.PulseRoutingFunction;

public class RSEqnBatchEyePulse extends RSEqnBatchEyeState {
	private PulseRoutingFunction pulseFunction;

	public void setPulseFunction(PulseRoutingFunction pulseFunction) {
		this.pulseFunction = pulseFunction;
	}

    public void prepareStep(RunTimeStep step) {
    	super.prepareStep(step);
		int steps = size2();
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps; i++) {
			copiedStep.step = step.step + i;
    		getStates()[i] = pulseFunction.computeStepFlow(copiedStep);
		}
	}

	
}
