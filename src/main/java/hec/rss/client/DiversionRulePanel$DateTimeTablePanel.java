/*
 * Holds a release function keyed by date and time of day in a three-column table (date, time and
 * value) on a SeasonalRecWithTimeTableModel, using the paste-aware table subclass. Renderers and
 * editors for the date and time columns are all set to ignore time-zone adjustments, and row 0's
 * date and time cells are locked. The load and save cycle follows the date card: setData passes
 * the owner's full default time, and saveTable commits any open edit into a fresh SeasonalRecord.
 * isEmpty, getPlotObjects and rebuildTableColumnLabels build on that copy.
 */
package hec.rss.client;

import hec.gfx2d.SimpleSeasonalData;
import hec.model.SeasonalRecWithTimeTableModel;
import hec.model.SeasonalRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJTable;
import rma.swing.table.RmaDateTimeEditor;
import rma.swing.table.RmaDateTimeRenderer;

class DiversionRulePanel$DateTimeTablePanel extends DiversionRulePanel$RuleTablePanel
{
  RmaJTable _dateTimeTable;
  /**
   * Header for this card only; rebuildTableColumnLabels replaces the third label with the owner's
   * current y label.
   */
  String[] _colLabels = {"Date","Time","Release (%S)"};
  
  DiversionRulePanel$DateTimeTablePanel(DiversionRulePanel diversionRulePanel)
  {
  	super(diversionRulePanel, new GridBagLayout());
  	// The panel is passed both as the owning card and as the table's parent component.
  	_dateTimeTable = new DiversionRulePanel$DateTimeTablePanel$1(this, this, diversionRulePanel);
		SeasonalRecWithTimeTableModel table = new SeasonalRecWithTimeTableModel(
			_colLabels, new boolean[]{true, true, true});
				_dateTimeTable.setModel(table);
				_dateTimeTable.setUnitsHeaderRenderer();
		
			// Column 0 shows day and month only, while column 1 shows the time.
			RmaDateTimeRenderer dateRenderer = 
				new RmaDateTimeRenderer(0,"ddMMM");
			dateRenderer.setIgnoreTimeZoneAdjustments(true);
		_dateTimeTable.getColumnModel().getColumn(0).
				setCellRenderer(dateRenderer);
		
			RmaDateTimeRenderer timeRenderer = 
				new RmaDateTimeRenderer(1);
			timeRenderer.setIgnoreTimeZoneAdjustments(true);
			_dateTimeTable.getColumnModel().getColumn(1).
				setCellRenderer(timeRenderer);
			
			RmaDateTimeEditor lc = new RmaDateTimeEditor(
				new RmaJCalendarField("ddMMM",""));
			lc.setIgnoreTimeZoneAdjustments(true);
				_dateTimeTable.getColumnModel().getColumn(0).setCellEditor(lc);
			
			RmaDateTimeEditor tec = new RmaDateTimeEditor(
				new RmaJ24HourTimeField());
			tec.setIgnoreTimeZoneAdjustments(true);
				_dateTimeTable.getColumnModel().getColumn(1).setCellEditor(tec);
				// Column 2 holds the numeric release value.
				_dateTimeTable.setDoubleCellEditor(2);
				// Row 0's date and time are locked, while its value cell stays enabled.
				_dateTimeTable.setCellEnabled(false, 0, 0);
				_dateTimeTable.setCellEnabled(false, 0, 1);
				_dateTimeTable.setFirstFixedRow(true);
			_dateTimeTable.setNumRows(10);
				_dateTimeTable.getScrollPane().setVerticalScrollBarPolicy(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				_dateTimeTable.getScrollPane().setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			add(_dateTimeTable.getScrollPane(),
				new RmaGridBagConstraints(
					0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));
		
			_dateTimeTable.addCellEditorListener(this);
			_dateTimeTable.addTableChangeListener(this);
		}
		
		public void clearPanel()
		{
		_dateTimeTable.clearCells();
	}

		public void setYParameterName(String parameter)
		{
		}

		@Override
		void setData(Object dataTable)
		{
			// Anything but a SeasonalRecord, null included, is ignored.
			if(!(dataTable instanceof SeasonalRecord))
			{
				return;
			}
			SeasonalRecord sr = (SeasonalRecord)dataTable;
			String defTime = owner.getDefaultTime();
			
			SeasonalRecWithTimeTableModel table = (SeasonalRecWithTimeTableModel)
					_dateTimeTable.getModel();
			// Unlike the date card, this card gives the model the whole default time string, e.g.
			// "01JAN 0000".
			table.setSeasonalRecord(sr,defTime);
		}

		@Override
		Object saveTable()
		{
			// Commits a cell still being edited before copying.
			_dateTimeTable.commitEdit(true);
			SeasonalRecord sr = new SeasonalRecord();
			((SeasonalRecWithTimeTableModel)_dateTimeTable.getModel()).storeData(sr);
			return sr;
	}

		@Override
		boolean isEmpty()
		{
			SeasonalRecord sr = (SeasonalRecord)saveTable();
			// Zero or one entry counts as empty.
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
			data.yunits = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";
			return data;
		}
		
		@Override
		void rebuildTableColumnLabels() {
			String[] cols = _dateTimeTable.getColumnLabels();
			// Round-trips the saved copy through setData with the owner's y parameter id, then
			// relabels the value column.
			SeasonalRecord sr = (SeasonalRecord)saveTable();
			sr.setParameterId(owner._yParamId);
			setData(sr);
			cols[2] = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";
			_dateTimeTable.setColumnLabels(cols);
		}
}
