/*
 * Adds a batch weight and a per-step weight array, recomputed after each evaluation as the
 * subclass's computeValue times the batch weight.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public abstract class RSEqnBatchWeighted
extends RSEqnBatch
{

	private double weight;

	private double[] weights;

	public RSEqnBatchWeighted(int pIndex, double pWeight) {
		super(pIndex);
		setWeight(pWeight);
	}

	public RSEqnBatchWeighted(int pIndex) {
		this(pIndex, 0);
	}

	public RSEqnBatchWeighted() {
		this(0);
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double pWeight) {
		weight = pWeight;
	}

	public double[] getWeights() {
		return weights;
	}

	public double weightAt(int i) {
		return weights[i];
	}

	protected abstract double computeValue(int i, RunTimeStep rtStep);

	public void updateWeights(RunTimeStep dssStep) {
		int n = size2();
		// The array is reallocated only when it is missing or size2 has changed, and weightAt
		// needs this to have run. With weight 10, a met minimum whose computeValue is 0 gives 0;
		// otherwise the weight is the computed value times 10.
		if (getWeights() == null || getWeights().length != n) {
			weights = new double[n];
		}
		for (int i = 0; i < n; ++i) {
			weights[i] = computeValue(i, dssStep) * getWeight();
		}
	}

	@Override
	public void evaluateAll(RunTimeStep dssStep) {
		super.evaluateAll(dssStep);
		updateWeights(dssStep);
	}
}
