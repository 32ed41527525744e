/*
 * Edits clones of the container's generation patterns, one per season keyed by its start date, and
 * writes them back only on OK. The season, pattern type and adjustment combos all drive one 24-row
 * table. Choosing a season first stores the table into the pattern shown so far, then fills the
 * table from the new one, so _currentSeason names the pattern the table holds. The _filling flag
 * marks changes the code makes to its own controls, so listeners that check it neither count them
 * as edits nor reload the table. Call fillPanel before showing the dialog; read isCanceled and
 * isModified after it hides.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.rss.model.PowerGenerationPatternContainer;
import hec.rss.model.SystemPwrGenerationPattern;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Edits a power generation pattern container: the hourly generation pattern of each season (one
 * season unless the pattern is seasonal), for the whole week, for weekdays and the weekend, or for
 * each day, and how the pattern is adjusted to the daily generation. OK writes the edits into the
 * container; Cancel leaves it unchanged.
 */
public class PowerGenerationDialog extends RmaJDialog implements ButtonCmdPanelListener
{
	/**
	 * These three arrays share indexes: a type's position here is its index in PATTERN_TYPE_IDS,
	 * in PATTERN_COLUMNS and in the type combo.
	 */
	private static final String[] PATTERN_TYPES = {"Same Every Day", "Weekdays and Weekend", "Each Day"};
	private static final int[] PATTERN_TYPE_IDS = {SystemPwrGenerationPattern.POWER_GEN_ALL_WEEK,
			SystemPwrGenerationPattern.POWER_GEN_WEEK_DAY_END, SystemPwrGenerationPattern.POWER_GEN_DAY};
	/**
	 * Each set starts with the read-only Hour column, and each further column is one day group.
	 * Type index i therefore has PATTERN_COLUMNS[i].length - 1 value columns: 1, 2 or 7.
	 */
	private static final String[][] PATTERN_COLUMNS = {{"Hour", "All Days"}, {"Hour", "Weekday", "Weekend"},
			{"Hour", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}};
	/**
	 * Index 0 maps to PATTERN_ADJUST_SLIDE and index 1 to PATTERN_ADJUST_SCALE, both in fillTable
	 * and in storeTable.
	 */
	private static final String[] ADJUST_METHODS = {"Slide", "Scale"};

	/**
	 * Set by fillPanel and written to only by OK.
	 */
	private PowerGenerationPatternContainer _container;
	/** The patterns being edited, by season start date ("01Jan"). */
	private Map<String, SystemPwrGenerationPattern> _patterns = new LinkedHashMap<>();
	/**
	 * Key of the pattern the table shows. It is null when there is nothing to store back before
	 * the next season is loaded.
	 */
	private String _currentSeason;
	/**
	 * Starts true and is reset by every setVisible(true), so a reopened dialog reports canceled
	 * unless OK is pressed again.
	 */
	private boolean _canceled = true;
	/**
	 * Set by edits to the combos, the seasonal box or the seasons. Cell edits are tracked
	 * separately by _table.isModified.
	 */
	private boolean _changed;
	/**
	 * True while code sets the controls itself. changed() and typeChanged ignore events fired
	 * meanwhile.
	 */
	private boolean _filling;

	private RmaJCheckBox _seasonalCheck = new RmaJCheckBox("Seasonal Pattern");
	private JButton _seasonsButton = new JButton("Seasons...");
	private RmaJComboBox _seasonCombo = new RmaJComboBox();
	private RmaJComboBox _typeCombo = new RmaJComboBox(PATTERN_TYPES);
	private RmaJComboBox _adjustCombo = new RmaJComboBox(ADJUST_METHODS);
	/**
	 * Starts with the one-column set; fillTable resizes and relabels it for the selected type.
	 */
	private RmaJTable _table = new RmaJTable(this, PATTERN_COLUMNS[0]);
	private ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	public PowerGenerationDialog(Frame parent, String title, boolean modal)
	{
		super(parent, modal);
		setTitle(title);
		buildControls();
	}

	public PowerGenerationDialog(Dialog parent, String title, boolean modal)
	{
		super(parent, modal);
		setTitle(title);
		buildControls();
	}

