/*
 * Read-only header panel that shows the chosen mass injection site's name and the constituent
 * set's name, with a check box whose state addToAllSites reports. The constructor builds the
 * controls first and then fills them. GridBag RELATIVE positions make each label take one cell and
 * the field after it close the row with REMAINDER. The rows are therefore label and field, label
 * and field, then the check box alone.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.WQConstituentSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;

/**
 * Top panel showing the selected mass injection site and constituent set,
 * with an option to add to all sites.
 */
public class SelectConstituentTopPanel extends JPanel
{
	private RmaJTextField _massInjectionFld;
	private RmaJTextField _constituentSetFld;
	private JCheckBox _addToAllCheck;
	
	/**
	 * Top panel initialization
	 * @param miSite the selected mass injection site
	 * @param currentCSet currently selected constituent set
	 */
	public SelectConstituentTopPanel(MassInjectionSite miSite, WQConstituentSet currentCSet)
	{
		super(new GridBagLayout());
		buildControls();
		fillForm(miSite,currentCSet);
	}
	
	private void buildControls()
	{
		// With RELATIVE placement the add order alone decides each control's cell, so reordering
		// these add calls rearranges the form.
		GridBagConstraints gc = null;
		
		JLabel label = WqI18n.create("MI.SelectConstituentPanel.Label.MassInjection").createJLabel();
		
		gc = new GridBagConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5505;
		add(label,gc);
		
		_massInjectionFld = new RmaJTextField();
		// The fields display values only; both are fixed at construction and never updated.
		_massInjectionFld.setEditable(false);
		label.setLabelFor(_massInjectionFld);
		
		gc = new GridBagConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		// A weight of 1.0 lets the field take the extra width while its label keeps its natural
		// size.
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = RmaInsets.INSETS5505;
		add(_massInjectionFld,gc);
		
		label = WqI18n.create("MI.SelectConstituentPanel.Label.ConstituentSet").createJLabel();
		
		gc = new GridBagConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5505;
		add(label,gc);
		
		_constituentSetFld = new RmaJTextField();
		_constituentSetFld.setEditable(false);
		label.setLabelFor(_constituentSetFld);
		
		gc = new GridBagConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = RmaInsets.INSETS5505;
		add(_constituentSetFld,gc);
		
		_addToAllCheck = WqI18n.create("MI.SelectConstituentPanel.Check.AddToAll").createJCheckBox();
		
		gc = new GridBagConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER puts the check box on its own last row.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5505;
		add(_addToAllCheck,gc);
		
	}
	
	private void fillForm(MassInjectionSite miSite, WQConstituentSet cSet)
	{
		// A null site or constituent set leaves that field blank.
		if(miSite != null)
			_massInjectionFld.setText(miSite.getName());
		
		if(cSet != null)
			_constituentSetFld.setText(cSet.getName());
	}

	public boolean addToAllSites()
	{
		// The value is read at call time, so it reflects the user's choice whenever the dialog
		// result is collected.
		return _addToAllCheck.isSelected();
	}
	

}
