/*
 * Item listener that passes only SELECTED changes to the panel's rowVariableComboChanged and skips
 * DESELECTED ones, so one switch between items gives one call.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class IndependentVariableDialog$TwoVariablePanel$1 implements ItemListener {

    private TwoVariablePanel twoVariablePanel;

    IndependentVariableDialog$TwoVariablePanel$1(TwoVariablePanel panel) {
        twoVariablePanel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        if(e.getStateChange() == ItemEvent.DESELECTED) return;
        twoVariablePanel.rowVariableComboChanged();
    }
}
