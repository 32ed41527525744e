/*
 * Table for the model-variable panel. Its visible height is 100 pixels when the dialog also has a
 * second variable panel and 200 pixels otherwise, while the width from the superclass is kept.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class IndependentVariableDialog$ModelVariablePanel$1 extends RmaJTable
{

    final IndependentVariableDialog$ModelVariablePanel panel;

    IndependentVariableDialog$ModelVariablePanel$1(IndependentVariableDialog$ModelVariablePanel outerPanel, Component component)
    {
        super(component);
        panel = outerPanel;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        Dimension dim = super.getPreferredScrollableViewportSize();
        if (panel.dialog._twoVariablePanel != null)
        {
            dim.height = 100;
        } else
        {
            dim.height = 200;
        }
        return dim;
    }
}
