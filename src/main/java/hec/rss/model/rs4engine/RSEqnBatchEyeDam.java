/*
 * Fills the inherited per-step states for a dam with either its hindcast flow or its computed flow
 * for each step of the batch, chosen by the hindcast flag given to setDam, which must be called
 * before prepareStep.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.Dam;

public class RSEqnBatchEyeDam extends RSEqnBatchEyeState {
	private Dam dam;
	private boolean hindcast;

	public void setDam(Dam dam, boolean hindcast) {
		this.dam = dam;
		this.hindcast = hindcast;
	}

	public void prepareStep(RunTimeStep step) {
    	super.prepareStep(step);
		int steps = size2();
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps; i++) {
			copiedStep.step = step.step + i;
	    	if(hindcast){
	    		getStates()[i] = dam.getHindcastFlow(copiedStep);
	    	}
	    	else{
	    		getStates()[i] = dam.computeStepFlow(copiedStep);
	    	}
		}
	}
}
