/*
 * Builds the editor panel for a downstream-control operation rule, on top of RulePanel's limit
 * table and plot. buildControls lays out a read-only downstream location field, a Flow/Stage
 * parameter combo, a card panel and an Advanced Options button. It also builds a reservoir
 * participation panel (operation type, upper and lower limit zones, average period), which is
 * shown only when a system property is true. fillPanel copies the rule into the controls and
 * savePanel writes them back after the base class saves. Changing the parameter resets the y-axis
 * parameter, rebuilds the table labels, updates the window's unit system and replots. Zones are
 * looked up by name in the list given to fillZones.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamCntrlOpRule.OperationType;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.RssNode;
import hec.rss.model.StorageZone;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;

/**
This class is the GUI for control downstream location	
 */
public class DownstreamRulePanel extends RulePanel
{

/**
 * Limit type names handed to the base class through _limitTypes in buildControls.
 */
static final public String[] DNSTRM_LIMIT_TYPES = {"Minimum", "Maximum"};

/**
 * Filled by setDownstreamLocationComboModel. fillPanel treats entries from index 1 on as RssNode
 * and uses entry 0 as the fallback text for the location field.
 */
protected List _downStreamList = new ArrayList();
protected RmaJTextField _locationField;
ItemListener _locationComboListener;
ItemListener _parameterComboListener;
protected RmaJComboBox _parameterCombo;
/**
 * Card panel holding the "ROCPANEL" and "EMPTYPANEL" cards; limitTypeComboChanged picks which card
 * is shown.
 */
protected JPanel _rocPanel;

private JButton _advancedOptionsBtn;
private JCheckBox _passThruCheckboxBUSTED;
RmaJLabel _operationComboLabel, _upperLimitZoneLabel, _lowerLimitZoneLabel, _averagePeriodLabel;
private RmaJComboBox<OperationType> _operationCombo;
private RmaJComboBox<String> _upperLimitZoneCombo;
private RmaJComboBox<String> _lowerLimitZoneCombo;
private RmaJDecimalField _averagePeriodField;
/**
 * Zones given to fillZones; getZoneByName searches this list, so it must be set before a rule with
 * zone names is filled.
 */
private Vector<StorageZone> _storageZones;

@Override
protected void buildControls()
{
	// Assigned before super.buildControls() so the base build can pick up the Minimum/Maximum
	// names.
	_limitTypes = DNSTRM_LIMIT_TYPES;
	super.buildControls();

	JPanel selControlPanel = new JPanel( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx			= 0;
	// Row 4 of this panel's grid holds the location and parameter selectors.
	gbc.gridy			= 4;
	gbc.gridwidth		= 1;
	gbc.weightx			= 1.0;
	gbc.anchor			= GridBagConstraints.NORTHWEST;
	gbc.fill			= GridBagConstraints.HORIZONTAL;
	gbc.insets			= RmaInsets.insets(0,0,0,0);	
	add(selControlPanel, gbc);

	JLabel label = new JLabel("Downstream Location:");
	label.setDisplayedMnemonic('o');
	gbc = new GridBagConstraints();
	gbc.gridx			= 0;
	gbc.gridy			= 0;
	gbc.gridwidth		= 1;
	gbc.anchor			= GridBagConstraints.NORTHWEST;
	gbc.fill			= GridBagConstraints.NONE;
	gbc.insets			= RmaInsets.insets(5,5,0,5);
	selControlPanel.add(label, gbc);
	_locationField = new RmaJTextField();
	_locationField.setEditable(false);
	label.setLabelFor(_locationField);
	gbc	= new GridBagConstraints();
	gbc.gridx			= 1;
	gbc.gridy			= 0;
	gbc.gridwidth		= 1;
	gbc.weightx			= 1.0;
	gbc.anchor			= GridBagConstraints.NORTHWEST;
	gbc.fill			= GridBagConstraints.HORIZONTAL;
	gbc.insets			= RmaInsets.insets(5,5,0,5);
	selControlPanel.add(_locationField, gbc);

	JLabel param1Lbl	= new JLabel("Parameter:");
	param1Lbl.setDisplayedMnemonic('P');
	gbc = new GridBagConstraints();
	gbc.gridx			= 0;
	gbc.gridy			= 1;
	gbc.gridwidth		= 1;
	gbc.anchor			= GridBagConstraints.NORTHWEST;
	gbc.fill			= GridBagConstraints.NONE;
	gbc.insets			= RmaInsets.insets(5,5,0,5);
	selControlPanel.add(param1Lbl, gbc);
	// The positions matter: index 0 is Flow and index 1 is Stage, and fillPanel, savePanel and
	// controlParameterChanged all test getSelectedIndex() == 1 for stage.
	String[] paramArr	= new String[]{"Flow", "Stage"};
	_parameterCombo		= new RmaJComboBox( new RmaListModel(false,paramArr) );
	param1Lbl.setLabelFor(_parameterCombo);
	
	gbc	= new GridBagConstraints();
	gbc.gridx			= 1;
	gbc.gridy			= 1;
	gbc.gridwidth		= 1;
	gbc.weightx			= 1.0;
	gbc.anchor			= GridBagConstraints.NORTHWEST;
	gbc.fill			= GridBagConstraints.HORIZONTAL;
	gbc.insets			= RmaInsets.insets(5,5,0,5);
	selControlPanel.add(_parameterCombo, gbc);

	//--- Build ROC Panel for the combo box. 
	_rocPanel = new JPanel( new CardLayout() );

	gbc = new GridBagConstraints();
	gbc.gridx		= 0;
	gbc.gridy		= 0;
	gbc.gridwidth	= 1;
	gbc.weightx		= 1.0;
	gbc.anchor		= GridBagConstraints.NORTHWEST;
	gbc.fill		= GridBagConstraints.HORIZONTAL;
	gbc.insets		= RmaInsets.insets(0,0,0,0);	
	_rightPanel.add(_rocPanel, gbc);

	JPanel rocPanel	= new JPanel(new GridBagLayout());
	rocPanel.setName("ROCPANEL");
	// Each card is registered under its component name, so limitTypeComboChanged can show it by
	// the same string.
	_rocPanel.add(rocPanel.getName(),rocPanel);

	JLabel emptyLbl = new JLabel("   ");
	emptyLbl.setName("EMPTYPANEL");
	_rocPanel.add(emptyLbl.getName(), emptyLbl);

	// Always built, because that call creates the operation, zone and period controls that
	// fillPanel and savePanel read. Boolean.getBoolean is true only when the named system property
	// equals "true", so by default the panel is never added.
	RmaJPanel downstreamOptionsPanel = buildParticipationPanel();
	boolean hasDownstreamRuleVars = Boolean.getBoolean("PriroVan.HasDownstreamRuleOptions");
	if (hasDownstreamRuleVars) {
		new RmaGridBagConstraints();
		gbc = new GridBagConstraints();
		gbc.gridx		= 0;
		gbc.gridy		= 6;
		gbc.gridwidth	= 1;
		gbc.gridheight	= 1;
		gbc.weighty		= 0.0;
		gbc.weightx		= 1;
		gbc.anchor		= GridBagConstraints.NORTHWEST;
		gbc.fill		= GridBagConstraints.HORIZONTAL;
		gbc.insets		= RmaInsets.insets(0,0,5,0);
		add(downstreamOptionsPanel, gbc);
	}

	// Rising/falling and period-average options do not apply here, so they are cleared and
	// disabled. fillPanel repeats this after the base class fill.
	_risingFallingConditionCB.setSelected(false);
	_risingFallingConditionCB.setEnabled(false);
	_risingFallingConditionCB.hide();

	_periodAverageLimitCB.setSelected(false);
	_periodAverageLimitCB.setEnabled(false);

	// A combo change fires a DESELECTED and a SELECTED event, and dropping the first runs the
	// handler once. The listener is attached only in fillPanel, after the selection is set.
	_parameterComboListener = new ItemListener()
	{	
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if(e.getStateChange() == ItemEvent.DESELECTED)
				return;
			controlParameterChanged();
			setModified(true);
		}
	};
	
	//----- advanced options button
	_advancedOptionsBtn = new  JButton("Advanced Options");
	
	// Reuses the last constraints object; fields not set here, such as gridwidth, keep the values
	// from the previous block.
	gbc.gridx		= 0;
	gbc.gridy		= 2;
	gbc.weightx		= 0;
	gbc.weighty		= 0;
	gbc.anchor		= GridBagConstraints.NORTHWEST;
	gbc.fill		= GridBagConstraints.HORIZONTAL;
	gbc.insets		= RmaInsets.INSETS5555;
	_rightPanel.add(_advancedOptionsBtn, gbc);
	
	_advancedOptionsBtn.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			advancedOptionsAction();
		}
	});
	initMinimumSize();
}

