/*
 * Listener for the Collapse All button: collapseAllAction collapses rows from the last one up to
 * row one, so the root stays open.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$14 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$14(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      panel.collapseAllAction();
   }
}
