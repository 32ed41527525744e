/*
 * Forwards action events from the panel's name and polygon checkboxes to the matching handler
 * methods on the ResNetworkDPDiversion it was built with. It picks the handler by comparing the
 * event source to each field by identity, and ignores other sources.
 */
package hec.res.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResNetworkDPDiversion$SymAction implements ActionListener
{
    private ResNetworkDPDiversion diversion;

    ResNetworkDPDiversion$SymAction(ResNetworkDPDiversion diversion)
    {
      this.diversion = diversion;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    {
      Object object = event.getSource ();
      if (object == diversion.drawRNameCHK)
        diversion.drawRNameCHK_mouseClicked (event);
      else if(object == diversion.drawRPolygonCHK)
        diversion.drawRPolygonCHK_mouseClicked (event);  
    }
}
