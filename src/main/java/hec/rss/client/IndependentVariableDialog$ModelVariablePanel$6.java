/*
 * Action that re-filters the model-variable panel's table each time it fires, passing filterTable
 * the component that fired it.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IndependentVariableDialog$ModelVariablePanel$6 extends AbstractAction
{

    final IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$6(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        panel.filterTable(e.getSource());
    }
}
