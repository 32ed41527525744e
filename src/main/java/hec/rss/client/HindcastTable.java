/*
 * Table behind AltHindcastPanel that keeps the location and variable columns read-only, fixes the
 * preferred viewport height at 100 pixels and shows option tooltips on the type column. Every
 * type-column write is passed to the panel's checkReservoirOutlets before it is stored, unless a
 * lookback-elevation confirmation is pending.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import rma.swing.RmaJTable;

class HindcastTable extends RmaJTable {
	/**
	 * Back reference, used to read _confirmingLookbackElev and to call checkReservoirOutlets.
	 */
	final AltHindcastPanel panel;

	
	HindcastTable(AltHindcastPanel panel,Component c, Object[] columns) {
		super(c, columns);
		this.panel=panel;
		
	}

	public void setCell(Object value, int row, int col) {
		super.setCell(value, row, col);
	}

	public Dimension getPreferredScrollableViewportSize() {
		Dimension d = super.getPreferredScrollableViewportSize();
		d.height = 100;
		return d;
	}

	public boolean isCellEditable(int row, int column) {
		
		// Columns 0 and 1 are never editable, whatever the base table's per-cell state.
		if (column==0||column==1)
		{
			return false;
		}
		return super.isCellEditable(row, column);
	}

	public void setValueAt(Object value, int row, int column) {
		// The outlet check sees the incoming value before the cell stores it. Writes that the
		// check itself makes are stopped by the panel's guard.
		if ( column == 2 && !panel._confirmingLookbackElev)
		{
			panel.checkReservoirOutlets(value, row);
		}
		super.setValueAt(value, row, column);
	}
	
	public String getToolTipText(MouseEvent e)
	{
		java.awt.Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);

		// Only the type column has per-option tooltips, and options without one fall back to the
		// default tooltip.
		if ( colIndex == 2 )
		{
			String option=(String)getValueAt(rowIndex, colIndex);
			String tooltip=AltHindcastPanel.getOptionTooltip(option);
			if(tooltip!=null)
			{
				return tooltip;
			}
		}
		return super.getToolTipText(e);
	}
}
