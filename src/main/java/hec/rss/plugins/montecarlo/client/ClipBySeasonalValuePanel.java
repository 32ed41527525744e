/*
 * Edits the seasonal minimum and maximum clipping limits of a SeasonalContinuousDistribution in
 * two tables. Each table has a label column followed by one column per season date. fillPanel
 * takes the distribution, moves the values already shown onto the full season list when the column
 * layout changes, ticks the checkboxes from the clip flags, and then buildTable loads each
 * season's clip values. The checkboxes write the min and max clip flags into the inherited _dist
 * and enable or disable the value columns, and getDistribution reads the cells back into seasonal
 * records on that same _dist. getDistribution needs fillPanel to have run first, since it uses
 * _dist and the tables built there.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.ParamDouble;
import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.rss.plugins.montecarlo.model.SeasonalClipData;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModel;

public class ClipBySeasonalValuePanel extends ClipPanelImpl {
	private RmaJCheckBox _clipMinCheckbox;
	private RmaJDecimalField _minValueField;
	private RmaJDecimalField _minProbField;
	private RmaJCheckBox _clipMaxCheckbox;
	private RmaJDecimalField _maxValueField;
	private RmaJDecimalField _maxProbField;

	/**
	 * In both tables row 0 holds one clip value per season column and row 1 holds the probability,
	 * which is kept disabled. Column 0 holds the row labels, and buildTable gives both tables the
	 * same columns.
	 */
	private RmaJTable _clippingMaxSeasonalTable;
	private RmaJTable _clippingMinSeasonalTable;


	private RmaJLabel _minValueLabel;
	private RmaJLabel _minProbLabel;
	private RmaJLabel _maxValueLabel;
	private RmaJLabel _maxProbLabel;

	/**
	 * Season dates behind the columns now shown: _dates[i] belongs to column i+1. rebuildClipData
	 * uses them to find where the old values sit.
	 */
	private HecTime[] _dates;
	/**
	 * Kept from fillPanel and passed into the ParamDouble values made in buildTable.
	 */
	private int _paramID;
	private DecimalFormat _format = new DecimalFormat("#.####");

	/**
	 * Creates a new ClipBySeasonalValuePanel
	 */
	public ClipBySeasonalValuePanel () {
		// border
		setBorder(BorderFactory.createTitledBorder("Distribution Clipping"));

		// build panel
		buildPanel();

		// add listeners
		addListeners();
	}

	/**
	 * method to initialize panel
	 */
	private void buildPanel() {
		GridBagConstraints gbc = null;
		gbc = new GridBagConstraints();
		gbc.insets = RmaInsets.INSETS0555;

		/* Min clip panel */
		RmaJPanel minPanel = new RmaJPanel(new GridBagLayout());
		_clipMinCheckbox = new RmaJCheckBox("Clip Min Value");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		minPanel.add(_clipMinCheckbox,gbc);

		_minValueLabel = new RmaJLabel("Min Value (%S)");
		_minValueLabel.setDisplayUnitsSystem(1);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_minProbLabel = new RmaJLabel("Prob < Min");

		// seasonal min table
		_clippingMinSeasonalTable = new RmaJTable(this);
		JScrollPane scrollPane = _clippingMinSeasonalTable.getScrollPane();
		scrollPane.setPreferredSize(new Dimension(80, 80));
		minPanel.add(scrollPane, gbc);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(minPanel, gbc);

		/* Max clip panel */
		RmaJPanel maxPanel = new RmaJPanel(new GridBagLayout());
		_clipMaxCheckbox = new RmaJCheckBox("Clip Max Value");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		maxPanel.add(_clipMaxCheckbox,gbc);

		_maxValueLabel = new RmaJLabel("Max Value (%S)");
		_maxValueLabel.setDisplayUnitsSystem(1);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_maxProbLabel = new RmaJLabel("Prob > Max");

		_clippingMaxSeasonalTable = new RmaJTable(this);
		scrollPane = _clippingMaxSeasonalTable.getScrollPane();
		scrollPane.setPreferredSize(new Dimension(80, 80));
		maxPanel.add(scrollPane, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(maxPanel, gbc);
	}

	/**
	 * method to add listeners
	 */
	private void addListeners() {
		// add listener for clip min checkbox
		_clipMinCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMinCheckboxAction();
			}
		});

		// add listener for clip max checkbox
		_clipMaxCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMaxCheckboxAction();
			}
		});
		
		// Only edits in the min table trigger a full updateActions; the max table gets no listener
		// here.
		_clippingMinSeasonalTable.addTableChangeListener(new TableChangeListener() {
			public void tableDataChanged(TableUpdateEvent tableUpdateEvent) {
				updateActions();
			}
		});
	}

	/**
	 * method to handle min checkbox action
	 */
	final void updateMinCheckboxAction() {
		// Copies the checkbox into the min clip flag when a distribution with clip data is loaded.
		// It then enables columns 1 onward only when the box is checked and leaves the label
		// column alone. Row 1 is disabled in both branches, so the probabilities stay read-only.
		boolean isSelected = _clipMinCheckbox.isSelected();

		if (_dist != null && _dist.getClipData() != null) {
			_dist.getClipData().setMinClip(isSelected);
		}

		if (_clipMinCheckbox.isSelected()) {
			for (int i = 1; i < _clippingMinSeasonalTable.getColumnCount(); ++i) {
				_clippingMinSeasonalTable.setColumnsEnabled(true,new int[]{i});
			}
			_clippingMinSeasonalTable.setRowEnabled(false,1);
		} else {
			for (int i = 1; i < _clippingMinSeasonalTable.getColumnCount(); ++i) {
				_clippingMinSeasonalTable.setColumnsEnabled(false,new int[]{i});
			}
			_clippingMinSeasonalTable.setRowEnabled(false,1);
		}
	}

	/**
	 * method to handle max checkbox action
	 */
	final void updateMaxCheckboxAction() {
		boolean isSelected = _clipMaxCheckbox.isSelected();

		if (_dist != null && _dist.getClipData() != null) {
			_dist.getClipData().setMaxClip(isSelected);
		}

		if (_clipMaxCheckbox.isSelected()) {
			// The loop bound comes from the min table, which works because buildTable gives both
			// tables 1 + dates.length columns.
			for (int i = 1; i < _clippingMinSeasonalTable.getColumnCount(); ++i) {
				_clippingMaxSeasonalTable.setColumnsEnabled(true,new int[]{i});
			}
			_clippingMaxSeasonalTable.setRowEnabled(false,1);
		} else {
			for (int i = 1; i < _clippingMinSeasonalTable.getColumnCount(); ++i) {
				_clippingMaxSeasonalTable.setColumnsEnabled(false,new int[]{i});
			}
			_clippingMaxSeasonalTable.setRowEnabled(false,1);
		}
	}

	/**
	 * method to handle min prob action
	 */
	private void updateMinProbAction() {
	}

	/**
	 * method to handle max prob action
	 */
	private void updateMaxProbAction() {
	}

	/**
	 * method to update internal model values
	 */
	@Override
	public void updateActions() {
		// Re-applies both checkbox states to the clip flags and the table enabling, then repaints
		// and lays out again so the changed cells show at once.
		updateMinCheckboxAction();
		updateMaxCheckboxAction();
		updateMinProbAction();
		updateMaxProbAction();
		repaint();
		revalidate();
	}

	/**
	 * method to fill Panel with cont dist
	 * @param dist the distribution
	 */
	@Override
	public void fillPanel(ClipDist dist, int paramID) {
		this._paramID = paramID;
		
		SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution) dist;
		this._dist = scd;
		
		// Carry-over case: a table already exists (its column count is not 1) and its count
		// differs from the number of full season times, so the values are remapped by date into
		// new clip records. This must run before buildTable, because rebuildClipData reads the
		// cells and _dates of the table still shown.
		if(_clippingMinSeasonalTable.getColumnCount() != 1
				&& _clippingMinSeasonalTable.getColumnCount() != scd.getFullHecTimes().size()) {
			rebuildClipData(scd);
		}

		// checkboxes
		if (scd.getClipData().hasMaxClip()) {
			_clipMaxCheckbox.setSelected(true);
		}
		if (scd.getClipData().hasMinClip()) {
			_clipMinCheckbox.setSelected(true);
		}

		// Built from getHecTimes rather than getFullHecTimes, so the table gets one column per
		// entry of that list and scd.getDist(i) supplies each column's distribution.
		HecTime[] dates = new HecTime[scd.getHecTimes().size()];
		AbstractContDist[] contDists = new AbstractContDist[scd.getHecTimes().size()];
		
		for(int i=0; i < dates.length; i++) {
			dates[i] = scd.getHecTimes().get(i);
			contDists[i] = scd.getDist(i);
		}

		this._dist = scd;
		buildTable(dates, contDists);
	}

	void buildTable(HecTime[] dates, AbstractContDist[] contDist) {
		this._dates = dates;

		// table
		// set up model
		String[] columnNames = new String[1+dates.length];
		// editable[0] is false so the label column stays read-only, while every season column is
		// editable.
		boolean[] editable = new boolean[columnNames.length];
		columnNames[0] = "Parameter";
		editable[0] = false;
		for(int i=1; i<columnNames.length;i++) {
			// The header is the first five characters of the date in format 14; a date shorter
			// than that would throw from substring.
			columnNames[i] = _dates[i-1].date(14).substring(0,5);
			editable[i]=true;
		}

		// add them
		TableModel tm = new RmaTableModel(columnNames,1,editable,null);
		((RmaTableModel)tm).setDisplayUnitsSystem(1);
		_clippingMinSeasonalTable.setModel(tm);
		_clippingMinSeasonalTable.setCellSelectionEnabled(true);
		_clippingMinSeasonalTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_clippingMinSeasonalTable.setColumnEnabled(false, 0);
		_clippingMinSeasonalTable.setRowEnabled(false, 1);
		_clippingMinSeasonalTable.setUnitsHeaderRenderer();

		// set up model
		String[] column2Names = new String[1+dates.length];
		boolean[] columnsEditable = new boolean[column2Names.length];
		column2Names[0] = "Parameter";
		columnsEditable[0] = false;
		for(int i=1; i<column2Names.length;i++) {
			column2Names[i] = _dates[i-1].date(14).substring(0,5);
			columnsEditable[i]=true;
		}

		// add them
		tm = new RmaTableModel(column2Names,1,columnsEditable,null);
		((RmaTableModel)tm).setDisplayUnitsSystem(1);
		_clippingMaxSeasonalTable.setModel(tm);
		_clippingMaxSeasonalTable.setCellSelectionEnabled(true);
		_clippingMaxSeasonalTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_clippingMaxSeasonalTable.setColumnEnabled(false, 0);
		_clippingMaxSeasonalTable.setRowEnabled(false, 1);
		_clippingMaxSeasonalTable.setUnitsHeaderRenderer();

		// set up editors
		_clippingMaxSeasonalTable.setColumnEditor(0, new RmaCellEditor(new RmaJTextField()));
		_clippingMaxSeasonalTable.setColumnWidth(0, 100);
		RmaCellEditor jde = new RmaCellEditor(new RmaJDecimalField());
		jde.setUnitSystem(1);
		_clippingMinSeasonalTable.setColumnEditor(0, jde);

		jde = new RmaCellEditor(new RmaJDecimalField());
		jde.setUnitSystem(1);
		_clippingMaxSeasonalTable.setColumnEditor(0, jde);
		
		for(int i =1; i < _clippingMinSeasonalTable.getColumnCount(); i++) {
			// Writes the label texts into column 0 once, on the first season column. With no dates
			// the loop never runs and the labels stay empty.
			if(i==1) {
				RmaJDecimalField jdf = new RmaJDecimalField();
				_minValueLabel.setLabelFor(jdf);
				jdf.setValue(new ParamDouble(1.2,_paramID,1,2));
				
				jdf = new RmaJDecimalField();
				_maxValueLabel.setLabelFor(jdf);
				jdf.setValue(new ParamDouble(1.2,_paramID,1,2));
				
				_clippingMinSeasonalTable.getModel().setValueAt(_minValueLabel.getText(), 0, 0);
				_clippingMinSeasonalTable.getModel().setValueAt(_minProbLabel.getText(), 1, 0);
				_clippingMaxSeasonalTable.getModel().setValueAt(_maxValueLabel.getText(), 0, 0);
				_clippingMaxSeasonalTable.getModel().setValueAt(_maxProbLabel.getText(), 1, 0);
			}
			// Values load only when the first distribution is a ClipDist, but every contDist[i-1]
			// is then cast, so each entry must be a ClipDist or a ClassCastException follows.
			if(contDist[0] instanceof ClipDist) {
				_clippingMinSeasonalTable.getModel().setValueAt(((ClipDist)contDist[i-1]).getClipData().getMinVal(), 0, i);
				_clippingMaxSeasonalTable.getModel().setValueAt(((ClipDist)contDist[i-1]).getClipData().getMaxVal(), 0, i);
				_clippingMinSeasonalTable.getModel().setValueAt(((ClipDist)contDist[i-1]).getClipData().getMinProb(), 1, i);
				_clippingMaxSeasonalTable.getModel().setValueAt(((ClipDist)contDist[i-1]).getClipData().getMaxProb(), 1, i);
			}
		}
		// Brings the enabled state of the new columns into line with the current checkboxes and
		// clip flags.
		updateMinCheckboxAction();
		updateMaxCheckboxAction();
	}

	/**
	 * method to return checkboxes
	 * @return the checkboxes
	 */
	@Override
	protected RmaJCheckBox[] getClipCheckboxes() {
		RmaJCheckBox[] clipCheckBoxes = new RmaJCheckBox[2];
		clipCheckBoxes[0] = _clipMinCheckbox;
		clipCheckBoxes[1] = _clipMaxCheckbox;
		return clipCheckBoxes;
	}

	/**
	 * method to return the cont dist
	 * @return the ClipDist from the panel
	 */
	@Override
	public ClipDist getDistribution() {
		// Only the row 0 values are read back. When a box is unchecked only its flag is cleared,
		// and the stored seasonal values are kept.
		if ((_clipMinCheckbox.isSelected())) {
			_dist.getClipData().setMinClip(true);
			SeasonalRecord values = new SeasonalRecord();
			// Sized by the column count, which is one more than the number of seasons. With 4
			// seasons there are 5 columns, entries 0 to 3 come from columns 1 to 4, and entry 4 is
			// filled below.
			double[] minvals = new double[_clippingMinSeasonalTable.getColumnCount()];
			for(int i=0; i < minvals.length-1; i++) {
				// Parses the cell text, so a null cell throws NullPointerException and non-numeric
				// text throws NumberFormatException.
				minvals[i] = Double.valueOf(_clippingMinSeasonalTable.getValueAt(0, i+1).toString());
			}
			// The closing entry repeats the first season's value, so the record ends where it
			// began.
			minvals[minvals.length-1] = minvals[0];
			
			// Paired with the full season times, whose count must equal the column count for the
			// arrays to line up.
			values.setArrays(getTimes(), minvals);
			((SeasonalClipData)_dist.getClipData()).setMinVal(values);
		} else {
			_dist.getClipData().setMinClip(false);
		}
		if (_clipMaxCheckbox.isSelected()) {
			_dist.getClipData().setMaxClip(true);
			SeasonalRecord values = new SeasonalRecord();
			double[] maxvals = new double[_clippingMaxSeasonalTable.getColumnCount()];
			for(int i=0; i < maxvals.length-1; i++) {
				maxvals[i] = Double.valueOf(_clippingMaxSeasonalTable.getValueAt(0, i+1).toString());
			}
			maxvals[maxvals.length-1] = maxvals[0];
			
			values.setArrays(getTimes(), maxvals);
			((SeasonalClipData)_dist.getClipData()).setMaxVal(values);
		} else {
			_dist.getClipData().setMaxClip(false);
		}
		return _dist;
	}
	
	/**
	 * Maps the values shown in the current columns onto the full season times, matching by month
	 * and day. Seasons with no matching column get infinite limits, and the result is stored
	 * straight into the distribution's SeasonalClipData.
	 */
	private void rebuildClipData(SeasonalContinuousDistribution scd) {
		int[] times = getTimes(); // full times
		double[] minvals = new double[times.length];	
		double[] maxvals = new double[times.length];
		int[] timesF = getTimesFromDates();
		for(int i=0; i<times.length; i++) {
			int j;
			for(j=0; j<timesF.length; j++) {
				// Example: the columns show 01Jan and 01Jul and the full times are 01Jan, 01Apr,
				// 01Jul. Then 01Jan and 01Jul copy columns 1 and 2, while 01Apr finds no match and
				// gets the infinities below.
				if(timesF[j] == times[i]) {
					minvals[i] = Double.valueOf(_clippingMinSeasonalTable.getValueAt(0,j+1).toString());
					maxvals[i] = Double.valueOf(_clippingMaxSeasonalTable.getValueAt(0,j+1).toString());
					break;
				}
			}
			// no matching date: leave this season unclipped
			if(j == timesF.length) {
				// The limits -infinity and +infinity leave that season unclipped.
				minvals[i] = Double.NEGATIVE_INFINITY;
				maxvals[i] = Double.POSITIVE_INFINITY;
			}
		}
		// The last entry is always replaced by the first, whatever was matched for it, so the
		// record wraps like the ones from getDistribution.
		minvals[minvals.length-1] = minvals[0];
		// The index uses minvals.length, which is safe because both arrays are sized from times.
		maxvals[minvals.length-1] = maxvals[0];

		SeasonalRecord record = new SeasonalRecord();
		record.setArrays(times, minvals);
		((SeasonalClipData)scd.getClipData()).setMinVal(record);
		record = new SeasonalRecord();
		record.setArrays(times, maxvals);
		((SeasonalClipData)scd.getClipData()).setMaxVal(record);
	}
	
	/**
	 * Encodes each full season time with the year fixed at 1900, so only month and day count. The
	 * day value from HecTime.iymdjl is scaled by 1440, the minutes in a day.
	 */
	private int[] getTimes() {
		List hecTimes = ((SeasonalContinuousDistribution)_dist).getFullHecTimes();
		int[] times = new int[hecTimes.size()];
		for(int i=0;i<hecTimes.size();i++) {
			times[i] = HecTime.iymdjl(1900, ((HecTime)hecTimes.get(i)).month(), ((HecTime)hecTimes.get(i)).day())*1440;
		}
		return times;	
	}
	
	/**
	 * Uses the same encoding as getTimes but over the dates of the columns shown, so
	 * rebuildClipData can compare the two arrays with ==.
	 */
	private int[] getTimesFromDates() {
		int[] times = new int[_dates.length];
		for(int i=0; i<_dates.length; i++) {
			times[i] = HecTime.iymdjl(1900, _dates[i].month(), _dates[i].day())*1440;
		}
		return times;
	}
}
