/*
 * Backs the global-variable table with a list of GlobalVariable objects that cannot be edited,
 * each row showing a name and a parameter type. setGlobalVariables replaces the list and notifies
 * the table. setSelectedGlobalVariable finds a matching row and sets the owning panel's table
 * selection, so it reaches back into the panel's _globalVariableTable field.
 */
package hec.rss.client;

import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;

class IndependentVariableDialog$GlobalVariablePanel$GVTableModel extends AbstractRmaTableModel
{

    /**
     * Rows are held in model order; the panel's sorter maps view rows onto these indices.
     */
    List<GlobalVariable> _data = new ArrayList<GlobalVariable>();

    final IndependentVariableDialog$GlobalVariablePanel panel;

    IndependentVariableDialog$GlobalVariablePanel$GVTableModel(IndependentVariableDialog$GlobalVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
        // Column headers come from the panel, so its two names set the visible columns.
        m_columnNames = panel.COLNAMES;
    }

    public void setGlobalVariables(List<GlobalVariable> newGvs)
    {
        _data.clear();
        // A null list leaves the model empty rather than failing.
        if( newGvs != null)
            _data.addAll(newGvs);

        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    @Override
    public int getRowCount()
    {
        return _data.size();
    }

    public GlobalVariable getGlobalVariableAt(int index)
    {
        // Out-of-range indices, including the -1 of no selection, give null.
        if (index < 0 || index >= _data.size())
            return null;
        else
            return _data.get(index);
    }

    public void setSelectedGlobalVariable(GlobalVariable gv)
    {
        if (gv == null)
        {
            panel._globalVariableTable.clearSelection();
            return;
        } else
        {
            GlobalVariable local_Gv = null;
            for (int i = 0; i < _data.size(); i++)
            {
                local_Gv = _data.get(i);
                // A row matches when it is the same object or has the same getIndex(), so a
                // separate copy of a variable still selects its row; the first match wins.
                if (local_Gv != gv &&
                     local_Gv.getIndex() != gv.getIndex())
                {
                        continue;
                }
                // Row i is a model index and is passed through IndependentVariableDialog.viewRow
                // before the table selection is updated.
                panel._globalVariableTable.updateSelection(IndependentVariableDialog.viewRow(panel._globalVariableTable, i), 0, false, false);
                return;
            }
        }
        // Reached only when no row matched, so nothing stays selected.
        panel._globalVariableTable.clearSelection();
        return;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        if (row < 0 || row >= _data.size() || col < 0 || col >= 3)
        {
            return null;
        }
        // The cast expects time-series variables, which are what the panel's setNetwork loads.
        TimeSeriesGlobalVariable gv = (TimeSeriesGlobalVariable) _data.get(row);

        switch (col)
        {
            case 0:
                return gv.getName();

            case 1:
                return gv.getParameterType();

        }

        return null;
    }
}
