/*
 * Dispatches item events from the panel's color combos to the per-combo handler methods on the
 * owning ResNetworkDPDiversion.
 */
package hec.res.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ResNetworkDPDiversion$SymItem implements ItemListener
  {
    private ResNetworkDPDiversion diversion;

    ResNetworkDPDiversion$SymItem (ResNetworkDPDiversion diversion)
    {
      this.diversion = diversion;
    }

    @Override
    public void itemStateChanged (ItemEvent event)
    {
      Object object = event.getSource ();
      // Sources are matched by reference against the panel's fields in this order, and an event
      // from any other component does nothing. Each handler reads the combo's selection itself, so
      // the event object is only passed along.
      if (object == this.diversion.fillColorCB)
        diversion.fillColorCB_itemStateChanged (event);
      else if (object == this.diversion.ConFillColorCB)
        diversion.ConFillColorCB_itemStateChanged (event);
      else if (object == this.diversion.disConColorCB)
        diversion.disConColorCB_itemStateChanged (event);
      else if (object == this.diversion.drawColorCB)
        diversion.drawColorCB_itemStateChanged (event);
      else if (object == this.diversion.outlineColorCB)
        diversion.outlineColorCB_itemStateChanged (event);
    }
  }
