/*
 * Lets a user pick a time-series function and enter an offset and a period in hours. The combo's
 * selected index picks a row of ENABLED_STATES, and that row decides whether the offset and period
 * fields are enabled. Selection changes reach functionComboSelected through FunctionComboListener.
 * setTimeSeriesOptions pre-fills the panel, and callers read getFunctionType, getLag and getPeriod
 * after isValidForm passes. Offsets are shown with the opposite sign to the lag value that is
 * stored.
 */
package hec.rss.client;

import hec.rss.model.IndependentVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;

public class TimeSeriesOptionsPanel extends JPanel {
	/**
	 * Combo items; the selected index is also used to look up FUNCTION_TOOLTIPS and
	 * ENABLED_STATES.
	 */
	private String[] FUNCTION_VALUES = IndependentVariable.TS_FUNCTION_STRINGS;
	String[] FUNCTION_TOOLTIPS = { "Uses value at current time step",
			"Uses value at end of last time step",
			"Uses value offest number of hours relative to the current time step",
			"<html>Averages the value of the given number of hours prior<br>to <b>offset</b> hours relative to current time step</html>",
			"<html>Maximum value over the given number of hours prior<br>tp <b>offset</b> hours relative to the current time step</html>",
			"<html>Minimum value over the given number of hours prior<br>to <b>offset</b> hours relative to the current time step</html>" };
	/**
	 * One row per combo index as {offset enabled, period enabled}. The first two functions use
	 * neither field, the third uses only the offset, and the last three use both.
	 */
	private boolean[][] ENABLED_STATES = { { false, false },
			{ false, false }, { true, false }, { true, true }, { true, true },
			{ true, true } };

	private RmaJComboBox _functionCombo;

	private RmaJDecimalField _lagFld;

	private RmaJDecimalField _periodFld;

	private JLabel _periodLabel;

	TimeSeriesOptionsPanel() {
		super(new GridBagLayout());
		buildControls();
	}

	protected void buildControls() {
		this.setBorder(BorderFactory.createTitledBorder("Time Series Options"));

		JLabel functionLabel = new JLabel("Function:");
		functionLabel.setDisplayedMnemonic('u');

		GridBagConstraints consts = new GridBagConstraints();
		consts.gridx = 0;
		consts.gridy = 0;
		consts.gridwidth = 1;
		consts.anchor = GridBagConstraints.NORTHWEST;
		consts.fill = GridBagConstraints.NONE;
		consts.insets = RmaInsets.insets(5, 5, 0, 5);
		add(functionLabel, consts);

		_functionCombo = new RmaJComboBox(FUNCTION_VALUES);
		_functionCombo.setRenderer(new TimeSeriesOptionsPanel$ToolTipRenderer(this));
		_functionCombo.setToolTipText("");
		consts = new GridBagConstraints();
		consts.gridx = 1;
		consts.gridy = 0;
		consts.gridwidth = 1;
		consts.anchor = GridBagConstraints.NORTHWEST;
		consts.fill = GridBagConstraints.HORIZONTAL;
		consts.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_functionCombo, consts);

		JLabel l = new JLabel("Offset (hours):");
		l
				.setToolTipText("Number of hours forward (+) or back (-) from current timestep (0)");
		l.setDisplayedMnemonic('L');
		consts = new GridBagConstraints();
		consts.gridx = 0;
		consts.gridy = 1;
		consts.gridwidth = 1;
		consts.anchor = GridBagConstraints.NORTHWEST;
		consts.fill = GridBagConstraints.NONE;
		consts.insets = RmaInsets.insets(5, 5, 0, 5);
		add(l, consts);

		_lagFld = new RmaJDecimalField();
		_lagFld
				.setToolTipText("Number of hours forward (+) or back (-) from current timestep (0)");
		l.setLabelFor(_lagFld);

