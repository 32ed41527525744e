/*
 * Shows a two-column editable table of dates and release values, backed by a twenty-row table
 * model that is wrapped in a sorter and installed as the table's model.
 */
package hec.rss.model;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

public class SpecifiedReleaseTable extends JTable
{
		int numRows;

		String [] namesSelect;
		boolean[] editableSelect;
		RmaTableModel dataModelSelect;
		RmaTableSorter sorterSelect;


		public SpecifiedReleaseTable()
		{
			numRows=10;
			setLayout( null );
			setSize( insets().left + insets().right + 430, insets().top + insets().bottom + 270 );

			editableSelect = new boolean [2];
			editableSelect[0] = true;
			editableSelect[1] = true;
			namesSelect = new String[2];
			namesSelect[0] = new String("Date");
			namesSelect[1] = new String("Release Value");

			dataModelSelect = new RmaTableModel( namesSelect, 20, editableSelect, "");
			sorterSelect = new RmaTableSorter( dataModelSelect);
			setModel(sorterSelect);
			repaint();
		}

		@Override
		public TableModel getModel()
		{
			// Callers receive the underlying data model rather than the sorter installed by
			// setModel.
			return dataModelSelect;
		}

}
