/*
 * Shows a seasonal record as a two-column table of day-month dates and values. setData loads a
 * record into the table model. saveTable commits any open edit and reads the rows into a new
 * record. isEmpty, getPlotObjects and rebuildTableColumnLabels all read the table through
 * saveTable, so each sees the current cell contents.
 */
package hec.rss.client;

import hec.gfx2d.G2dData;
import hec.gfx2d.SimpleSeasonalData;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TimeZone;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;

public class RulePanel$DateTablePanel extends RulePanel$RuleTablePanel
{
	RmaJTable _dateTable = new RmaJTable(this);

	final RulePanel rulePanel;

	RulePanel$DateTablePanel(RulePanel rulePanel)
	{
		super(rulePanel, new GridBagLayout());
		this.rulePanel = rulePanel;

		_dateTable.setModel(new SeasonalRecordTableModel(rulePanel._colLabels, new boolean[] { true, true }));
		_dateTable.setUnitsHeaderRenderer();
		_dateTable.setDoubleCellEditor(1);
		_dateTable.setDateCellEditor(0, "DDMMM");
		_dateTable.setHorizontalAlignment(2,0);
		_dateTable.setNumRows(10);
		_dateTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// The date cell of row 0 is disabled and grayed and the first row is fixed, so that date
		// can't be edited in the table.
		_dateTable.setCellEnabled(false, 0, 0);
		_dateTable.setFirstFixedRow(true);
		_dateTable.setCellBackground(0, 0, Color.lightGray);

		add( _dateTable.getScrollPane(), new RmaGridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
														   GridBagConstraints.NORTHWEST,
														   GridBagConstraints.BOTH,
														   new Insets(5, 0, 5, 2), 0, 0) );

		_dateTable.addCellEditorListener(this);
		_dateTable.addTableChangeListener(this);

	}
	public void clearPanel( )
	{
		_dateTable.clearCells();
	}

	@Override
	void setData(Object data)
	{
		if (!(data instanceof SeasonalRecord))
			return;
		SeasonalRecord recs = (SeasonalRecord) data;
		String year = rulePanel.getDefaultTime();
		// Only the first five characters of the default time string are passed as the year
		// argument; a shorter string would make substring throw.
		year = year.substring(0, 5);;
		((SeasonalRecordTableModel) _dateTable.getModel()).setSeasonalRecord(recs, year);

	}

	@Override
	Object saveTable()
	{
		// Committing first makes a value still being typed in a cell part of the stored record.
		_dateTable.commitEdit(true);
		SeasonalRecord recs = new SeasonalRecord();
		((SeasonalRecordTableModel) _dateTable.getModel()).storeData(recs);
		return recs;
	}

	@Override
	boolean isEmpty()
	{
		SeasonalRecord pv = (SeasonalRecord) saveTable();
		// A table with fewer than two rows counts as empty, so a single date-value row is still
		// reported empty.
		if (pv.size() < 2)
			return true;

		return false;
	}

	@Override
	G2dData getPlotObjects()
	{
		SimpleSeasonalData data = new SimpleSeasonalData();
		data.setInterpolationType((String) rulePanel._interpolationCombo.getSelectedItem());
		data.setData((SeasonalRecord) saveTable());

        TimeZone tz = RmaJFrame.getTimeZone();
        // The raw offset in milliseconds is divided by 3,600,000 with integer division, so
        // -18,000,000 gives -5 and 19,800,000 gives 5. With no frame time zone no offset is set.
        if (tz != null)
            data.setGmtOffset( RmaJFrame.getTimeZone().getRawOffset()/3600000 );


		data.xunits = "Minutes";
		data.yunits = rulePanel._yParamString + rulePanel.getAdditionalYParamString()
					  + " (%S"
					  + rulePanel.getAdditionalYUnitsString()
					  + ")";

		return data;
	}

    @Override
    void rebuildTableColumnLabels()
    {
        String[] labels = _dateTable.getColumnLabels();
        // Rows are round-tripped through a record tagged with the rule panel's y parameter id, so
        // the model reloads them under that parameter before the value column label is replaced.
        SeasonalRecord recs = (SeasonalRecord) saveTable();
        recs.setParameterId(rulePanel._yParamId);
        setData(recs);
        labels[1] = rulePanel._yParamString + rulePanel.getAdditionalYParamString()
               + " (%S"
			   + rulePanel.getAdditionalYUnitsString()
			   + ")";
        _dateTable.setColumnLabels(labels);
    }

}
