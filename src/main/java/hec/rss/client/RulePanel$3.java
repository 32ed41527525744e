/*
 * On each item selection, ignoring deselections, marks the rule panel as modified and then redraws
 * its plot from the table.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RulePanel$3 implements ItemListener {

	private RulePanel rulePanel;

	RulePanel$3(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if( e.getStateChange() == ItemEvent.DESELECTED)return;
		rulePanel.setModified(true);
		rulePanel.plotTable();
	}
}
