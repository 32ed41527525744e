package hec.rss.model.engine;

/**
 * RSControllerFunction is an implementation of a generic control function.
 */

public class RSControllerFunction extends AbstractRSFunction {

	public RSControllerFunction(RSEngineGraph graph, String id, int order) {
		super(graph, id, order);

	}

	/**
	 * Queues a compute request for the changed step.
	 * 
	 * @see hec.rss.model.engine.RSFunction#inputChanged(int, int)
	 **/
	@Override
	public void inputChanged(int step, int changeLevel) {

		// The request is shifted by changeLevel: a change at step 5 with level 1 queues step 6.
		RSComputeRequest request = new RSComputeRequest(this, step + changeLevel);
		graph.enqueueRequest(request);

	}

	@Override
	public boolean computeStep(int step) {

		// GetMinimumLimit
		RSRuleLimit limit = new RSRuleLimit();
		limit.setUnbounded();

		// Each input's combined limit is passed to setMin in turn. The release is then the demand,
		// raised to at least max(0, min) and capped at max. For example, min 20, demand 50 and max
		// 40 give 40.
		for (RSTSRef in : inputTSRefs) {
			RSEngineTS inTS;
			if ((inTS = in.getTS()) != null) {
				limit.mergeFrom(inTS.getCombinedLimit(step, Integer.MAX_VALUE));
			}

		}

		// Restrict to valid space.
		double releaseRequest = Math.min(Math.max(Math.max(0, limit.getMin()), limit.getDemand()), limit.getMax());

		// for outputs in outflows
		for (RSTSRef out : outputTSRefs) {
			RSTSRef outputRef;
			if ((outputRef = out).getTS() != null) {

				int releaseStep = outputRef.getOffset() + step;
				// Writes only when the shifted step lies inside the output series. Other steps are
				// skipped.
				if (releaseStep >= 0 && releaseStep < outputRef.getTS().getLength()) {
					int recessionStep = Math.max(0, releaseStep - 1);
					double releaseStepValue = releaseRequest * outputRef.getMultiplier();
					outputRef.getTS().setValue(releaseStepValue, releaseStep, this);
				}
			}
		}

		return true;
	}

}
