/*
 * Edits a reverse water-account yield analysis for an RSS alternative. The user picks a water
 * account, a storage tolerance and an iteration cap, while a nested
 * ReverseYieldDemandWAccountPanel lists the rules to satisfy and the adjustment options. fillPanel
 * loads the alternative's stored analysis: it fills the nested panel first, then rebuilds the
 * account combo, then sets the fields. Changing the combo selection clears the nested panel's rule
 * table and refills it for the chosen account. savePanel builds a new analysis from the controls
 * and replaces the one held by the alternative.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.lang.NamedType;
import hec.rss.model.ReverseWaterAccountYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.list.RmaListModel;

/**
 * Holds the _demPanel and _maxIterationFld fields inherited from the base, and builds both itself
 * in buildControls.
 */
public class ReverseWaterAccountYieldAnalysisPanel extends YieldAnalysisPanelBase {
	/**
	 * Lists the non-null accounts of the alternative's water account set; the selected one decides
	 * which account's rules the nested table shows.
	 */
	private RmaJComboBox<WaterAccount> _waterAccountCombo;
	/**
	 * Tolerance stored as a storage parameter in the alternative's unit system; it has a minimum
	 * of zero and may not be left empty.
	 */
	private RmaJDecimalField _accountToleranceField;
	
	/**
	 * Controls must be built before listeners are added, because the combo listener is attached to
	 * _waterAccountCombo, which buildControls creates.
	 */
	ReverseWaterAccountYieldAnalysisPanel(AlternativeEditor editor) {
		super(editor);
		buildControls();
		addActionListener();
	}

	/**
	 * Registers the base class's clear-all handling plus the combo handler that refreshes the rule
	 * table.
	 */
	private void addActionListener() {
		super.addClearAllActionListener();
		 _waterAccountCombo.addActionListener(e->waterAccountComboAction());
	}

	/**
	 * Stacks the account box and the max-iterations row vertically; the box holds the top row
	 * above the stretchable demand panel.
	 */
	private void buildControls() {
		 GridBagConstraints constraints = new GridBagConstraints();
		 RmaJPanel wAccountPanel = new RmaJPanel(new GridBagLayout());
		 wAccountPanel.setBorder(new TitledBorder("Select a Water Account Storage Volume to Optimize"));
		 constraints.gridx = GridBagConstraints.RELATIVE;
		 constraints.gridy = GridBagConstraints.RELATIVE;
		 constraints.gridwidth = GridBagConstraints.REMAINDER;
		 constraints.weightx = 1;
		 constraints.weighty = 0;
		 constraints.anchor = GridBagConstraints.WEST;
		 constraints.fill = GridBagConstraints.HORIZONTAL;
		 constraints.insets = RmaInsets.insets(0,5,0,5);
		 wAccountPanel.add(createTopRowPanel(), constraints);
		 
		 //Water Account Adjustments.
		 _demPanel = new ReverseYieldDemandWAccountPanel(_editor);
		 GridBagConstraints tempConstraints = new GridBagConstraints();
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		 tempConstraints.weightx = 1;
		 tempConstraints.weighty = 1;
		 tempConstraints.anchor = GridBagConstraints.NORTHWEST;
		 tempConstraints.fill = GridBagConstraints.BOTH;
		 tempConstraints.insets = RmaInsets.insets(0,0,0,0);
		wAccountPanel.add(_demPanel, tempConstraints);
		 
		// Reusing the constraints object is harmless because GridBagLayout keeps its own copy of
		// the constraints on each add.
		tempConstraints.gridx = GridBagConstraints.RELATIVE;
		tempConstraints.gridy = GridBagConstraints.RELATIVE;
		tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		tempConstraints.weightx = 1;
		tempConstraints.weighty = 1;
		tempConstraints.anchor = GridBagConstraints.WEST;
		tempConstraints.fill = GridBagConstraints.BOTH;
		tempConstraints.insets = RmaInsets.insets(5,5,5,5);
		add(wAccountPanel, tempConstraints);

		tempConstraints.gridx = GridBagConstraints.RELATIVE;
		tempConstraints.gridy = GridBagConstraints.RELATIVE;
		tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		tempConstraints.weightx = 1;
		// The tiny vertical weight gives almost all spare height to the account box above, keeping
		// this row near its preferred height.
		tempConstraints.weighty = 0.001;
		tempConstraints.anchor = GridBagConstraints.NORTHWEST;
		tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		tempConstraints.insets = RmaInsets.insets(5,5,5,5);
		add(createMaxIterationsPanel(), tempConstraints);
	}

