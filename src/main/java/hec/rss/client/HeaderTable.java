package hec.rss.client;

import java.awt.Component;

import rma.swing.RmaJTable;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;

/**
 * The one-row table above a PairedValuesTablePanel's data table: its column i labels data column
 * i (a season start day or a header value). Its columns are grouped under one heading.
 */
class HeaderTable extends RmaJTable
{
	HeaderTable(Component parent, String[] colNames)
	{
		super(parent, colNames);
		setTableHeader(new GroupableTableHeader(getColumnModel()));
	}

	/**
	 * Inserts a column at the given index whose label (row 0) is the given value; the labels from
	 * that index on move one column right.
	 */
	void insertColumn(Object value, int index)
	{
		commitEdit(true);
		RmaTableModel model = (RmaTableModel) getModel();
		model.addColumn(String.valueOf(model.getColumnCount()));
		for (int row = 0; row < model.getRowCount(); row++)
		{
			for (int col = model.getColumnCount() - 1; col > index; col--)
			{
				model.setValueAt(model.getValueAt(row, col - 1), row, col);
			}
			model.setValueAt(row == 0 ? value : null, row, index);
		}
		model.fireTableDataChanged();
	}

	/** Removes every row, keeping the columns. */
	public void clearAll()
	{
		((RmaTableModel) getModel()).clearAll();
	}
}
