/*
 * Shows the rules a reverse water-account yield analysis must satisfy, each with its tolerance and
 * a satisfied flag, above a read-only summary of the adjustment options. The options are edited in
 * a dialog. fillPanel must run first: it stores the alternative, the satisfy map and the options.
 * fillTable then adds rows for the analysis's stored rule refs merged with the chosen account's
 * rules. savePanel writes the tolerances, rule list, satisfy map and options back into the
 * analysis the caller passes in. Row i of the table is matched to entry i of _ruleRefList.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.ReverseWaterAccountYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.WaterAccount;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.util.RMAUtil;

public class ReverseYieldDemandWAccountPanel extends YieldDemandPanelBase {
	
	 /**
	  * The account whose rules fillTable last merged in; getAllRules reads it, and it stays null
	  * until fillTable is first called.
	  */
	 private WaterAccount _currentAccount =  null;
	 
	 private RmaJButton _adjustmentOptionsButton;
	 
	 
	 /**
	  * The options shown in the summary and saved by savePanel. fillPanel sets them, using
	  * defaults when none are stored, and so does an accepted dialog.
	  */
	 private ReverseWaterAccountAdjustmentOptions _selectedAdjustmentOptions;
	 
	 /**
	  * Read-only display of the options' max type; fillSummaryOptions sets its text.
	  */
	 private UneditableTextField _maxTypeField;
	 
	 private UneditableTextField _adjacentZoneField;
	 

	/**
	 * Builds the controls before adding listeners, since addListeners attaches to
	 * _adjustmentOptionsButton, which buildControls creates.
	 */
	ReverseYieldDemandWAccountPanel(AlternativeEditor editor) {
		super(editor);
		buildControls();
		addListeners();
	}
	
	/**
	 * Lays out one row of two label and read-only field pairs; the second field ends the row
	 * through REMAINDER.
	 */
	private RmaJPanel createSummaryPanel() {
		RmaJPanel panel = new RmaJPanel(new GridBagLayout());
		GridBagConstraints tempConstraints = new GridBagConstraints();
		
		RmaJLabel label = new RmaJLabel("Max Adjustment Limit:");
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = 1;
		 tempConstraints.weightx = 0;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.NONE;
		 tempConstraints.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(label, tempConstraints);
		 
		 _maxTypeField = new UneditableTextField();
		 _maxTypeField.setEditable(false);
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = 1;
		 tempConstraints.weightx = 1;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		 tempConstraints.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(_maxTypeField, tempConstraints);
		 
		 label = new RmaJLabel("Adjacent Zone Strategy:");
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = 1;
		 tempConstraints.weightx = 0;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.NONE;
		 tempConstraints.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(label, tempConstraints);
		 
		 _adjacentZoneField = new UneditableTextField();
		 _adjacentZoneField.setEditable(false);
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		 tempConstraints.weightx = 1;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		 tempConstraints.insets = RmaInsets.insets(5,5,0,5);
		 panel.add(_adjacentZoneField, tempConstraints);
		 return panel;
	}

	/**
	 * Stacks the summary row, the options button, and an inner panel holding the inherited rules
	 * table's scroll pane, which takes all spare space.
	 */
	public void buildControls() {
		GridBagConstraints tempConstraints = new GridBagConstraints();
		RmaJPanel summaryPanel = createSummaryPanel();
		tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		 tempConstraints.weightx = 1;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		 tempConstraints.insets = RmaInsets.insets(5,5,5,5);
		 add(summaryPanel, tempConstraints);
		 
		 _adjustmentOptionsButton = new RmaJButton("Edit Adjustment Options...");
		 tempConstraints.gridx = GridBagConstraints.RELATIVE;
		 tempConstraints.gridy = GridBagConstraints.RELATIVE;
		 tempConstraints.gridwidth = GridBagConstraints.REMAINDER;
		 tempConstraints.weightx = 0;
		 tempConstraints.weighty = 0;
		 tempConstraints.anchor = GridBagConstraints.WEST;
		 tempConstraints.fill = GridBagConstraints.NONE;
		 tempConstraints.insets = RmaInsets.insets(5,5,5,5);
		 add(_adjustmentOptionsButton, tempConstraints);

		EnabledJPanel panel = new EnabledJPanel(new GridBagLayout());
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.gridx = GridBagConstraints.RELATIVE;
		panelConstraints.gridy = GridBagConstraints.RELATIVE;
		panelConstraints.weightx = 1;
		panelConstraints.weighty = 1;
		panelConstraints.anchor = GridBagConstraints.WEST;
		panelConstraints.fill = GridBagConstraints.BOTH;
		panelConstraints.insets = RmaInsets.insets(0,0,0,0);
		add(panel, panelConstraints);

		panelConstraints.gridx = 0;
		panelConstraints.gridy = 7;
		panelConstraints.weightx = 1;
		panelConstraints.weighty = 0.75;
		panelConstraints.gridwidth = 3;
		panelConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelConstraints.fill = GridBagConstraints.BOTH;
		panelConstraints.insets = RmaInsets.INSETS5505;
		panel.add(_selectedRulesTable.getScrollPane(), panelConstraints);

		// Starts the table empty; rows appear only when fillTable runs.
		_selectedRulesTable.deleteCells();
	}
	
	protected void addListeners() {
		_adjustmentOptionsButton.addActionListener(e->launchAdjustmentOptions());
	}

	/**
	 * Reads the result after setVisible returns. On accept it marks the parent modified and
	 * refreshes the summary; on cancel the current options stay unchanged.
	 */
	private void launchAdjustmentOptions() {
		ReverseWaterAccountAdjustmentOptionsDialog dialog = new ReverseWaterAccountAdjustmentOptionsDialog(_editor);
		dialog.fillPanel(_selectedAdjustmentOptions);
		dialog.setVisible(true);
		if (!dialog.wasCanceled()) {
			RMAUtil.setParentModified(this);
			_selectedAdjustmentOptions = dialog.getAdjustmentOptions();
			fillSummaryOptions(_selectedAdjustmentOptions);
		}
	}

	/**
	 * Does nothing for a null alternative. The table's cells are cleared here, but the rows are
	 * not refilled; that waits for fillTable.
	 */
	public void fillPanel(ReverseWaterAccountYieldAnalysis analysis, RssAlt alternative) {
		if (alternative == null) {
			return;
		}
		_alternative = alternative;
		_selectedRulesTable.deleteCells();

		if (analysis == null) {
			_selectedAdjustmentOptions = ReverseWaterAccountAdjustmentOptions.defaults();
		} else {
			// make sure every stored rule reference has its data loaded
			for (YieldAnalysisRuleRef ref : analysis.getYieldAnalysisRuleRefs()) {
				if (!ref.isInitialized()) {
					ref.initializeData(alternative.getSystem());
				}
			}
			// The satisfy map is replaced only when an analysis exists; with no analysis, the map
			// from an earlier fill stays in place.
			_satisfyMap = analysis.getSatisfyMap();
			
			_selectedAdjustmentOptions = analysis.getAdjustmentOptions();
			if(_selectedAdjustmentOptions == null) {
				_selectedAdjustmentOptions = ReverseWaterAccountAdjustmentOptions.defaults();
			}
		}
		fillSummaryOptions(_selectedAdjustmentOptions);
		// Defers the editor query to a later pass of the event queue, after the current fill has
		// finished.
		EventQueue.invokeLater(() -> {
			_editor.isYieldAnalysisSelected();
		});
	}
	
	/**
	 * Expects non-null options; a null max type or zone strategy is shown as empty text.
	 */
	private void fillSummaryOptions(ReverseWaterAccountAdjustmentOptions options) {
		if(options.getMaxType() != null) {
			_maxTypeField.setText(options.getMaxType().toString());
		} else { 
			_maxTypeField.setText("");
		}
		
		if(options.getZoneAdjustments() != null) {
			_adjacentZoneField.setText(options.getZoneAdjustments().toString());
		} else {
			_adjacentZoneField.setText("");
		}
	}
	
	/**
	 * Returns an empty list when the account or the editor's selected alternative is null, or when
	 * the account's rules fail to initialize against that alternative's system.
	 */
	private List<YieldAnalysisRuleRef> getRulesFromWaterAccount(WaterAccount account) {
		List<YieldAnalysisRuleRef> ruleRefList = new ArrayList<>();
		if (account != null && _editor._selectedAlt != null) {
			if (account.initializeRules(_editor._selectedAlt.getSystem())) {
				ruleRefList = account.getRuleRefs();
			}
		}
		return ruleRefList;
	}
	
	/**
	 * Appends to _ruleRefList and the table together, so row indices match list indices. The
	 * columns are the name, the tolerance, its units text, and the satisfied flag; for example,
	 * location "Dam" with rule "Min Flow" is shown as "Dam - Min Flow".
	 */
	private void addRuleToTable(YieldAnalysisRuleRef ref, boolean isSatisfied) {
		_ruleRefList.add(ref);
		Vector<Object> vector = new Vector<>();
		
		vector.add(ref.getLocationName() + " - " + ref.getRuleName());
		
		ParamDouble toleranceValue = null;
		// Only rules whose type string is exactly "Local Hydropower" get a power tolerance; every
		// other rule type is treated as flow.
		if("Local Hydropower".equals(ref.getRuleTypeString())) {
			toleranceValue = new ParamDouble(ref.getTolerance(), _paramPower, _alternative.getUnitSystem());
		} else {
			toleranceValue = new ParamDouble(ref.getTolerance(), _paramFlow, _alternative.getUnitSystem());
		}
		vector.add(toleranceValue);
		vector.add(Parameter.getUnitsStringForSystem(toleranceValue.getParameterId(), toleranceValue.getUnitSystem()));

		vector.add(isSatisfied);
		_selectedRulesTable.appendRow(vector);
	}
	
	
	/**
	 * Puts the stored analysis's rule refs first, then adds the current account's rules that
	 * doesRuleAlreadyExist does not find among them, so a rule held by both appears once.
	 */
	private List<YieldAnalysisRuleRef> getAllRules() {
		List<YieldAnalysisRuleRef> allRuleRefs = new ArrayList<>();
		if(_alternative != null) {
			YieldAnalysis currentAnalysis = _alternative.getReverseWaterAccountYieldAnalysis();
			if(currentAnalysis != null) {
				allRuleRefs.addAll(currentAnalysis.getYieldAnalysisRuleRefs());
			}
		}

		if(_currentAccount != null) {
			List<YieldAnalysisRuleRef> accountRules = getRulesFromWaterAccount(_currentAccount);
			for (YieldAnalysisRuleRef r : accountRules) {
				if (!doesRuleAlreadyExist(_alternative, allRuleRefs, r)) {
					allRuleRefs.add(r);
				}
			}
		}
		return allRuleRefs;
	}
	
	/**
	 * Appends rows without clearing first, so callers clear the panel beforehand. A rule index
	 * missing from the satisfy map defaults to satisfied; for example, with a map of {3=false},
	 * the rule with index 3 is unchecked and all others are checked.
	 */
	public void fillTable(WaterAccount account) {
		_currentAccount = account;
		List<YieldAnalysisRuleRef> allRules = getAllRules();
		for (YieldAnalysisRuleRef ref : allRules ) {
			int rule_index = ref.getRule().getIndex();
			if (_satisfyMap.containsKey(rule_index)) {
				addRuleToTable(ref, _satisfyMap.get(rule_index));
			} else {
				addRuleToTable(ref, true);
			}
		}
	}
	

	public YieldAnalysis savePanel(ReverseWaterAccountYieldAnalysis analysis) {
		List<YieldAnalysisRuleRef> refList = new ArrayList<>();
		// Commits any cell still being edited, so the typed tolerance is read below.
		_selectedRulesTable.commitEdit(true);
		for (int i = 0; i < _selectedRulesTable.getRowCount(); i++) {
			YieldAnalysisRuleRef ref = _ruleRefList.get(i);
			// Column 1 holds the ParamDouble tolerance added by addRuleToTable; its value is
			// copied back onto the matching ref.
			ref.setTolerence(((ParamDouble) _selectedRulesTable.getValueAt(i, 1)).getValue());
			// Skips a ref already collected, so each ref appears only once in the saved list.
			if (!refList.contains(ref)) {
				refList.add(ref);
			}
		}
		analysis.setRuleRefs(refList);
		analysis.setSatisfyMap(this.getSatisfyMap());
		analysis.setAdjustmentOptions(_selectedAdjustmentOptions);
		return analysis;
	}

	/**
	 * Empties both the table and _ruleRefList, keeping the two aligned for the next fillTable.
	 */
	@Override
	public void clearPanel() {
		_selectedRulesTable.deleteCells();
		_ruleRefList = new ArrayList<>();
	}
	
}
