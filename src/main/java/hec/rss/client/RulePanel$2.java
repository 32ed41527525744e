/*
 * Forwards each item selection, but not the matching deselection, to the rule panel's limit type
 * handler.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$2 implements ItemListener {

	private RulePanel rulePanel;

	RulePanel$2(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.DESELECTED)
			return;
		rulePanel.limitTypeComboChanged();

	}
}
