/*
 * Re-filters the model-variable panel's table when a component loses focus, passing that component
 * as the source.
 */
package hec.rss.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class IndependentVariableDialog$ModelVariablePanel$5 extends FocusAdapter
{

    private IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$5(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        // Temporary focus losses, such as the window being deactivated, are ignored.
        if (e.isTemporary())
        {
            return;
        } else
        {
            panel.filterTable(e.getSource());
            return;
        }
    }
}
