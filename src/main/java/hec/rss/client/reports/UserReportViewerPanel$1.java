/*
 * Reacts to a resize of a report table, its header or its scroll pane by finding the report table
 * behind the event and asking the owning panel to copy that table's column widths to the other
 * report tables. Any other source is printed and ignored.
 */
package hec.rss.client.reports;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

class UserReportViewerPanel$1 extends ComponentAdapter {
		UserReportViewerPanel$1(UserReportViewerPanel panel) {
		super();
		this.panel = panel;
	}

	private UserReportViewerPanel panel;

		@Override
		public void componentResized(ComponentEvent e) {
			Component comp = e.getComponent();

			UserReportViewerPanel$ReportTable table;

			// The scroll pane's viewport view is cast to the report table, and a null view ends
			// the method at the null check.
			if (comp instanceof JScrollPane) {
				table =	(UserReportViewerPanel$ReportTable) ((JScrollPane)comp).getViewport().getView();
			} else if (comp instanceof UserReportViewerPanel$ReportTable) {
				table = (UserReportViewerPanel$ReportTable) comp;
			} else if (comp instanceof JTableHeader) {
				table = (UserReportViewerPanel$ReportTable) ((JTableHeader)comp).getTable();		
			} else {
				System.out.println("componentResized:component is " + e.getComponent());
				return;
			}

			if (table == null)
				return;

			panel.updateTableColumnWidths(table);
		}
	}
