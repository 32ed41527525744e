/*
 * Table for the simulation dialog, with a fixed preferred viewport height and only the checkbox
 * column editable.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class SimulationTable extends RmaJTable
{
	final SimulationDialog dialog;

	SimulationTable(SimulationDialog dialog, Component parent, Object[] columnNames)
	{
		super(parent, columnNames);
		this.dialog = dialog;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension d = super.getPreferredScrollableViewportSize();
		// Only the height is fixed at 150 pixels; the width keeps the superclass's preferred
		// value.
		d.height = 150;
		return d;
	}

	// only editable cell is the checkbox.
	@Override
	public boolean isCellEditable(int row, int column)
	{
		if (column == 0)
		{
			return true;
		}
		return false;
	}

}
