/*
 * Table model for the model-variable panel, built from the panel's column names. It starts with
 * one empty row and a per-column boolean array that is all false by Java default. getObjectAt
 * reads cells straight through the superclass and gives the same result as getValueAt here.
 */
package hec.rss.client;

import rma.swing.table.RmaTableModel;

class IndependentVariableDialog$ModelVariablePanel$TableModel extends RmaTableModel
{

    final IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$TableModel(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super(outerPanel.COLNAMES, new Object[1][outerPanel.COLNAMES.length],
              new boolean[outerPanel.COLNAMES.length]);
        panel = outerPanel;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        return super.getValueAt(row, col);
    }

    public Object getObjectAt(int row, int col)
    {
        return super.getValueAt(row, col);
    }
}
