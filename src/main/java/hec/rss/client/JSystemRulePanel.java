/*
 * Lays out a fixed grid of labelled name, description and priority fields, a rule table, and an
 * open component panel at the bottom. The constructor places each widget once. clearPanel empties
 * the fields and the table cells but removes no widget, so the same panel can be refilled for
 * another rule. setParent only stores its argument, and both focus callbacks do nothing.
 */
package hec.rss.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

/**
 * Base of the editors of a reservoir system's operation rules: the rule's name, description and
 * priority, a one-row table whose column i + 1 tells whether the rule applies to reservoir i,
 * and a panel below for the fields of the kind of rule.
 */
public class JSystemRulePanel extends DefaultJPanel implements FocusListener
{
	/**
	 * Insets take top, left, bottom, right; INSETS5505, for example, leaves 5 pixels above, left
	 * and right and none below.
	 */
	Insets INSETS0000 = new Insets(0, 0, 0, 0);
	Insets INSETS5500 = new Insets(5, 5, 0, 0);
	Insets INSETS5505 = new Insets(5, 5, 0, 5);
	Insets INSETS5550 = new Insets(5, 5, 5, 0);
	Insets INSETS5555 = new Insets(5, 5, 5, 5);

	/**
	 * Null until setParent is called.
	 */
	JResSysSysOpsPanel _parent;

	JLabel jRuleNameLabel = new JLabel("Rule");
	RmaJTextField jRuleNameTxt = new RmaJTextField();
	RmaJDescriptionField jDescriptionTxt = new RmaJDescriptionField();
	RmaJTextField jPriorityTxt = new RmaJTextField();
	/**
	 * The table has one column with an empty header.
	 */
	RmaJTable jOpRuleTable = new RmaJTable(this, new String[] {""});
	JPanel jComponentPanel = new JPanel(new GridBagLayout());

	public JSystemRulePanel()
	{
		setLayout(new GridBagLayout());
		// Labels sit in column 0 with weightx 0 and no fill, so the fields in column 1 take all
		// the extra width.
		add(jRuleNameLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, INSETS5500, 0, 0));
		add(jRuleNameTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		add(new JLabel("Description"), new RmaGridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
		add(jDescriptionTxt, new RmaGridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		add(new JLabel("Priority"), new RmaGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, INSETS5500, 0, 0));
		add(jPriorityTxt, new RmaGridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		jOpRuleTable.setAddRemoveEnabled(false);
		// The table spans both columns and gets 40 pixels of extra internal height. Its weighty of
		// 0 keeps it from growing taller.
		add(jOpRuleTable.getScrollPane(), new RmaGridBagConstraints(0, 3, 2, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 40));
		// Only this row has weighty 1, so the component panel takes all the spare vertical space.
		add(jComponentPanel, new RmaGridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS0000, 0, 0));
	}

	public void setParent(JResSysSysOpsPanel parent)
	{
		_parent = parent;
	}

	public void clearPanel()
	{
		// Clears contents only and leaves the layout and _parent untouched.
		jRuleNameTxt.setText("");
		jDescriptionTxt.setText("");
		jPriorityTxt.setText("");
		jOpRuleTable.clearCells();
	}

	@Override
	public void focusGained(FocusEvent e)
	{
	}

	@Override
	public void focusLost(FocusEvent e)
	{
	}
}
