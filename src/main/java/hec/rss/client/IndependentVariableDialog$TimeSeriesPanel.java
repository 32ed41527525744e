package hec.rss.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTextField;
import rma.swing.text.DssPathnamePartDocument;

/**
 * Entry of a named time-series variable with its time-series options, plus an optional define-zone
 * check box.
 */
public class IndependentVariableDialog$TimeSeriesPanel extends JPanel {

    RmaJTextField _nameTxt;               // text field to hold the time series name
    TimeSeriesOptionsPanel _tsOptionsPanel; // panel to handle the TimeSeries Options
    RmaJCheckBox jDefineZoneWithTimeSeriesCheck;
    final IndependentVariableDialog dialog;

    IndependentVariableDialog$TimeSeriesPanel(IndependentVariableDialog dialog) {
        super(new GridBagLayout());
        this.dialog = dialog;
        buildControls();
    }

    protected void buildControls() {
        // layout for the time series variable name

        JLabel l = new JLabel("Variable Name:");
        l.setDisplayedMnemonic('V');
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(l,gbc);

        _nameTxt = new RmaJTextField();
        _nameTxt.setDocument(new DssPathnamePartDocument());

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(_nameTxt,gbc);

        _tsOptionsPanel = new TimeSeriesOptionsPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(_tsOptionsPanel,gbc);

        // The check box is only built for a time-series dialog. Otherwise
        // jDefineZoneWithTimeSeriesCheck stays null.
        if(dialog._isTimeSeries) {
            jDefineZoneWithTimeSeriesCheck = new RmaJCheckBox("Define Zone with Time-Series");
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.gridwidth = 2;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = RmaInsets.insets(5,5,0,5);
            add(jDefineZoneWithTimeSeriesCheck,gbc);
            // The initial state comes from the dialog's flag. Checked disables every option field;
            // unchecked enables the define-zone fields.
            jDefineZoneWithTimeSeriesCheck.setSelected(dialog._isTimeSeriesChecked);
            if(jDefineZoneWithTimeSeriesCheck.isSelected()) {
                _tsOptionsPanel.disableAllFields();
            } else {
                _tsOptionsPanel.enableDefineZoneFields();
            }
            
            // Each toggle writes the new state back to dialog._isTimeSeriesChecked, so the
            // dialog's flag follows the box.
            jDefineZoneWithTimeSeriesCheck.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object source = e.getSource();
                    if(source == jDefineZoneWithTimeSeriesCheck) {
                        if(jDefineZoneWithTimeSeriesCheck.isSelected()) {
                            // Checking disables both the name field and all option fields.
                            _nameTxt.setEnabled(false);
                            _tsOptionsPanel.disableAllFields();
                            dialog._isTimeSeriesChecked = true;
                        } else {
                            _nameTxt.setEnabled(true);
                            _tsOptionsPanel.enableAllFields();
                            dialog._isTimeSeriesChecked = false;
                        }
                    }
                }
            });
        }
    }


    protected void setTSOptionVisible(boolean v) {
        _tsOptionsPanel.setVisible(v);
    }
    /**
     * Clear all of the fields in this panel
     */
    void clearPanel() {
        _nameTxt.setText("");
        _tsOptionsPanel.clearPanel();
    }

    /**
     * Get the Time-Series function
     *
     * @return the function type
     */
    public int getTimeSeriesOptionFunction() {
        return _tsOptionsPanel.getFunctionType();         
    }

    /**
     * get the Time-Series lag
     *
     * @return the lag
     */
    public double getTimeSeriesOptionLag() {
        return _tsOptionsPanel.getLag();
    }

    /**
     * get the Time-Series period
     *
     * @return The period
     */
    public double getTimeSeriesOptionPeriod() {
        return _tsOptionsPanel.getPeriod();
    }

    /**
     * Get the name of the Time-Series
     *
     * @return the name of the time-series
     */
    public String getTimeSeriesName() {
        return _nameTxt.getText();
    }

    /**
     * Set the name of the Time-Series
     *
     * @param name the name of the time-series
     */
    public void setTimeSeriesName(String name) {
        _nameTxt.setText(name);
    }

    /**
     * validate that all of the information has been entered in this panel
     *
     * @return boolean flag indicating all of the information has been entered
     */
    public boolean isValidForm() {
        // Options are validated first. An empty name then stops the form with a message, but a
        // whitespace-only name passes.
        if(!_tsOptionsPanel.isValidForm()) return false;
        if(getTimeSeriesName().length() == 0) {
            JOptionPane.showMessageDialog(this,"No Variable Name Entered", "Incomplete Form", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;  // all fields have been entered, so the form is filled out correctly
    }

    /**
     * set the time series options
     *
     * @param function function string
     * @param lag double lag value
     * @param period double period value
     */
    public void setTimeSeriesOptions(String function, double lag, double period) {
        _tsOptionsPanel.setTimeSeriesOptions(function, lag, period);
    }

    /**
     * Enable or disable all fields in this panel
     *
     * @param disable boolean flag
     */
    public void disableAllFields(boolean disable) {
        _nameTxt.setEnabled(!disable);
        if (disable) _tsOptionsPanel.disableAllFields();
        else         _tsOptionsPanel.enableAllFields();
    }


}
