/*
 * Dialog for editing one value on a W2 model: the selective withdrawal target temperature in
 * degrees C. The constructor builds the field and the OK/Cancel buttons, then fillForm loads the
 * model's current record into the field. OK runs saveForm, which writes the field back into that
 * record and sets it on the model. An empty field and a missing record both map to the same large
 * negative undefined value.
 */
package hec.rss.plugins.w2.client;

import hec.rss.plugins.w2.model.SelectiveWithdrawalData;
import hec.rss.plugins.w2.model.W2Model;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;

public class SelectiveWithdrawalEditor extends RmaJDialog {

    private RmaJTextField _w2OutputFileFld;
    private RmaJTextField _prirovanBpartFld;

    private RmaJDecimalField _targetTemperatureFld;
    private ButtonCmdPanel _cmdPanel;
    protected boolean _canceled;
    private W2Model _model;
    private AltW2Panel _altPanel;
    private SelectiveWithdrawalData _selectiveWithdrawalData;

    public SelectiveWithdrawalEditor(Dialog d, boolean modal, W2Model model, AltW2Panel altPanel) {
        super(d, modal);
        _model = model;
        _altPanel = altPanel;
        buildControls();
        addListeners();
        fillForm();
        pack();
        // Width is fixed at 300, while height follows the packed preferred size.
        setSize(300, getPreferredSize().height);
        setLocationRelativeTo(getParent());
    }

    /**
     * Set up all of the controls needed for the Selective Withdrawal Editor UI
     */
    protected void buildControls() {
        getContentPane().setLayout(new GridBagLayout());
        setTitle("Selective Withdrawal Editor");

        JLabel targetTemperatureLabel = new JLabel("Target Temperature (deg C):");
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        // The label and field sit on grid row 2; the buttons go to row 10 and span both columns.
        gb.gridy = 2;
        gb.weightx = 0.;
        gb.weighty = 0.;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.NONE;
        gb.insets = RmaInsets.INSETS5505;
        getContentPane().add(targetTemperatureLabel, gb);
        _targetTemperatureFld = new RmaJDecimalField();
        _targetTemperatureFld.setMinValue(0.);
        gb.gridx = 1;
        gb.gridy = 2;
        gb.weightx = 1.;
        gb.weighty = 0.;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.insets = RmaInsets.INSETS5505;
        getContentPane().add(_targetTemperatureFld, gb);
        // OK and Cancel buttons
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 10;
        gb.weightx = 1.;
        gb.weighty = 0.;
        gb.gridwidth = 2;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.insets = RmaInsets.insets(5, 5, 5, 5);
        getContentPane().add(_cmdPanel, gb);
    }

    protected void addListeners() {
        _cmdPanel.addCmdPanelListener(new SelectiveWithdrawalEditor$1(this));
    }

    public boolean isCanceled() {
        return _canceled;
    }

    protected void saveForm() {
        // an empty field yields the undefined value
        double temperature = _targetTemperatureFld.getValueUndefined(-3.4028234663852886E38);
        // With no model nothing is stored, so OK then only hides the dialog.
        if (_model != null) {
            // fillForm always leaves a record when the model is set, so this keeps the model's
            // existing object and updates only its target temperature.
            if (_selectiveWithdrawalData == null) {
                _selectiveWithdrawalData = new SelectiveWithdrawalData();
            }
            _selectiveWithdrawalData.setTargetTemperature(temperature);
            _model.setSelectiveWithdrawalData(_selectiveWithdrawalData);
        }
    }

    private void fillForm() {
        // Without a model the field is left empty.
        if (_model == null) {
            return;
        }
        _selectiveWithdrawalData = _model.getSelectiveWithdrawalData();
        if (_selectiveWithdrawalData == null) {
            // A model with no record gets a new one whose target is the undefined value, and
            // saveForm then reuses it.
            _selectiveWithdrawalData = new SelectiveWithdrawalData(-3.4028234663852886E38);
        }
        _targetTemperatureFld.setValue(_selectiveWithdrawalData.getTargetTemperature());
    }

}
