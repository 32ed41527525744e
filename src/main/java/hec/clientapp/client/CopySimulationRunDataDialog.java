/*
 * Lets the user pick alternatives of a simulation run and copy each one's data back onto the
 * manager in the open watershed that its model reference names. The caller sets the simulation and
 * the run, calls fillForm to list the run's alternatives as checked boxes, shows the dialog, then
 * reads isCanceled. OK runs saveForm, which first saves a checked alternative's run manager into
 * the simulation when it is modified, then has the watershed's manager refresh its data from it.
 */
package hec.clientapp.client;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.lang.ModelReference;
import hec.model.AltItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDialog;

/**
 * Copies the model data of a simulation run's alternatives back into the watershed (its base):
 * each chosen alternative's manager in the simulation refreshes the watershed's manager it was
 * copied from.
 */
public class CopySimulationRunDataDialog extends RmaJDialog
{
	private static final long serialVersionUID = 1L;

	private SimulationPeriod _simulation;
	private SimulationRun _run;
	private boolean _canceled = true;
	/**
	 * Keyed by the run's alternative items in the order getAltList gave them, so the boxes are
	 * shown and copied in run order.
	 */
	private final Map<AltItem, RmaJCheckBox> _boxes = new LinkedHashMap<>();
	private final JPanel _altPanel = new JPanel();

	public CopySimulationRunDataDialog(Frame parent, boolean modal)
	{
		super(parent, "Save Run Data to Base", modal);
		_altPanel.setLayout(new BoxLayout(_altPanel, BoxLayout.Y_AXIS));
		JButton ok = new JButton("OK");
		ok.addActionListener(e ->
		{
			if (saveForm())
			{
				_canceled = false;
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_altPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(350, 250);
		setLocationRelativeTo(parent);
	}

	public void setSimulation(SimulationPeriod simulation)
	{
		_simulation = simulation;
	}

	public void setSimulationRun(SimulationRun run)
	{
		_run = run;
	}

	/** Lists the run's alternatives, all chosen. */
	public void fillForm()
	{
		// Every fill starts canceled and rebuilds the list, so a dialog shown again keeps no boxes
		// from an earlier run.
		_canceled = true;
		_boxes.clear();
		_altPanel.removeAll();
		if (_run != null)
		{
			for (Object o : _run.getAltList())
			{
				AltItem item = (AltItem) o;
				RmaJCheckBox box = new RmaJCheckBox(item.getProgram() + ": " + item.getAltName(), true);
				_boxes.put(item, box);
				_altPanel.add(box);
			}
		}
		_altPanel.revalidate();
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/**
	 * Returns false, leaving the dialog open and canceled, only when the simulation, run or
	 * workspace is missing; a partial failure still returns true after a warning, so the dialog
	 * closes.
	 */
	protected boolean saveForm()
	{
		ClientWorkspace workspace = ClientApp.Workspace();
		if (_simulation == null || _run == null || workspace == null)
		{
			return false;
		}
		boolean ok = true;
		for (Map.Entry<AltItem, RmaJCheckBox> e : _boxes.entrySet())
		{
			if (!e.getValue().isSelected())
			{
				continue;
			}
			ModelAlt alt = _run.getModelAlt(e.getKey());
			ModelReference ref = alt == null ? null : alt.getModelRef();
			Manager manager = alt == null ? null : alt.getManager();
			// A missing alternative, run manager or watershed manager marks the copy as failed and
			// skips to the next alternative.
			Manager base = ref == null ? null : workspace.openManager(ref.wkspName, ref.className, ref.id);
			if (manager == null || base == null)
			{
				ok = false;
				continue;
			}
			if (manager.isModified())
			{
				_simulation.saveManager(ref.wkspName, manager);
			}
			// One failing refresh turns ok false for good, but later alternatives are still
			// copied.
			ok &= base.refreshData(manager);
		}
		if (!ok)
		{
			JOptionPane.showMessageDialog(this, "Not all the data could be copied to the base.", "Save to Base",
					JOptionPane.WARNING_MESSAGE);
		}
		return true;
	}
}
