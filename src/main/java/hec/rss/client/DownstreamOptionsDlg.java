/*
 * Lets the user pick, for one downstream control rule, between the network's default options and
 * the rule's own. The constructor copies the rule's options into _ruleOptions, and editRuleOptions
 * replaces that copy only when its editor is confirmed. OK then writes the check state, and any
 * own options, back to the rule.
 */
package hec.rss.client;

import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOptions;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDialog;

/**
 * Chooses whether a downstream control rule uses the network's default downstream options or its
 * own, and edits its own with the default options editor. OK stores the choice in the rule;
 * isModified then tells whether anything changed.
 */
public class DownstreamOptionsDlg extends RmaJDialog implements ButtonCmdPanelListener
{
	private final DownstreamCntrlOpRule _rule;
	private DownstreamOptions _ruleOptions;
	private boolean _changed;
	private RmaJCheckBox _useDefaultCheck = new RmaJCheckBox("Use the Network's Default Downstream Options");
	private RmaJButton _editButton = new RmaJButton("Rule Specific Options...");
	private ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	public DownstreamOptionsDlg(Dialog parent, DownstreamCntrlOpRule rule)
	{
		super(parent, true);
		setTitle("Downstream Control Options - " + rule.getName());
		_rule = rule;
		// Working on a clone keeps the rule untouched until OK, so Cancel needs no undo.
		_ruleOptions = rule.getDownStreamOptions() == null ? null : rule.getDownStreamOptions().clone();

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		getContentPane().add(_useDefaultCheck, c);
		getContentPane().add(_editButton, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 5, 5);
		getContentPane().add(_cmdPanel, c);

		_useDefaultCheck.setSelected(rule.useDefaultDSOptions());
		_editButton.setEnabled(!rule.useDefaultDSOptions());
		// Toggling the box only enables or disables the edit button; the rule changes only in
		// buttonCmdActionPerformed.
		_useDefaultCheck.addActionListener(e -> _editButton.setEnabled(!_useDefaultCheck.isSelected()));
		_editButton.addActionListener(e -> editRuleOptions());
		_cmdPanel.addCmdPanelListener(this);
		pack();
		setLocationRelativeTo(parent);
	}

	private void editRuleOptions()
	{
		// The editor gets its own copy, so cancelling it leaves _ruleOptions as it was; with no
		// options yet it starts from a new DownstreamOptions.
		DownstreamOptions options = _ruleOptions == null ? new DownstreamOptions() : _ruleOptions.clone();
		DefaultDownstreamOptionsEditor editor = new DefaultDownstreamOptionsEditor(this, options, true);
		editor.setTitle("Rule Specific Downstream Options");
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
		if (!editor.isCanceled())
		{
			_ruleOptions = options;
			// Any confirmed edit counts as a change, even if no value differs.
			_changed = true;
		}
	}

	@Override
	public void buttonCmdActionPerformed(ActionEvent e)
	{
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			boolean useDefault = _useDefaultCheck.isSelected();
			// |= keeps a change already made in the editor. For example, a rule that used the
			// defaults and is now unchecked sets _changed even without an edit.
			_changed |= useDefault != _rule.useDefaultDSOptions();
			_rule.setUseDefaultDSOptions(useDefault);
			// With the defaults chosen, the rule's own options stay as they were; a rule never
			// edited and without options gets a fresh DownstreamOptions.
			if (!useDefault)
				_rule.setDownStreamOptions(_ruleOptions == null ? new DownstreamOptions() : _ruleOptions);
			setVisible(false);
		}
		else if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON)
		{
			// Cancel reports no change, since nothing was written to the rule.
			_changed = false;
			setVisible(false);
		}
	}

	/**
	 * True when OK stored a change in the rule.
	 */
	public boolean isModified()
	{
		return _changed;
	}
}
