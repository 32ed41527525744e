/*
 * Plot panel for the rule panel whose preferred and minimum sizes both return one shared 130 by
 * 120 Dimension.
 */
package hec.rss.client;

import java.awt.Dimension;

class RulePanel$5 extends RulePanel$MyG2dPanel {

	final RulePanel rulePanel;

	RulePanel$5(RulePanel panel) {
		super(panel);
		rulePanel = panel;
	}

	Dimension _prefSize = new Dimension(130, 120);

	@Override
	public Dimension getPreferredSize() {
		return _prefSize;
	}

	@Override
	public Dimension getMinimumSize() {
		return _prefSize;
	}
}
