/*
 * A caller hands a multiplier to setData, shows the dialog, then reads isCanceled and getData once
 * it closes. Showing the dialog loads one value per day into the table. OK copies the edited cells
 * back into that same multiplier object, so a caller holding the instance passed to setData sees
 * the edits without calling getData.
 */
package hec.rss.client;

import hec.rss.model.DayOfWeekMultiplier;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Modal editor for a DayOfWeekMultiplier: one row a day, Sunday first. OK writes the table into
 * the multiplier given to setData, which getData then returns; Cancel leaves it unchanged.
 */
public class DayOfWeekMultiplierJDialog extends RmaJDialog implements ButtonCmdPanelListener
{
	/**
	 * Row i is passed as day i to getMultiplier and setMultiplier, so this order makes Sunday day
	 * 0 and Saturday day 6.
	 */
	private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday"};

	/**
	 * Reset to true on each showing, so only an OK press during the current showing makes
	 * isCanceled return false.
	 */
	private boolean _canceled = true;
	private DayOfWeekMultiplier _multiplier;
	private RmaJTable _multiplierTable = new RmaJTable(this, new String[] {"Day of Week", "Multiplier"});
	private ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	public DayOfWeekMultiplierJDialog(Dialog parent, String title, boolean modal)
	{
		super(parent, modal);
		setTitle(title);
		setSize(240, 280);
		getContentPane().setLayout(new GridBagLayout());

		// Only the multiplier column is editable and the row count is fixed at seven, so the OK
		// loop reads exactly one cell per day.
		_multiplierTable.setDoubleCellEditor(1);
		_multiplierTable.setColumnEnabled(false, 0);
		_multiplierTable.setAddRemoveEnabled(false);
		_multiplierTable.setNumRows(DAYS.length);
		getContentPane().add(_multiplierTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		getContentPane().add(_cmdPanel, new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_cmdPanel.addCmdPanelListener(this);
		registerEscapeKey(true);
	}

	public void setColumnLabels(String[] labels)
	{
		if (labels != null && labels.length > 0)
			_multiplierTable.setColumnLabels(labels);
	}

	public void setData(DayOfWeekMultiplier data)
	{
		_multiplier = data;
	}

	public DayOfWeekMultiplier getData()
	{
		return _multiplier;
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			_canceled = true;
			// A null multiplier is replaced by a new one here, so OK has an object to write into
			// and getData is non-null after a showing.
			if (_multiplier == null)
				_multiplier = new DayOfWeekMultiplier();
			for (int day = 0; day < DAYS.length; day++)
			{
				_multiplierTable.setValueAt(DAYS[day], day, 0);
				_multiplierTable.setCell(RMAIO.toTable(_multiplier.getMultiplier(day)), day, 1);
			}
			setLocationRelativeTo(getParent());
		}
		super.setVisible(b);
	}

	@Override
	public void buttonCmdActionPerformed(ActionEvent e)
	{
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			// Commits a cell still being edited so the last typed value is read by the loop below.
			_multiplierTable.commitEdit(true);
			for (int day = 0; day < DAYS.length; day++)
			{
				_multiplier.setMultiplier(day, RMAIO.parseDouble(_multiplierTable.getCell(day, 1)));
			}
			_canceled = false;
			setVisible(false);
		}
		else if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON)
		{
			_canceled = true;
			setVisible(false);
		}
	}
}