private void initMinimumSize() {
	// Lower bound of 500 by 400 pixels on the panel size.
	Dimension minSize = new Dimension(500, 400);
	this.setMinimumSize(minSize);
}

@Override
protected void buildRightPanel()
{
    // Creates the right-hand column at grid column 1, row 3, spanning four rows. buildControls
    // later adds the card panel (row 0) and the Advanced Options button (row 2) into it.
    _rightPanel		= new JPanel(new GridBagLayout());
    GridBagConstraints	gbc2	= new GridBagConstraints();
    gbc2.gridx			= 1;
    gbc2.gridy			= 3;
    gbc2.gridheight		= 4;
    gbc2.weighty		= 1.0;
    gbc2.anchor			= GridBagConstraints.NORTHWEST;
    gbc2.fill			= GridBagConstraints.VERTICAL;
    gbc2.insets			= RmaInsets.insets(0,0,0,0);
    add(_rightPanel,gbc2);
}
private void usePassThruCheckboxAction() {
	setModified(true);
}

/**
 * Places the participation controls in rows 0 to 3: operation type, upper zone, lower zone and
 * average period. The last three start disabled until RE_REG is chosen.
 */
private RmaJPanel buildParticipationPanel() {
	RmaJPanel p = new RmaJPanel(new GridBagLayout());
	initResOpFields();
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.weightx = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	p.add(_operationComboLabel, gbc);

	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	p.add(_operationCombo, gbc);

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.weightx = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 15, 0, 5);
	p.add(_upperLimitZoneLabel, gbc);

	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	p.add(_upperLimitZoneCombo, gbc);

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.gridwidth = 1;
	gbc.weightx = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 15, 0, 5);
	p.add(_lowerLimitZoneLabel, gbc);

	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 2;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	p.add(_lowerLimitZoneCombo, gbc);

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.gridwidth = 1;
	gbc.weightx = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 15, 0, 5);
	p.add(_averagePeriodLabel, gbc);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 3;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	p.add(_averagePeriodField, gbc);
	setReRegOptionsEnabled(false);
	return p;
}

