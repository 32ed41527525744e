/*
 * Listener for the popup's Add item; showPopupMenu selects the clicked node first, so addAction,
 * reached through the owner's panel, works on that node.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$8$1 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel$8 owner;

   ComputeConfigFileEditor$ConfigFilePanel$8$1(ComputeConfigFileEditor$ConfigFilePanel$8 owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent ae) {
      owner.panel.addAction();
   }
}
