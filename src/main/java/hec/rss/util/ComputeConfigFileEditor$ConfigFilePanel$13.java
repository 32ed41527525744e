/*
 * Listener for the Expand All button: expandAllAction expands row after row, including rows that
 * appear as earlier rows open.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$13 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$13(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      panel.expandAllAction();
   }
}
