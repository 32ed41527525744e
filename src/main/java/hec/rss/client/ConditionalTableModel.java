/*
 * Holds the conditional items in row order and shows each one as four text columns. The panel adds
 * items, moves them up or down and deletes them by row index, and every change fires the matching
 * table event so the view redraws. Deleting a row also calls back into the owning panel. No cell
 * is editable through the table.
 */
package hec.rss.client;

import hec.model.ConditionalItem;
import hec.model.ConditionalValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;

/**
 * The rows of the conditional editor, one a conditional item: the logical operator joining it to
 * the row above, value 1, the comparison and value 2.
 */
class ConditionalTableModel extends AbstractRmaTableModel
{
	/**
	 * The owning panel, called back after a row is deleted.
	 */
	private final ConditionalPanel _panel;
	private final List<ConditionalItem> _items = new ArrayList<>();

	ConditionalTableModel(ConditionalPanel panel)
	{
		_panel = panel;
		m_columnNames = new String[] {" ", "Value 1", " ", "Value 2"};
	}

	@Override
	public int getRowCount()
	{
		return _items.size();
	}

	@Override
	public int getColumnCount()
	{
		return m_columnNames.length;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		if (row < 0 || row >= _items.size())
			return null;
		ConditionalItem item = _items.get(row);
		switch (col)
		{
		case 0:
			// The first row has nothing above it to join to, so its operator cell stays blank.
			return row == 0 ? null : item.getLogicalOperator();
		case 1:
			return valueText(item.getConditionalValue(0));
		case 2:
			return item.getConditionalOperator();
		default:
			ConditionalValue left = item.getConditionalValue(0);
			// When value 1 is a parenthesis (type 4 or 5), the row has no second operand, so
			// column 3 is blank.
			return left != null && (left.getType() == 4 || left.getType() == 5) ? null
					: valueText(item.getConditionalValue(1));
		}
	}

	/** The comparison column is written by the editor; the other columns show the item. */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Stores nothing; it only notifies listeners, so the cell redraws from the item.
		fireTableCellUpdated(row, col);
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	private static String valueText(ConditionalValue value)
	{
		if (value == null)
			return "";
		// Type 2 shows as "Current Time Step", types 4 and 5 as a parenthesis, and any other type
		// as its value's text, or empty text when the value is null.
		switch (value.getType())
		{
		case 2:
			return "Current Time Step";
		case 4:
			return "(";
		case 5:
			return ")";
		default:
			return value.getValue() == null ? "" : value.getValue().toString();
		}
	}

	ConditionalItem getConditionalItem(int row)
	{
		return row < 0 || row >= _items.size() ? null : _items.get(row);
	}

	void addConditionalItem(ConditionalItem item)
	{
		_items.add(item);
		fireTableRowsInserted(_items.size() - 1, _items.size() - 1);
	}

	void deleteRow(int row)
	{
		if (row < 0 || row >= _items.size())
			return;
		_items.remove(row);
		fireTableRowsDeleted(row, row);
		// Passes -1 to the panel after the row is gone.
		_panel.fillLowerPanel(-1);
	}

	void moveConditionalItemUp(int row)
	{
		// Row 0 has no row above it, and an out-of-range row is ignored.
		if (row <= 0 || row >= _items.size())
			return;
		// For example, row 3 swaps with row 2, and rows 2 to 3 are redrawn.
		Collections.swap(_items, row, row - 1);
		fireTableRowsUpdated(row - 1, row);
	}

	void moveConditionalItemDown(int row)
	{
		// The last row has no row below it, so it is ignored.
		if (row < 0 || row >= _items.size() - 1)
			return;
		Collections.swap(_items, row, row + 1);
		fireTableRowsUpdated(row, row + 1);
	}

	public void clearAll()
	{
		_items.clear();
		fireTableDataChanged();
	}
}
