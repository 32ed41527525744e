/*
 * Combo-box action listener that re-filters the model-variable panel's table, using the combo box
 * that fired as the source.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class IndependentVariableDialog$ModelVariablePanel$7 implements ActionListener
{

    private IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$7(IndependentVariableDialog$ModelVariablePanel outerPanel)
    {
        super();
        panel = outerPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // No filtering happens while the popup list is open. The event source must be a JComboBox,
        // or the cast fails.
        if (((JComboBox) e.getSource()).isPopupVisible())
        {
            return;
        } else
        {
            panel.filterTable(e.getSource());
            return;
        }
    }
}
