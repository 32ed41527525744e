/*
 * Sends each action event to the rule panel's day-of-week multiplier editor without examining the
 * event.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RulePanel$DayOfWeekMultiplerAction implements ActionListener {

	private RulePanel rulePanel;

	RulePanel$DayOfWeekMultiplerAction(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		rulePanel.editDayOfWeekMultiplier();

	}
}
