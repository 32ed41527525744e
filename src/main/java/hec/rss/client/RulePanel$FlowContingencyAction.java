/*
 * Sends each action event to the rule panel's flow contingency editor without examining the event.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RulePanel$FlowContingencyAction implements ActionListener {

	private RulePanel rulePanel;

	RulePanel$FlowContingencyAction(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		rulePanel.editFlowContingency();
	}
}
