package hec.clientapp.model;

import hec.model.AltItem;
import hec.model.RunTimeWindow;
import hec.model.TrialReference;

import java.util.Vector;

/**
 * What simulations have in common: a time window, alternatives, runs, a folder of their own and a
 * DSS file the runs' results go in.
 */
public abstract class AbstractSimulation extends ManagerProxyListManager implements Simulation
{
	private static final long serialVersionUID = 1L;

	/** The names of the simulation's alternatives. */
	public abstract String[] getAlternatives();

	public abstract RunTimeWindow getRunTimeWindow();

	public abstract Vector getSimulationRuns();

	/** The simulation's folder. */
	public String getSimulationPath()
	{
		return getWorkspacePath();
	}

	public abstract String getOutputDSSFilePath();

	public String getTimeWindowString()
	{
		RunTimeWindow w = getRunTimeWindow();
		return w == null ? "" : w.getTimeWindowString();
	}

	public boolean removeTrial(AltItem item, TrialReference trial)
	{
		setModified(true);
		return true;
	}

	public boolean acceptTrial(SimulationRun run, AltItem item, int position, String newName)
	{
		setModified(true);
		return true;
	}
}
