/*
 * Lists, for each reservoir, the release-function and downstream rules of its selected operation
 * set as table rows, so the user can pick which rule parameter to randomize. fillCurrentPanel
 * rebuilds the table together with five parallel vectors, one entry per row, holding reservoir
 * index, rule index, parameter type, parameter id and controller index. The selection listener and
 * getSelectedRuleParam copy the chosen row's entries into the int fields, which the plain getters
 * then return. getDefaultValue walks the same rules again to find a rule's largest limit value, or
 * its seasonal value at a given time.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.Parameter;
import hec.heclib.util.HecTime;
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
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	Edit panel for the reservoir rule reservoir and rule specification.
*/
public class MCResRuleLocationWizardPanel extends MCVariableLocationWizardPanelImpl 
{
	
	//display name
	public static final String PANEL_NAME = "Reservior Rule Parameter";
	
	//map indexes
	Vector _ruleIndex;
	/**
	 * Each vector has one entry per table row, in row order, so a row number indexes all five
	 * alike.
	 */
	Vector _resIndex;
	Vector _paramTypes;
	Vector _paramIDs;
	Vector _controllerOpIDS;
	
	//selected indexes and info
	int _resID;
	/**
	 * Copies of the entries for the last selected row, also set through the setters and
	 * fillEditPanel.
	 */
	int _ruleID;
	int _paramType;
	int _controllerOpID;
	int _paramID;
	
	//alternative
	private RssAlt _alt;
	
	//parent component
	private MCVariableWizardDialog _parent;
	
	/**
	 * Constructor for the panel class.  Fill in the custom table.
	 * 
	 * @param input
	 * @param wizard
	 */
	public MCResRuleLocationWizardPanel(MCInputPanel input, MCVariableWizardDialog wizard)
	{
		// The base panel is built first because buildPanel passes this panel and the column names
		// to the superclass builder.
		super(input, wizard);
		this.buildPanel();
		_parent = wizard;
	}
	
