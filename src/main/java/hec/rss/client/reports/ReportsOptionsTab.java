/*
 * Lays out the report's option fields as label and field rows, copies a report's options into them
 * with fillPanel, and writes them back with savePanel. fillPanel must run first, because savePanel
 * writes only to the report it last received. The interval list is rebuilt by
 * updateIntervalComboBox whenever the manager's custom intervals change.
 */
package hec.rss.client.reports;

import hec.rss.model.ReportIntervalManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTextField;

/**
 * The Options tab of the user report editor: the reporting interval (a standard one or a custom
 * interval of the workspace) with the day, hour and month it falls on, and how dates and columns
 * are shown.
 */
public class ReportsOptionsTab extends CutCopyPastePanel
{
	/**
	 * The order matters: savePanel passes the combo index straight to setReportInterval, so an
	 * index below this array's length is a standard interval and one at or past it is a custom
	 * name.
	 */
	private static final String[] STANDARD_INTERVALS = {UserReportOptions.EACH_STEP_INTERVAL_STRING,
			UserReportOptions.DAILY_INTERVAL_STRING, UserReportOptions.WEEKLY_INTERVAL_STRING,
			UserReportOptions.MONTHLY_INTERVAL_STRING, UserReportOptions.YEARLY_INTERVAL_STRING};
	/**
	 * The index in this array is the stored day-of-week value, so 0 is Sunday; fillPanel clamps
	 * out-of-range values into 0 to 6.
	 */
	private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December"};

	/**
	 * Set by fillPanel even when null, and read by savePanel as the target of the write-back.
	 */
	private UserReport _selectedReport;
	private final RmaJComboBox<String> _intervalCombo = new RmaJComboBox<>();
	private final RmaJIntegerField _dayOfMonthFld = new RmaJIntegerField();
	private final RmaJComboBox<String> _dayOfWeekCombo = new RmaJComboBox<>(DAYS);
	private final RmaJTextField _hourOfDayFld = new RmaJTextField();
	private final RmaJComboBox<String> _monthCombo = new RmaJComboBox<>(MONTHS);
	private final RmaJComboBox<String> _datePeriodCombo = new RmaJComboBox<>(UserReportOptions.DATE_INTERVAL_OPTIONS);
	private final RmaJCheckBox _showTimeCheck = new RmaJCheckBox("Show Time");
	private final RmaJCheckBox _showDayOfWeekCheck = new RmaJCheckBox("Show Day of Week");
	private final RmaJIntegerField _dateColWidthFld = new RmaJIntegerField();
	private final RmaJIntegerField _minColWidthFld = new RmaJIntegerField();

	public ReportsOptionsTab()
	{
		setLayout(new GridBagLayout());
		// Post-incrementing row puts each addRow call on the next grid line, and the two
		// checkboxes continue the count below the eight label rows.
		int row = 0;
		addRow(row++, "Report Interval:", _intervalCombo);
		addRow(row++, "Day of Month:", _dayOfMonthFld);
		addRow(row++, "Day of Week:", _dayOfWeekCombo);
		addRow(row++, "Hour of Day (hhmm):", _hourOfDayFld);
		addRow(row++, "Reporting Month:", _monthCombo);
		addRow(row++, "Date Column Period:", _datePeriodCombo);
		addRow(row++, "Date Column Width:", _dateColWidthFld);
		addRow(row++, "Minimum Column Width:", _minColWidthFld);
		add(_showTimeCheck, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));
		// Only this last row has vertical weight, so spare height collects in it with the checkbox
		// anchored at its top, keeping the form packed upward.
		add(_showDayOfWeekCheck, new GridBagConstraints(1, row++, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));
		// Offers only the standard intervals until a manager is passed in through
		// updateIntervalComboBox.
		updateIntervalComboBox(null);
	}

	/**
	 * The label goes in column 0 with no weight, and the field goes in column 1 with horizontal
	 * weight, so only the fields stretch with the panel's width.
	 */
	private void addRow(int row, String label, javax.swing.JComponent field)
	{
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0));
	}

	/**
	 * Offers the standard intervals followed by the custom intervals of the manager, keeping the
	 * selection when it is still offered.
	 */
	public void updateIntervalComboBox(ReportIntervalManager manager)
	{
		// The selection is read before removeAllItems clears it, then set again by value once the
		// list is rebuilt.
		Object selected = _intervalCombo.getSelectedItem();
		_intervalCombo.removeAllItems();
		for (String interval : STANDARD_INTERVALS)
			_intervalCombo.addItem(interval);
		if (manager != null)
		{
			for (Object name : manager.getCustomeIntervalNameList())
				_intervalCombo.addItem(String.valueOf(name));
		}
		if (selected != null)
			_intervalCombo.setSelectedItem(selected);
	}

	public void fillPanel(UserReport report)
	{
		_selectedReport = report;
		// With a null report, or one without options, the widgets keep their previous values, and
		// savePanel will still write those values into this report, creating options if needed.
		if (report == null || report.getOptions() == null)
			return;
		UserReportOptions options = report.getOptions();
		_intervalCombo.setSelectedItem(options.getReportIntervalString());
		_dayOfMonthFld.setValue(options.getDayOfMonth());
		// Clamped so a bad stored value still selects an entry: for example, 9 selects Saturday
		// and -1 selects Sunday.
		_dayOfWeekCombo.setSelectedIndex(Math.max(0, Math.min(DAYS.length - 1, options.getDayOfWeek())));
		_hourOfDayFld.setText(options.getHourOfDay());
		_monthCombo.setSelectedIndex(Math.max(0, Math.min(MONTHS.length - 1, options.getReportingMonth())));
		_datePeriodCombo.setSelectedItem(options.getDateColumnPeriod());
		_showTimeCheck.setSelected(options.isShowTime());
		_showDayOfWeekCheck.setSelected(options.isShowDayOfWeek());
		_dateColWidthFld.setValue(options.getDateColWidth());
		_minColWidthFld.setValue(options.getDefaultMinColWidth());
	}

	@Override
	public boolean savePanel()
	{
		// With no report, the method reports success without writing anything.
		if (_selectedReport == null)
			return true;
		UserReportOptions options = _selectedReport.getOptions();
		if (options == null)
		{
			options = new UserReportOptions();
			_selectedReport.setOptions(options);
		}
		// For example, with five standard entries, index 2 saves interval 2 (weekly) and index 5
		// saves the first custom name. An index of -1, meaning no selection, leaves the stored
		// interval unchanged.
		int interval = _intervalCombo.getSelectedIndex();
		if (interval >= STANDARD_INTERVALS.length)
			options.setCustomInterval((String) _intervalCombo.getSelectedItem());
		else if (interval >= 0)
			options.setReportInterval(interval);
		options.setDayOfMonth(_dayOfMonthFld.getValue());
		options.setDayOfWeek(_dayOfWeekCombo.getSelectedIndex());
		options.setHourOfDay(_hourOfDayFld.getText());
		options.setReportingMonth(_monthCombo.getSelectedIndex());
		options.setDateColumnPeriod((String) _datePeriodCombo.getSelectedItem());
		options.setShowTime(_showTimeCheck.isSelected());
		options.setShowDayOfWeek(_showDayOfWeekCheck.isSelected());
		options.setDateColWidth(_dateColWidthFld.getValue());
		options.setDefaultMinColWidth(_minColWidthFld.getValue());
		return true;
	}
}
