/*
 * Action listener that ignores the event's details and sends each action to the owning rule
 * panel's rising/falling condition editor.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RulePanel$RisingFallingAction implements ActionListener {
   private RulePanel panel;

   RulePanel$RisingFallingAction(RulePanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent e) {
      this.panel.editRisingFallingCondition();
   }
}
