/*
 * A Swing table with three editable columns, date, minimum and maximum. The table displays its
 * data through a sorter that wraps the table model.
 */
package hec.rss.model;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

public class MinMaxParamTable extends JTable
{
	String[] namesSelect;
	boolean[] editableSelect;
	int numRows=10;
	RmaTableModel dataModelSelect;
	RmaTableSorter sorterSelect;

	public  MinMaxParamTable ()
	{
		setLayout(null);
		setSize(insets().left + insets().right + 430,
				insets().top + insets().bottom + 270);

		editableSelect = new boolean[3];
		editableSelect[0] = true;
		editableSelect[1] = true;
		editableSelect[2] = true;
		namesSelect = new String[3];
		namesSelect[0] = new String("Date");
		namesSelect[1] = new String("Minimum Value");
		namesSelect[2] = new String("Maximum Value");

		dataModelSelect = new RmaTableModel(namesSelect, 20, editableSelect, "");

		sorterSelect = new RmaTableSorter(dataModelSelect);
		setModel(sorterSelect);

		repaint();
	}


	/**
	 * Returns the unsorted model, not the sorter the table displays. Row indexes here therefore
	 * follow the model's order, not the displayed order.
	 */
	public TableModel getModel()
	{
		return dataModelSelect;
	}

}
