/*
 * Lists the randomizable parameters of reservoir operating rules in a table and records which one
 * the user picks. fillPanel walks each reservoir's selected operation set and, for each qualifying
 * rule, appends a table-values row plus optional timing offset and period rows. Five parallel
 * vectors are filled so that entry i of each describes table row i. Selecting a row, through the
 * listener or getSelectedRuleParam, copies that row's IDs into the _resID, _ruleID, _paramType,
 * _paramID and _controllerOpID fields, which the getters return. fillEditPanel sets IDs from an
 * existing variable and then looks for a matching row, so fillPanel must run before it.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.Parameter;
import hec.gui.WizardPanel;
import hec.rss.model.IndependentVariable;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import hec.rss.model.TandemOpRule;
import hec.rss.plugins.montecarlo.model.MCInputResRuleVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariable;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

public class MCResRuleParameterWizPanel extends WizardPanel
{
	/**
	 * Returned by getPanelName.
	 */
	public static final String PANEL_NAME = "Reservior Rule Parameter";
	RmaJTextField _variableNameField;
	RmaJTable _ruleTable;
	/**
	 * Reservoir and rule indexes, one Integer per table row in row order; fillPanel rebuilds them
	 * together with the rows.
	 */
	Vector _ruleIndex;
	Vector _resIndex;
	
	Vector _paramTypes;
	Vector _paramIDs;
	Vector _controllerOpIDS;
	/**
	 * IDs of the chosen row, set by a row selection, by the setters or by fillEditPanel.
	 */
	int _resID;
	int _ruleID;
	int _paramType;
	int _controllerOpID;
	int _paramID;
	
	public MCResRuleParameterWizPanel()
	{
		super(new GridBagLayout());
		buildPanel();
	}
	
	private void buildPanel()
	{
		JLabel panelLabel = new JLabel("Select Reservior Rule Parameter");
		Font f = panelLabel.getFont();
		Font boldF = new Font(f.getName(), f.BOLD, f.getSize());
		panelLabel.setFont(boldF);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(panelLabel,gbc);

		JPanel nameBoxPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(nameBoxPanel, gbc);
		
		JLabel variableLabel = new JLabel("Variable");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		nameBoxPanel.add(variableLabel,gbc);
		
		_variableNameField = new RmaJTextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		nameBoxPanel.add(_variableNameField, gbc);
		// The name cannot be typed; the selection listener builds it from the chosen row.
		_variableNameField.setEnabled(false);
		
		JLabel outputLabel = new JLabel("Reservoir Rule Parameters");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5500;
		add(outputLabel, gbc);
	
		// Column 2 holds a text description of the parameter, such as its type and current value.
		_ruleTable = new RmaJTable(this, new String[]{"Reservior", "Rule", "Randomized Parameter"});
		_ruleTable.setColumnSelectionAllowed(false);
		_ruleTable.setCellSelectionEnabled(false);
		_ruleTable.setRowSelectionAllowed(true);
		// Several rows may be selected, but only getSelectedRow, the lowest selected index, is
		// ever read.
		_ruleTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_ruleTable.setAddRemoveEnabled(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5500;
		add(_ruleTable.getScrollPane(), gbc);
		
		_ruleTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						int selectedRow = _ruleTable.getSelectedRow();
						// nothing selected (e.g. the selection was cleared)
						if(selectedRow < 0)
						{
							return;
						}
						Object obj;
						
						// Element 0 becomes "reservoir: rule" and element 1 the parameter text.
						// For example, reservoir R1, rule MinQ and "TS Offset = -2.0" produce
						// "Rule Parameter- R1: MinQ: TS Offset = -2.0". A non-String cell leaves
						// its part null, which prints as "null".
						String[] ruleParamString = new String[2];
						if(( obj = _ruleTable.getValueAt(selectedRow, 0)) instanceof String)
						{
							ruleParamString[0] = (String)obj;
						}
						if((obj = _ruleTable.getValueAt(selectedRow, 1)) instanceof String)
						{
							ruleParamString[0] = ruleParamString[0] + ": " + (String)obj;
						}
						if((obj = _ruleTable.getValueAt(selectedRow, 2)) instanceof String)
						{
							ruleParamString[1] = (String)obj;
						}
						// The row number indexes the parallel vectors directly, which holds
						// because fillPanel adds one entry to each vector for every row it
						// appends.
						_resID = ((Integer)_resIndex.get(selectedRow)).intValue();
						_ruleID = ((Integer)_ruleIndex.get(selectedRow)).intValue();
						_paramType = ((Integer)_paramTypes.get(selectedRow)).intValue();
						_paramID = ((Integer)_paramIDs.get(selectedRow)).intValue();
						_controllerOpID = ((Integer)_controllerOpIDS.get(selectedRow)).intValue();
						_variableNameField.setText("Rule Parameter- " + ruleParamString[0] + ": " + ruleParamString[1]);
					}
				});	
	}

	public void setVariableName(String newName)
	{
		_variableNameField.setText(newName);
	}
	
	public String getVariableName()
	{
		return _variableNameField.getText();
	}
	public int getParamID()
	{
		return _paramID;
	}
	/**
	 * Returns "reservoir - rule" in element 0 and the rule name in element 1, since both read
	 * column 1, and refreshes the five ID fields from the selected row. The row index is used
	 * without a check, so a row must be selected.
	 */
	public String[] getSelectedRuleParam()
	{
		String[] rParLongShortNames = new String[2];
		
		int selectedRow = _ruleTable.getSelectedRow();
		Object obj;
		if(_ruleTable.getValueAt(selectedRow, 0) != null)
		{
			if((obj = _ruleTable.getValueAt(selectedRow, 0)) instanceof String)
			{
				rParLongShortNames[0] = (String)obj;
			}
		}
		if(_ruleTable.getValueAt(selectedRow, 1) != null)
		{
			if((obj = _ruleTable.getValueAt(selectedRow, 1)) instanceof String)
			{
				rParLongShortNames[0] = rParLongShortNames[0] + " - " + (String)obj;
			}
		}
		if(_ruleTable.getValueAt(selectedRow, 1) != null)
		{
			if((obj = _ruleTable.getValueAt(selectedRow, 1)) instanceof String)
			{
				rParLongShortNames[1] = (String)obj;
			}
		}
		_resID = ((Integer)_resIndex.get(selectedRow)).intValue();
		_ruleID = ((Integer)_ruleIndex.get(selectedRow)).intValue();
		_paramType = ((Integer)_paramTypes.get(selectedRow)).intValue();
		_paramID = ((Integer)_paramIDs.get(selectedRow)).intValue();
		_controllerOpID = ((Integer)_controllerOpIDS.get(selectedRow)).intValue();
		return rParLongShortNames;
		
	}
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	public int getReserviorID() {
		return _resID;
	}

	public int getRuleID() {
		return _ruleID;
	}

	public void setReserviorID(int newID)
	{
		_resID = newID;
	}
	public void setRuleID(int newID)
	{
		_ruleID = newID;
	}
	
	/**
	 * Always accepts the panel, even with no row selected; the IDs then keep their previous or
	 * default values.
	 */
	public boolean isValidPanel()
	{
		return true;
	}

	/**
	 * MCInputResRuleVariable.TABLE_VALUES, TS_OFFSET or TS_PERIOD, as set in
	 * fillPanel.
	 */
	public int getParamType() {
		return _paramType;
	}

	public int getControllerOpID() {
		return _controllerOpID;
	}
	public void setControllerOpID(int newID)
	{
		_controllerOpID = newID;
	}
	/**
	 * Clears the table first. With a null system it returns at once with an empty table, and the
	 * parallel vectors keep whatever an earlier call left in them.
	 */
	public void fillPanel(RssAlt rssAlt)
	{
		RssSystem rssSystem = rssAlt.getSystem();
		_ruleTable.clearSelection();
		_ruleTable.setNumRows(0);
		_ruleTable.deleteCells();
		
		if(rssSystem == null)
		{
			_ruleTable.setNumRows(0);
			return;
		}
		
		// Elements are fetched by class name, and the instanceof check below skips anything that
		// is not a ReservoirElement.
		Vector resVec = rssSystem.getElementVectorByClass("hec.rss.model.ReservoirElement");
		List ruleList = new ArrayList();
		_resIndex = new Vector();
		_ruleIndex = new Vector();
		_paramTypes = new Vector();
		_paramIDs = new Vector();
		_controllerOpIDS = new Vector();
		
		// kept across rules: a rule without an independent variable reuses the previous values
		double ofset = 0;
		double period = 0;
		double maxVal = 0;
		int paramID = 0;
		for(int i = 0; i < resVec.size(); i ++)
		{
			if(resVec.get(i) instanceof ReservoirElement)
			{
				ReservoirElement resElement = (ReservoirElement)resVec.get(i);
				// Uses the operation set that this alternative selects for the reservoir. When it
				// is null, no rules are added and ruleList keeps its previous contents.
				int opSetIdx = rssAlt.getResOpSetSelection(resElement._index);
				
				OpSet opSet = resElement.getReservoirOp().getOperationSet(opSetIdx);
				if(opSet != null)
				{
					Vector zones = opSet.getZoneVector(); 
					for(int idxZone=0; idxZone < zones.size(); idxZone++)
					{
						StorageZone  zone = (StorageZone)zones.get(idxZone);
						// Each storage zone's initializeCompute runs before the set's rules are
						// collected into ruleList.
						zone.initializeCompute();
					}
					opSet.getRules(ruleList);
				}
				
				for(int j = 0; j < ruleList.size(); j ++)
				{
					
					
					// The flags reset for every rule, so an offset or period row only appears for
					// the rule whose own independent variable asks for it.
					boolean hasOffset = false;;
					boolean hasPeriod = false;
					
					OpRule opRule = (OpRule)ruleList.get(j);
					// Downstream rules and release-function rules qualify; tandem rules are
					// skipped entirely.
					if(opRule.isDnstrmRule() || opRule instanceof ReleaseFuncOpRule ) 
					{
						if(opRule instanceof TandemOpRule)
						{
							continue;
						}

						IndependentVariable indepVar = ((ReleaseFuncOpRule)opRule).getIndependentVariable();
						if(indepVar != null)
						{
							// The table-values row uses the independent variable's parameter ID
							// and the rule's largest limit value.
							paramID = indepVar.getModelVariable().getParamId();
							maxVal = ((ReleaseFuncOpRule)opRule).getLargestLimitValue();
							// Only for these variable types does the time-series function matter:
							// function string 2 adds an offset row and function string 3 adds a
							// period row.
							if(indepVar.getType() == 2   ||
									indepVar.getType() == 3  || 
									indepVar.getModelVariable().getType() == 3)
							{
								if(IndependentVariable.TS_FUNCTION_STRINGS[2].equals(indepVar.getTimeSeriesFunction()))
								{
									hasOffset = true;
									// The offset is the negated lag, so a lag of 3 shows as "TS
									// Offset = -3.0".
									ofset = -indepVar.getTimeSeriesLag();
								}
								if(IndependentVariable.TS_FUNCTION_STRINGS[3].equals(indepVar.getTimeSeriesFunction()))
								{
									hasPeriod = true;
									period = indepVar.getTimeSeriesPeriod();
								}
							}
						}
						// The table-values row is always appended for a qualifying rule. Its index
						// vectors are added alongside the row, keeping every vector the same
						// length as the row count.
						Vector rowVals = new Vector();
						rowVals.addElement(resElement.getName());
						_resIndex.add(Integer.valueOf(resElement.getIndex()));
						rowVals.addElement(opRule.getName());
						_ruleIndex.add(Integer.valueOf(opRule.getIndex()));
						_controllerOpIDS.add(Integer.valueOf(opRule.getController().getIndex()));
						// For the first rule without an independent variable, this shows 0.0.
						rowVals.addElement("Table Values, Max Value = " + maxVal);
						_ruleTable.appendRow(rowVals);
						// Like every row this method adds, the row is marked not enabled.
						_ruleTable.setRowEnabled(false, _ruleTable.getRowCount()-1);
						_paramTypes.add(Integer.valueOf(MCInputResRuleVariable.TABLE_VALUES));
						_paramIDs.add(Integer.valueOf(paramID));
						// Offset rows take the fixed timing-offset parameter ID, not the
						// independent variable's ID, so setSelectedRule can tell them apart from
						// the table-values row of the same rule.
						if(hasOffset)
						{
							rowVals = new Vector();
							rowVals.addElement(resElement.getName());
							rowVals.addElement(opRule.getName());
							rowVals.addElement("TS Offset = " + ofset);
							_resIndex.add(Integer.valueOf(resElement.getIndex()));
							_ruleIndex.add(Integer.valueOf(opRule.getIndex()));
							_controllerOpIDS.add(Integer.valueOf(opRule.getController().getIndex()));
							_paramTypes.add(Integer.valueOf(MCInputResRuleVariable.TS_OFFSET));
							_paramIDs.add(Integer.valueOf(Parameter.PARAMID_TIMING_OFFSET));
							_ruleTable.appendRow(rowVals);
							_ruleTable.setRowEnabled(false, _ruleTable.getRowCount()-1);
						}
						// Period rows likewise use the fixed timing-period ID. A rule can
						// therefore produce up to three rows, for example table values, offset and
						// period in that order.
						if(hasPeriod)
						{
							rowVals = new Vector();
							rowVals.addElement(resElement.getName());
							rowVals.addElement(opRule.getName());
							rowVals.addElement("TS Per Avg = " + period);
							_resIndex.add(Integer.valueOf(resElement.getIndex()));
							_ruleIndex.add(Integer.valueOf(opRule.getIndex()));
							_controllerOpIDS.add(Integer.valueOf(opRule.getController().getIndex()));
							_paramTypes.add(Integer.valueOf(MCInputResRuleVariable.TS_PERIOD));
							_ruleTable.appendRow(rowVals);
							_paramIDs.add(Integer.valueOf(Parameter.PARAMID_TIMING_PERIOD));
							_ruleTable.setRowEnabled(false, _ruleTable.getRowCount()-1);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Selects the first row whose rule name is a prefix of ruleName and whose reservoir, rule and
	 * parameter IDs match the loaded ones.
	 */
	private void setSelectedRule(String ruleName)
	{
		// Matches against the current ID fields, so the reservoir, rule and parameter IDs must be
		// set before the call. If no row matches, the selection is left as fillPanel cleared it.
		for(int i = 0; i < _ruleTable.getRowCount(); i++)
		{
			Vector v = _ruleTable.getRow(i);
			if(ruleName.startsWith((String)v.get(1))
					&& ((Integer)_resIndex.get(i)).intValue() == _resID
					&& ((Integer)_ruleIndex.get(i)).intValue() == _ruleID
					&& ((Integer)_paramIDs.get(i)).intValue() == _paramID)
			{
				// When this changes the selection, the selection listener then rewrites the name
				// field and all five IDs from this row, including _paramType and _controllerOpID.
				_ruleTable.setRowSelectionInterval(i, i, true);
				break;
			}
		}
	}
	
	/**
	 * When editting a rule, update the panel
	 * @param mcVar MCInputResRuleVariable
	 */
	public void fillEditPanel(MCInputVariable mcVar)
	{
		// Only variables of type 1 are loaded; for any other type the panel is left unchanged.
		if(mcVar.getType() == 1)
		{
			// The name and IDs come from the variable. The rule lookup below uses its parameter
			// string, whose start must equal a table rule name.
			_variableNameField.setText(mcVar.getParameterEqualString());
			_paramID = ((MCInputResRuleVariable)mcVar).getParamId();
			setRuleID(((MCInputResRuleVariable)mcVar).getRuleID());
			setReserviorID(((MCInputResRuleVariable)mcVar).getReserviorID());
			setSelectedRule(mcVar.getParameter());
		}
	}
}
