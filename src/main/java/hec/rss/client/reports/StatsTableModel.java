/*
 * Holds one UserReportColumnStats per summary column and shows it as a "C<n>" label followed by
 * five boolean cells (max, min, avg, sum, count), each read and written through that stats object.
 * ReportsContentsTab loads it with setData, grows or trims _data to the widest block's column
 * count, and reads _data back when saving.
 */
package hec.rss.client.reports;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;

/**
 * 
 * TableModel used to display statistics for the 'column summary' option on a UserReport.
 * 
 */
class StatsTableModel extends AbstractRmaTableModel
{
	/**
	 * Row i is entry i; the tab changes this list directly, so each change needs a fire call.
	 */
	List _data = new ArrayList();

	final ReportsContentsTab tab;
	
	StatsTableModel(ReportsContentsTab tab)
	{
		super();
		this.tab = tab;
		m_columnNames = new String[] { " ", "Max", "Min", "Avg", "Sum", "Count" };
	}

	public void setData(List stats)
	{
		_data.clear();
		if (stats != null) _data.addAll(stats);
		fireTableDataChanged();
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Editing depends on the owning tab's stats table, which fillPanel makes editable.
		if (!tab._statsTable.isEditable()) return false;
		if ((column == 0)) {
			return false;
		}
		return true;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= _data.size()) return null;
		
		UserReportColumnStats stats = (UserReportColumnStats) _data.get(row);
		boolean val = false;
		switch (column) {
			case 0:
				// Row 0 shows "C1", row 1 "C2".
				return "C" + (row + 1);
			case 1:
				val = stats.isMaximumStats();
				break;
			case 2:
				val = stats.isMinimumStats();
				break;
			case 3:
				val = stats.isAverageStats();
				break;
			case 4:
				val = stats.isSumStats();
				break;
			case 5:
				val = stats.isCountStats();
				break;
			default:
				break;
		}
		// Column 0 returned above; any unknown column keeps val false and shows FALSE.
		if (val) return Boolean.TRUE;
		return Boolean.FALSE;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		if (column == 0 || value == null) return;
		else if (row < 0 || row >= _data.size()) return;
		
		UserReportColumnStats stats = (UserReportColumnStats)_data.get(row);
		// Checkbox editors pass a Boolean, whose toString gives "true" or "false"; any other text
		// clears the flag.
		boolean val = "true".equalsIgnoreCase(value.toString());
		switch (column) {
			case 1:
				stats.setMaximumStats(val);
				break;
			case 2:
				stats.setMinimumStats(val);
				break;
			case 3:
				stats.setAverageStats(val);
				break;
			case 4:
				stats.setSumStats(val);
				break;
			case 5:
				stats.setCountStats(val);
				break;
			default:
				break;
		}
		
	}

	@Override
	public int getRowCount()
	{
		return _data.size();
	}
	public void clearAll()
	{
        int numRow = _data.size();
        _data.clear();
        fireTableRowsDeleted(0, numRow);
	}
	
}
