/*
 * Moves the selected table rows up by one place. Each row is copied as text, deleted and
 * reinserted one position higher, and the selection is then moved along with it. MoveDownAction
 * extends this class and reuses getRowData and reselectRows.
 */
package hec.rss.client.globalvariable;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

import rma.swing.RmaImage;
import rma.swing.RmaJTable;

public class MoveUpAction extends AbstractAction {

    private RmaJTable _selectionTable;

    public MoveUpAction(RmaJTable t) {
        super();
        _selectionTable = t;
        putValue(Action.SMALL_ICON, RmaImage.getImageIcon(
                "Images/spinUp.gif"));
        putValue(Action.SHORT_DESCRIPTION, "Move selected row(s) up");

    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        int[] selected = _selectionTable.getSelectedRows();
        if (selected.length > 0) {
            // Nothing moves if the first selected row is already at the top.
            if (selected[0] > 0) {
                // Rows are moved top first. For example, with {2,3} selected, row 2 moves to 1,
                // and row 3 then moves into the freed index 2.
                for (int i = 0; i < selected.length; i++) {
                    int rowIndex = selected[i];
                    Vector<String> rowData = getRowData(rowIndex, _selectionTable.getColumnCount());
                    _selectionTable.deleteRow(rowIndex);
                    _selectionTable.insertRow(rowData, rowIndex - 1);
                }
                reselectRows(selected, -1);
            }
        }

    }

    /**
     * Copies at most the first two columns of a row as strings, and skips any null cell. A row
     * whose first cell is null therefore comes back with its second value in position 0.
     */
    protected Vector<String> getRowData(int rowIndex, int columnCount) {
        Vector<String> data = new Vector<String>();
        if (columnCount < 2) {
            Object alias = _selectionTable.getValueAt(rowIndex, 0);
            if (alias != null) {
                data.add(alias.toString());
            }
        } else {
            Object alias = _selectionTable.getValueAt(rowIndex, 0);
            Object object = _selectionTable.getValueAt(rowIndex, 1);
            if (alias != null) {
                data.add(_selectionTable.getValueAt(rowIndex, 0).toString());
            }
            if (object != null) {
                data.add(_selectionTable.getValueAt(rowIndex, 1).toString());
            }
        }
        return data;
    }

    /**
     * Changes the passed array in place by adding val to each index, then selects those indices.
     * For example, {2,3} with -1 becomes {1,2}.
     */
    protected void reselectRows(int[] selected, int val) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selected[i] + val;
        }
        _selectionTable.setSelectedIndices(selected);
    }
}
