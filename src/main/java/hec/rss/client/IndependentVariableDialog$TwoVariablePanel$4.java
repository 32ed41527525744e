package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class IndependentVariableDialog$TwoVariablePanel$4 implements ItemListener {

    private TwoVariablePanel twoVariablePanel;

    IndependentVariableDialog$TwoVariablePanel$4(TwoVariablePanel panel) {
        twoVariablePanel = panel;
    }

    // react to a new selection in the column interpolation type combo box
    public void itemStateChanged(ItemEvent e) {
        // Ignoring DESELECTED means one combo change calls colInterpTypeComboChanged once, for the
        // newly selected item only.
        if(e.getStateChange() == ItemEvent.DESELECTED) return;
        twoVariablePanel.colInterpTypeComboChanged();
    }
}
