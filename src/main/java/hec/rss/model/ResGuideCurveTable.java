/*
 * Swing table for entering date and elevation pairs. It builds a two-column, 20-row model with
 * both columns editable, displays it through a sorter, and returns the underlying model from
 * getModel.
 */
package hec.rss.model;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

/**
 *  Description: This is reservoir guide curves location input table
 */

public class ResGuideCurveTable extends JTable
{		
	String namesSelect[];
	boolean editableSelect[];
	int numRows = 10;
	RmaTableModel dataModelSelect;
	RmaTableSorter sorterSelect;	
	
    public ResGuideCurveTable()
    {
		super();
		setLayout(null);
		setSize(this.insets().left + this.insets().right + 430, this.insets().top + this.insets().bottom + 270);

		// both columns are editable
		editableSelect = new boolean[2];
		editableSelect[0] = true;
		editableSelect[1] = true;

		namesSelect = new String[2];
		namesSelect[0] = new String("Date");
		namesSelect[1] = new String("Elevation Value");

		dataModelSelect = new RmaTableModel(namesSelect, 20, editableSelect, "");
		sorterSelect = new RmaTableSorter(dataModelSelect);
		setModel(sorterSelect);
		repaint();
    }
	/**
	 * Returns dataModelSelect rather than the sorter passed to setModel.
	 */
	public TableModel getModel(){return dataModelSelect;}
}
