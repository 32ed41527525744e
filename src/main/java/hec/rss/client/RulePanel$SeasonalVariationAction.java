/*
 * Action listener that opens the owning rule panel's seasonal variation editor on every action
 * event.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RulePanel$SeasonalVariationAction implements ActionListener {
   private RulePanel panel;

   RulePanel$SeasonalVariationAction(RulePanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent e) {
      this.panel.editSeasonalVariation();
   }
}
