package hec.rss.client;

import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.Rule;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// opens the day of week multiplier editor when the box is checked and no multiplier is defined yet
class DiversionRulePanel$DayOfWeekMultiplerItemStateChanged implements ItemListener
{
	
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$DayOfWeekMultiplerItemStateChanged(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    if(e.getStateChange() == ItemEvent.SELECTED)
    {
      if(_diversionRulePanel._rule == null)
      {
        return;
      }
      
      Rule rule = _diversionRulePanel._rule;
      DayOfWeekMultiplier dow = rule.getMultiplier();
      // A real multiplier that already exists is kept, and the box just turns on. Unchecking never
      // clears it here.
      if(dow == null || dow.isDefaults())
      {
        _diversionRulePanel.editDayOfWeekMultiplier();
      }
    }
  }
}
