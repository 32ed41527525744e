/*
 * Records on the owning panel that its window was resized or moved, so a later settings save
 * stores only the window size or position that changed.
 */
package hec.rss.client.reports;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class UserReportViewerPanel$2 extends ComponentAdapter {
		UserReportViewerPanel$2(UserReportViewerPanel panel) {
		super();
		this.panel = panel;
	}

	private UserReportViewerPanel panel;

		@Override
		public void componentResized(ComponentEvent e) {
			panel._windowResized = true;
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			panel._windowMoved = true;
		}
	}
