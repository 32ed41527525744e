/*
 * The caller fills the dialog with fillForm, shows it, and after it closes checks isCanceled
 * before reading getSelectedElements. fillForm keeps _elements in the same order as the table
 * rows, and getSelectedElements relies on that row-to-element match. Every listed element starts
 * checked, so OK pressed without changes returns all of them.
 */
package hec.rss.client;

import hec.lang.NamedType;
import hec.rss.model.Element;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

/**
 * Confirms the deletion of the network elements selected on the map: one row an element, checked
 * to be deleted, with the warning found for it (a junction whose connected elements are not all
 * selected).
 */
public class DeleteSelectedElementsDialog extends RmaJDialog implements ButtonCmdPanelListener
{
	/**
	 * Reset to true by setVisible(true), so only an OK press during the current showing makes it
	 * false.
	 */
	private boolean _canceled = true;
	/**
	 * The element shown in each table row, at the same index; a selection that is not an Element
	 * has neither an entry nor a row.
	 */
	private List<Element> _elements = new ArrayList<>();
	private RmaJTable _table = new RmaJTable(this, new String[] {"Delete", "Type", "Name", "Warning"});
	private ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	public DeleteSelectedElementsDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle("Delete Selected Network Elements");
		setSize(600, 320);
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(new JLabel("The checked elements will be permanently deleted."),
				new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		_table.setCheckBoxCellEditor(0);
		_table.setColumnEnabled(false, 1);
		_table.setColumnEnabled(false, 2);
		_table.setColumnEnabled(false, 3);
		_table.setAddRemoveEnabled(false);
		_table.setColumnWidths(new int[] {50, 100, 120, 330});
		getContentPane().add(_table.getScrollPane(), new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		getContentPane().add(_cmdPanel, new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_cmdPanel.addCmdPanelListener(this);
		registerEscapeKey(true);
	}

	/**
	 * Lists the elements among the selections, each checked; warnings are parallel to selections.
	 */
	public void fillForm(NamedType[] selections, String[] warnings)
	{
		// Clearing both the list and the rows keeps them aligned when the dialog is refilled for a
		// new selection.
		_elements.clear();
		_table.deleteCells();
		_table.setNumRows(0);
		for (int i = 0; selections != null && i < selections.length; i++)
		{
			// Skipped selections still advance i, so warnings[i] stays paired with its selection:
			// for selections {a, x, b} with x not an Element, the rows are a and b, and b gets
			// warnings[2].
			if (!(selections[i] instanceof Element))
				continue;
			Element elem = (Element) selections[i];
			_elements.add(elem);
			Vector<Object> row = new Vector<>(4);
			row.add(Boolean.TRUE);
			row.add(elem.getElementType());
			row.add(elem.getName());
			// A null warnings array, one shorter than selections, or a null entry gives an empty
			// warning cell instead of an exception.
			row.add(warnings != null && i < warnings.length && warnings[i] != null ? warnings[i] : "");
			_table.appendRow(row);
		}
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/**
	 * The elements left checked.
	 */
	public List<Element> getSelectedElements()
	{
		List<Element> selected = new ArrayList<>();
		for (int i = 0; i < _elements.size(); i++)
		{
			// Only a cell holding Boolean.TRUE counts as checked. The table is read even after
			// Cancel, so isCanceled is what tells an OK from a Cancel.
			if (Boolean.TRUE.equals(_table.getValueAt(i, 0)))
				selected.add(_elements.get(i));
		}
		return selected;
	}

	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			_canceled = true;
			setLocationRelativeTo(getParent());
		}
		super.setVisible(b);
	}

	@Override
	public void buttonCmdActionPerformed(ActionEvent e)
	{
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			// Commits a checkbox still in edit so its last state is what getSelectedElements
			// reads.
			_table.commitEdit(true);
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
