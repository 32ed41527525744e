package hec.rss.server;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;

/**
 * Uses the popupPlotTitle String member to set the title of the PopupPlot
 * before displaying the popup
 * 
 */
class RoutingPanel$MyG2dPanel extends G2dPanel {
	String popupPlotTitle = "";
	final RoutingPanel routingPanel;

	RoutingPanel$MyG2dPanel(RoutingPanel routingPanel) {
		this.routingPanel = routingPanel;
	}

	/**
	 * The title is read each time the popup opens, so a new popupPlotTitle shows on the next
	 * popup.
	 */
	public void showPopupPlot() {
		G2dDialog dialog = createPopupPlot();
		dialog.setTitle(popupPlotTitle);
		dialog.setVisible(true);
	}

}