	private void buildPanel()
	{
		//set table column names
		String[] colNames = new String[3];
		colNames[0] = "Reservoir";
		colNames[1] = "Rule";
		colNames[2] = "Randomized Parameter";
		super.buildPanel(this, "Reservoir Rule Parameters",colNames); 
		
		//add listener for resid and controller op id
		super._variableTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				// With no row selected the ids fall back to those of the first row.
				int index = _variableTable.getSelectedRow();
				if(index < 0)
				{
					index = 0;
				}
				_resID = ((Integer)_resIndex.get(index)).intValue();
				_ruleID = ((Integer)_ruleIndex.get(index)).intValue();
				_paramType = ((Integer)_paramTypes.get(index)).intValue();
				_paramID = ((Integer)_paramIDs.get(index)).intValue();
				_controllerOpID = ((Integer)_controllerOpIDS.get(index)).intValue();
			}
		});
	}
	
	public int getParamID()
	{
		return _paramID;
	}
		
	/**
	 * The first element joins the column 1 and column 2 cells with " - ", for example "Res1 -
	 * Rule1"; the second element is the column 2 text alone. Either element stays null when its
	 * cell is not a String.
	 */
	public String[] getSelectedRuleParam()
	{
		int index = super._variableTable.getSelectedRow();
		String[] rvStrs = new String[2];
		if(super._variableTable.getValueAt(index, 1) != null && 
			super._variableTable.getValueAt(index, 1) instanceof String)
		{
			rvStrs[0] = (String)super._variableTable.getValueAt(index, 1);
		}
		if(super._variableTable.getValueAt(index, 2) != null && 
			super._variableTable.getValueAt(index, 2) instanceof String)
		{
			rvStrs[0] = rvStrs[0] + " - " + (String)super._variableTable.getValueAt(index, 2);
			
		}
		if(super._variableTable.getValueAt(index, 2) != null && 
			super._variableTable.getValueAt(index, 2) instanceof String)
		{
			rvStrs[1] = (String)super._variableTable.getValueAt(index, 2);
		}
		// Reading the row also moves the cached ids to it, the same as the selection listener
		// does.
		_resID = ((Integer)_resIndex.get(index)).intValue();
		_ruleID = ((Integer)_ruleIndex.get(index)).intValue();
		_paramType = ((Integer)_paramTypes.get(index)).intValue();
		_paramID = ((Integer)_paramIDs.get(index)).intValue();
		_controllerOpID = ((Integer)_controllerOpIDS.get(index)).intValue();
		
		return rvStrs;
	}
	
	/**
	 * Collects in ascending order the rows whose column 0 checkbox holds true; the result is empty
	 * when none is checked.
	 */
	public int[] getSelectedIndices()
	{
		int[] indexes = null;
		List indexList = new ArrayList();
		for(int i=0; i<super._variableTable.getRowCount(); i++)
		{
			if(((Boolean)super._variableTable.getValueAt(i, 0)).booleanValue())
			{
				indexList.add(new Integer(i));
			}
		}
		
		indexes = new int[indexList.size()];
		for(int i=0; i<indexList.size(); i++)
		{
			indexes[i] = ((Integer)indexList.get(i)).intValue();
		}
		return indexes;
	}

	
	public String getPanelName() 
	{
		return PANEL_NAME;
	}
	
	public int getReserviorID()
	{
		return _resID;
	}
	
	public int getReserviorID(int index)
	{
		return ((Integer)_resIndex.get(index)).intValue();
	}
	
	public int getRuleID()
	{
		return _ruleID;
	}
	
	public int getRuleID(int index)
	{
		// Unlike the other indexed getters, this one also stores the looked-up id as the current
		// rule id.
		_ruleID = ((Integer)_ruleIndex.get(index)).intValue();
		return _ruleID;
	}
	
	public void setReserviorID(int id)
	{
		_resID = id;
	}
	
	public void setRuleID(int id)
	{
		_ruleID = id;
	}
	
	public int getParamType()
	{
		return _paramType;
	}
	public int getParamType(int index)
	{
		return ((Integer)_paramTypes.get(index)).intValue();
	}
	
	public int getControllerOpID()
	{
		return _controllerOpID;
	}
	public int getControllerOpID(int index)
	{
		return ((Integer)_controllerOpIDS.get(index)).intValue();
	}
	
	public void setControllerOpID(int id)
	{
		_controllerOpID = id;
	}


	/**
	 * Returns true unless the first given variable is an MCInputResRuleVariable, in which case it
	 * returns false.
	 */
	public boolean fillCurrentPanel(RssAlt alt, MCInputVariableImpl[] impls)
	{
		_alt = alt;
		
		RssSystem system = alt.getSystem();
		
		//reset the table, in case called again
		super._variableTable.clearSelection();
		super._variableTable.setNumRows(0);
		super._variableTable.deleteCells();
	
		if(system == null)
		{
			super._variableTable.setNumRows(0);
			return true;
		}
		
		if(impls == null)
		{
			// A one-element array whose entry is null stands in for no variables, so the later
			// impls[0] checks need no null test on the array.
			impls = new MCInputStochasticVariableImpl[1];
		}
		else
		{
			// Only the first variable's parameter id is kept.
			_paramID = impls[0].getParamId();
		}
		
		//set up the reservoir name vector
		Vector resElements = system.getElementVectorByClass("hec.rss.model.ReservoirElement");
		List opRules = new ArrayList();
		_resIndex = new Vector();
		_ruleIndex = new Vector();
		_paramTypes = new Vector();
		_paramIDs = new Vector();
		_controllerOpIDS = new Vector();
		double tsOffset = 0;
		double tsPeriod = 0;
		int paramID = 0;
		double max = 0;
		
		for(int i=0; i < resElements.size(); i++)
		{
			
			if(resElements.get(i) instanceof ReservoirElement)
			{
				//get reservoir element
				ReservoirElement resEl = (ReservoirElement)resElements.get(i);
				// Rules come from the operation set the alternative has selected for this
				// reservoir.
				int opSet = alt.getResOpSetSelection(resEl._index);
				OpSet set = resEl.getReservoirOp().getOperationSet(opSet); 
				Vector zones = set.getZoneVector();
				
				//initialize compute() for storage zones
				for(int j=0; j<zones.size(); j++)
				{
					StorageZone sz = (StorageZone)zones.get(j);
					// Every storage zone of that set is initialised before its rules are read.
					sz.initializeCompute();
				}
				
				//get operation rules
				opRules = new ArrayList();
				if(set != null)
				{
					set.getRules(opRules);
				}
				
				//get the dstream rules
				for(int j=0; j<opRules.size(); j++)
				{
					int autoOffset = 0;
					int autoPeriod = 0;
					OpRule rule = (OpRule)opRules.get(j);
					// When the base class reports a row for this reservoir and rule display name,
					// the rule is skipped unless some given variable has this reservoir as
					// location and a parameter containing the display name.
					boolean alreadyInTable = super.existsInTable(1, resEl.getName(), rule.getDisplayName());
					if(alreadyInTable)
					{
						if(impls[0] != null)
						{
							int count = 0;
							
							for(int k = 0; k<impls.length; k++)
							{
								if(resEl.getName().equals(impls[k].getLocation()) && 
									impls[k].getParameter().contains(rule.getDisplayName()))
								{
									count++;
								}
							}
							if(count == 0)
							{
								continue;
							}
						}
						else
						{
							continue;
						}
					}
					// Downstream rules and release-function rules qualify, tandem rules do not;
					// each qualifying rule is read as a ReleaseFuncOpRule.
					if((rule.isDnstrmRule() || rule instanceof ReleaseFuncOpRule)
						&& !(rule instanceof TandemOpRule))
					{
						IndependentVariable var = null;
						var = ((ReleaseFuncOpRule)rule).getIndependentVariable();
						
						if(var != null)
						{
							
							paramID = var.getModelVariable().getParamId();
							max = ((ReleaseFuncOpRule)rule).getLargestLimitValue();
							// Timing rows are only offered for the variable types tested here.
							if(var.getType() == 2 || 
								var.getType() == 3 || 
								var.getModelVariable().getType() == 3)
							{
								// Offset is the negated lag, so a lag of 2 shows as "TS Offset =
								// -2.0".
								if((IndependentVariable.TS_FUNCTION_STRINGS[2].equals(var.getTimeSeriesFunction())))
								{
									autoOffset = 1;
									tsOffset = (-1)*var.getTimeSeriesLag();
								}
								if((IndependentVariable.TS_FUNCTION_STRINGS[3].equals(var.getTimeSeriesFunction())))
								{
									autoPeriod = 1;
									tsPeriod = var.getTimeSeriesPeriod();
								}
							}
						}
						// Every qualifying rule gets a table-values row, such as "Table Values,
						// Max Value = 500.0", and then up to two timing rows, so one rule adds one
						// to three rows.
						Vector newRow = new Vector();
						newRow.addElement(new Boolean(false));
						newRow.addElement(resEl.getName());
						// Each vector add here keeps the vectors in step with the appended rows;
						// dropping one shifts every later row's ids.
						_resIndex.add(new Integer(resEl.getIndex()));
						newRow.addElement(rule.getName());
						_ruleIndex.add(new Integer(rule.getIndex()));
						_controllerOpIDS.add(new Integer(rule.getController().getIndex()));
						newRow.addElement("Table Values, Max Value = " + max);
						super._variableTable.appendRow(newRow);
						_paramTypes.add(new Integer(MCInputResRuleVariable.TABLE_VALUES));
						_paramIDs.add(new Integer(paramID));
						if(autoOffset == 1)
						{
							Vector newRow2 = new Vector();
							newRow2.addElement(new Boolean(false));
							newRow2.addElement(resEl.getName());
							newRow2.addElement(rule.getName());
							newRow2.addElement("TS Offset = " + tsOffset);
							_resIndex.add(new Integer(resEl.getIndex()));
							_ruleIndex.add(new Integer(rule.getIndex()));
							_controllerOpIDS.add(new Integer(rule.getController().getIndex()));
							_paramTypes.add(new Integer(MCInputResRuleVariable.TS_OFFSET));
							// Timing rows use the fixed timing parameter ids rather than the id of
							// the independent variable.
							_paramIDs.add(new Integer(Parameter.PARAMID_TIMING_OFFSET));
							super._variableTable.appendRow(newRow2);
						}
						if(autoPeriod == 1)
						{
							Vector newRow3 = new Vector();
							newRow3.addElement(new Boolean(false));
							newRow3.addElement(resEl.getName());
							newRow3.addElement(rule.getName());
							newRow3.addElement("TS Per Avg = " + tsPeriod);
							_resIndex.add(new Integer(resEl.getIndex()));
							_ruleIndex.add(new Integer(rule.getIndex()));
							_controllerOpIDS.add(new Integer(rule.getController().getIndex()));
							_paramTypes.add(new Integer(MCInputResRuleVariable.TS_PERIOD));	
							super._variableTable.appendRow(newRow3);	
							_paramIDs.add(new Integer(Parameter.PARAMID_TIMING_PERIOD));	
						}
						
					}
				}
			}
		}
			
			
			// Re-checks every row whose reservoir cell equals a variable's location and whose rule
			// cell equals its parameter, selecting that row and setting its checkbox.
			for(int i=0; i<impls.length; i++)
			{
				
				for(int j=0; j<super._variableTable.getRowCount(); j++)
				{
					if(impls[i] != null)
					{
						if(super._variableTable.getValueAt(j, 1).equals(impls[i].getLocation()))
						{
							if(super._variableTable.getValueAt(j, 2).equals(impls[i].getParameter()))
							{
								super._variableTable.setSelectedIndices(new int[]{j});
								super._variableTable.setValueAt(new Boolean(true), super._variableTable.getSelectedRow(), 0);
							}
						}
					}
				}
			}
		if(impls != null && impls[0] != null)
		{
			if(!(impls[0] instanceof MCInputResRuleVariable))
			{
					return true;
			}
			else
			{	
				return false;
			}
		}	
		else
		{
			return true;
		}
	}
	
	/**
	 * Selects each row whose column 1 value is a prefix of the given text.
	 */
	private void setSelectedRule(String rule)
	{
		Vector row = new Vector();
		for(int i=0; i<super._variableTable.getRowCount(); i++)
		{
			row = super._variableTable.getRow(i);
			if(rule.startsWith((String)row.get(1)))
			{
				super._variableTable.setRowSelectionInterval(i, i, true);
			}
		}
	}


	public void fillEditPanel(MCInputVariable impl, String location) 
	{
		MCInputResRuleVariable resRuleImpl;
		// Only variables of type 1 load their parameter, rule and reservoir ids into the panel and
		// select their rows.
		if(impl.getType() == 1)
		{
			super._variableNameField.setText(location);
			resRuleImpl = ((MCInputResRuleVariable)impl);
			_paramID = resRuleImpl.getParamId();
			setRuleID(resRuleImpl.getRuleID());
			setReserviorID(resRuleImpl.getReserviorID());
			setSelectedRule(impl.getParameter());
		}
	}

	 public Double[] getDefaultValue()
	 {
	 	// Uses the reservoir and rule of the current row, with no time.
	 	return getDefaultValue(this.getCurrentVariableLocation(), this.getCurrentVariableParameter(), null);
	 }
	 
	 public Double[] getDefaultValue(String loc, String params)
     {
	 	return getDefaultValue(loc, params, null);
     }
	 
	/**
	 * Returns a one-element array holding the first matching rule's value, or null when no rule
	 * matches.
	 */
	public Double[] getDefaultValue(String loc, String params, HecTime time)
	{
		
		double max = 0;
		RssSystem system = _alt.getSystem();
		
		//set up the reservoir name vector
		Vector resElements = system.getElementVectorByClass("hec.rss.model.ReservoirElement");
		List opRules = new ArrayList();
		
		for(int i=0; i < resElements.size(); i++)
		{
			
			if(resElements.get(i) instanceof ReservoirElement)
			{
				//get reservoir element
				ReservoirElement resEl = (ReservoirElement)resElements.get(i);
				// Walks the same operation set and rule filter as fillCurrentPanel, so the values
				// match what the table rows show.
				int opSet = _alt.getResOpSetSelection(resEl._index);
				OpSet set = resEl.getReservoirOp().getOperationSet(opSet); 
				
				//get operation rules
				opRules = new ArrayList();
				if(set != null)
				{
					set.getRules(opRules);
				}
				
				//get the dstream rules
				for(int j=0; j<opRules.size(); j++)
				{
					
					OpRule rule = (OpRule)opRules.get(j);

					if((rule.isDnstrmRule() || rule instanceof ReleaseFuncOpRule)
						&& !(rule instanceof TandemOpRule))
					{
						IndependentVariable var = null;
						var = ((ReleaseFuncOpRule)rule).getIndependentVariable();
						if(var != null)
						{
							// Without a time the largest limit value is used; with one, the
							// seasonal record is interpolated at that time.
							if(time == null)
							{
								max = ((ReleaseFuncOpRule)rule).getLargestLimitValue();
							}
							else
							{
								max = ((ReleaseFuncOpRule)rule).getSeasonalRecord().interpolate(time);
							}					
							if(loc.equals(resEl.getName()))
							{
								// The parameter matches when it equals the rule name or when the
								// text before its first colon does, so "Rule1:Table" matches a
								// rule named "Rule1".
								if(params.equals(rule.getName()) || (params.contains(":") && params.substring(0,params.indexOf(":")).equals(rule.getName())))
								{
									Double[] def = new Double[1];
									def[0] = new Double(max);
									return def;
								}
							}
						}	
					}
				}
			}
		}	
		
		return null;
	}

	public String getCurrentVariableLocation() 
	{
		// Element 1 of the current row vector is the reservoir name, as the rows are built.
		return (String)this.getCurrentVariableVector().get(1);
	}

	public String getCurrentVariableParameter() 
	{
		// Element 2 is the rule name.
		return (String)this.getCurrentVariableVector().get(2);
	}
	
	public Double[] getDefaultValue(HecTime time)
	{
		// Same lookup as the no-argument form, but a non-null time gives the seasonal value at
		// that time.
		return getDefaultValue(this.getCurrentVariableLocation(), this.getCurrentVariableParameter(), time);
	}
}