/**
 * Any edit in these controls marks the panel modified. The operation combo also toggles the
 * re-regulation controls.
 */
private void initResOpFields() {
	_operationComboLabel = new RmaJLabel("Reservoir Participation:");
	_upperLimitZoneLabel = new RmaJLabel("  Upper Limit Zone:");
	_lowerLimitZoneLabel = new RmaJLabel("  Lower Limit Zone:");
	_averagePeriodLabel = new RmaJLabel("  Average Period (Days):");
	_operationCombo = new RmaJComboBox(OperationType.values());
	_operationCombo.addActionListener(e -> operationComboAction());
	_upperLimitZoneCombo = new RmaJComboBox<String>();
	_upperLimitZoneCombo.addActionListener(e -> setModified(true));
	_lowerLimitZoneCombo = new RmaJComboBox<String>();
	_lowerLimitZoneCombo.addActionListener(e -> setModified(true));
	_averagePeriodField = new RmaJDecimalField();
	_averagePeriodField.addActionListener(e -> setModified(true));
}

private void operationComboAction() {
	// Only OperationType.RE_REG enables the zone and period controls; any other choice disables
	// them.
	boolean enableReRegOptions = _operationCombo.getSelectedItem() == OperationType.RE_REG;
	setReRegOptionsEnabled(enableReRegOptions);
	setModified(true);
}

public void setReRegOptionsEnabled(boolean b) {
	_upperLimitZoneLabel.setEnabled(b);
	_lowerLimitZoneLabel.setEnabled(b);
	_averagePeriodLabel.setEnabled(b);
	_upperLimitZoneCombo.setEnabled(b);
	_lowerLimitZoneCombo.setEnabled(b);
	_averagePeriodField.setEnabled(b);
}

protected void advancedOptionsAction()
{
	// The options dialog receives the rule itself and owns its own edits. This panel only copies
	// the dialog's modified flag so the change gets saved.
	DownstreamCntrlOpRule rule = (DownstreamCntrlOpRule) _currentRuleRef.getRule();
	Dialog parentDialog = (Dialog)SwingUtilities.windowForComponent(this);
	DownstreamOptionsDlg dialog = new DownstreamOptionsDlg(parentDialog, rule);
	dialog.setVisible(true);
	if (dialog.isModified()) {
		this.setModified(true);
	}
}

//--------------------------------------------------------------------DownstreamRulePanel.setROCFieldState
protected void setROCFieldState()
{
	controlParameterChanged();
}//end setROCFieldState

//------------------------------------------------------------------DownstreamRulePanel.setDownstreamLocationComboModel
/**
 * set the downstream location combo list
 * @param downstreamLocations - vector of downstream options.  If the first item is store as "Release" it will be removed.
 */
