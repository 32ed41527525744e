/*
 * Sets each step's objective target to the reservoir's guide curve storage, read from its
 * operation for absolute step step.step + i, after the parent has sized the values array;
 * setReservoir must come before prepareStep.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.ReservoirElement;

public class RSEqnBatchEyeGC extends RSEqnBatchEyeObj {
	private ReservoirElement reservoir;
	
	public void setReservoir(ReservoirElement reservoir) {
		this.reservoir = reservoir;
	}

    public void prepareStep(RunTimeStep step) {
    	super.prepareStep(step);
		int steps = size2();
		RunTimeStep copiedStep = new RunTimeStep(step);
		for (int i = 0; i < steps; i++) {
			copiedStep.step = step.step + i;
			getValues()[i] = reservoir.getReservoirOp().getGuideCurveStorage(copiedStep);
		}
	}
}
