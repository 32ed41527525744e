/*
 * Action listener that calls the panel's selectTableElement on every action, the same step a
 * double-click on a table row takes.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndependentVariableDialog$ModelVariablePanel$4 implements ActionListener
{

    private IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$4(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        panel.selectTableElement();
    }
}
