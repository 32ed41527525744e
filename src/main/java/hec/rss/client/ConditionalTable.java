package hec.rss.client;

import java.awt.Component;
import java.awt.event.MouseEvent;

import rma.swing.RmaJTable;

/**
 * The table of the conditional editor; a cell's tip shows its whole text, which the narrow value
 * columns may cut.
 */
class ConditionalTable extends RmaJTable
{
	ConditionalTable(ConditionalPanel panel, Component parent, String[] headers)
	{
		super(parent, headers);
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		Object value = row < 0 || col < 0 ? null : getValueAt(row, col);
		return value == null || value.toString().isEmpty() ? null : value.toString();
	}
}
