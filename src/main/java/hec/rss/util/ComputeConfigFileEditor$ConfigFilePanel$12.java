/*
 * Listener for the Add All button: addAllAction adds every watershed file found under the base
 * directory, unless a watershed or simulation is selected.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$12 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$12(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      panel.addAllAction();
   }
}
