/*
 * Forwards the checkbox panel's action to the owner's editHourOfDayMultiplier, which edits the
 * loaded rule's multiplier and then resets the checkbox to match.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// opens the hour of day multiplier editor
class DiversionRulePanel$HourOfDayMultiplierAction implements ActionListener
{
  
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$HourOfDayMultiplierAction(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
    
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    _diversionRulePanel.editHourOfDayMultiplier();
  }
}
