/*
 * Renders a table cell as a checkbox. TristateCheckBoxData values show their label and selected,
 * unselected or semi-selected state; a semi-selected editable cell is drawn checked and also
 * pressed and armed. Other values are checked only when their text equals "true", ignoring case.
 * The background comes from the RmaJTable column header colour, and the box is enabled only for
 * editable cells. _ignoreModified blocks setModified while a cell is being configured.
 */
package hec.rss.client;

import hec.ui.TristateCheckBox;
import hec.ui.TristateCheckBox.State;
import hec.ui.TristateCheckBoxData;

import java.awt.Component;

import javax.swing.ButtonModel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTable;

public class DssOutCheckBoxRenderer extends RmaJCheckBox 
	implements TableCellRenderer 
{
	/**
	 * Set by the constructors; not read in the rendering code.
	 */
	private boolean _isRowHeader;
	private boolean _ignoreModified = false;
	
	public DssOutCheckBoxRenderer() 
	{
		_isRowHeader=false;
	}

	public DssOutCheckBoxRenderer(boolean isRowHeader)
	{
		_isRowHeader = isRowHeader;
	}
		
	//------------------------------------------------------------------DssOutCheckBoxRenderer.getTableCellRendererComponent
	@Override
	public Component getTableCellRendererComponent(
			JTable table, 
			Object value,
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) 
	{
		// Suppresses setModified while the checkbox is set up, so rendering a cell does not count
		// as a user edit.
		_ignoreModified = true;
		ButtonModel buttonModel = getModel();
		// One renderer instance draws every cell, so pressed/armed are cleared first; otherwise a
		// semi-selected cell would leave its look on the next one.
		buttonModel.setPressed(false);
		buttonModel.setArmed(false);
		RmaJTable rmaTable = (RmaJTable)table;

		setBackground(rmaTable.getColumnHeaderBackground(column));
		
		if(value instanceof TristateCheckBoxData)
		{
			setText(((TristateCheckBoxData)value).getLabel());

			State _state = ((TristateCheckBoxData)value).getState();
			if(_state == TristateCheckBox.SELECTED)
				setSelected(Boolean.valueOf("true"));
			else if(_state == TristateCheckBox.NOT_SELECTED)
				setSelected(Boolean.valueOf("false"));
			else if(_state == TristateCheckBox.SEMI_SELECTED) 
			{

				// Semi-selected shows as checked and, on editable cells, also pressed and armed,
				// so it looks different from a plain check.
				setSelected(Boolean.valueOf("true"));
				if (table.isCellEditable(row, column))
				{
					buttonModel.setPressed(true);
					buttonModel.setArmed(true);	
				}
			}

			if(table.isCellEditable(row, column))
				setEnabled(true);
			else
				setEnabled(false);
			_ignoreModified = false;
			return this;
		}

		if(table.isCellEditable(row, column))
			setEnabled(true);
		else
			setEnabled(false);

		setForeground(table.getForeground());

		// Null or any text other than "true" gives an unchecked box; for example, Boolean.TRUE
		// prints "true" and is checked.
		if(value == null)
			setSelected(false);
		else if("true".equalsIgnoreCase(value.toString()))
			setSelected(true);
		else
			setSelected(false);

		return this;
	}//end getTableCellRendererComponent
	
	@Override
	public void setModified(boolean m) 
	{
		// Passes the flag on only when it is not being set up by getTableCellRendererComponent.
		if (!_ignoreModified)
			super.setModified(m);
	}
	
}//end class DssOutCheckBoxRenderer
