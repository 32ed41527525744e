/*
 * Refreshes the shared SSARR plot data from the table each time a cell edit is stopped, and does
 * nothing when an edit is cancelled.
 */
package hec.rss.server;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

class RoutingPanel$SsarrRoutingPanel$1 implements CellEditorListener {

	private RoutingPanel$SsarrRoutingPanel ssarrPanel;

	RoutingPanel$SsarrRoutingPanel$1(RoutingPanel$SsarrRoutingPanel rp) {
		ssarrPanel = rp;
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
		// nothing
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		ssarrPanel.plotSSARRTable();
	}

}
