/*
 * Plot panel for the SSARR table. Its popup copy takes the panel's title, and the axis at index 2
 * is flipped from its current direction before the dialog is shown.
 */
package hec.rss.server;

import hec.geometry.Axis;
import hec.gfx2d.G2dDialog;

class RoutingPanel$SsarrRoutingPanel$2 extends RoutingPanel$MyG2dPanel {

	final RoutingPanel$SsarrRoutingPanel ssarrPanel;

	RoutingPanel$SsarrRoutingPanel$2(RoutingPanel$SsarrRoutingPanel ssarrRoutingPanel) {
		super(ssarrRoutingPanel.routingPanel);
		this.ssarrPanel = ssarrRoutingPanel;
	}

	@Override
	public void showPopupPlot() {
		G2dDialog dialog = createPopupPlot();
		dialog.setTitle(super.popupPlotTitle);
		
		Axis axis = dialog.getPlotpanel().getAxisTics(2).getAxis();
		// flip the direction of the popup plot's axis
		axis.setReversed(!axis.getReversed());
		dialog.setVisible(true);
	}
}
