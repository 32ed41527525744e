/*
 * Editor panel for a tandem operation rule reached through an OpRuleRef, showing the rule's
 * read-only name, its description and downstream reservoir, plus a disabled limit type combo that
 * offers only Specified. Callers first fill the reservoir combo with
 * setDownstreamReservoirComboModel(), then pass rules in with setRuleRef(), which saves unsaved
 * edits to the previous rule before loading the new one. fillPanel() copies a rule into the
 * controls and clears the modified flag, and savePanel() writes name, description and reservoir
 * index back.
 */
package hec.rss.client;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ReservoirElement;
import hec.rss.model.TandemOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class TandemOpRulePanel extends DefaultJPanel {

	private OpRuleRef _currentRuleRef; // The TandemOpRule
	/**
	 * Name last loaded into or saved from the panel.
	 */
	private String _oldRuleName = "";
	private DefaultJPanel _parent = null;

	private NameDescriptionPanel jNameDescPanel = new NameDescriptionPanel(8L);
	private JLabel jRuleLabel = new JLabel("Tandem Operation Rule:");
	private JLabel jReservoirLabel = new JLabel("Downstream Reservoir:");
	private RmaJComboBox jReservoirCombo = new RmaJComboBox();

	/**
	 * Constructor
	 */
	public TandemOpRulePanel() {
		
		setLayout(new GridBagLayout());
		
		// the name and desc panel
		
		jNameDescPanel.setNameEditable(false);
		jNameDescPanel.setNameDocument(new DssPathnamePartDocument());
		jNameDescPanel.setNameLabel(jRuleLabel.getText());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 0, 0, 0);
		add(jNameDescPanel, c);
		
		// the reservoir combo
		
		jReservoirLabel = new JLabel("Downstream Reservoir:");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		add(jReservoirLabel, c);

		jReservoirCombo = new RmaJComboBox();
		jReservoirCombo.setModifiable(true);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		add(jReservoirCombo, c);

		// the limit combo panel
		
		JPanel jLimitComboPanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		// This row takes the panel's extra height, which keeps the rows above it at the top.
		c.weighty = 1;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		add(jLimitComboPanel, c);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		jLimitComboPanel.add(new JLabel("Limit Type:"), c);
		
		RmaJComboBox jLimitTypeCombo = new RmaJComboBox(new String[] { "Specified" });
		jLimitTypeCombo.setModifiable(true);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weighty = 1;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		jLimitComboPanel.add(jLimitTypeCombo, c);
		// Only one limit type exists, so the combo is shown for information and disabled.
		jLimitTypeCombo.setEnabled(false);			
	}
	
	/**
	 * Set the DefaultComboBox for the reservoir combo box.
	 * 
	 * @param v Vec of various grid element we will only add the reservoir grid elements
	 */
	public void setDownstreamReservoirComboModel(Vector v)
	{
		Vector reservoirs = new Vector();
		for(int i = 0 ; i < v.size(); ++i)
		{
			Object o;
			// Only ReservoirElement items are kept, which is what lets fillPanel() cast every
			// combo item to ReservoirElement.
			if((o = v.get(i)) instanceof ReservoirElement)
			{
				reservoirs.add(o);
			}
		}
		
		// The panel is detached as item listener while the model is replaced, so the swap does not
		// reach its own item handling, and it is attached again afterwards.
		jReservoirCombo.removeItemListener(this);
		jReservoirCombo.setModel(new DefaultComboBoxModel(reservoirs));
		jReservoirCombo.addItemListener(this);
		
		
	}

	/**
	 * Set the OpRuleRef
	 */
	public void setRuleRef(OpRuleRef ref) {
		if (ref != null) {
			// Pending edits go to the old rule before the reference is replaced; a null reference
			// is ignored and leaves the current rule loaded.
			if (isModified())
				savePanel();
			_currentRuleRef = ref;
			fillPanel();
		}
	}

	/**
	 * Fill the controls
	 */
	public void fillPanel() {
		if (_currentRuleRef == null)
			return;
		TandemOpRule rule = (TandemOpRule)_currentRuleRef.getRule();
		clearPanel();
		jNameDescPanel.setName(rule.getName());
		jNameDescPanel.setDescription(rule.getDescription());
		_oldRuleName  = rule.getName();
		int index; 
		if((index = rule.getReservoirIndex()) >= 0)
		{
			int count = jReservoirCombo.getItemCount();
			int i = 1;
			// Search starts at item 1 because an unmatched index falls back to item 0, which also
			// covers a rule whose reservoir is item 0; any index missing from the list likewise
			// shows item 0.
			for(; i < count; ++i)
			{
				 ReservoirElement re = (ReservoirElement)jReservoirCombo.getItemAt(i);
				
				if(re.getIndex() == index)
				{
					jReservoirCombo.setSelectedIndex(i);
					break;
				}
			}
			if(i == count)
			{
				jReservoirCombo.setSelectedIndex(0);
			}
		}
		else
		{
			// A negative index means no reservoir and shows as an empty selection; savePanel()
			// stores -1 for an empty selection, so the round trip keeps it empty.
			jReservoirCombo.setSelectedIndex(-1);
		}
		// Cleared last so that loading values into the controls does not count as an edit.
		setModified(false);
	}

	public void refresh() {
	}

	/**
	 * Save the panel, set the name of the rule according to the alias.
	 */
	@Override
	public boolean savePanel() {
		if (_currentRuleRef == null)
			return false;

		// An empty name stops the save with an error before anything is written; the rule and the
		// modified flag stay as they were.
		if (jNameDescPanel.getName().equals("")) {
			RMAIO.postError(this, "Cannot have an empty rule name!");
			return false;
		}
		TandemOpRule rule = (TandemOpRule)_currentRuleRef.getRule();
		

		// set the new name
		_currentRuleRef.getRule().setName(jNameDescPanel.getName());
		_currentRuleRef.setName(jNameDescPanel.getName());
		_oldRuleName = jNameDescPanel.getName();
		
		rule.setDescription(jNameDescPanel.getDescription());
		
		// set the reservoir
		Object selected = jReservoirCombo.getSelectedItem();
		if(selected instanceof ReservoirElement)
		{
			ReservoirElement re = (ReservoirElement)selected;
			rule.setReservoirIndex(re.getIndex());
		}
		else
		{
			rule.setReservoirIndex(-1); // no selection
		}

		setModified(false);
		
		return true;
	}

	/**
	 * Clear the panel
	 */
	public void clearPanel() {
		jNameDescPanel.setName("");
		jNameDescPanel.setDescription("");
		jReservoirCombo.setSelectedIndex(-1);
	}

	public void setParent(JPanel panel) {
		// The given panel must be a JOperationsPanel, otherwise the cast throws
		// ClassCastException.
		_parent = (JOperationsPanel) panel;
	}
}
