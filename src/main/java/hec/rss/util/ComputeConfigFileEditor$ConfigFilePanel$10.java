/*
 * Listener for the Add button: addAction adds a simulation under a selected watershed, an
 * alternative under a selected simulation, and a watershed otherwise.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$10 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$10(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      panel.addAction();
   }
}
