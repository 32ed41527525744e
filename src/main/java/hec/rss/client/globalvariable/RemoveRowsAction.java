/*
 * Swing action that deletes the selected rows of the given table.
 */
package hec.rss.client.globalvariable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import rma.swing.RmaJTable;

public class RemoveRowsAction extends AbstractAction {

	private RmaJTable _selectionTable;

	public RemoveRowsAction(RmaJTable selectionTable) {
		super("Remove");
		_selectionTable = selectionTable;
		putValue(SHORT_DESCRIPTION, "Remove selected row(s)");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int[] rowsToBeDeleted = _selectionTable.getSelectedRows();
		// An empty table returns early; an empty selection just skips the loop.
		if (_selectionTable.getRowCount() == 0) {
			return;
		}
		
		// Deleting from the highest index down keeps the lower indices valid: selection [1, 3]
		// deletes row 3, then row 1.
		for (int i = rowsToBeDeleted.length - 1; i >= 0; i--) {
			_selectionTable.deleteRow(rowsToBeDeleted[i]);
		}
	}
}
