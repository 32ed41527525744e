/*
 * Opens a dialog that edits how an induced-surcharge rule samples its inflow time series: a
 * function, an offset in hours and a period in hours. fillForm loads these from the rule's
 * IndependentVariable. Picking a function enables or disables the offset and period fields through
 * ENABLED_STATES. OK calls save, which writes the function index, the negated offset and the
 * period back into that same IndependentVariable object, then hides the dialog. Cancel only hides
 * it. The field shows the offset with the opposite sign from the stored lag, so a stored lag of 2
 * appears as -2.
 */
package hec.rss.client;

import hec.rss.model.IndependentVariable;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.InflowTimeSeriesOptionModel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;

public class InflowTimeSeriesOptionsDialog extends JDialog {
    /**
     * save stores the selected index, not the text, so this order must match FUNCTION_TOOLTIPS and
     * the rows of ENABLED_STATES.
     */
    private String[] FUNCTION_VALUES = IndependentVariable.TS_FUNCTION_STRINGS;
    /**
     * Indexed by combo item index in ToolTipRenderer, one entry for each function.
     */
    String[] FUNCTION_TOOLTIPS = new String[]{ "Uses value at current compute time step",  //0
                                               "Uses value at end of last time step",  //1
                                               "Uses value offset number of hours prior to the current time step", //2
                                               "<html>Averages the value of the given number of hours starting<br>with <b>offset</b> number of hours prior to current time step</html>", //3
                                               "<html>Maximum value over the given number of hours starting<br>the <b>offset</b> number of hours prior to the current time step</html>", //4
                                               "<html>Minimum value over the given number of hours starting<br>the <b>offset</b> number of hours prior to the current time step</html>"};  //5
    /**
     * One row per function index, holding whether the offset field and the period field are
     * enabled. For example, index 2 (OFFSET) enables only the offset.
     */
    private boolean[][] ENABLED_STATES = new boolean[][]{//lagFld, periodFld
                                                              {false, false},           //NONE
                                                              {false, false},           //ENDING
                                                              {true, false},            //OFFSET
                                                              {true, true},             //AVG
                                                              {true, true},             //MAX
                                                              {true, true}};            //MIN
    private RmaJComboBox _functionCombo;
    private ButtonCmdPanel _OkCancelPanel;
    private RmaJDecimalField _lagFld;
    private RmaJDecimalField _periodFld;
    private InflowTimeSeriesOptionModel _inflowModel;
    private InducedSurchargeOpRule _rule;
    /**
     * The object that save writes to. It is taken from the rule in fillForm, so fillForm must run
     * before OK is pressed.
     */
    private IndependentVariable _independentVariable;

    /**
     * Builds the controls at once. The fields stay blank until fillForm or setTimeSeriesOptions
     * fills them.
     */
    InflowTimeSeriesOptionsDialog(Dialog parent, boolean modal){
        super(parent, modal);

        buildControls();
    }

    /**
     * Selecting the item fires the combo's listener, which updates the enabled states, so the
     * checks below already reflect the new function. Values for disabled fields are not written. A
     * lag of 2 is shown as an offset of -2.
     */
    public void setTimeSeriesOptions(String function, double lag, double width) {

        _functionCombo.setSelectedItem(function);

            if(_lagFld.isEnabled()) {
                _lagFld.setValue(lag * -1);
            }

            if(_periodFld.isEnabled()) {
                _periodFld.setValue(width);
            }

    }

    /**
     * NEGATIVE_INFINITY marks an unset lag or period, and such fields keep their current text.
     * When the rule has no variable, the fields are left untouched.
     */
    public void fillForm(InducedSurchargeOpRule rule) {
        _rule = rule;

        if(_rule.getIndependentVariable() != null) {
             _independentVariable = _rule.getIndependentVariable();

            _functionCombo.setSelectedItem(_independentVariable.getTimeSeriesFunction());

            if(_independentVariable.getTimeSeriesLag() != Double.NEGATIVE_INFINITY) {
                _lagFld.setValue(-1 * _independentVariable.getTimeSeriesLag());
            }

            if(_independentVariable.getTimeSeriesPeriod() != Double.NEGATIVE_INFINITY) {
                _periodFld.setValue(_independentVariable.getTimeSeriesPeriod());
            }
        }

        // The rule is given the dialog's variable, so the object save edits later is the one the
        // rule holds.
        _rule.setIndependentVariable(_independentVariable);

    }