public void setDownstreamLocationComboModel(Vector downstreamLocations)
{
	// Works on a clone, so dropping a leading "Release" string leaves the caller's vector
	// unchanged. For example, [Release, nodeA, nodeB] becomes [nodeA, nodeB]. If the first element
	// is not "Release", the list is copied as is.
	Object o = null;
	Vector tmp = downstreamLocations;
	if(downstreamLocations != null && downstreamLocations.size() > 0 )
	{
		tmp = (Vector) downstreamLocations.clone();
		o = tmp.elementAt(0);
		if(o instanceof String && ((String) o).equals("Release"))
		{
			// remove release
			tmp.removeElementAt(0);
		}
	}
	_downStreamList.clear();
	_downStreamList.addAll(tmp);
}//end setDownstreamLocationComboModel

public void fillZones(Vector<StorageZone> storageZones) {
	_storageZones = storageZones;
	// Each combo gets its own model over the same zones, so the upper and lower selections stay
	// independent.
	_upperLimitZoneCombo.setModel(new DefaultComboBoxModel(storageZones));
	_lowerLimitZoneCombo.setModel(new DefaultComboBoxModel(storageZones));
}

//--------------------------------------------------------------------DownstreamRulePanel.fillPanel
/**
 * fillPanel
 */
@Override
public void fillPanel()
{
	super.fillPanel();

	DownstreamCntrlOpRule rule = (DownstreamCntrlOpRule)_currentRuleRef.getRule();

	int controlParamCode = 0;

	// Detached while the stored value is selected, so filling does not fire
	// controlParameterChanged or mark the panel modified.
	_parameterCombo.removeItemListener(_parameterComboListener);

	controlParamCode = ((DownstreamOpRule)rule).getDownstreamControlParameter();
	// A code equal to DownstreamCntrlOpRule.stageParamType selects index 1; any other code selects index 0.
	// savePanel writes the inverse mapping.
	if(controlParamCode == DownstreamCntrlOpRule.stageParamType)
		_parameterCombo.setSelectedIndex(1);
	else
		_parameterCombo.setSelectedIndex(0);

	_parameterCombo.addItemListener(_parameterComboListener);

	int controlLocIndx = 0;
	RssNode rssNode = null;

	// A negative ID means no location is stored, and entry 0 is shown instead.
	controlLocIndx =  ((DownstreamOpRule)rule).getDownstreamControlLocationID();

	if(controlLocIndx >= 0)
	{
		boolean found = false;
		int nodesSize = _downStreamList.size();
		// The search starts at index 1, so entry 0 is never matched and acts only as the default.
		// For example, with [X, node5, node7] and ID 7 the field shows node7; with ID 9 it shows
		// X.
		for(int i = 1 ; i < nodesSize ; i++)
		{
			rssNode = (RssNode) _downStreamList.get(i);
			if(rssNode.getIndex() == controlLocIndx)
			{
				found = true;
				_locationField.setText(rssNode.toString());
				break;
			}
		}
		if(!found && nodesSize > 0)
			_locationField.setText(_downStreamList.get(0).toString());
	}
	else
	{
		_locationField.setText(_downStreamList.get(0).toString());
	}

	// Uses the same Flow/Stage mapping as controlParameterChanged, applied before the table labels
	// are rebuilt and the table plotted.
	_yParamString = _parameterCombo.getSelectedItem().toString();
	if(_parameterCombo.getSelectedIndex() == 1)
	{
		_yParamId = Parameter.PARAMID_STAGE; // stage
	}
	else
	{
		_yParamId = Parameter.PARAMID_FLOW; // flow
	}

	if(_currentPanel != null)
		_currentPanel.rebuildTableColumnLabels();

	plotTable();

	_locationField.setEditable(false);

	// Goes through controlParameterChanged, which rebuilds the labels, updates units and plots a
	// second time.
	setROCFieldState();

	_risingFallingConditionCB.setSelected(false);
	_risingFallingConditionCB.setEnabled(false);

	_periodAverageLimitCB.setSelected(false);
	_periodAverageLimitCB.setEnabled(false);

	fillOperationSettings(rule);
}

private void fillOperationSettings(DownstreamCntrlOpRule rule) {
	_operationCombo.setSelectedItem(rule.getOperationType());
	selectUpperZone(rule.getUpperLimitZone());
	selectLowerZone(rule.getLowerLimitZone());
	// A null period leaves whatever value the field already holds.
	Double period = rule.getReRegAvgPeriod();
	if (period != null) {
		_averagePeriodField.setValue(rule.getReRegAvgPeriod().doubleValue());
	}
}

