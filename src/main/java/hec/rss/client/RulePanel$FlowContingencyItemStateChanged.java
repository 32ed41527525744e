/*
 * On selection, opens the flow contingency editor for the current rule. With no rule reference it
 * unchecks the flow contingency box instead. Deselection is ignored.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$FlowContingencyItemStateChanged implements ItemListener {

	private RulePanel rulePanel;

	RulePanel$FlowContingencyItemStateChanged(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if( e.getStateChange() == ItemEvent.SELECTED )
		{
			if( rulePanel._currentRuleRef == null )
			{
				rulePanel._flowContingencyCB.setSelected(false);
				return;
			}

			rulePanel.editFlowContingency();
		}
	}
}
