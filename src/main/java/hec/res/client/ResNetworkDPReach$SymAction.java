/*
 * Routes action events to the reach panel, forwarding only clicks on its draw-name check box to
 * drawNameCHK_mouseClicked and ignoring other sources.
 */
package hec.res.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResNetworkDPReach$SymAction implements ActionListener
{
	private ResNetworkDPReach reach;

	ResNetworkDPReach$SymAction(ResNetworkDPReach aReach)
	{
		reach = aReach;
	}

	public void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		if (object == reach.drawNameCHK)
			reach.drawNameCHK_mouseClicked(event);
	}
}
