/*
 * Builds and runs a modal dialog that edits one report column's display options: interval, decimal
 * places, target units, width, visibility, summary statistics and value range limits. A caller
 * first calls fillForm with an options object and, if needed, setParameter, setColumnName and
 * setColumnTitleText, then shows the dialog. OK or Cancel only records _canceled and hides the
 * dialog. The caller checks isCanceled and calls saveForm, which writes the controls back into the
 * same options object and marks the parent as modified. Hiding the dialog stores its size and
 * location through ReportDialog under the prefix from getPropPrefix.
 */
package hec.rss.client.reports;

import hec.data.Parameter;
import hec.heclib.util.Unit;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import rma.lang.Modifiable;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;

public class ReportColumnOptionsEditor extends ReportDialog {

	/**
	 * Fixed choices for the interval combo; fillForm selects one by matching the options' interval
	 * string against these entries.
	 */
	private static final String[] intervalOptions = { "SOP", "EOP", "PAVG",
			"PCUM" };

	private RmaJComboBox _intervalCombo;
	private RmaJIntegerField _decPlacesFld;
	private RmaJComboBox _unitConversionCombo;
	private RmaJIntegerField _colWidthFld;
	private RmaJCheckBox _hiddenColCheck;
	private RmaJCheckBox _maxCheck;
	private RmaJCheckBox _timeMaxOccurredCheck;
	private RmaJCheckBox _minCheck;
	private RmaJCheckBox _timeMinOccurredCheck;
	private RmaJCheckBox _sumCheck;
	private RmaJCheckBox _countCheck;
	private RmaJCheckBox _averageCheck;
	private RmaJCheckBox _enableRangeLimitsCheck;
	private RmaJCheckBox _showClippedAsMissingCheck;
	private RmaJCheckBox _displayUnitsCheck;
	private JPanel _rangeLimitsPanel;
	private RmaJDecimalField _minRangeFld, _maxRangeFld;

	private JLabel _reportColumnName;

	/**
	 * Holds the OK and Cancel buttons; setVisible also reads it to find the OK button.
	 */
	ButtonCmdPanel _cmdpanel;

	/**
	 * Set only by the OK (false) and Cancel (true) handlers, and read through isCanceled once the
	 * modal dialog is hidden.
	 */
	boolean _canceled;

	/**
	 * The object passed to fillForm, kept by reference, so saveForm changes the caller's instance
	 * in place instead of returning a copy.
	 */
	private UserReportColumnOptions _currentOptions;

	private String _columnName;

	/**
	 * Receives setModified(true) on every saveForm so the owning editor sees that its report
	 * changed.
	 */
	private Modifiable _parentModifiable;

	/**
	 * The parent must implement Modifiable, because the cast throws ClassCastException otherwise;
	 * controls are built in the constructor, so the dialog is fully laid out before any fillForm
	 * call.
	 */
	public ReportColumnOptionsEditor(Dialog parent) {
		super(parent, true);
		setParentModifiable((Modifiable) parent);
		buildControls();
	}

	protected void buildControls() {
		getContentPane().setLayout(new GridBagLayout());

		setTitle("Report Column Options - ");

		// report column name
		JLabel colLabel = new JLabel("Report Column:");

		// One constraints object is reused for every cell; GridBagLayout copies the constraints on
		// each add, but any field not reset before the next add carries over from the previous
		// cell.
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(colLabel, c);

		_reportColumnName = new JLabel();
		colLabel.setLabelFor(_intervalCombo);
		c.gridx = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_reportColumnName, c);

		JSeparator sep = new JSeparator();

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 4;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(sep, c);

		// interval
		JLabel aLabel = new JLabel("Interval Option");
		aLabel.setDisplayedMnemonic('I');

		c.gridx = 0;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(aLabel, c);

		// The combo is built here, after the column-name label above was already linked to the
		// field while it was still unassigned.
		_intervalCombo = new RmaJComboBox(intervalOptions);
		_intervalCombo.setModifiable(true);

