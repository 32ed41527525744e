/*
 * Action listener that calls the panel's editColColumnValuesAction on every action event, with no
 * checks of its own, on the panel given to its constructor.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndependentVariableDialog$TwoVariablePanel$6 implements ActionListener {

    private TwoVariablePanel twoVariablePanel;

    IndependentVariableDialog$TwoVariablePanel$6(TwoVariablePanel panel) {
        twoVariablePanel = panel;
    }

    // edit the column values
    public void actionPerformed(ActionEvent e) {
        twoVariablePanel.editColColumnValuesAction();

    }
}
