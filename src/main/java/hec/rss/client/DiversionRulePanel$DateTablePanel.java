/*
 * Holds a date-keyed release function in a two-column table, date then value, on a
 * SeasonalRecordTableModel built from the owner's shared column labels. setData loads a
 * SeasonalRecord together with the day-month part of the owner's default time. saveTable commits
 * any open edit and copies the rows into a fresh SeasonalRecord, and isEmpty, getPlotObjects and
 * rebuildTableColumnLabels all work from that saved copy. The first row is fixed, with its date
 * cell disabled and greyed.
 */
package hec.rss.client;

import hec.gfx2d.SimpleSeasonalData;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;

class DiversionRulePanel$DateTablePanel extends DiversionRulePanel$RuleTablePanel
{
	RmaJTable _dateTable;

	DiversionRulePanel$DateTablePanel(DiversionRulePanel diversionRulePanel)
	{
		super(diversionRulePanel,new GridBagLayout());
		_dateTable = new RmaJTable(this);
		SeasonalRecordTableModel table = new SeasonalRecordTableModel(
			diversionRulePanel._colLabels, new boolean[]{true, true});
        _dateTable.setModel(table);
        _dateTable.setUnitsHeaderRenderer();
        // Column 1 takes numbers, and column 0 takes dates typed in day-month form.
        _dateTable.setDoubleCellEditor(1);
        _dateTable.setDateCellEditor(0, "DDMMM");
        
        _dateTable.setHorizontalAlignment(2, SwingConstants.CENTER);
        _dateTable.setNumRows(10);
        _dateTable.getScrollPane().setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		_dateTable.setCellEnabled(false, 0, 0);    // disable first column of first row
		_dateTable.setFirstFixedRow(true);
		_dateTable.setCellBackground( 0, 0, Color.lightGray);
		
		add(_dateTable.getScrollPane(), 
			new RmaGridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));

		// The panel itself listens, so a finished edit or any table change replots through the
		// base class.
		_dateTable.addCellEditorListener(this);
		_dateTable.addTableChangeListener(this);
	}
	
	public void clearPanel()
	{
		_dateTable.clearCells();
	}

	@Override
	void setData(Object dataTable)
	{
		// Anything but a SeasonalRecord, null included, leaves the table as it is.
		if(!(dataTable instanceof SeasonalRecord))
		{
			return;
		}
		SeasonalRecord sr = (SeasonalRecord)dataTable;
		String defTime = owner.getDefaultTime();
		// Keeps only the day and month, e.g. "01JAN 0000" gives "01JAN".
		String date = defTime.substring(0,5);
		SeasonalRecordTableModel table = (SeasonalRecordTableModel)
			_dateTable.getModel();
		table.setSeasonalRecord(sr,date);
		return;
	}
	
	@Override
	Object saveTable()
	{
		// Commits a cell still being edited so that its value is in the copy.
		_dateTable.commitEdit(true);
		SeasonalRecord sr = new SeasonalRecord();
		((SeasonalRecordTableModel)_dateTable.getModel()).storeData(sr);
		return sr;
	}
	
	@Override
	boolean isEmpty()
	{
		SeasonalRecord sr = (SeasonalRecord)saveTable();
		// A record of zero or one entry counts as empty.
		if ( sr.size() < 2 )
		{
			return true;
		}
		return false;
	}
	
	@Override
	Object getPlotObjects()
	{
		SimpleSeasonalData data = new SimpleSeasonalData();
		data.setInterpolationType(
			(String)owner._interpolationCombo.getSelectedItem());
		data.setData((SeasonalRecord)saveTable());
		data.xunits = "Minutes";
		// Built the same way as the column 1 header and the plot's y axis name, so the three
		// labels match.
		data.yunits = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";
		return data;
	}
	
	@Override
	void rebuildTableColumnLabels() {
		String[] cols = _dateTable.getColumnLabels();
		SeasonalRecord sr = (SeasonalRecord)saveTable();
		// Round-trips the table: the saved copy is stamped with the owner's current y parameter id
		// and loaded back before the value header is renamed.
		sr.setParameterId(owner._yParamId);
            setData(sr);
		cols[1] = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";
		_dateTable.setColumnLabels(cols);
	}
}
