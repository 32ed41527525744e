package hec.rss.client;

import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;

/**
 * Table model of a global variable's paired values table whose curve columns can be inserted at a
 * position, as the table's header values or season start days are added.
 */
class GvPairedValuesExtTableModel extends PairedValuesExtTableModel
{
	GvPairedValuesExtTableModel(String[] headers, PairedValuesExt pev, boolean[] editable)
	{
		super(headers, pev, editable);
	}

	/**
	 * Inserts an empty curve column at the given index; the curves from that index on move one
	 * column right.
	 */
	void insertColumn(String header, int index)
	{
		addColumn(header);
		for (int row = 0; row < getRowCount(); row++)
		{
			for (int col = getColumnCount() - 1; col > index; col--)
			{
				setValueAt(getValueAt(row, col - 1), row, col);
			}
			setValueAt(null, row, index);
		}
		fireTableStructureChanged();
	}
}
