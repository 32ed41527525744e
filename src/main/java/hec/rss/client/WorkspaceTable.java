/*
 * Workspace table for the watershed panel, with a preferred viewport of 250 by 100 pixels. Its
 * tooltips show the description over the second column and the workspace path elsewhere.
 */
package hec.rss.client;

import hec.io.Identifier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import rma.swing.RmaJTable;

class WorkspaceTable extends RmaJTable
{
	final SelectWatershedWizardPanel panel;

	WorkspaceTable(SelectWatershedWizardPanel panel, Component parent, Object[] columnNames)
	{
		super(parent, columnNames);
		this.panel = panel;
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		int row = panel._workspaceTable.rowAtPoint(e.getPoint());
		if (row < 0)
		{
			return null;
		}
		int col = panel._workspaceTable.columnAtPoint(e.getPoint());
		// Column 1 holds descriptions, cast to String. Any other column, including a point outside
		// every column, falls back to the path of the Identifier in column 0.
		if (col == 1)
		{
			return (String) panel._workspaceTable.getCell(row, 1);
		}
		else
		{
			Object o = panel._workspaceTable.getCell(row, 0);
			if (o instanceof Identifier)
			{
				return ((Identifier) o).getPath();
			}
		}

		return null;

	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension d = super.getPreferredScrollableViewportSize();
		d.width = 250;
		d.height = 100;
		return d;
	}

}