		consts = new GridBagConstraints();
		consts.gridx = 1;
		consts.gridy = 1;
		consts.gridwidth = 1;
		consts.anchor = GridBagConstraints.NORTHWEST;
		consts.fill = GridBagConstraints.HORIZONTAL;
		consts.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_lagFld, consts);

		_periodLabel = new JLabel("Period (hours):");
		_periodLabel.setDisplayedMnemonic('P');
		_periodLabel.setToolTipText("Number of hours back from the Offset");
		consts = new GridBagConstraints();
		consts.gridx = 0;
		consts.gridy = 2;
		consts.gridwidth = 1;
		consts.anchor = GridBagConstraints.NORTHWEST;
		consts.fill = GridBagConstraints.NONE;
		consts.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_periodLabel, consts);

		_periodFld = new RmaJDecimalField();
		// The period cannot be negative.
		_periodFld.setMinValue(0.0);
		_periodLabel.setLabelFor(_periodFld);
		_periodFld.setToolTipText("Number of hours back from the Offset");
		consts = new GridBagConstraints();
		consts.gridx = 1;
		consts.gridy = 2;
		consts.gridwidth = 1;
		consts.anchor = GridBagConstraints.NORTHWEST;
		consts.fill = GridBagConstraints.HORIZONTAL;
		consts.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_periodFld, consts);

		_functionCombo.addItemListener(new TimeSeriesOptionsPanel$FunctionComboListener(this));
		// Called once here because the listener fires only on later changes, so the starting
		// enablement must be set for the initial selection.
		functionComboSelected();
	}

	/**
	 * Enables the offset and period fields according to the selected
	 * function.
	 */
	protected void functionComboSelected() {
		// -1 means no selection; both fields are then disabled.
		int idx = _functionCombo.getSelectedIndex();
		if (idx == -1) {
			_lagFld.setEnabled(false);
			_periodFld.setEnabled(false);
			return;
		}

		// get pars of function
		boolean[] pars = ENABLED_STATES[idx];
		_lagFld.setEnabled(pars[0]);
		_periodFld.setEnabled(pars[1]);

	}

	protected void disableAllFields() {
		// Selecting index 0 first leaves the function showing the first entry, whose row disables
		// both fields.
		_functionCombo.setSelectedIndex(0);
		_functionCombo.setEnabled(false);
		_functionCombo.setEditable(false);
		_lagFld.setEnabled(false);
		_periodFld.setEnabled(false);
	}

	protected void enableDefineZoneFields() {
		_functionCombo.setEnabled(true);
		// functionComboSelected is called directly because setSelectedIndex fires no item event
		// when index 1 is already selected.
		_functionCombo.setSelectedIndex(1);
		functionComboSelected();
	}

	protected void enableAllFields() {
		_functionCombo.setEnabled(true);
		_functionCombo.setSelectedIndex(1);
		functionComboSelected();
	}

	int getFunctionType() {
		return _functionCombo.getSelectedIndex();
	}

	/**
	 * Returns the lag amount for the Time series variable. The value is
	 * returned as a negative value, so +3 becomes -3
	 * 
	 * @return the negated offset
	 */
	double getLag() {
		// For example, a user who types 3 gets -3. setTimeSeriesOptions negates the value back
		// when filling the field.
		return -1.0 * _lagFld.getValue();
	}

	double getPeriod() {
		return _periodFld.getValue();
	}

	boolean isValidForm() {
		String errorMsg = null;
		// Only enabled fields are checked, and only for empty text. If both are empty, only the
		// offset message is shown.
		if (_lagFld.isEnabled() && _lagFld.getText().length() == 0)
			errorMsg = "Please enter an Offest amount";
		else if (_periodFld.isEnabled() && _periodFld.getText().length() == 0)
			errorMsg = "Please enter a Period amount";
		if (errorMsg != null)
			JOptionPane.showMessageDialog(this, errorMsg, "Incomplete Form",
					JOptionPane.INFORMATION_MESSAGE);
		if (errorMsg != null)
			return false;
		return true;
	}

	public void setTimeSeriesOptions(String functionName, double lag,
			double period) {
		// setSelectedItem fires the listener straight away, so the isEnabled checks below see the
		// new function's states. Fields that stay disabled keep their old text.
		_functionCombo.setSelectedItem(functionName);
		if (_lagFld.isEnabled())
			_lagFld.setValue(-lag);
		if (_periodFld.isEnabled())
			_periodFld.setValue(period);
	}

	public void clearPanel() {
		_lagFld.setText("");
		_periodFld.setText("");
		// Index 1 disables both fields, but through the listener only if the selection actually
		// changes.
		_functionCombo.setSelectedIndex(1);
	}
}
