/*
 * Renders a table cell as the units text of the ParamDouble in the column to its left, in the unit
 * system that the display-units service currently reports. Cells whose left neighbour is not a
 * ParamDouble show their own value.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import rma.services.ServiceLookup;
import rma.swing.table.RmaCellRenderer;

class UnitColumnCellRenderer extends RmaCellRenderer
{
	/**
	 * When false, unit cells get the look and feel's inactive text-field background.
	 */
	private final boolean _isEditable;

	UnitColumnCellRenderer(boolean isEditable)
	{
		_isEditable = isEditable;
	}

	/** Shows the display units of the ParamDouble in the column to the left */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		// Reads the model at column - 1, so the renderer needs a column to its left.
		Object valueAt = table.getModel().getValueAt(row, column - 1);
		if (valueAt instanceof ParamDouble)
		{
			ParamDouble pd = (ParamDouble)valueAt;
			int parameterId = pd.getParameterId();
			// The units string is rendered in place of the cell's own value, with column - 1
			// passed as the column index.
			Component tableCellRendererComponent = super.getTableCellRendererComponent(table,
				Parameter.getUnitsStringForSystem(parameterId,
				ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem()), isSelected, hasFocus, row, column - 1);
			if (!_isEditable)
			{
				tableCellRendererComponent.setBackground(UIManager.getColor("TextField.inactiveBackground"));
			}
			return tableCellRendererComponent;
		}
		// Without a ParamDouble to the left, the cell's own value is rendered, still with column -
		// 1.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column - 1);
	}
}
