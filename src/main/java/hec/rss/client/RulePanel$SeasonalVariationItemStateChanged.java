/*
 * Item listener for the seasonal variation checkbox. On selection it opens the seasonal variation
 * editor and stops if the seasonal table has no times, only one time, or is empty. Otherwise it
 * applies the checkbox's current state.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$SeasonalVariationItemStateChanged implements ItemListener {
   private RulePanel panel;

   RulePanel$SeasonalVariationItemStateChanged(RulePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         int[] times = this.panel._seasonalVariablePanel.getTimes();
         if (times == null || times.length <= 1 || this.panel._seasonalVariablePanel.isEmpty()) {
            this.panel.editSeasonalVariation();
            return;
         }
      }

      this.panel.selectSeasonalVariation(this.panel._seasonalVariationCB.isSelected());
   }
}
