package hec.clientapp.client;

import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.model.AltItem;

import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * The node of a simulation run. Its menu sets it active, opens its model alternatives (a program
 * "xyz" opens them through a method editXyz(int altIndex, String mode) of the node, mode
 * "editModel" or "viewModel"), makes trials, and copies data between the run and the watershed.
 */
public class SimulationRunTreeNode extends SimulationTreeNode
{
	private static final long serialVersionUID = 1L;

	protected SimulationRun m_simulationRun;

	public SimulationRunTreeNode(SimulationRun run, JTree tree)
	{
		super(run, tree);
		m_simulationRun = run;
	}

	public SimulationRun getSimulationRun()
	{
		return m_simulationRun;
	}

	/** The run of the node (for a trial node, its trial). */
	public SimulationRun getRun()
	{
		return m_simulationRun;
	}

	@Override
	public String toString()
	{
		return m_simulationRun == null ? "" : m_simulationRun.getUserName();
	}

	/** The mode the tree is shown in, when it is a simulation mode. */
	protected static AbstractSimulationMode getSimulationMode()
	{
		ClientMode mode = ClientApp.frame() == null ? null : ClientApp.frame().getCurrentMode();
		return mode instanceof AbstractSimulationMode ? (AbstractSimulationMode) mode : null;
	}

	/** Numbers the trials under the node's run in the order of their nodes. */
	public void orderNodeNumbers()
	{
		SimulationRunTreeNode runNode = this instanceof SimTrialRunTreeNode && getParent() instanceof SimulationRunTreeNode
				? (SimulationRunTreeNode) getParent() : this;
		int position = 0;
		for (Enumeration<?> e = runNode.children(); e.hasMoreElements();)
		{
			Object child = e.nextElement();
			if (child instanceof SimTrialRunTreeNode)
			{
				((SimTrialRunTreeNode) child).getTrialSimulationRun().setTrialPosition(position++);
			}
		}
	}

	@Override
	public JPopupMenu getPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem active = new JMenuItem("Set Active");
		active.addActionListener(e -> setActive());
		menu.add(active);
		menu.addSeparator();
		SimulationRun run = getRun();
		for (Object o : run.getAltList())
		{
			AltItem item = (AltItem) o;
			Method edit = editMethod(item.getProgram());
			if (edit == null)
			{
				continue;
			}
			for (String mode : new String[] {"editModel", "viewModel"})
			{
				JMenuItem mi = new JMenuItem(("editModel".equals(mode) ? "Edit " : "View ") + item.getAltName() + "...");
				mi.addActionListener(e -> invoke(edit, item.getAltIndex(), mode));
				menu.add(mi);
			}
		}
		menu.addSeparator();
		JMenuItem trial = new JMenuItem("New Trial...");
		trial.addActionListener(e -> onNewTrialMenuItem());
		menu.add(trial);
		JMenuItem toBase = new JMenuItem("Save to Base...");
		toBase.addActionListener(e -> onSaveToBaseMenuItem());
		menu.add(toBase);
		JMenuItem fromBase = new JMenuItem("Replace from Base...");
		fromBase.addActionListener(e -> replaceFromSimRunFromBase(getRun()));
		menu.add(fromBase);
		return menu;
	}

	/** Makes the node's run the active run of the mode. */
	public void setActive()
	{
		AbstractSimulationMode mode = getSimulationMode();
		if (mode != null && mode.getSimulationTree() != null)
		{
			mode.getSimulationTree().setActiveRun(this);
		}
	}

	private Method editMethod(String program)
	{
		if (program == null || program.isEmpty())
		{
			return null;
		}
		String name = "edit" + Character.toUpperCase(program.charAt(0)) + program.substring(1).toLowerCase();
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Method m = c.getDeclaredMethod(name, int.class, String.class);
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException e)
			{
				// look in the superclass
			}
		}
		return null;
	}

	private void invoke(Method m, int altIndex, String mode)
	{
		try
		{
			m.invoke(this, altIndex, mode);
		}
		catch (ReflectiveOperationException e)
		{
			ClientApp.app().postError("Cannot open the alternative: " + e, "Error");
		}
	}

	/** Makes a trial of the run and adds its node. */
	public void onNewTrialMenuItem()
	{
		AbstractSimulationMode mode = getSimulationMode();
		SimulationPeriod simulation = getSimulation();
		if (mode == null || simulation == null)
		{
			return;
		}
		CreateTrialRunDialog dialog = new CreateTrialRunDialog(ClientApp.frame(), true);
		dialog.setSimulation(simulation);
		dialog.setSimulationRun(getSimulationRun());
		dialog.fillForm();
		dialog.setVisible(true);
		if (dialog.isCanceled() || dialog.getNewTrialRun() == null)
		{
			return;
		}
		SimulationRunTreeNode node = mode.newSimulationRunTreeNode((SimulationTrialRun) dialog.getNewTrialRun(), _tree);
		add(node);
		orderNodeNumbers();
		((DefaultTreeModel) _tree.getModel()).nodeStructureChanged(this);
		node.setSelected(true);
		expand();
	}

	/** Copies the run's model data into the watershed. */
	public void onSaveToBaseMenuItem()
	{
		CopySimulationRunDataDialog dialog = new CopySimulationRunDataDialog(ClientApp.frame(), true);
		dialog.setSimulation(getSimulation());
		dialog.setSimulationRun(getSimulationRun());
		dialog.fillForm();
		dialog.setVisible(true);
	}

	/** Takes the run's model data again from the watershed (or from the base trial). */
	protected void replaceFromSimRunFromBase(SimulationRun run)
	{
		ModelAlt alt = run.getModelAlt(ClientApp.app().getAppType());
		SimulationPeriod simulation = getSimulation();
		if (alt == null || simulation == null)
		{
			return;
		}
		boolean ok = run instanceof SimulationTrialRun && !((SimulationTrialRun) run).isBaseTrial()
				? alt.refreshDataFile(simulation) : alt.refreshDataFile(ClientApp.Workspace());
		if (!ok)
		{
			ClientApp.app().postWarning("Replace from base of " + run.getUserName() + " failed", "Replace Failed");
		}
	}
}