private void selectUpperZone(String zoneName) {
	if (zoneName != null) {
		StorageZone zone = getZoneByName(zoneName);
		_upperLimitZoneCombo.setSelectedItem(zone);
	}
}

private void selectLowerZone(String zoneName) {
	if (zoneName != null) {
		StorageZone zone = getZoneByName(zoneName);
		_lowerLimitZoneCombo.setSelectedItem(zone);
	}
}

/**
 * Case-insensitive match on the zone name; returns null when no zone matches.
 */
private StorageZone getZoneByName(String zoneName) {
	for (StorageZone zone : _storageZones) {
		if (zoneName.equalsIgnoreCase(zone.getName())) {
			return zone;
		}
	}
	return null;
}

//------------------------------------------------------------------DownstreamRulePanel.savePanel
/**
 * savePanel
 */
@Override
public boolean savePanel()
{
	// With no rule loaded there is nothing to save, so this counts as success. A rule reference
	// holding no rule, or a failed base save, returns false before this panel's fields are
	// written.
	if(_currentRuleRef == null)
		return true;

	DownstreamCntrlOpRule rule = (DownstreamCntrlOpRule)_currentRuleRef.getRule();
	if(rule == null)
		return false;	

	if(!super.savePanel())
		return false;

	// Writes the operation settings before the control parameter.
	saveOperationSettings(rule);

	// Index 1 is stored as DownstreamCntrlOpRule.stageParamType and anything else as DownstreamCntrlOpRule.flowParamType. A
	// stored code that is neither comes back as a after a fill and save.
	int type = DownstreamCntrlOpRule.flowParamType;
	if(_parameterCombo.getSelectedIndex() == 1)
	{
		type = DownstreamCntrlOpRule.stageParamType;
	}
	((DownstreamOpRule)rule).setDownstreamControlParameter(type);

	return true;
}//end savePanel

private void saveOperationSettings(DownstreamCntrlOpRule rule) {
	// A zone name is written only when a StorageZone is selected; otherwise the rule keeps its
	// previous name. The period is always written from the field.
	rule.setOperationType((OperationType)_operationCombo.getSelectedItem());
	Object upperZone = _upperLimitZoneCombo.getSelectedItem();
	if (upperZone != null && upperZone instanceof StorageZone) {
		rule.setUpperLimitZone(((StorageZone)upperZone).getName());
	}
	Object lowerZone = _lowerLimitZoneCombo.getSelectedItem();
	if (lowerZone != null && lowerZone instanceof StorageZone) {
		rule.setLowerLimitZone(((StorageZone)lowerZone).getName());
	}
	rule.setReRegAvgPeriod(_averagePeriodField.getValue());
}

//-------------------------------------------------------------------DownstreamRulePanel.controlParameterChanged
public void controlParameterChanged()
{
	// "parameter" is either: stage, flow, or stage rate-of-change.

	// The control parameter is now set, save this early.
	_yParamString = _parameterCombo.getSelectedItem().toString();
	if(_parameterCombo.getSelectedIndex() == 1)
	{
		_yParamId = Parameter.PARAMID_STAGE; // stage
	}
	else
	{
		_yParamId = Parameter.PARAMID_FLOW; // flow
	}

	// call for a rebuild of table column labels
	_currentPanel.rebuildTableColumnLabels(); // This sets the proper label for stage / flow / stage ROC
	
	// Only dialog and frame windows from this toolkit refresh units for the panel; any other
	// window skips this step.
	Window w = SwingUtilities.windowForComponent(this);
	if(w instanceof RmaJDialog)
		((RmaJDialog)w).updateUnitSystem(this);
	else if(w instanceof RmaJFrame)
		((RmaJFrame)w).updateUnitSystem(this);

	plotTable(); 
}//end controlParameterChanged

/**
 * Returns false here, so the " ROC" suffix is not added and limitTypeComboChanged shows the empty
 * card. A subclass can override it.
 */
protected boolean isROCType()
{
	return false;
}

@Override
protected String getAdditionalYParamString()
{
	if(isROCType())
		return (" ROC");

	return super.getAdditionalYParamString();
}

@Override
protected String getAdditionalYUnitsString()
{
	return super.getAdditionalYUnitsString();
}

@Override
protected void limitTypeComboChanged() {
	// Shows the card by the name it was registered under in buildControls, then recomputes the
	// parameter and replots.
	if(isROCType())
		((CardLayout)_rocPanel.getLayout()).show(_rocPanel,"ROCPANEL");
	else
		((CardLayout)_rocPanel.getLayout()).show(_rocPanel,"EMPTYPANEL");

	controlParameterChanged();	
}
}//end class DownstreamRulePanel