	/**
	 * Lays out one row: label, stretching combo, tolerance label, then tolerance field, which ends
	 * the row through REMAINDER.
	 */
	private RmaJPanel createTopRowPanel(){
		 RmaJPanel panel = new RmaJPanel(new GridBagLayout());
		 JLabel waterAccountLabel = new JLabel("Water Account:");
		 GridBagConstraints tempConstraints = new GridBagConstraints();
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = 1;
		 tempConstraints.weightx = 0;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.NONE;
		 tempConstraints.insets = RmaInsets.insets(5,5,5,5);
		 panel.add(waterAccountLabel, tempConstraints);
		 
		 _waterAccountCombo = new RmaJComboBox<>();
		 GridBagConstraints tempConstraints1 = new GridBagConstraints();
		 tempConstraints1.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints1.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints1.gridwidth = 1;
		 tempConstraints1.weightx = 1;
		 tempConstraints1.weighty = 0;
		 tempConstraints1.anchor = GridBagConstraints.WEST;
		 tempConstraints1.fill = GridBagConstraints.HORIZONTAL;
		 tempConstraints1.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(_waterAccountCombo, tempConstraints1);
		 
		 RmaJLabel toleranceFldLabel = new RmaJLabel("Tolerance (%S):");
		 GridBagConstraints tempConstraints2 = new GridBagConstraints();
		 tempConstraints2.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints2.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints2.gridwidth = 1;
		 tempConstraints2.weightx = 0;
		 tempConstraints2.weighty = 0;
		 tempConstraints2.anchor = GridBagConstraints.WEST;
		 tempConstraints2.fill = GridBagConstraints.NONE;
		 tempConstraints2.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(toleranceFldLabel, tempConstraints2);

		 _accountToleranceField = new RmaJDecimalField();
		 _accountToleranceField.setMinValue(0.0);
		 _accountToleranceField.setEmptyOk(false);
		 // Uses the display unit system from the units service, so the tolerance is shown in the
		 // same unit system the rest of the client displays.
		 _accountToleranceField.setDisplayUnitsSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
		 toleranceFldLabel.setLabelFor(_accountToleranceField);

		 GridBagConstraints tempConstraints3 = new GridBagConstraints();
		 tempConstraints3.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints3.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints3.gridwidth = GridBagConstraints.REMAINDER;
		 tempConstraints3.weightx = 1;
		 tempConstraints3.weighty = 0;
		 tempConstraints3.anchor = GridBagConstraints.WEST;
		 tempConstraints3.fill = GridBagConstraints.HORIZONTAL;
		 tempConstraints3.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(_accountToleranceField, tempConstraints3);
		 return panel;
	 }
	
	/**
	 * Builds one row: the label, a stretching integer field, and the base class's _clearAll button
	 * at the end.
	 */
	private JPanel createMaxIterationsPanel() {
		GridBagConstraints tempConstraints = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		JLabel maxIterLabel = new JLabel("Maximum Iterations:");
		tempConstraints.gridx = GridBagConstraints.RELATIVE;
		tempConstraints.gridy = GridBagConstraints.RELATIVE;
		tempConstraints.gridwidth = 1;
		tempConstraints.weightx = 0;
		tempConstraints.weighty = 0;
		tempConstraints.anchor = GridBagConstraints.WEST;
		tempConstraints.fill = GridBagConstraints.NONE;
		tempConstraints.insets = RmaInsets.INSETS0000;
		panel.add(maxIterLabel, tempConstraints);

		 // Assigns the inherited field here; fillPanel, savePanel and clearPanel all read or set
		 // it, so this method must run before any of them.
		 _maxIterationFld = new RmaJIntegerField();
		 _maxIterationFld.setMinValue(0);
		 maxIterLabel.setLabelFor(_maxIterationFld);
		 
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = 1;
		 tempConstraints.weightx = 1;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		 tempConstraints.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(_maxIterationFld, tempConstraints);
		 
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		 tempConstraints.weightx = 0;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.NONE;
		 tempConstraints.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(_clearAll, tempConstraints);
		 return panel;
	}

