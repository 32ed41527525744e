package hec.rss.client;

import hec.rss.model.Rule;
import hec.rss.model.TimeOfDayMultiplier;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// opens the hour of day multiplier editor when the box is checked and no multiplier is defined yet
class DiversionRulePanel$HourOfDayMultiplierItemStateChanged implements ItemListener
{
  
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$HourOfDayMultiplierItemStateChanged(DiversionRulePanel diversionRulePanel)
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
      TimeOfDayMultiplier tod = rule.getTimeOfDayMultiplier();
      // A real multiplier that already exists is kept, and the box just turns on. Unchecking never
      // clears it here.
      if(tod == null || tod.isDefaults())
      {
        _diversionRulePanel.editHourOfDayMultiplier();
      }
    }
  }
}
