package hec.clientapp.client;

import hec.clientapp.model.SimulationPeriod;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import rma.swing.RmaJDialog;

/**
 * The dialog a simulation mode creates and edits its simulations with (see
 * AbstractSimulationMode.getSimulationDialog): the name, the time window and the alternatives of
 * the simulation.
 */
public abstract class CreateSimulationDialog extends RmaJDialog
{
	private static final long serialVersionUID = 1L;
	public static final int NEW_SIMULATION = 0;
	public static final int EDIT_SIMULATION = 1;

	public CreateSimulationDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
	}

	/** Shows a simulation to edit. */
	public abstract void fillForm(SimulationPeriod simulation);

	/** Clears the form for a new simulation. */
	public abstract void fillForm();

	/** NEW_SIMULATION or EDIT_SIMULATION. */
	public abstract void setEditMode(int mode);

	public abstract boolean isCanceled();

	public abstract String getName();

	public abstract String getStartDate();

	public abstract String getEndDate();

	public abstract String getLookbackDate();

	public abstract int getTimestep();

	public abstract int getTimeStepType();

	/** The names of the alternatives chosen. */
	public abstract String[] getSelectedRuns();

	/** The name the user knows an alternative by: its name. */
	protected String getUserName(String name)
	{
		return name;
	}

	/** Titles the bordered panel that holds the table of alternatives. */
	public void setTablePanelBorderTitle(String title)
	{
		for (Component c : getContentPane().getComponents())
		{
			if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder && holdsTable((Container) c))
			{
				((TitledBorder) ((JComponent) c).getBorder()).setTitle(title);
				c.repaint();
			}
		}
	}

	private static boolean holdsTable(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTable || (child instanceof JScrollPane && ((JScrollPane) child).getViewport().getView() instanceof JTable))
			{
				return true;
			}
		}
		return false;
	}
}
