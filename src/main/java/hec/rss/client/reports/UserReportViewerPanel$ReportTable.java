package hec.rss.client.reports;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

/**
 * table used in report 
**/
class UserReportViewerPanel$ReportTable extends RmaJTable
	{
	final UserReportViewerPanel panel;

	UserReportViewerPanel$ReportTable(UserReportViewerPanel panel, Component anchor, String[] keys) {
			super(anchor, keys);
		this.panel = panel;
	}

	/** Computes the preferred size of the viewport, six rows high.
	 * @return The preferred scrollable viewport size.  */
	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension d = super.getPreferredScrollableViewportSize();

		// The preferred viewport height is always six rows, whatever the row count; for example,
		// 16-pixel rows give 96 pixels. The width comes from the superclass.
		int rowCount = 6;

		d.height = getRowHeight() * rowCount;

		return d;  
	}
}
