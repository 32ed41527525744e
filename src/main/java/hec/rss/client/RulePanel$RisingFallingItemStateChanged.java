/*
 * Item listener that opens the owning rule panel's rising/falling condition editor when the item
 * becomes selected and the current rule's condition is not valid.
 */
package hec.rss.client;

import hec.rss.model.OpRule;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$RisingFallingItemStateChanged implements ItemListener {
   private RulePanel panel;

   RulePanel$RisingFallingItemStateChanged(RulePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         // With no current rule there is nothing to check, so the selection does nothing.
         if (this.panel._currentRuleRef == null) {
            return;
         }

         OpRule orule = this.panel._currentRuleRef.getRule();
         if (!orule.riseFallConditionIsValid()) {
            this.panel.editRisingFallingCondition();
         }
      }
   }
}
