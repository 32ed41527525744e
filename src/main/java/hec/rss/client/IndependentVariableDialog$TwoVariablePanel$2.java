package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class IndependentVariableDialog$TwoVariablePanel$2 implements ItemListener {

    private TwoVariablePanel twoVariablePanel;

    IndependentVariableDialog$TwoVariablePanel$2(TwoVariablePanel panel) {
        twoVariablePanel = panel;
    }

    // react to a new selection in the column variable combo box
    public void itemStateChanged(ItemEvent e) {
        // Ignoring DESELECTED means one combo change calls colVariableComboChanged once, not twice
        // (old item, then new).
        if(e.getStateChange() == ItemEvent.DESELECTED) return;
        twoVariablePanel.colVariableComboChanged();
    }
}
