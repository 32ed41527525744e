/*
 * Routes action events from the junction panel's name checkbox to its handler, comparing the event
 * source by identity; events from any other source are ignored.
 */
package hec.res.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResNetworkDPJunction$SymAction implements ActionListener {
  private ResNetworkDPJunction junction;

  ResNetworkDPJunction$SymAction(ResNetworkDPJunction junction) {
    this.junction = junction;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    Object object = event.getSource();
    if (object == junction.drawNameCHK) {
      junction.drawNameCHK_mouseClicked(event);
    }
  }
}
