package hec.clientapp.model;

import hec.io.Identifier;

/**
 * A trial of a simulation run: a run computed with changed settings, which can be accepted.
 */
public interface TrialRun
{
	Identifier getIdentifier();

	String getTrialKey();

	boolean isBaseTrial();

	boolean isActiveTrial();

	boolean isCurrentTrial();

	boolean isAccepted();
}