	private void buildControls()
	{
		getContentPane().setLayout(new GridBagLayout());
		JPanel top = new JPanel(new GridBagLayout());
		// RELATIVE gridx places each added component to the right of the one before. Setting gridy
		// to 1 starts the second row.
		GridBagConstraints c = new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		top.add(_seasonalCheck, c);
		top.add(_seasonsButton, c);
		top.add(new JLabel("Season Starting:"), c);
		top.add(_seasonCombo, c);
		c.gridy = 1;
		top.add(new JLabel("Pattern:"), c);
		top.add(_typeCombo, c);
		top.add(new JLabel("Adjustment:"), c);
		top.add(_adjustCombo, c);
		getContentPane().add(top, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0));
		_table.setAddRemoveEnabled(false);
		// The ipady of 300 adds 300 pixels to the table's preferred height.
		getContentPane().add(_table.getScrollPane(), new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.insets(5, 5, 0, 5), 0, 300));
		getContentPane().add(_cmdPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0));

		_cmdPanel.addCmdPanelListener(this);
		_seasonalCheck.addActionListener(e -> seasonalChanged());
		_seasonsButton.addActionListener(e -> editSeasons());
		_seasonCombo.addActionListener(e -> seasonSelected());
		_typeCombo.addActionListener(e -> typeChanged());
		_adjustCombo.addActionListener(e -> changed());
		registerEscapeKey(true);
	}

	private void changed()
	{
		// Only user changes count; events fired while _filling is set are dropped.
		if (!_filling)
			_changed = true;
	}

	/**
	 * Shows copies of the container's patterns; the first season is selected.
	 */
	public void fillPanel(PowerGenerationPatternContainer container)
	{
		_container = container;
		// The patterns are cloned so edits touch only copies until OK. The LinkedHashMap keeps the
		// container's date order, which sets the combo order and which season comes first.
		_patterns.clear();
		for (String date : container.getPwrGenPaternDates())
		{
			_patterns.put(date, (SystemPwrGenerationPattern) container.getPwrGenPattern(date).clone());
		}
		_filling = true;
		_seasonalCheck.setSelected(container.isSystemPwrGenarationPatternSeasonal());
		// Cleared so that refreshSeasons does not store the table into a pattern from an earlier
		// fill.
		_currentSeason = null;
		refreshSeasons();
		_filling = false;
		// Reset last, because the combos fire while refreshSeasons runs.
		_changed = false;
	}

	private void refreshSeasons()
	{
		// The caller's flag is saved and restored, not just cleared, so a call from fillPanel
		// stays in filling mode until fillPanel ends.
		boolean filling = _filling;
		_filling = true;
		_seasonCombo.removeAllItems();
		for (String date : _patterns.keySet())
		{
			_seasonCombo.addItem(date);
			// When the pattern is not seasonal, only the first season is listed. The other
			// patterns stay in _patterns and come back if the box is ticked again.
			if (!_seasonalCheck.isSelected())
				break;
		}
		_seasonsButton.setEnabled(_seasonalCheck.isSelected());
		_seasonCombo.setEnabled(_seasonalCheck.isSelected());
		_filling = filling;
		// Loads whatever the rebuilt combo now selects, after storing the previously shown season.
		seasonSelected();
	}

	private void seasonSelected()
	{
		// A key no longer in the map is skipped instead of being stored.
		if (_currentSeason != null && _patterns.containsKey(_currentSeason))
			storeTable(_patterns.get(_currentSeason));
		// This is null when the combo is empty, and the table is then left as it is.
		_currentSeason = (String) _seasonCombo.getSelectedItem();
		if (_currentSeason != null)
			fillTable(_patterns.get(_currentSeason));
	}

	private void fillTable(SystemPwrGenerationPattern pattern)
	{
		boolean filling = _filling;
		_filling = true;
		// A type id that matches no entry falls back to index 0, "Same Every Day".
		int typeIndex = 0;
		for (int i = 0; i < PATTERN_TYPE_IDS.length; i++)
		{
			if (PATTERN_TYPE_IDS[i] == pattern.getPwrGenPatternType())
				typeIndex = i;
		}
		_typeCombo.setSelectedIndex(typeIndex);
		// Any method other than slide shows as Scale.
		_adjustCombo.setSelectedIndex(pattern.getPwrPatternAdjustMethod() == SystemPwrGenerationPattern.PATTERN_ADJUST_SLIDE ? 0 : 1);
		String[] columns = PATTERN_COLUMNS[typeIndex];
		_table.setNumColumns(columns.length);
		_table.setColumnLabels(columns);
		// There is one row per hour. Column 0 only labels the hours, so it is disabled.
		_table.setNumRows(24);
		_table.setColumnEnabled(false, 0);
		double[][] values = pattern.getPwrGenPattern();
		for (int hour = 0; hour < 24; hour++)
		{
			// Hour 13 shows "1300-1400", and hour 23 shows "2300-2400".
			_table.setValueAt(String.format("%02d00-%02d00", hour, hour + 1), hour, 0);
			for (int p = 0; p < columns.length - 1; p++)
			{
				// Column p + 1 shows values[p][hour]. Columns beyond the pattern's array are left
				// blank: Each Day with a two-row array leaves Tuesday to Saturday empty.
				_table.setCell(p < values.length ? RMAIO.toTable(values[p][hour]) : "", hour, p + 1);
			}
		}
		_filling = filling;
	}

	private void storeTable(SystemPwrGenerationPattern pattern)
	{
		// Commits a cell still being edited, so its text is read below.
		_table.commitEdit(true);
		// Math.max turns an index of -1, meaning no selection, into the first type.
		pattern.setPwrGenPatternType(PATTERN_TYPE_IDS[Math.max(0, _typeCombo.getSelectedIndex())]);
		pattern.setPwrPatternAdjustMethod(_adjustCombo.getSelectedIndex() == 0
				? SystemPwrGenerationPattern.PATTERN_ADJUST_SLIDE : SystemPwrGenerationPattern.PATTERN_ADJUST_SCALE);
		// Writes into the array getPwrGenPattern returns. The loop stops at whichever ends first:
		// the array's rows or the table's value columns.
		double[][] values = pattern.getPwrGenPattern();
		for (int p = 0; p < values.length && p + 1 < _table.getColumnCount(); p++)
		{
			for (int hour = 0; hour < 24; hour++)
			{
				double value = RMAIO.parseDouble(_table.getCell(hour, p + 1));
				// An infinite parse result is stored as 0.0.
				values[p][hour] = Double.isInfinite(value) ? 0.0 : value;
			}
		}
	}

	/**
	 * The pattern is stored under the new type while the table still has the old columns, then
	 * refilled, so values carry over by position. For example, going from Weekdays and Weekend to
	 * Each Day writes the two columns to rows 0 and 1, which then show under Sunday and Monday.
	 */
	private void typeChanged()
	{
		// Ignored while fillTable sets the combo, which would otherwise store and refill inside a
		// fill.
		if (_filling || _currentSeason == null)
			return;
		SystemPwrGenerationPattern pattern = _patterns.get(_currentSeason);
		storeTable(pattern);
		fillTable(pattern);
		_changed = true;
	}

	private void seasonalChanged()
	{
		changed();
		// Re-lists the seasons for the new mode, storing the table first.
		refreshSeasons();
	}

	/**
	 * Sets the season start dates; a new season starts with the pattern of the season before it.
	 */
	private void editSeasons()
	{
		// Stores the shown table first, so its edits are kept and are what a new season copies.
		seasonSelected();
		SeasonalVariationJDialog dlg = new SeasonalVariationJDialog(this, "Generation Pattern Seasons", true);
		dlg.removeInterpPanel();
		int[] current = new int[_patterns.size()];
		int i = 0;
		for (String date : _patterns.keySet())
		{
			// Each "ddMMM" key gets year 1900 and midnight appended, so HecTime can parse it for
			// the season dialog.
			current[i++] = new HecTime(date + "1900 0000").value();
		}
		dlg.fillForm(current);
		dlg.setVisible(true);
		// Cancel or an empty list keeps the current seasons.
		if (dlg.isCanceled() || dlg.getDateTimes() == null || dlg.getDateTimes().length == 0)
			return;
		Map<String, SystemPwrGenerationPattern> seasons = new LinkedHashMap<>();
		// The first existing pattern seeds a new season that has no season before it in the list.
		SystemPwrGenerationPattern last = _patterns.values().iterator().next();
		for (int time : dlg.getDateTimes())
		{
			// Dividing by 1440 turns the minute value into a day count. The first five characters
			// of the date form the key matched against existing seasons.
			String date = HecTime.juldat(time / 1440, 4).substring(0, 5);
			SystemPwrGenerationPattern pattern = _patterns.get(date);
			// A date already in use keeps its pattern. A new date gets a clone of the season
			// before it in the dialog's list; for example, adding 01Apr after 01Jan copies 01Jan's
			// pattern.
			last = pattern != null ? pattern : (SystemPwrGenerationPattern) last.clone();
			seasons.put(date, last);
		}
		_patterns = seasons;
		// Set to null so refreshSeasons does not store the table into a pattern that may have been
		// dropped.
		_currentSeason = null;
		_changed = true;
		refreshSeasons();
	}

	@Override
	public void buttonCmdActionPerformed(ActionEvent e)
	{
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			// Stores the table into the shown season before anything is written.
			seasonSelected();
			// The container is cleared and then refilled. A non-seasonal pattern writes only the
			// first season.
			_container.clearPwrGenPatterns();
			for (Map.Entry<String, SystemPwrGenerationPattern> season : _patterns.entrySet())
			{
				_container.setPwrGenPattern(season.getKey(), season.getValue());
				if (!_seasonalCheck.isSelected())
					break;
			}
			_container.setSystemPwrGenearationPatternSeasonal(_seasonalCheck.isSelected());
			_canceled = false;
			setVisible(false);
		}
		else if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON)
		{
			_canceled = true;
			setVisible(false);
		}
	}

	@Override
	public void setVisible(boolean b)
	{
		// A fresh showing counts as canceled until OK sets the flag otherwise.
		if (b)
			_canceled = true;
		super.setVisible(b);
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/** True when OK stored edits, including any made to the table. */
	public boolean isModified()
	{
		// Both kinds of change count only after OK.
		return !_canceled && (_changed || _table.isModified());
	}
}
