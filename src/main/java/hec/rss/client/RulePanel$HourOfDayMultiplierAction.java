/*
 * Sends each action event to the rule panel's hour-of-day multiplier editor without examining the
 * event.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RulePanel$HourOfDayMultiplierAction implements ActionListener {

	private RulePanel rulePanel;

	RulePanel$HourOfDayMultiplierAction(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		rulePanel.editHourOfDayMultiplier();

	}
}
