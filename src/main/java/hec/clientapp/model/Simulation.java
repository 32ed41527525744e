package hec.clientapp.model;

import hec.model.AltItem;
import hec.model.TrialReference;

/**
 * A simulation: runs of alternatives of the model programs over a time window, with the managers
 * they use held in the simulation's own folder.
 */
public interface Simulation extends ManagerProxyListContainer
{
	/** Removes a trial of the alternative item; false when it may not be removed. */
	boolean removeTrial(AltItem item, TrialReference trial);

	/** Makes the trial's alternative (named newName) the run's alternative at position. */
	boolean acceptTrial(SimulationRun run, AltItem item, int position, String newName);
}
