package hec.clientapp.client;

import hec.clientapp.model.SimulationTrialRun;

import javax.swing.JTree;

/**
 * The node of a trial of a simulation run, under its run's node.
 */
public class SimTrialRunTreeNode extends SimulationRunTreeNode
{
	private static final long serialVersionUID = 1L;

	public SimTrialRunTreeNode(SimulationTrialRun run, JTree tree)
	{
		super(run, tree);
	}

	public SimulationTrialRun getTrialSimulationRun()
	{
		return (SimulationTrialRun) m_simulationRun;
	}

	/** Makes the trial the one of its run that is computed and shown. */
	public void setActiveTrial(boolean active)
	{
		getTrialSimulationRun().setActiveTrial(active);
		if (active)
		{
			setActive();
		}
	}
}
