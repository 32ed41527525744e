package hec.rss.client;

import java.awt.Component;

import rma.swing.RmaJTable;
import rma.swing.table.GroupableTableHeader;

/**
 * The x/y table of a PairedValuesTablePanel: column 0 holds the independent values and the other
 * columns one curve each, grouped under the dependent heading.
 */
class DataTable extends RmaJTable
{
	DataTable(Component parent, String[] colNames)
	{
		super(parent, colNames);
		setTableHeader(new GroupableTableHeader(getColumnModel()));
	}
}
