package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

/**
 * An element whose release is decided by operations: reservoirs and diversions.
 */
public interface ReleaseElement
{
	int initForecastOperations(RunTimeWindow window);

	void updateDecisions(RunTimeStep step, int computeState);
}
