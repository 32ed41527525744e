/*
 * Watches selection changes in the panel's element table. It enables the panel's select button
 * only while a row is selected, since getSelectedRow gives -1 when none is.
 */
package hec.rss.client;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class IndependentVariableDialog$ModelVariablePanel$2 implements ListSelectionListener
{

    private IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$2(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        int row = panel._elementTable.getSelectedRow();
        panel._selectButton.setEnabled(row != -1);
    }
}
