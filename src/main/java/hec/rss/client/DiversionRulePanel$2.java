package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for a change in the interpolation types combo box.  The panel is
 * marked as modified and the curves are plotted again.
 */
class DiversionRulePanel$2 implements ItemListener
{

  private DiversionRulePanel _diversionRulePanel;
  
  DiversionRulePanel$2(DiversionRulePanel diversionRulePanel)
  {
    _diversionRulePanel = diversionRulePanel;
  }
  
	/**
	 * @param e The ItemEvent trigger.
	 */
	@Override
	public void itemStateChanged(final ItemEvent e)
	{
		// Ignoring DESELECTED means a single selection change marks the panel modified and replots
		// exactly once.
		if(e.getStateChange() == ItemEvent.DESELECTED)
		{
			return;
		}
		
		_diversionRulePanel.setModified(true);
		_diversionRulePanel.plotTable();
	}
}
