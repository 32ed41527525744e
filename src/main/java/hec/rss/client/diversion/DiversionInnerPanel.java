/*
 * Holds a final reference to the DiversionPanel it was created for.
 */
package hec.rss.client.diversion;

import rma.swing.DefaultJPanel;

class DiversionInnerPanel extends DefaultJPanel {
	
	final DiversionPanel diversionPanel;

	DiversionInnerPanel(DiversionPanel diversionPanel) {
		super();
		this.diversionPanel = diversionPanel;
	}
}
