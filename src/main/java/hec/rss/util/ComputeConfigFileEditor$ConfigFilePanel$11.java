/*
 * Listener for the Remove button: deleteAction asks for confirmation, then removes the selected
 * watershed, simulation or alternative and marks the tab modified.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$11 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$11(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      panel.deleteAction();
   }
}