	@Override
	public void fillPanel(NamedType alternative) {
		if(!(alternative instanceof RssAlt)){
			return;
		}
		_alternative = (RssAlt) alternative;
		
		// fill the Water Account Adjustments Panel.
		ReverseWaterAccountYieldAnalysis analysis = _alternative.getReverseWaterAccountYieldAnalysis();
		((ReverseYieldDemandWAccountPanel) _demPanel).fillPanel(analysis, _alternative);
		
		// fill Account Combo.
		fillAccountCombo();

		// With no stored analysis, the tolerance defaults to 100 in the alternative's storage
		// units, and the iteration field keeps its current value. The combo stays on the first
		// account chosen by fillAccountCombo.
		if(analysis == null){
			//create default values:
			_accountToleranceField.setValue(new ParamDouble(100.0, Parameter.PARAMID_STOR, _alternative.getUnitSystem()));
		}else{
			// fill the controls
			setSelectedWaterAccountComboValue(analysis);
			// Sets the tolerance and iteration count after the account selection; the account
			// selection itself goes through setSelectedWaterAccountComboValue.
			_accountToleranceField.setValue(analysis.getTolerance());
			_maxIterationFld.setValue(analysis.getMaxIterations());
		}
	}
	/**
	 * Runs on every combo action. When no account is selected, as after clearPanel sets index -1,
	 * the instanceof test fails and the table is left alone.
	 */
	private void waterAccountComboAction() {
		if(_waterAccountCombo.getSelectedItem() instanceof WaterAccount) {
			_demPanel.clearPanel();
			((ReverseYieldDemandWAccountPanel) _demPanel).fillTable((WaterAccount)_waterAccountCombo.getSelectedItem());
		}
	}

	/**
	 * Finds the account whose index matches the one stored in the analysis. If there is no set or
	 * no match, the combo keeps the selection made by fillAccountCombo.
	 */
	private void setSelectedWaterAccountComboValue(ReverseWaterAccountYieldAnalysis analysis) {
		WaterAccountSet wAccountSet = _alternative.getWaterAccountSet();
		WaterAccount rssWaterAccount = null;
		if(wAccountSet != null) {
			rssWaterAccount = wAccountSet.getWaterAccountSet(analysis.getWaterAccountIndex());
			if(rssWaterAccount != null) {
				_waterAccountCombo.setSelectedItem(rssWaterAccount);
		  }
		}
	}
	
	/**
	 * Replaces the combo model on each fill, skipping null entries, and selects the first account
	 * when any exist. With an empty or missing set, the combo is left with no selection.
	 */
	private void fillAccountCombo() {
		WaterAccountSet wAccountSet = _alternative.getWaterAccountSet();
		List<WaterAccount> list = new ArrayList<>();
		if ((wAccountSet != null) && (wAccountSet.getWaterAccounts() != null) && (! wAccountSet.getWaterAccounts().isEmpty()) ) {
	         for (int i = 0; i < wAccountSet.getWaterAccounts().size(); i++) {
	        	 WaterAccount wAccount = wAccountSet.getWaterAccounts().get(i);
	        	 if (wAccount != null) {
	        		 list.add(wAccount);
	        	 } 
	         }
		}
		_waterAccountCombo.setModel(new RmaListModel(false, list));
		if (!list.isEmpty()) {
			_waterAccountCombo.setSelectedIndex(0);
		}
	}
	
	@Override
	public boolean savePanel(RssAlt alternative) {
		ReverseWaterAccountYieldAnalysis newAnalysis = new ReverseWaterAccountYieldAnalysis(alternative);
		
		
		newAnalysis.setMaxIterations(_maxIterationFld.getValue());
		double toleranceValue = _accountToleranceField.getValue();
		newAnalysis.setTolerance(new ParamDouble(toleranceValue, Parameter.PARAMID_STOR, alternative.getUnitSystem()));
		
		// With no account selected, setWaterAccountIndex is not called, so the new analysis keeps
		// whatever index its constructor gives it.
		if(_waterAccountCombo.getSelectedItem() instanceof WaterAccount) {
			newAnalysis.setWaterAccountIndex(((WaterAccount)_waterAccountCombo.getSelectedItem()).getIndex());
		}
		
		((ReverseYieldDemandWAccountPanel) _demPanel).savePanel(newAnalysis);
		alternative.setReverseWaterAccountYieldAnalysis(newAnalysis);
		return true;
	}

	/**
	 * Resets the tolerance to 0 in the workspace unit system, the iteration count to 25, and the
	 * combo to no selection; that empty selection does not refill the rule table.
	 */
	@Override
	public void clearPanel() {
		((ReverseYieldDemandWAccountPanel) _demPanel).clearPanel();
		_accountToleranceField.setValue(new ParamDouble(0.0, Parameter.PARAMID_STOR, ClientApp.Workspace().getUnitSystem()));
		_maxIterationFld.setValue(25);
		_waterAccountCombo.setSelectedIndex(-1);
	}

}
