package hec.rss.model.engine;

/**
 * A deferred input change. It is delivered to ref.function at input ref.index when the owning
 * graph computes from iteration.
 */
class VarChangeNotification {

	RSFunctionRef ref;
	int iteration;
	// function that caused the notification, kept for debugging
	private RSFunction function;

	VarChangeNotification(RSFunctionRef ref, int time, RSFunction function) {
		this.ref = ref;
		this.iteration = time;
		this.function = function;
	}
}
