/*
 * Listener for the popup's Remove item; showPopupMenu has already selected the clicked node, so
 * deleteAction removes that node after confirmation.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$ConfigFilePanel$8$2 implements ActionListener {

   private ComputeConfigFileEditor$ConfigFilePanel$8 owner;

   ComputeConfigFileEditor$ConfigFilePanel$8$2(ComputeConfigFileEditor$ConfigFilePanel$8 owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent ae) {
      owner.panel.deleteAction();
   }
}
