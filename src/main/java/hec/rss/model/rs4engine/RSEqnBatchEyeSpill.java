/*
 * Fills the inherited per-step states for a spillway with either its hindcast value or its
 * computed flow for each step of the batch, chosen by the hindcast flag passed to setSpillway,
 * which must be called before prepareStep.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.Spillway;

public class RSEqnBatchEyeSpill extends RSEqnBatchEyeState {
	private Spillway spillway;
	private boolean hindcast;
	
	public void setSpillway(Spillway spill, boolean hindcast) {
		spillway = spill;
		this.hindcast = hindcast;
	}
	
	public void prepareStep(RunTimeStep step) {
    	super.prepareStep(step);
		int steps = size2();
		
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps; i++) {
			copiedStep.step = step.step + i;
	    	if(hindcast){
	    		getStates()[i] = spillway.getHindcastValue(copiedStep);
	    	}else{
	    		getStates()[i] = spillway.computeStepFlow(copiedStep);
	    	}
		}
		}
}
