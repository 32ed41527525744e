/*
 * Dispatches item events from the junction panel's fill and outline color combos to the matching
 * handler by identity of the event source; other sources are dropped.
 */
package hec.res.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ResNetworkDPJunction$SymItem implements ItemListener {
  private ResNetworkDPJunction junction;

  ResNetworkDPJunction$SymItem(ResNetworkDPJunction junction) {
    this.junction = junction;
  }

  @Override
  public void itemStateChanged(ItemEvent event) {
    Object object = event.getSource();
    if (object == junction.fillColorCB) {
      junction.fillColorCB_itemStateChanged(event);
    } else if (object == junction.outlineColorCB) {
      junction.outlineColorCB_itemStateChanged(event);
    }
  }
}
