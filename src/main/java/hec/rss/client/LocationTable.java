/*
 * Locations table for the watershed panel, with a preferred viewport fixed at 100 by 100 pixels
 * and a tooltip that shows the directory of the location under the mouse.
 */
package hec.rss.client;

import hec.model.WatershedLocation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import rma.swing.RmaJTable;

class LocationTable extends RmaJTable
{
	final SelectWatershedWizardPanel panel;

	LocationTable(SelectWatershedWizardPanel panel, Component parent, Object[] columnNames)
	{
		super(parent, columnNames);
		this.panel = panel;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension d = super.getPreferredScrollableViewportSize();
		d.width = 100;
		d.height = 100;
		return d;
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		// Hit testing goes through the panel's locations table, which is this same table once the
		// panel has built it. Points outside any row or column get no tooltip.
		int row = panel._locationsList.rowAtPoint(e.getPoint());
		if (row < 0)
		{
			return null;
		}
		int col = panel._locationsList.columnAtPoint(e.getPoint());
		if (col < 0)
		{
			return null;
		}

		Object o = panel._locationsList.getValueAt(row, col);
		if (o instanceof WatershedLocation)
		{
			return ((WatershedLocation) o).getDirectory();
		}

		return null;

	}
}
