/*
 * Forwards the checkbox panel's action to the owner's editSeasonalVariation, which returns at once
 * unless a paired-values card is showing.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// opens the seasonal variation editor
class DiversionRulePanel$SeasonalVariationAction implements ActionListener
{
  
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$SeasonalVariationAction(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
    
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    _diversionRulePanel.editSeasonalVariation();
  }
}
