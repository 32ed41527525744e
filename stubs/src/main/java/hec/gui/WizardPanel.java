// Stand-in for the maker's UI library: one step of a wizard, naming the steps before and after it.
package hec.gui;

import java.awt.LayoutManager;

import rma.swing.RmaJPanel;

public abstract class WizardPanel extends RmaJPanel {
    private String _nextPanelName;
    private String _backPanelName;

    public WizardPanel() {
    }

    public WizardPanel(LayoutManager layout) {
        super(layout);
    }

    /** The name the wizard knows this step by. */
    public abstract String getPanelName();

    /** Whether the step's input allows going on. */
    public abstract boolean isValidPanel();

    public String getNextPanelName() {
        return _nextPanelName;
    }

    public void setNextPanelName(String name) {
        _nextPanelName = name;
    }

    public String getBackPanelName() {
        return _backPanelName;
    }

    public void setBackPanelName(String name) {
        _backPanelName = name;
    }
}
