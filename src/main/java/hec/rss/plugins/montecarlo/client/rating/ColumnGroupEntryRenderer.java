/*
 * Renders ColumnGroupEntry cells by letting RmaCellRenderer build the component and then, when
 * that component is a JLabel, replacing its text with the entry's getValue. That value is the
 * pending edit if there is one and the header text otherwise.
 */
package hec.rss.plugins.montecarlo.client.rating;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import rma.swing.table.RmaCellRenderer;

public class ColumnGroupEntryRenderer extends RmaCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component retVal = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if(value instanceof ColumnGroupEntry)
		{
			ColumnGroupEntry entry = (ColumnGroupEntry)value;
			String entryVal = entry.getValue();
			String formattedValue = entryVal.toString();
			if(retVal instanceof JLabel)
			{
				final JLabel label = (JLabel)retVal;
				label.setText(formattedValue);
			}
		}
		return retVal;
	}
}
