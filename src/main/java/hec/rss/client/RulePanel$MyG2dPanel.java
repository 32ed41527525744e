package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.rss.model.OpRule;

class RulePanel$MyG2dPanel extends G2dPanel
{

	final RulePanel rulePanel;

	RulePanel$MyG2dPanel(RulePanel panel)
	{
		rulePanel = panel;
	}

	/**
	 * Opens the popup plot titled with controller and rule name; does nothing when there is no
	 * rule or no plot.
	 */
	public void showPopupPlot()
	{
		if (rulePanel._currentRuleRef == null)
			return;

		if (rulePanel._currentRuleRef.getRule() == null)
			return;

		G2dDialog g2d = createPopupPlot();
		if (g2d == null)
			return;

		OpRule opRule = rulePanel._currentRuleRef.getRule();

		String controlName = opRule.getOperationsElement().getSystem().getNameForKeyString(
			opRule.getController().getName());

		g2d.setTitle("Release Function: " + controlName + "   "
					 + opRule.getName());
		g2d.setVisible(true);
	}

	/**
	 * The axis labels are set by the rule panel's plot configuration, never updated here.
	 */
	protected void updateAxisLabels()
	{
	}

	/**
	 * Does nothing; the rule panel repaints the plot itself after each change.
	 */
	public void updateView()
	{
	}
}
