/*
 * Forwards the checkbox panel's action to the owner's editDayOfWeekMultiplier, which shows its
 * dialog only inside a Dialog window and with a rule loaded.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// opens the day of week multiplier editor
class DiversionRulePanel$DayOfWeekMultiplerAction implements ActionListener
{
  
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$DayOfWeekMultiplerAction(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
    
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    _diversionRulePanel.editDayOfWeekMultiplier();
  }
}
