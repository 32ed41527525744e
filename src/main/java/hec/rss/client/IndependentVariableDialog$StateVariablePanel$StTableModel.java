/*
 * Read-only table model that lists state variables for the owning panel, taking its column headers
 * from the panel's COLNAMES. setStateVariables replaces the rows and notifies listeners, and
 * getValueAt maps columns 0, 1 and 2 to the name, parameter name and parameter type.
 * setSelectedStateVariable finds the row matching a given state variable and selects it on the
 * panel's table, which shows the data through a sorter. Row lookups return null for out-of-range
 * rows instead of throwing.
 */
package hec.rss.client;

import hec.rss.model.StateVariable;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;

class IndependentVariableDialog$StateVariablePanel$StTableModel extends AbstractRmaTableModel {

    List _data = new ArrayList();
    final IndependentVariableDialog$StateVariablePanel stateVariablePanel;

    IndependentVariableDialog$StateVariablePanel$StTableModel(IndependentVariableDialog$StateVariablePanel panel) {
        super();
        stateVariablePanel = panel;
        m_columnNames = stateVariablePanel.COLNAMES;
    }

    public void setStateVariables(List data) {
        _data.clear();
        if(data != null) {
            // The entries are copied into this model's own list, so later changes to the caller's
            // list do not change the rows; a null list leaves the table empty.
            _data.addAll(data);
        }
        fireTableDataChanged();
    }

    public boolean isCellEditable(int row, int col) { return false; }

    public int getRowCount() { return _data.size(); }

    public StateVariable getStateVariableAt(int row) {
        if(row < 0 || row >= _data.size()) return null;
        return (StateVariable)_data.get(row);
    }

    public void setSelectedStateVariable(StateVariable sv) {
        if(sv == null) {
            stateVariablePanel._stateVariableTable.clearSelection();
            return;
        }
        for(int i = 0; i < _data.size(); i++) {
            StateVariable svt = (StateVariable)_data.get(i);
            if(svt == sv || svt.getIndex() == sv.getIndex()) {
                // i is a row in this model, but the table displays sorted rows, so it goes through
                // IndependentVariableDialog.viewRow before updateSelection.
                stateVariablePanel._stateVariableTable.updateSelection(IndependentVariableDialog.viewRow(stateVariablePanel._stateVariableTable, i),0,false,false);
                return;
            }
        }
        // No row matched, so nothing stays selected.
        stateVariablePanel._stateVariableTable.clearSelection();
    }

    public Object getValueAt(int row, int col) {
        if(row < 0 || row >= _data.size() || col < 0 || col >= 3) return null;
        StateVariable sv = (StateVariable)_data.get(row);
        switch(col) {
            case 0:
                return sv.getName();
            case 1:
                return sv.getParamName();
            case 2:
                return sv.getParamType();
        }
        return null;
    }
}
