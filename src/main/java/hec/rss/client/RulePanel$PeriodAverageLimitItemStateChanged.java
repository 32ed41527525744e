/*
 * Item listener that forwards every selection change, whether selected or deselected, to the
 * owning rule panel's period average limit editor.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$PeriodAverageLimitItemStateChanged implements ItemListener {
   private RulePanel panel;

   RulePanel$PeriodAverageLimitItemStateChanged(RulePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent e) {
      this.panel.editPeriodAverageLimit();
   }
}
