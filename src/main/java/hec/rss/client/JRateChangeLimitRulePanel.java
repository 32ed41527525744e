/*
 * Swing form for editing one flow rate-of-change limit rule: its name, description,
 * increasing/decreasing type and maximum rate of change. setRuleRef saves pending edits, stores
 * the new OpRuleRef and calls fillPanel, which loads the widgets with the combo listener detached.
 * Type changes mark the panel modified, and savePanel writes all widgets back to the rule. Name
 * edits are committed when the name field loses focus and are reported to the parent
 * JOperationsPanel with _oldRuleName as the previous name.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.rss.model.OpRuleRef;
import hec.rss.model.RateChangeLimitOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

public class JRateChangeLimitRulePanel extends DefaultJPanel implements FocusListener, ItemListener
{
	/**
	 * Null until setRuleRef supplies a reference; fillPanel returns at once while it is null.
	 */
	OpRuleRef _currentRuleRef = null;
	/**
	 * Stored by setParent as a JOperationsPanel cast; focusLost casts it again to report renames.
	 */
	DefaultJPanel _parent = null;


	Insets INSETS5505 = new Insets(5, 5, 0, 5);
	Insets INSETS5500 = new Insets(5, 5, 0, 0);
	Insets INSETS5550 = new Insets(5, 5, 5, 0);
	Insets INSETS5555 = new Insets(5, 5, 5, 5);

	/**
	 * Name at the last load or save, sent to treeDataChanged as the old name.
	 */
	String _oldRuleName = "";

	RmaJTextField jRuleTxt = new RmaJTextField();
	RmaJTextField jRuleDescTxt = new RmaJTextField();
	JLabel jRuleLabel = new JLabel("Flow Rate of Change Limit");
	JLabel jDescriptionLabel = new JLabel("Description");
	JPanel jNameDescPanel = new JPanel();
	JLabel jParameterLbl = new JLabel("Parameter");
	JLabel jTypeLbl = new JLabel("Type");
	RmaJLabel jMaxRateChangeLbl = new RmaJLabel("Max Rate of Change (%S/hr)");
	RmaJDecimalField jMaxChangeTxt = new RmaJDecimalField();
	RmaJComboBox jTypeCombo = new RmaJComboBox();

	public JRateChangeLimitRulePanel()
	{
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

		// The name block fills row 0; the type combo and the rate field are placed on rows 2 and 3
		// below it.
		add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(jTypeLbl, new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
												GridBagConstraints.NONE, INSETS5500, 0, 0));

		jTypeCombo.addItem("Increasing");
		jTypeCombo.addItem("Decreasing");
		// The 200-pixel right inset keeps the combo from stretching across the whole row despite
		// weightx 1.0.
		add(jTypeCombo, new RmaGridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
												  GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 200), 0, 0));

		add(jMaxRateChangeLbl, new RmaGridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
														 GridBagConstraints.NONE, INSETS5550, 0, 0));
		add(jMaxChangeTxt, new RmaGridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
													 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 200), 0, 0));


		// Set mnemonics
		jMaxRateChangeLbl.setLabelFor(jMaxChangeTxt);

		// Add listeners
		jTypeCombo.addItemListener(this);
		// Only the name field has a focus listener; the other fields are read back only in
		// savePanel.
		jRuleTxt.addFocusListener(this);
	}

	public void fillPanel()
	{
		if (_currentRuleRef == null)
		{
			return;
		}
		// Resets the combo to its first item and empties the rate field before the rule's values
		// are copied in.
		clearPanel();
		RateChangeLimitOpRule rule = (RateChangeLimitOpRule) _currentRuleRef.getRule();

		_oldRuleName = rule.getName();

		jRuleTxt.setText(rule.getName());
		jRuleDescTxt.setText(rule.getDescription());

		// Detached so that selecting the loaded type does not fire itemStateChanged and mark the
		// panel modified.
		jTypeCombo.removeItemListener(this);
		// INCREASING shows as "Increasing"; any other value shows "Decreasing" and is saved back as
		// DECREASING.
		if (rule.getType_2() == RateChangeLimitOpRule.INCREASING)
		{
			jTypeCombo.setSelectedItem("Increasing");
		}
		else
		{
			jTypeCombo.setSelectedItem("Decreasing");
		}

		ParamDouble pd = new ParamDouble();
		// getMaxRateOfChange fills the ParamDouble passed in, which then sets both value and field
		// content.
		rule.getMaxRateOfChange(pd);
		jMaxChangeTxt.setValue(pd);

		jTypeCombo.addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		Object obj;
		// Returns only on DESELECTED. For the combo, which fires SELECTED and DESELECTED, this
		// matches the elevation panel's check for SELECTED.
		if (event.getStateChange() == ItemEvent.DESELECTED)
		{
			return;
		}

		obj = event.getSource();

		if (obj == jTypeCombo)
		{
			setModified(true);
		}
	}

	public void refresh()
	{
	}

	@Override
	public boolean savePanel()
	{
		// Needs _currentRuleRef to have been set; only a null rule returns false.
		RateChangeLimitOpRule rule = (RateChangeLimitOpRule) _currentRuleRef.getRule();
		if (rule == null)
		{
			return false;
		}
		_currentRuleRef.getRule().setName(jRuleTxt.getText());
		_currentRuleRef.setName(jRuleTxt.getText());
		_oldRuleName = jRuleTxt.getText();
		rule.setDescription(jRuleDescTxt.getText());

		String sType = (String) jTypeCombo.getSelectedItem();
		// Any selection other than "Increasing" is stored as DECREASING.
		if (sType.equals("Increasing"))
		{
			rule.setType(RateChangeLimitOpRule.INCREASING);
		}
		else
		{
			rule.setType(RateChangeLimitOpRule.DECREASING);
		}

		rule.setMaxRateOfChange(jMaxChangeTxt.getParamValue());

		return true;
	}

	/**
	 * The listener is removed around setSelectedIndex so that resetting the combo does not mark
	 * the panel modified.
	 */
	public void clearPanel()
	{
		jTypeCombo.removeItemListener(this);
		jTypeCombo.setSelectedIndex(0);
		jMaxChangeTxt.setText("");
		jTypeCombo.addItemListener(this);
	}

	/**
	 * A null reference is ignored. Pending edits are saved to the previous rule before switching.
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
		Object source = e.getSource();
		// A blank name is restored from the rule and an error is posted. Otherwise the rename goes
		// straight to the rule and its reference, and the parent tree gets the old and new names.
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
		// Saves only when the type combo has marked the panel modified.
		if (isModified())
		{
			savePanel();
		}
	}
}
