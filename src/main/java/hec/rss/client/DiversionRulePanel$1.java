package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for a change in the limit types combo box and lets the panel
 * react to the newly selected limit type.
 */
class DiversionRulePanel$1 implements ItemListener
{
  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$1(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
  }
  
	/**
	 * @param e The ItemEvent trigger.
	 */
	@Override
	public void itemStateChanged(final ItemEvent e)
	{
		// A combo reports a DESELECTED for the old item and a SELECTED for the new one; reacting
		// to both would run twice.
		if(e.getStateChange() == ItemEvent.DESELECTED)
		{
			return;
		}
		
		_diversionRulePanel.limitTypeComboChanged();
	}
}