    /**
     * The function is stored as the combo index. getLag negates the offset field, and the period
     * is stored as entered.
     */
    public void save() {
         _independentVariable.setTimeSeriesOptions(_functionCombo.getSelectedIndex(), getLag(), getPeriod());

    }

    /**
     * The grid rows hold, in order, the function, the offset, the period and the buttons.
     */
    protected void buildControls() {
        getContentPane().setLayout(new GridBagLayout());
        setTitle("Inflow Time Series Options");

        JLabel functionLabel = new JLabel("Function:");
        functionLabel.setDisplayedMnemonic('u');
        GridBagConstraints functionLabelGBConstraints = new GridBagConstraints();
        functionLabelGBConstraints.gridx = 0;
        functionLabelGBConstraints.gridy = 0;
        functionLabelGBConstraints.gridwidth = 1;
        functionLabelGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        functionLabelGBConstraints.fill = GridBagConstraints.NONE;
        functionLabelGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(functionLabel, functionLabelGBConstraints);
        _functionCombo = new RmaJComboBox(FUNCTION_VALUES);
        _functionCombo.setRenderer(new ToolTipRenderer(this));
        _functionCombo.setToolTipText("");
        GridBagConstraints functionComboGBConstraints = new GridBagConstraints();
        functionComboGBConstraints.gridx = 1;
        functionComboGBConstraints.gridy = 0;
        functionComboGBConstraints.gridwidth = 1;
        functionComboGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        functionComboGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        functionComboGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_functionCombo, functionComboGBConstraints);

