/*
 * Shows a seasonal record as a three-column table of day-month date, 24-hour time and value, using
 * the table subclass that handles pasting and date order. setData loads a record using the rule
 * panel's full default time string. saveTable commits any open edit and reads the rows into a new
 * record. isEmpty, getPlotObjects and rebuildTableColumnLabels each read the table through
 * saveTable.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dData;
import hec.gfx2d.SimpleSeasonalData;
import hec.model.SeasonalRecWithTimeTableModel;
import hec.model.SeasonalRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TimeZone;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJTable;
import rma.swing.table.RmaDateTimeEditor;
import rma.swing.table.RmaDateTimeRenderer;

public class RulePanel$DateTimeTablePanel extends RulePanel$RuleTablePanel
{

	RmaJTable _dateTimeTable;
	/**
	 * rebuildTableColumnLabels overwrites the third label with the rule panel's y parameter text.
	 */
	String _colLabels[] = new String[]{"Date","Time","Release (%S)"};
	final RulePanel rulePanel;

	RulePanel$DateTimeTablePanel(RulePanel rulePanel)
	{
		super(rulePanel, new GridBagLayout());
		this.rulePanel = rulePanel;

		// This panel is passed twice, as the owning panel and as the table's client component.
		_dateTimeTable = new RulePanel$DateTimeTablePanel$1( this, this,rulePanel);

		TimeZone tz = ClientApp.Workspace().getTimeZone();
		// The workspace zone reaches the table only through the model; the date and time renderers
		// and editors below all have time zone adjustments turned off.
		_dateTimeTable.setModel(new SeasonalRecWithTimeTableModel(_colLabels, new boolean[]{ true, true, true }, tz.toZoneId() ));
		_dateTimeTable.setUnitsHeaderRenderer();
		RmaDateTimeRenderer r1 = new RmaDateTimeRenderer(0,"ddMMM");
		r1.setIgnoreTimeZoneAdjustments(true);
		_dateTimeTable.getColumnModel().getColumn(0).setCellRenderer(r1);

		RmaDateTimeRenderer r2 = new RmaDateTimeRenderer(1);
		r2.setIgnoreTimeZoneAdjustments(true);
		_dateTimeTable.getColumnModel().getColumn(1).setCellRenderer(r2);

		RmaDateTimeEditor e1 = new RmaDateTimeEditor(new RmaJCalendarField("ddMMM",""));
		e1.setIgnoreTimeZoneAdjustments(true);
		_dateTimeTable.getColumnModel().getColumn(0).setCellEditor(e1);

		RmaDateTimeEditor e2 = new RmaDateTimeEditor(new RmaJ24HourTimeField());
		e2.setIgnoreTimeZoneAdjustments(true);
		_dateTimeTable.getColumnModel().getColumn(1).setCellEditor(e2);


		_dateTimeTable.setDoubleCellEditor(2);
		// Both the date and the time cell of row 0 are disabled and the row is fixed; the paste
		// override also leaves row 0 alone.
		_dateTimeTable.setCellEnabled(false, 0, 0);
		_dateTimeTable.setCellEnabled(false, 0, 1);
		_dateTimeTable.setFirstFixedRow(true);
		_dateTimeTable.setNumRows(10);
		_dateTimeTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		_dateTimeTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);


		add( _dateTimeTable.getScrollPane(), new RmaGridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
														   GridBagConstraints.NORTHWEST,
														   GridBagConstraints.BOTH,
														   new Insets(5, 0, 5, 2), 0, 0) );

		_dateTimeTable.addCellEditorListener(this);
		_dateTimeTable.addTableChangeListener(this);

	}

	public void clearPanel( )
	{
		_dateTimeTable.clearCells();
	}

	/**
	 * Accepts a label but changes nothing; the value column label is set by
	 * rebuildTableColumnLabels instead.
	 */
	public void setYParameterName( String colLabel )
	{

	}

	@Override
	void setData(Object data)
	{
		if (!(data instanceof SeasonalRecord))
			return;
		SeasonalRecord recs = (SeasonalRecord) data;
		// Unlike the date-only panel, the default time string is passed whole, not cut to five
		// characters.
		String year = rulePanel.getDefaultTime();

		((SeasonalRecWithTimeTableModel) _dateTimeTable.getModel()).setSeasonalRecord(recs, year);

	}

	@Override
	Object saveTable()
	{
		// The commit ensures a cell still being edited is included in the stored record.
		_dateTimeTable.commitEdit(true);
		SeasonalRecord recs = new SeasonalRecord();
		((SeasonalRecWithTimeTableModel) _dateTimeTable.getModel()).storeData(recs);
		return recs;
	}

	@Override
	boolean isEmpty()
	{
		SeasonalRecord pv = (SeasonalRecord) saveTable();
		// Fewer than two rows counts as empty.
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
		// No GMT offset is set on the plot data here, unlike the date-only panel.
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
        String[] labels = _dateTimeTable.getColumnLabels();
        // Rows are reloaded through a record tagged with the current y parameter id before the
        // value column label is rewritten.
        SeasonalRecord recs = (SeasonalRecord) saveTable();
        recs.setParameterId(rulePanel._yParamId);
        setData(recs);
        labels[2] = rulePanel._yParamString + rulePanel.getAdditionalYParamString()
               + " (%S"
			   + rulePanel.getAdditionalYUnitsString()

			   + ")";
        _dateTimeTable.setColumnLabels(labels);
    }
}
