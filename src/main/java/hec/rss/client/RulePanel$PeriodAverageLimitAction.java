/*
 * Sends each action event to the rule panel's period-average limit editor without examining the
 * event.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RulePanel$PeriodAverageLimitAction implements ActionListener {

	private RulePanel rulePanel;

	RulePanel$PeriodAverageLimitAction(RulePanel rulePanel)
	{
		this.rulePanel = rulePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		rulePanel.editPeriodAverageLimit();
	}
}
