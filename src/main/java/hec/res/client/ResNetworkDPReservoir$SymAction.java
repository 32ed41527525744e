/*
 * Routes action events from the two reservoir checkboxes to the matching handler on the panel
 * passed to the constructor, matching the event source by reference; any other source is ignored.
 */
package hec.res.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResNetworkDPReservoir$SymAction implements ActionListener
{
	private ResNetworkDPReservoir reservoir;
	ResNetworkDPReservoir$SymAction(ResNetworkDPReservoir reservoir)
	{
		this.reservoir = reservoir;
	}
	public void actionPerformed(ActionEvent event)
	{
		Object oCBObj = event.getSource();
		if ( oCBObj == reservoir.drawRNameCHK )
			reservoir.drawRNameCHK_mouseClicked(event);
		else if ( oCBObj == reservoir.drawRPolygonCHK )
			reservoir.drawRPolygonCHK_mouseClicked(event);
	}
}
