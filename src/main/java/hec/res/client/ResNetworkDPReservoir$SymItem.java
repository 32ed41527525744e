/*
 * Routes item events from the five color combo boxes to the panel's handler for that box, matching
 * the source by reference. Every event is forwarded, including the deselect half of a selection
 * change, and the handlers' shared _state toggle deals with the repeats.
 */
package hec.res.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ResNetworkDPReservoir$SymItem implements ItemListener
{
	private ResNetworkDPReservoir reservoir;
	
	ResNetworkDPReservoir$SymItem(ResNetworkDPReservoir reservoir)
	{
		this.reservoir = reservoir;
	}
	public void itemStateChanged(ItemEvent event)
	{
		Object oCBObj = event.getSource();
		if ( oCBObj == reservoir.fillColorCB )
			reservoir.fillColorCB_itemStateChanged(event);
		else if ( oCBObj == reservoir.ConFillColorCB )
			reservoir.ConFillColorCB_itemStateChanged(event);
		else if ( oCBObj == reservoir.ConOutlineColorCB )
			reservoir.ConOutlineColorCB_itemStateChanged(event);
		else if ( oCBObj == reservoir.drawColorCB )
			reservoir.drawColorCB_itemStateChanged(event);
		else if ( oCBObj == reservoir.outlineColorCB )
			reservoir.outlineColorCB_itemStateChanged(event);
	}
}
