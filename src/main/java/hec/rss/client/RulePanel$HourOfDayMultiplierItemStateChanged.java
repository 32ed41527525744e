/*
 * On a selection event, opens the hour-of-day multiplier editor only when the current rule has no
 * time-of-day multiplier or one that still holds default values. Deselection and a missing rule
 * reference do nothing.
 */
package hec.rss.client;

import hec.rss.model.OpRule;
import hec.rss.model.TimeOfDayMultiplier;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$HourOfDayMultiplierItemStateChanged implements ItemListener {

	private RulePanel rulePanel;

	RulePanel$HourOfDayMultiplierItemStateChanged(RulePanel rulePanel) {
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
			TimeOfDayMultiplier tod = operation.getTimeOfDayMultiplier();
			if (tod == null || tod.isDefaults())
			{
				rulePanel.editHourOfDayMultiplier();
			}
		}
	}
}
