/*
 * Commits the edited rule name when the name field loses focus: it copies the text into both the
 * rule and its reference, then passes the old and new names to the parent operations panel's
 * treeDataChanged.
 */
package hec.rss.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import rma.util.RMAIO;

class RulePanel$4 implements FocusListener {

	private RulePanel rulePanel;

	RulePanel$4(RulePanel rulePanel) {
		this.rulePanel = rulePanel;
	}

	@Override
	public void focusGained(FocusEvent event) {

	}

	@Override
	public void focusLost(FocusEvent event) {
		String newName = rulePanel._nameDescPanel.getName();
		// An empty name is undone by putting back the rule's stored name and posting an error, and
		// nothing else is updated.
		if (newName.equals(""))
		{
			rulePanel._nameDescPanel.setName(rulePanel._currentRuleRef.getRule().getName());
			RMAIO.postError(rulePanel._parent, "Cannot have a blank Rule Name!");
			return;
		}
		rulePanel._currentRuleRef.getRule().setName(rulePanel._nameDescPanel.getName());
		rulePanel._currentRuleRef.setName(rulePanel._nameDescPanel.getName());

		((JOperationsPanel) rulePanel._parent).treeDataChanged(0,
															  rulePanel._oldRuleName,
															  rulePanel._nameDescPanel.getName());
	}
}
