/*
 * Tabbed pane whose enable state is pushed down to every tab's component, disabling or enabling
 * each tab's contents together.
 */
package hec.rss.client;

import java.awt.Component;

import javax.swing.JTabbedPane;

class AlternativeTabPane extends JTabbedPane {
	AlternativeTabPane()
	{
		super();
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		for (int i = 0; i < this.getTabCount(); i++) {
			Component c = this.getComponentAt(i);
			c.setEnabled(enable);
		}
	}
}
