package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Refilters when a filter item becomes selected.
 */
class IndependentVariableDialog$ModelVariablePanel$8 implements ItemListener
{

    private IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$8(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Skipping DESELECTED means a change of choice filters once, on the new
        // item, and not also for the old one.
        if (e.getStateChange() == ItemEvent.DESELECTED)
        {
            return;
        } else
        {
            panel.filterTable(e.getSource());
            return;
        }
    }
}
