/*
 * On a selection event, opens the day-of-week multiplier editor only when the current rule has no
 * multiplier or one that still holds default values. Deselection and a missing rule reference do
 * nothing.
 */
package hec.rss.client;

import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.OpRule;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$DayOfWeekMultiplerItemStateChanged implements ItemListener {

	private RulePanel rulePanel;

	RulePanel$DayOfWeekMultiplerItemStateChanged(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			if (rulePanel._currentRuleRef == null)
				return;
			OpRule operation = rulePanel._currentRuleRef.getRule();
			DayOfWeekMultiplier dowm = operation.getMultiplier();
			if (dowm == null || dowm.isDefaults())
			{
				rulePanel.editDayOfWeekMultiplier();
			}
		}
	}
}