        JLabel lagLabel = new JLabel("Offset (hours):");
        lagLabel.setDisplayedMnemonic('O');
        lagLabel.setToolTipText("Number of hours forward (+) or back (-) from current timestep (0)");
        GridBagConstraints lagLabelGBConstraints = new GridBagConstraints();
        lagLabelGBConstraints.gridx = 0;
        lagLabelGBConstraints.gridy = 1;
        lagLabelGBConstraints.gridwidth = 1;
        lagLabelGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        lagLabelGBConstraints.fill = GridBagConstraints.NONE;
        lagLabelGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(lagLabel, lagLabelGBConstraints);
        _lagFld = new RmaJDecimalField();
        lagLabel.setLabelFor(_lagFld);
        _lagFld.setToolTipText("Number of hours forward (+) or back (-) from current timestep (0)");
        GridBagConstraints lagFldGBConstraints = new GridBagConstraints();
        lagFldGBConstraints.gridx = 1;
        lagFldGBConstraints.gridy = 1;
        lagFldGBConstraints.gridwidth = 1;
        lagFldGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        lagFldGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        lagFldGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_lagFld, lagFldGBConstraints);

        JLabel periodLabel = new JLabel("Period (hours):");
        periodLabel.setDisplayedMnemonic('P');
        periodLabel.setToolTipText("Number of hours back from the Offset");
        GridBagConstraints periodLabelGBConstraints = new GridBagConstraints();
        periodLabelGBConstraints.gridx = 0;
        periodLabelGBConstraints.gridy = 2;
        periodLabelGBConstraints.gridwidth = 1;
        periodLabelGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        periodLabelGBConstraints.fill = GridBagConstraints.NONE;
        periodLabelGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(periodLabel, periodLabelGBConstraints);
        _periodFld = new RmaJDecimalField();
        // The period cannot go below zero hours.
        _periodFld.setMinValue(0);
        _periodFld.setToolTipText("Number of hours back from the Offset");
        periodLabel.setLabelFor(_periodFld);
        GridBagConstraints periodFldGBConstraints = new GridBagConstraints();
        periodFldGBConstraints.gridx = 1;
        periodFldGBConstraints.gridy = 2;
        periodFldGBConstraints.gridwidth = 1;
        periodFldGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        periodFldGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        periodFldGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_periodFld, periodFldGBConstraints);

        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one. Only the SELECTED event updates the fields.
        _functionCombo.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // Don't process event for item de-selection
                if (evt.getStateChange() == evt.DESELECTED) {
                    return;
                }

                functionComboSelected();
            }
        });

        _OkCancelPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        GridBagConstraints cbGBConstraints = new GridBagConstraints();
        cbGBConstraints.gridx = 1;
        cbGBConstraints.gridy = 3;
        cbGBConstraints.gridwidth = 1;
        cbGBConstraints.anchor = GridBagConstraints.NORTHWEST;
        cbGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        cbGBConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_OkCancelPanel, cbGBConstraints);

        _OkCancelPanel.addCmdPanelListener(new ButtonCmdPanelListener(){
            @Override
            public void buttonCmdActionPerformed(ActionEvent evt) {
                // OK falls through into the Cancel case after saving, so both buttons end by
                // hiding the dialog.
                switch (evt.getID()) {
                case ButtonCmdPanel.OK_BUTTON:
                    // Store the time series options, then close like Cancel
                    save();
                case ButtonCmdPanel.CANCEL_BUTTON:
                    setVisible(false);
                    break;
                }
            }
        });

        // The dialog is packed before positioning so its final size is known when it is centred on
        // the parent. The last call sets the field states for whichever item the combo starts on.
        pack();
        setLocationRelativeTo(getParent());
        functionComboSelected();
    }

    // Function selection changed
    protected void functionComboSelected() {
        int selected = _functionCombo.getSelectedIndex();
        // An index of -1 means nothing is selected. The early return keeps ENABLED_STATES from
        // being indexed with -1.
        if (selected == -1) {
            _lagFld.setEnabled(false);
            _periodFld.setEnabled(false);
            return;
        }
        boolean[] states = ENABLED_STATES[selected];
        _lagFld.setEnabled(states[0]);
        _periodFld.setEnabled(states[1]);
    }

    int getFunctionType() {
        return _functionCombo.getSelectedIndex();
    }

    //  Returns negative of value in the field
    double getLag() {
        // An offset of -2 in the field gives a stored lag of 2, the inverse of what fillForm
        // displays.
        return -1.0 * _lagFld.getValue();
    }

    double getPeriod() {
        return _periodFld.getValue();
    }

    /**
     * Validates the form see if it is complete
     * @return boolean true if form is valid
     */
    boolean isValidForm() {
        String error = null;
        if (_lagFld.isEnabled() && _lagFld.getText().length() == 0) {
            error = "Please enter an Offset amount";
        }
        else if (_periodFld.isEnabled() && _periodFld.getText().length() == 0) {
            error = "Please enter a Period amount";
        }

        if (error != null) {
            JOptionPane.showMessageDialog(this, error,
                                            "Incomplete Form",
                                            JOptionPane.INFORMATION_MESSAGE);
        }
        return (error == null);
    }

    /**
     * Sets the list's tooltip to the text of the function being rendered. Index -1 is the combo's
     * closed display cell, and it clears the tooltip.
     */
    private class ToolTipRenderer extends DefaultListCellRenderer {
        final InflowTimeSeriesOptionsDialog dialog;

        ToolTipRenderer(InflowTimeSeriesOptionsDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list,
                                                                value,
                                                                index,
                                                                isSelected,
                                                                cellHasFocus);
            if (index >= 0) {
                // The index lines up with the combo items because FUNCTION_TOOLTIPS follows
                // FUNCTION_VALUES in order.
                list.setToolTipText(dialog.FUNCTION_TOOLTIPS[index]);
            }
            else {
                list.setToolTipText("");
            }
            return comp;
        }
    }

}
