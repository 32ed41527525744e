/*
 * Swing form for editing one elevation rate-of-change limit rule, reached through an OpRuleRef.
 * setRuleRef saves pending edits through savePanel when the panel is modified, stores the new
 * reference, and calls fillPanel. fillPanel copies the rule's name, description,
 * increasing/decreasing type, instantaneous or period-average mode, maximum change and period into
 * the widgets, with item listeners detached so loading does not mark the panel modified. User
 * selections go through itemStateChanged, which marks the panel modified and shows or hides the
 * period widgets. Renames are committed on focus loss and reported to the parent JOperationsPanel.
 * savePanel writes the widgets back to the rule when the panel is deselected or another rule is
 * chosen.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.rss.model.OpRuleRef;
import hec.rss.model.RateChangeElevLimitOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

/**
 * The panel is its own listener: it receives item events from the type combo and both radio
 * buttons, and focus events from the name field.
 */
public class JRateChangeElevLimitRulePanel extends DefaultJPanel implements FocusListener, ItemListener
{
	/**
	 * Null until setRuleRef supplies a reference; fillPanel does nothing while it is null.
	 */
	OpRuleRef _currentRuleRef = null;
	/**
	 * Set by setParent, which casts its argument to JOperationsPanel, so a parent of any other
	 * type throws ClassCastException.
	 */
	DefaultJPanel _parent = null;


	Insets INSETS5505 = new Insets(5, 5, 0, 5);
	Insets INSETS5500 = new Insets(5, 5, 0, 0);
	Insets INSETS5550 = new Insets(5, 5, 5, 0);
	Insets INSETS0500 = new Insets(0, 5, 0, 0);
	Insets INSETS5555 = new Insets(5, 5, 5, 5);

	/**
	 * Name at the last load or save, passed to the parent's treeDataChanged as the old name
	 * alongside the edited text.
	 */
	String _oldRuleName = "";

	RmaJTextField jRuleTxt = new RmaJTextField();
	RmaJTextField jRuleDescTxt = new RmaJTextField();
	JLabel jRuleLabel = new JLabel("Elevation Rate of Change Limit:");
	JLabel jDescriptionLabel = new JLabel("Description:");
	JPanel jNameDescPanel = new JPanel();

	JLabel jTypeLbl = new JLabel("Type:");
	RmaJComboBox jTypeCombo = new RmaJComboBox();

	RmaJRadioButton jRadioInstantaneous = new RmaJRadioButton("Instantaneous");
	RmaJRadioButton jRadioPeriodAverage = new RmaJRadioButton("Period Average");

	JPanel jChangePanel = new JPanel();
	RmaJLabel jRateChangeLbl = new RmaJLabel("Max Rate of Change (%S/hr):");
	RmaJDecimalField jRateChangeTxt = new RmaJDecimalField();
	RmaJLabel jPeriodChangeLbl = new RmaJLabel("over");
	RmaJLabel jPeriodChangeLbl2 = new RmaJLabel("hours");
	/**
	 * Period length in hours, shown only in period-average mode.
	 */
	RmaJDecimalField jPeriodChangeTxt = new RmaJDecimalField();

