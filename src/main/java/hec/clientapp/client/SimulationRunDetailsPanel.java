package hec.clientapp.client;

import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;

import javax.swing.JPanel;

/**
 * Shows the details of the run selected in a simulation tree; subclasses show what their runs
 * have.
 */
public class SimulationRunDetailsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Shows the run of the simulation (null for none). */
	public void fillPanel(SimulationPeriod simulation, SimulationRun run)
	{
	}
}
