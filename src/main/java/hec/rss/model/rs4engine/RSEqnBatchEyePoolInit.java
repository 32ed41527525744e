/*
 * Fills the inherited states with the storage's hindcast storage for each step of the batch. In
 * advance, it passes the solved step to the storage when one is set.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.Storage;

public class RSEqnBatchEyePoolInit extends RSEqnBatchEyeState {
	private Storage storage;

	public void setStorage(Storage storage) {
		this.storage = storage;
	}
	
	public Storage getStorage() {
		return storage;
	}

	public void prepareStep(RunTimeStep step) {
    	super.prepareStep(step);
		int steps = size2();
		// The parent prepareStep has already sized states, so this check finds the array ready.
		if (getStates() == null || getStates().length != steps) {
			setStates(new double[steps]);
		}
		int steps2 = size2();
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps2; i++) {
			copiedStep.step = step.step + i;
			getStates()[i] = storage.getHindcastStorage(copiedStep);
		}
	}
	
	@Override
	public void advance(RunTimeStep step, int stepIndex) {
		if (storage != null) {
			storage.updateSystemState(step, stepIndex);
		}
	}

}
