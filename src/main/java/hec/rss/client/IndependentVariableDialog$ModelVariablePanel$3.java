/*
 * Mouse listener that calls the model-variable panel's selectTableElement on a double-click;
 * single clicks do nothing here.
 */
package hec.rss.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IndependentVariableDialog$ModelVariablePanel$3 extends MouseAdapter
{

    private IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$3(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
            panel.selectTableElement();
    }
}
