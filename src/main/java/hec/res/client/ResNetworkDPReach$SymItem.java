/*
 * Routes item events from the reach panel's three color combo boxes to the matching handler on
 * that panel, comparing the event source by identity; events from any other component are dropped.
 */
package hec.res.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ResNetworkDPReach$SymItem implements ItemListener
{
	private ResNetworkDPReach reach;

	ResNetworkDPReach$SymItem(ResNetworkDPReach aReach)
	{
		reach = aReach;
	}

	public void itemStateChanged(ItemEvent event)
	{
		Object object = event.getSource();
		if (object == reach.fillColorCB)
			reach.fillColorCB_itemStateChanged(event);
    	else if (object == reach.outlineColorCB)
			reach.outlineColorCB_itemStateChanged(event);
    	else if (object == reach.inactiveOutlineColorCB)
			reach.inactiveOutlineColorCB_itemStateChanged(event);
	}
}
