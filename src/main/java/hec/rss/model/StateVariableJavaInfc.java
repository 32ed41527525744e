package hec.rss.model;

import hec.model.RunTimeStep;

/**
 * A state variable computed by a user's Java class instead of its scripts: initialization at the
 * start of a compute, main at each step, cleanUp at the end.
 */
public interface StateVariableJavaInfc
{
	void initialization(StateVariable stateVariable, RssSystem network);

	void main(StateVariable stateVariable, RunTimeStep currentRuntimestep, RssSystem network);

	void cleanUp(StateVariable stateVariable, RssSystem network);
}