	public JRateChangeElevLimitRulePanel()
	{
		ButtonGroup group;

		setLayout(new GridBagLayout());
		jNameDescPanel.setLayout(new GridBagLayout());
		jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
																 GridBagConstraints.NONE, INSETS5500, 0, 0));
		jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
																		GridBagConstraints.NONE, INSETS5500, 0,
																		0));
		jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
															   GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));
		jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
																   GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1, 1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
																   GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
		jNameDescPanel.add(jTypeLbl, new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
															   GridBagConstraints.NONE, INSETS5500, 0, 0));
		jTypeCombo.addItem("Increasing");
		jTypeCombo.addItem("Decreasing");
		jNameDescPanel.add(jTypeCombo, new RmaGridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
																 GridBagConstraints.NONE, new Insets(5, 5, 0, 0),
																 0, 0));

		add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel jTypePanel = new JPanel();
		jTypePanel.setLayout(new GridBagLayout());
		add(jTypePanel, new RmaGridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
												  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jTypePanel.add(jRadioInstantaneous, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
																   GridBagConstraints.NONE, new Insets(10, 5, 0, 5),
																   0, 0));
		jTypePanel.add(jRadioPeriodAverage, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
																   GridBagConstraints.NONE, new Insets(0, 5, 10,
																											 5), 0, 0));

		jChangePanel.setLayout(new GridBagLayout());
		add(jChangePanel, new RmaGridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
													GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		jChangePanel.add(jRateChangeLbl, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
																   GridBagConstraints.NONE, INSETS0500, 0, 0));
		jChangePanel.add(jRateChangeTxt, new RmaGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
																   GridBagConstraints.NONE, INSETS0500, 40, 0));
		jChangePanel.add(jPeriodChangeLbl, new RmaGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
																	 GridBagConstraints.NONE, INSETS0500, 0, 0));
		jChangePanel.add(jPeriodChangeTxt, new RmaGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
																	 GridBagConstraints.NONE, INSETS0500, 40, 0));
		jChangePanel.add(jPeriodChangeLbl2, new RmaGridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
																	  GridBagConstraints.NONE, INSETS0500, 0, 0));

		// Set mnemonics
		jRateChangeLbl.setLabelFor(jRateChangeTxt);

		// The group makes the radios mutually exclusive, so choosing one fires DESELECTED on the
		// other, which itemStateChanged ignores.
		group = new ButtonGroup();
		group.add(jRadioInstantaneous);
		group.add(jRadioPeriodAverage);
		// The default is set before the listeners below are added; otherwise it would call
		// setInstantaneousMode before the panel has a window.
		jRadioInstantaneous.setSelected(true);

		jTypeCombo.addItemListener(this);
		jRadioInstantaneous.addItemListener(this);
		jRadioPeriodAverage.addItemListener(this);
		// Only the name field has a focus listener; the other text and number fields are read back
		// only by savePanel.
		jRuleTxt.addFocusListener(this);
	}

	public void fillPanel()
	{
		if (_currentRuleRef == null)
		{
			return;
		}
		clearPanel();
		RateChangeElevLimitOpRule rule = (RateChangeElevLimitOpRule) _currentRuleRef.getRule();
		rule.getController().getName();
		// Kept so a later rename can report which name it replaces.
		_oldRuleName = rule.getName();

		jRuleTxt.setText(rule.getName());
		jRuleDescTxt.setText(rule.getDescription());

		// Detached because the setSelectedItem and setSelected calls below would otherwise fire
		// itemStateChanged and mark a freshly loaded rule as modified.
		jTypeCombo.removeItemListener(this);
		jRadioInstantaneous.removeItemListener(this);
		jRadioPeriodAverage.removeItemListener(this);
		// INCREASING shows as "Increasing" and any other value as "Decreasing". savePanel writes
		// back only INCREASING or DECREASING, so a stored 2 becomes DECREASING after a save.
		if (rule.getType_2() == RateChangeElevLimitOpRule.INCREASING)
		{
			jTypeCombo.setSelectedItem("Increasing");
		}
		else
		{
			jTypeCombo.setSelectedItem("Decreasing");
		}

		if (rule.isInstantaneous())
		{
			jRadioInstantaneous.setSelected(true);
		}
		else
		{
			jRadioPeriodAverage.setSelected(true);
		}

		ParamDouble pd = new ParamDouble();
		// getMaxRateOfChange fills the ParamDouble passed in rather than returning a value.
		rule.getMaxRateOfChange(pd);
		jRateChangeTxt.setValue(pd);
		// The period length is loaded for every rule; the field is shown only for period-average rules.
		if (rule.isInstantaneous())
		{
			jPeriodChangeTxt.setValue(rule.getPeriodAverageTime());
			// The mode methods are called directly because listeners are detached. Both cast the
			// enclosing window to RmaJDialog, so fillPanel needs the panel placed inside one.
			setInstantaneousMode();
		}
		else
		{
			jPeriodChangeTxt.setValue(rule.getPeriodAverageTime());
			setPeriodAverageMode();
		}
		jRadioInstantaneous.addItemListener(this);
		jRadioPeriodAverage.addItemListener(this);
		jTypeCombo.addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		Object obj;
		// Switching radios fires DESELECTED for the old button and SELECTED for the new one, so
		// this check handles each switch once.
		if (event.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

		obj = event.getSource();

		if (obj == jTypeCombo)
		{
			setModified(true);
		}

		if (obj == jRadioInstantaneous)
		{
			setInstantaneousMode();
		}
		else if (obj == jRadioPeriodAverage)
		{
			setPeriodAverageMode();
		}
		// Every SELECTED event from the three sources ends here, so a later setRuleRef or
		// deselectPanel saves the change.
		setModified(true);
	}

	/**
	 * Hides the period label and field and blanks the trailing label to a space rather than hiding
	 * it. It then asks the enclosing window, which must be an RmaJDialog, to updateUnitSystem for
	 * this panel.
	 */
	private void setInstantaneousMode()
	{
		jRateChangeLbl.setText("Max Rate of Change (%S/hr)");
		jPeriodChangeLbl.setVisible(false);
		jPeriodChangeTxt.setVisible(false);
		jPeriodChangeLbl2.setText(" ");
		((RmaJDialog) SwingUtilities.windowForComponent(this)).updateUnitSystem(this);
	}

	/**
	 * Relabels the value as a total change over the period and shows the period field.
	 */
	private void setPeriodAverageMode()
	{
		jRateChangeLbl.setText("Max Change of (%S)");
		jPeriodChangeLbl.setVisible(true);
		jPeriodChangeTxt.setVisible(true);
		jPeriodChangeLbl2.setText("hours");
		((RmaJDialog) SwingUtilities.windowForComponent(this)).updateUnitSystem(this);
	}

	public void refresh()
	{
	}

	@Override
	public boolean savePanel()
	{
		// Needs _currentRuleRef to have been set; only a null rule returns false.
		RateChangeElevLimitOpRule rule = (RateChangeElevLimitOpRule) _currentRuleRef.getRule();
		if (rule == null)
		{
			return false;
		}
		_currentRuleRef.getRule().setName(jRuleTxt.getText());
		_currentRuleRef.setName(jRuleTxt.getText());
		// Updated so that later rename notifications start from the saved name.
		_oldRuleName = jRuleTxt.getText();
		rule.setDescription(jRuleDescTxt.getText());

		// Any selection other than "Increasing" is stored as DECREASING.
		String sType = (String) jTypeCombo.getSelectedItem();
		if (sType.equals("Increasing"))
		{
			rule.setType(RateChangeElevLimitOpRule.INCREASING);
		}
		else
		{
			rule.setType(RateChangeElevLimitOpRule.DECREASING);
		}

		rule.setInstantaneous(jRadioInstantaneous.isSelected());
		rule.setMaxRateOfChange(jRateChangeTxt.getParamValue());
		// The period is written only in period-average mode, so saving an instantaneous rule
		// leaves its stored period unchanged.
		if (jRadioPeriodAverage.isSelected())
		{
			rule.setPeriodAverageTime(jPeriodChangeTxt.getValueUndefined());
		}

		return true;
	}

	/**
	 * Empties only the rate field; fillPanel overwrites the other widgets right after calling it.
	 */
	public void clearPanel()
	{
		jRateChangeTxt.setText("");
		jTypeCombo.removeItemListener(this);
		jTypeCombo.addItemListener(this);
	}

	/**
	 * A null reference is ignored and the current rule stays shown. Pending edits are saved to the
	 * old rule before switching.
	 */
	public void setRuleRef(OpRuleRef aRuleRef)
	{
		if (aRuleRef == null)
		{
			return;
		}
		if (isModified())
		{
			savePanel();
		}
		_currentRuleRef = aRuleRef;
		fillPanel();
	}

	public void setParent(JPanel aParent)
	{
		_parent = (JOperationsPanel) aParent;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		// nothing
	}

	/**
	 * When focus is lost in a text box, change the value of the rule to the corresponding value in the box.
	 */
	@Override
	public void focusLost(FocusEvent e)
	{
		// A blank name is replaced with the rule's current name and an error is posted. Otherwise
		// the rename is applied at once, without waiting for savePanel. _oldRuleName is not
		// updated here: loading "A", then renaming to "B" and then "C", reports (0, "A", "B") and
		// then (0, "A", "C").
		Object source = e.getSource();
		if (source == jRuleTxt)
		{
			if (jRuleTxt.getText().equals(""))
			{
				jRuleTxt.setText(_currentRuleRef.getRule().getName());
				RMAIO.postError(this, "Cannot have a blank Rule Name!");
			}
			else
			{
				_currentRuleRef.getRule().setName(jRuleTxt.getText());
				_currentRuleRef.setName(jRuleTxt.getText());
				((JOperationsPanel) _parent).treeDataChanged(0, _oldRuleName, jRuleTxt.getText());
			}
		}
	}

	@Override
	public void deselectPanel()
	{
		// Saves only when setModified was called. A rename that went only through focusLost is
		// already applied to the rule.
		if (isModified())
		{
			savePanel();
		}
	}


}
