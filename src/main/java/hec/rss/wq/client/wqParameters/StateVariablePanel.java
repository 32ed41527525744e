/*
 * Panel that wraps a read-only, single-row-selection table of state variables, sorted by name.
 * Rows can be sorted, so the view order can differ from the model order. Reads and writes of the
 * selection therefore convert between view rows and model rows.
 */
package hec.rss.wq.client.wqParameters;

import hec.rss.model.StateVariable;
import hec.wqenginecore.StateVariableIdentifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;

final class StateVariablePanel extends RmaJPanel {
    private RmaJTable _stateVariableTable;
    private StateVariableTableModel _stateVariableTableModel;
    private TableRowSorter<StateVariableTableModel> _sorter;

    StateVariablePanel(List<StateVariable> stateVariables) {
        super(new GridBagLayout());
        this.buildComponents();
        this.fillModel(stateVariables);
    }

    private void fillModel(List<StateVariable> stateVariables) {
        this._stateVariableTableModel.fillModel(stateVariables);
        // Sorts ascending on column 0, the name column. The sorter reorders only the view, so
        // model indexes no longer match view indexes.
        this._sorter.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
    }

    private void buildComponents() {
        GridBagConstraints gbc = new GridBagConstraints();
        this._stateVariableTable = new RmaJTable(this);
        this._stateVariableTableModel = new StateVariableTableModel();
        this._stateVariableTable.setModel(this._stateVariableTableModel);
        this._stateVariableTable.setEditable(false);
        this._stateVariableTable.setAddRemoveEnabled(false);
        this._stateVariableTable.removePopuMenuFillOptions();
        this._stateVariableTable.removePopupMenuSumOptions();
        this._stateVariableTable.removePopupMenuRowEditingOptions();
        this._stateVariableTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this._stateVariableTable.setColumnSelectionAllowed(false);
        this._stateVariableTable.setCellSelectionEnabled(false);
        this._stateVariableTable.setRowSelectionAllowed(true);
        // The sorter is built after setModel so that it wraps the same model the table shows.
        this._sorter = new TableRowSorter<>(this._stateVariableTableModel);
        this._stateVariableTable.setRowSorter(this._sorter);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        this.add(this._stateVariableTable.getScrollPane(), gbc);
    }

    final StateVariable getSelectedStateVariable() {
        // getSelectedRow gives -1 when nothing is selected. modelRow then stays -1, and the model
        // returns empty for -1, so the method returns null. Conversion is needed because of
        // sorting: view row 0 may be model row 2.
        int viewRow = this._stateVariableTable.getSelectedRow();
        int modelRow = -1;
        if (viewRow >= 0) {
            modelRow = this._stateVariableTable.convertRowIndexToModel(viewRow);
        }

        return this._stateVariableTableModel.getStateVariableAt(modelRow).orElse(null);
    }

    final void setSelectedStateVariable(StateVariableIdentifier stateVariable) {
        // getValueAt and getRowCount on the table use view indexes, so the matched row can go
        // straight to setRowSelectionInterval. Only the first matching name is selected.
        for (int row = 0; row < this._stateVariableTable.getRowCount(); ++row) {
            String name;
            if ((name = (String) this._stateVariableTable.getValueAt(row, 0)) != null && name.equals(stateVariable.getName())) {
                this._stateVariableTable.setRowSelectionInterval(row, row);

                return;
            }
        }
    }
}
