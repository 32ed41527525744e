package hec.rss.client.reports;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

/**
 * Table model for the blocks table on the ReportsContentsTab
 * 
 */
class ReportBlocksTableModel extends AbstractRmaTableModel
{

	/** Internal list that represent this table model */
	List _blockList = new ArrayList();

	final ReportsContentsTab tab;

	ReportBlocksTableModel(ReportsContentsTab te)
	{
		super();
		tab = te;
		// Column order is 0 row number, 1 label, 2 column headers, 3 stats only, 4 edit button;
		// ReportsContentsTab relies on these indices.
		m_columnNames = new String[] { " ", " Label", "Column Headers", "Stats Only", " " };
	}

	/**
	 * Replace the report block at the passed in row.
	 * 
	 * @param row
	 *            - row in the table to replace the report block at
	 * @param block
	 *            - report block to set
	 */
	public void setReportBlockAt(int row, UserReportBlock block)
	{
		_blockList.set(row, block);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Set list of UserReportBlock's on this table
	 */
	public void setData(List list)
	{
		_blockList.clear();
		if (list != null) _blockList.addAll(list);
		fireTableDataChanged();
	}

	/**
	 * Gets the report block at the passed in row.
	 * 
	 * @param row
	 *            - row to get report block at
	 * @return <UserReportBlock> - The report block at the passed in row. Returns 'null' if row is < 0 or >= model's row
	 *         count.
	 */
	public UserReportBlock getReportBlockAt(int row)
	{
		if ((row < 0) || (row >= _blockList.size())) return null;
		return (UserReportBlock) _blockList.get(row);
	}

	/**
	 * Gets all data that this table reprents
	 */
	public List getData()
	{
		return _blockList;
	}

	/**
	 * Delete a report block at a specific row.
	 * 
	 * @param row
	 *            - row to delete report block from.
	 */
	public void deleteBlockAt(int row)
	{
		// Out-of-range rows are ignored; a deletion marks the tab modified.
		if ((row < 0) || (row >= _blockList.size())) return;
		_blockList.remove(row);
		fireTableRowsDeleted(row, row);
		tab.setModified(true);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Column 4 stays editable so its button editor can receive clicks.
		if ((column == 0) || (column == 2)) {
			return false;
		}
		return true;
	}

	public void clearAll()
	{
		_blockList.clear();
		fireTableDataChanged();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		// Column 0 is computed from the row index, 1-based, and does not touch the list.
		if (column == 0) return String.valueOf(row + 1);
		else if (row >= _blockList.size()) return null;

		UserReportBlock block = (UserReportBlock) _blockList.get(row);
		switch (column) {
			case 1: // label
				return block.getLabel();
			case 2: // column headers
				List data = block.getColumns();
				if (data.size() == 0) return "";
				// The header list is shown without brackets, e.g. [Flow, Stage] becomes "Flow,
				// Stage".
				return RMAIO.removeChar(RMAIO.removeChar(data.toString(), '['), ']');
			case 3:
				if (block.isStatsOnly()) return Boolean.TRUE;
				return Boolean.FALSE;
			case 4:
				return "Edit";

			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		if (column == 0 ||column == 4) return;
		else if (row >= _blockList.size()) return;

		UserReportBlock block = (UserReportBlock) _blockList.get(row);
		switch (column) {
			case 1:
				block.setLabel(value.toString());
				break;
			case 3:
				// Accepts a Boolean or the text "true" in any case; anything else clears the flag.
				block.setStatsOnly("true".equalsIgnoreCase(value.toString()));
				break;
		}
	}

	/**
	 * Adds a report block to this table.
	 */
	public void addBlock(UserReportBlock block)
	{
		if (block == null) return;
		_blockList.add(block);
		int row = _blockList.size() - 1;
		fireTableRowsInserted(row, row);
		tab.setModified(true);
	}

	/**
	 * @return The row count for this table
	 */
	@Override
	public int getRowCount()
	{
		return _blockList.size();
	}

	/**
	 * Unlike deleteBlockAt, this neither checks the range nor fires an event or marks the tab
	 * modified.
	 */
	public void deleteRow(int row)
	{
		_blockList.remove(row);
	}
}
