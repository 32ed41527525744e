/*
 * Enables the panel's select button exactly while its state-variable table has a selected row,
 * because getSelectedRow returns -1 when no row is selected.
 */
package hec.rss.client;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class IndependentVariableDialog$StateVariablePanel$2 implements ListSelectionListener
{
	private IndependentVariableDialog$StateVariablePanel dialog;

	IndependentVariableDialog$StateVariablePanel$2(IndependentVariableDialog$StateVariablePanel inpanel)
	{
		dialog = inpanel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		int selectedRow = dialog._stateVariableTable.getSelectedRow();
		dialog._selectButton.setEnabled(selectedRow != -1);
	}

}
