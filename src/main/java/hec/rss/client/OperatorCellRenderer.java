package hec.rss.client;

import hec.model.ConditionalItem;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the logical operator column of the conditional editor; rows that take no logical
 * operator (the first row, a row after "(" and a ")" row) get the disabled background.
 */
class OperatorCellRenderer extends DefaultTableCellRenderer
{
	private final ConditionalPanel _panel;

	OperatorCellRenderer(ConditionalPanel panel)
	{
		_panel = panel;
		setHorizontalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected)
			c.setBackground(takesOperator(row) ? table.getBackground()
					: UIManager.getColor("TextField.disabledBackground"));
		return c;
	}

	private boolean takesOperator(int row)
	{
		if (row <= 0)
			return false;
		ConditionalItem previous = _panel._tableModel.getConditionalItem(row - 1);
		ConditionalItem current = _panel._tableModel.getConditionalItem(row);
		return !(type(previous) == 4 || type(current) == 5);
	}

	private static int type(ConditionalItem item)
	{
		return item == null || item.getConditionalValue(0) == null ? -1 : item.getConditionalValue(0).getType();
	}
}
