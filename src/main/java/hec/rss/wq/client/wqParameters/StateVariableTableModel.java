/*
 * Read-only table model with three columns: name, parameter name and parameter type, under
 * localized headers. fillModel copies the given elements into the model's own list and notifies
 * listeners. Rows or columns outside the valid range yield null or an empty Optional instead of
 * throwing.
 */
package hec.rss.wq.client.wqParameters;

import hec.rss.model.StateVariable;
import hec.rss.wq.util.WqI18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import rma.swing.table.AbstractRmaTableModel;

final class StateVariableTableModel extends AbstractRmaTableModel {
    private static final String[] columnNames = new String[]{WqI18n.create("Parameter.StateVariableTable.NameHeader").getText(), WqI18n.create("Parameter.StateVariableTable.ParamNameHeader").getText(), WqI18n.create("Parameter.StateVariableTable.ParamTypeHeader").getText()};
    /**
     * Set in the static block at the end of the class. That block runs after columnNames is
     * initialized, because static initializers run in textual order.
     */
    private static final int columnCount;
    private final List<StateVariable> _data;

    StateVariableTableModel() {
        this._data = new ArrayList<>();
        // m_columnNames is not declared here, so it is an inherited field; this gives it the
        // shared header array.
        this.m_columnNames = columnNames;
    }

    final void fillModel(List<StateVariable> stateVariables) {
        this._data.clear();
        this._data.addAll(stateVariables);
        // Tells the table and its sorter to reload every row after the contents are replaced.
        this.fireTableDataChanged();
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public final int getRowCount() {
        return this._data.size();
    }

    final Optional<StateVariable> getStateVariableAt(int modelRow) {
        Optional<StateVariable> stateVar = Optional.empty();
        StateVariable sv;
        // The bounds check makes -1, meaning no selection, return empty; a null entry also returns
        // empty.
        if (modelRow >= 0 && modelRow < this._data.size() && (sv = this._data.get(modelRow)) != null) {
            stateVar = Optional.of(sv);
        }

        return stateVar;
    }

    @Override
    public final Object getValueAt(int row, int column) {
        // Any index outside the list or outside the three columns falls through and returns null.
        if (row >= 0 && row < this._data.size() && column >= 0 && column < columnCount) {
            StateVariable data = this._data.get(row);
            switch (column) {
                case 0:
                    return data.getName();
                case 1:
                    return data.getParamName();
                case 2:
                    return data.getParamType();
            }
        }

        return null;
    }

    static {
        columnCount = columnNames.length;
    }
}
