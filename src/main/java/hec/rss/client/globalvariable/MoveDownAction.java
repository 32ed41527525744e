/*
 * Moves the selected table rows down by one place. It reuses the row-copy and reselect helpers of
 * MoveUpAction and swaps in a down icon and tooltip.
 */
package hec.rss.client.globalvariable;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;

import rma.swing.RmaImage;
import rma.swing.RmaJTable;

public class MoveDownAction extends MoveUpAction {

    private RmaJTable _selectionTable;

    public MoveDownAction(RmaJTable t) {
        super(t);
        _selectionTable = t;
        putValue(Action.SMALL_ICON, RmaImage.getImageIcon(
                "Images/spinDown.gif"));
        putValue(Action.SHORT_DESCRIPTION, "Move selected row(s) down");

    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        int[] selected = _selectionTable.getSelectedRows();
        if (selected.length > 0) {
            // Nothing moves if the last selected row is already at the bottom. Selected indices
            // come back in ascending order, so checking the last one is enough.
            if (selected[selected.length - 1] < _selectionTable.getRowCount() - 1) {

                // Rows are moved from the bottom up. For example, with {2,3} selected, row 3 moves
                // to 4 first, and row 2 can then move to 3 without being displaced.
                for (int i = selected.length - 1; i >= 0; i--) {
                    int rowIndex = selected[i];
                    Vector<String> rowData = getRowData(rowIndex, _selectionTable.getColumnCount());
                    _selectionTable.deleteRow(rowIndex);
                    _selectionTable.insertRow(rowData, rowIndex + 1);

                }
                // Shifts every saved index by +1, so {2,3} becomes {4,3}'s neighbours {3,4} and
                // the same rows stay selected.
                reselectRows(selected, 1);
            }
        }

    }
    
}
