/*
 * Abstract batch for routing rows, adding an advance hook that receives the run step and an
 * offset.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public abstract class RSEqnBatchRte
extends RSEqnBatch
{

	public RSEqnBatchRte(int pIndex) {
		super(pIndex);
	}

	public RSEqnBatchRte() {
		this(0);
	}

	public abstract void advance(RunTimeStep dssStep, int offset);
}
