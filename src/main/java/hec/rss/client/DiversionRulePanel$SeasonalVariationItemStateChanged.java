/*
 * When the box is checked and the seasonal table holds fewer than two dates or is empty, the
 * dialog opens instead of the cards switching. getTimes gives null before seasonal data is loaded,
 * which also counts as no dates. In every other case, including each uncheck,
 * selectSeasonalVariation switches cards according to the box's state.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// opens the seasonal variation editor when checked without seasonal data, else switches tables
class DiversionRulePanel$SeasonalVariationItemStateChanged implements ItemListener
{
	
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$SeasonalVariationItemStateChanged(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    int[] time;
    if(e.getStateChange() == ItemEvent.SELECTED &&
       ((time = _diversionRulePanel._seasonalVariablePanel.getTimes())==null
        ||  time.length <= 1 || _diversionRulePanel._seasonalVariablePanel.isEmpty()))
    {
      _diversionRulePanel.editSeasonalVariation();
      return;
    }
    _diversionRulePanel.selectSeasonalVariation(_diversionRulePanel._seasonalVariationCB.isSelected());
  }
}