		aLabel.setLabelFor(_intervalCombo);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_intervalCombo, c);

		// number of decimal places
		aLabel = new JLabel("Num. Decimal Places");
		aLabel.setDisplayedMnemonic('N');

		c.gridy = 3;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(aLabel, c);

		_decPlacesFld = new RmaJIntegerField();
		// A negative decimal place count is rejected by the field's minimum of 0; column width
		// below uses the same bound.
		_decPlacesFld.setMinValue(0);

		aLabel.setLabelFor(_decPlacesFld);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_decPlacesFld, c);

		// unit conversion
		aLabel = new JLabel("Convert Units to");
		aLabel.setDisplayedMnemonic('p');

		c.gridy = 4;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(aLabel, c);

		_unitConversionCombo = new RmaJComboBox();
		_unitConversionCombo.setModifiable(true);

		aLabel.setLabelFor(_unitConversionCombo);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_unitConversionCombo, c);

		_displayUnitsCheck = new RmaJCheckBox("Display Units in Column Header");

		aLabel.setLabelFor(_unitConversionCombo);
		c.gridx = 0;
		c.gridy = 5;
		// gridwidth stays 2 from here through the Hidden Column row, since the column width rows
		// never reset it.
		c.gridwidth = 2;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_displayUnitsCheck, c);

		// column width
		aLabel = new JLabel("Column Width");
		aLabel.setDisplayedMnemonic('C');

		c.gridy = 6;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(aLabel, c);

		_colWidthFld = new RmaJIntegerField();
		_colWidthFld.setMinValue(0);
		aLabel.setLabelFor(_colWidthFld);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_colWidthFld, c);

		_hiddenColCheck = new RmaJCheckBox("Hidden Column");
		_hiddenColCheck.setMnemonic('H');
		c.gridy = 7;
		c.gridwidth = 2;
		c.gridx = 0;
		getContentPane().add(_hiddenColCheck, c);

		// summary statistics
		JPanel statsPanel = new JPanel(new GridBagLayout());
		statsPanel
				.setBorder(BorderFactory.createTitledBorder("Summary Statistics"));

		// The statistics box sits in column 2 and spans rows 2 to 8 (gridheight 7), beside the
		// interval, decimals, units, width and hidden rows.
		c.gridx = 2;
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 7;
		c.weighty = 0.1;
		getContentPane().add(statsPanel, c);

		_maxCheck = new RmaJCheckBox("Maximum");
		_maxCheck.setMnemonic('M');
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(3, 5, 0, 5);
		statsPanel.add(_maxCheck, c);

		_timeMaxOccurredCheck = new RmaJCheckBox("Time Max Occurred");
		_timeMaxOccurredCheck.setMnemonic('x');
		c.gridy = 1;
		statsPanel.add(_timeMaxOccurredCheck, c);

		_minCheck = new RmaJCheckBox("Minimum");
		_minCheck.setMnemonic('u');
		c.gridy = 2;
		statsPanel.add(_minCheck, c);

		_timeMinOccurredCheck = new RmaJCheckBox("Time Min Occurred");
		_timeMinOccurredCheck.setMnemonic('O');
		c.gridy = 3;
		statsPanel.add(_timeMinOccurredCheck, c);

		_averageCheck = new RmaJCheckBox("Average");
		_averageCheck.setMnemonic('A');
		c.gridy = 4;
		c.weighty = 0.1;
		statsPanel.add(_averageCheck, c);

		_sumCheck = new RmaJCheckBox("Sum");
		_sumCheck.setMnemonic('S');
		c.gridy = 5;
		statsPanel.add(_sumCheck, c);

		_countCheck = new RmaJCheckBox("Count");
		_countCheck.setMnemonic('t');
		c.gridy = 6;
		statsPanel.add(_countCheck, c);

		// range limits panel
		JPanel fillerPanel = new JPanel(new GridBagLayout());
		fillerPanel.setBorder(BorderFactory
				.createTitledBorder("Value Range Limits"));
		// Row 8 in the dialog; the controls added below use gridx and gridy inside fillerPanel's
		// own grid, not the dialog's.
		c.gridy = 8;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(fillerPanel, c);

		_enableRangeLimitsCheck = new RmaJCheckBox("Clip Values to Range");
		_enableRangeLimitsCheck.setMnemonic('V');
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		fillerPanel.add(_enableRangeLimitsCheck, c);

		// All three controls that clipping depends on (minimum, maximum, show-clipped-as-missing)
		// go in this panel, so enableRangeLimitsAction can switch them together.
		_rangeLimitsPanel = new EnabledJPanel(new GridBagLayout());
		c.gridy = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		fillerPanel.add(_rangeLimitsPanel, c);

		aLabel = new JLabel("Minimum:");
		aLabel.setDisplayedMnemonic('M');
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		_rangeLimitsPanel.add(aLabel, c);

		_minRangeFld = new RmaJDecimalField();
		aLabel.setLabelFor(_minRangeFld);
		_minRangeFld.setColumns(10);
		c.gridx = 1;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		_rangeLimitsPanel.add(_minRangeFld, c);

		aLabel = new JLabel("Maximum:");
		aLabel.setDisplayedMnemonic('x');
		c.gridy = 1;
		c.gridx = 0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		_rangeLimitsPanel.add(aLabel, c);

		_maxRangeFld = new RmaJDecimalField();
		aLabel.setLabelFor(_maxRangeFld);
		_maxRangeFld.setColumns(10);
		c.gridx = 1;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		_rangeLimitsPanel.add(_maxRangeFld, c);

		_showClippedAsMissingCheck = new RmaJCheckBox(
				"Show Clipped as Missing");
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.weightx = 0.5;
		c.fill = GridBagConstraints.NONE;
		_rangeLimitsPanel.add(_showClippedAsMissingCheck, c);

		// cmd panel (OK and Cancel buttons)
		_cmdpanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		c.gridy = 9;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.weightx = 1.0;
		c.insets = RmaInsets.insets(5, 5, 5, 5);
		getContentPane().add(_cmdpanel, c);

		// pack must run first so that setDefaultSize and setSizeAndLocation start from the
		// computed preferred size. Here the default is the packed width plus 50 pixels.
		pack();
		setLocationRelativeTo(getParent()); // center it
		setDefaultSize(getWidth() + 50, getHeight());

		//
		// handlers
		//
		_enableRangeLimitsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				enableRangeLimitsAction();
			}
		});

		// The event ID tells the two buttons apart; neither branch saves anything, so a caller
		// that skips saveForm after OK loses the edits.
		_cmdpanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(ActionEvent ae) {
				switch (ae.getID()) {
				case ButtonCmdPanel.OK_BUTTON:
					_canceled = false;
					setVisible(false);
					break;
				case ButtonCmdPanel.CANCEL_BUTTON:
					_canceled = true;
					setVisible(false);
					break;
				}
			}
		});

		// Runs last so a stored size and location from an earlier session replace the packed and
		// centered defaults. The location is used only if the window still overlaps the parent's
		// screen.
		setSizeAndLocation();
	}

	/**
	 * A null argument is ignored and leaves the form and _currentOptions as they were.
	 */
	public void fillForm(UserReportColumnOptions opts) {
		if (opts == null)
			return;

		// Blocks modified events while the controls are loaded programmatically, so filling the
		// form does not mark it dirty or add the asterisk to the title.
		setIgnoreModifiedEvents(true);

		_currentOptions = opts;
		_intervalCombo.setSelectedItem(_currentOptions.getInterval());
		_decPlacesFld.setValue(_currentOptions.getDecimalPlaces());
		_unitConversionCombo.setSelectedItem(String.valueOf( _currentOptions.getConvertUnits()));
		_displayUnitsCheck.setSelected(_currentOptions.isDisplayUnits());
		_colWidthFld.setValue(_currentOptions.getColumnWidth());
		_hiddenColCheck.setSelected(_currentOptions.isHidden());
		_maxCheck.setSelected(_currentOptions.isMaximumStats());
		_timeMaxOccurredCheck.setSelected(_currentOptions.isTimeMaxStats());
		_minCheck.setSelected(_currentOptions.isMinimumStats());
		_timeMinOccurredCheck.setSelected(_currentOptions.isTimeMinStats());
		_sumCheck.setSelected(_currentOptions.isSumStats());
		_countCheck.setSelected(_currentOptions.isCountStats());
		_averageCheck.setSelected(_currentOptions.isAverageStats());
		_enableRangeLimitsCheck.setSelected(_currentOptions.isRangeLimitsEnabled());
		_minRangeFld.setValue(_currentOptions.getMinRangeValue());
		_maxRangeFld.setValue(_currentOptions.getMaxRangeValue());
		_showClippedAsMissingCheck.setSelected(_currentOptions.isShowClippedAsMissing());

		// setSelected on the clip checkbox fires no ActionEvent, so the range panel's enabled
		// state has to be synced here by hand.
		enableRangeLimitsAction();

		setIgnoreModifiedEvents(false);
		// Clears any dirty state and resets the title without the trailing asterisk.
		setModified(false);
	}

	/**
	 * Writes every control into _currentOptions, creating a new options object if fillForm was
	 * never called. Always returns true.
	 */
	public boolean saveForm() {
		if (_currentOptions == null) {
			_currentOptions = new UserReportColumnOptions();
		}

		_currentOptions.setInterval((String) _intervalCombo.getSelectedItem());
		_currentOptions.setDecimalPlaces(_decPlacesFld.getValue());
		// The unit combo is empty when setParameter was never called or got a blank parameter. In
		// that case an empty string is stored instead of null.
		if (_unitConversionCombo.getSelectedItem() == null) {
			_currentOptions.setConvertUnits("");
		} else {
			_currentOptions.setConvertUnits((String) _unitConversionCombo
					.getSelectedItem());
		}
		_currentOptions.setDisplayUnits(_displayUnitsCheck.isSelected());
		_currentOptions.setColumnWidth(_colWidthFld.getValueUndefined());
		_currentOptions.setHidden(_hiddenColCheck.isSelected());
		_currentOptions.setMaximumStats(_maxCheck.isSelected());
		_currentOptions.setTimeMaxStats(_timeMaxOccurredCheck.isSelected());
		_currentOptions.setMinimumStats(_minCheck.isSelected());
		_currentOptions.setTimeMinStats(_timeMinOccurredCheck.isSelected());
		_currentOptions.setSumStats(_sumCheck.isSelected());
		_currentOptions.setCountStats(_countCheck.isSelected());
		_currentOptions.setAverageStats(_averageCheck.isSelected());
		_currentOptions.setRangeLimitsEnabled(_enableRangeLimitsCheck.isSelected());
		_currentOptions.setMinRangeValue(_minRangeFld.getValueUndefined());
		_currentOptions.setMaxRangeValue(_maxRangeFld.getValueUndefined());
		_currentOptions.setShowClippedAsMissing(_showClippedAsMissingCheck.isSelected());

		// The parent is marked modified even if no value changed, and the dialog's own flag is
		// then cleared.
		if (_parentModifiable != null)
			_parentModifiable.setModified(true);
		setModified(false);

		return true;
	}

	/**
	 * Called by the clip checkbox listener and by fillForm, so the min, max and clipped-as-missing
	 * controls follow the checkbox.
	 */
	public void enableRangeLimitsAction() {
		_rangeLimitsPanel.setEnabled(_enableRangeLimitsCheck.isSelected());
	}

	/**
	 * Meaningful only after an OK or Cancel press; before that it holds the field's initial false.
	 */
	public boolean isCanceled() {
		return _canceled;
	}

	public void setColumnName(String colName) {
		_reportColumnName.setText(colName);
	}

	/**
	 * Refills the unit combo with the units the parameter's units can be converted to. A null
	 * argument throws NullPointerException on trim, and a blank one leaves the combo unchanged.
	 */
	public void setParameter(String param) {
		param = param.trim();
		if (param.isEmpty())
			return;

		_unitConversionCombo.removeAllItems();
		// Unit system codes are passed as-is to Parameter.getUnitsStringForSystem; each one adds
		// its own list of conversion targets, so a unit can appear twice.
		int[] systemArray = { 1, 2 };

		// warn the user that this parameter will have no conversion units
		if (!Parameter.isValid(param)) {
			// Only a warning: the loop below still runs for an invalid parameter.
			JOptionPane
					.showMessageDialog(
							this,
							"Parameter - "
									+ param
									+ " is not a valid PriroVan parameter and will not have conversion units.",
							"Not a Valid Parameter", JOptionPane.WARNING_MESSAGE);
		}

		for (int i = 0; i < systemArray.length; i++) {
			String fromUnits = Parameter.getUnitsStringForSystem(param,
					systemArray[i]);
			String[] toUnitsList = Unit.getUnitsToConvertTo("English",
					fromUnits);

			for (int j = 0; j < toUnitsList.length; j++) {
				String temp = toUnitsList[j];
				// Keeps the text after the first '.', so "a.b" becomes "b". With no '.', indexOf
				// returns -1 and the whole string is kept.
				String toUnits = temp.substring(temp.indexOf('.') + 1,
						temp.length());
				_unitConversionCombo.addItem(toUnits);
			}
		}
		_unitConversionCombo.repaint();
	}

	/**
	 * Stores the name for setModified, which rebuilds the title from it and adds or drops the
	 * asterisk.
	 */
	public void setColumnTitleText(String title) {
		_columnName = title;
		setTitle("Report Column Options - " + _columnName);
	}

	/**
	 * Keeps the title in step with the dirty flag: "Report Column Options - name*" when modified,
	 * without the asterisk when not, and with an empty name if setColumnTitleText was never
	 * called.
	 */
	public void setModified(boolean b) {
		super.setModified(b);
		if (b) {
			setTitle("Report Column Options - "
					+ (_columnName != null ? _columnName : "") + "*");
		} else {
			setTitle("Report Column Options - "
					+ (_columnName != null ? _columnName : ""));
		}

	}

	/**
	 * When shown, the OK button becomes the root pane's default button in a later event-queue
	 * task, so Enter triggers OK.
	 */
	public void setVisible(final boolean b) {
		super.setVisible(b);
		if (b) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// make the OK button the default button
					getRootPane().setDefaultButton(
							_cmdpanel.getButton(ButtonCmdPanel.OK_BUTTON));
				}
			});
		} else {
			// Every hide, whether by OK, Cancel or the caller, saves the current size and location
			// so the next dialog opens the same way.
			saveSizeAndLocation();
		}

	}

	public Modifiable getParentModifiable() {
		return _parentModifiable;
	}

	/**
	 * Also set by the constructor from the parent dialog; replacing it redirects where saveForm
	 * reports changes.
	 */
	public void setParentModifiable(Modifiable modifiable) {
		_parentModifiable = modifiable;
	}

	/**
	 * get prefix for application property file settings of this class
	 * 
	 * @return prefix
	 */
	@Override
	public String getPropPrefix() {
		// ReportDialog adds ".windowSize" and ".windowLocation" to this prefix when saving and
		// restoring geometry.
		return "PriroVan.reports.columnOptionsEditor";
	}
}
