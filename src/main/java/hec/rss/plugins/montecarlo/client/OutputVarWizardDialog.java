package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardDialog;
import hec.gui.WizardPanel;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCOutputVariable;

import java.awt.Cursor;
import java.awt.Dialog;

/**
 * This is a dialog with two panels one for each step in building a monte carlo Output variable.
 */
public class OutputVarWizardDialog extends WizardDialog {

    /**
     * Panel count of the two steps below; the title template also hard-codes "of 2".
     */
    int _wizardPanelCount = 2;
    private OutputVarLocationWizardPanel _locationPanel;
    private OutputVarTestWizardPanel _testPanel;
    //flag that must be returned to controller.
    private boolean _canceled = true;
    //true if we are editing an existing variable.
    private boolean _edit = false;
    public MCOutputVariable _variable;
    private boolean _isActive = true;
    private Dialog _parent;
    private MCOutputPanel _outputPanel;

    /**
     * Constructor takes a Table panel for reference so we can add a new row to the table when we're done building the variable.
     *
     * @param parent panel
     * @param modal
     * @param panel
     */
    public OutputVarWizardDialog(Dialog parent, boolean modal, MCOutputPanel panel) {
        super(parent, modal);
        _parent = parent;
        _outputPanel = panel;
    }

    @Override
    protected void buildControls() {
        super.buildControls();

        // The panel names given here and below must match the names passed to setNextPanelName,
        // setBackPanelName and setCurrentPanel.
        _locationPanel = new OutputVarLocationWizardPanel("Output Variable");
        //linking the two panels.
        _locationPanel.setNextPanelName("Test Criterion");

        addWizardPanel(_locationPanel);
        _testPanel = new OutputVarTestWizardPanel(this);
        _testPanel.setBackPanelName("Location and Variable");
        addWizardPanel(_testPanel);
        _windowListener = new OutputVarWindowListener(this);
        this.addWindowListener(_windowListener);
        this.setSize(700, 500);
        // Goes straight to the superclass, so the title is set without the step substitution of
        // the override below.
        super.setTitle("Output Variable Wizard - Step X of 2");
        this.setLocationRelativeTo(this.getParent());
    }

    /**
     * This method is used to fill the panels; variable is null unless we are editing.
     *
     * @param alt
     * @param variable
     */
    public void fillPanels(RssAlt alt, MCOutputVariable variable) {
        //variable could be null if we aren't editing.
        _variable = variable;
        _locationPanel.fillPanel(alt);
        _testPanel.fillEditPanel(variable, alt);

        // Only an existing variable marks the dialog as editing, which makes dialogFinished
        // replace the selected row instead of appending.
        if (_variable != null) {
            _edit = true;
            // Kept so the rebuilt variable returned by getOutputVariable keeps the active state it
            // had; new variables stay active.
            _isActive = _variable.isActive();
            //always start editing on the Test Criterion panel
            setCurrentPanel("Test Criterion");
        }
    }

    private OutputVarWindowListener _windowListener;

    public OutputVarLocationWizardPanel getLocationPanel() {
        return _locationPanel;
    }

    /**
     * Ignores the given title and rebuilds it from the template, replacing X with the current
     * step. For example, on the test panel it reads "Output Variable Wizard - Step 2 of 2". Only
     * the first digit is used, which holds while there are at most 9 steps.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle("Output Variable Wizard - Step X of 2"
                .replace('X', String.valueOf(getCurrentStep()).charAt(0)));
    }

    /**
     * Any panel other than the location panel counts as step 2.
     */
    protected int getCurrentStep() {
        WizardPanel wp = getCurrentPanel();
        if (wp == _locationPanel) {
            return 1;
        }
        return 2;
    }

    /**
     * Copies the name and variable from the current panel to the other one, so edits made on
     * either step show up on the other.
     */
    protected void changingPanels(String nextPanelName) {
        WizardPanel wp = getCurrentPanel();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (wp == _locationPanel) {
                _testPanel.setVariableName(_locationPanel.getVariableName());
                _testPanel.setVariable(_locationPanel.getVariable());
            } else if (wp == _testPanel) {
                _locationPanel.setVariable(_testPanel.getOutputVariable());
                _locationPanel.setSelectedValueTxt(_testPanel.getVariableName());
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    protected void dialogFinished() {
        // The prior cursor is saved and restored here rather than reset to the default.
        Cursor cursor = getCursor();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            MCOutputVariable var = getOutputVariable();
            if (var != null) {
                //When editing, replace the selected row in the table with the variable.
                if (_edit) {
                    _outputPanel.addVariable(_outputPanel.getSelectedRow(), var);
                } else {
                    //add the new row to the table.
                    _outputPanel.addVariable(-1, var);
                }
                _outputPanel.setModified(true);
            }
        } finally {
            setCursor(cursor);
        }
        _canceled = false;
        this.setVisible(false);
        _parent.setFocusable(true); // reset the parent dialog focusable flag
        dispose();
    }

    /**
     * Rebuilt from the test panel on every call, then given the active flag captured in
     * fillPanels.
     */
    public MCOutputVariable getOutputVariable() {
        _variable = _testPanel.getOutputVariable();
        _variable.setActive(_isActive);
        return _variable;
    }

    protected void dialogCanceled() {
        _canceled = true;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public boolean isCanceled() {
        return _canceled;
    }
}
