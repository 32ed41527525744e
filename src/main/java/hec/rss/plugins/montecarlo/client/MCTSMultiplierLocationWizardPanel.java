package hec.rss.plugins.montecarlo.client;

import hec.lang.NamedType;
import hec.rss.model.InflowLocationFactor;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputTSMultiplierVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard panel (2nd)
 *
 */
// which location in the schematic do you want to change the TS multiplier
// variable?
public class MCTSMultiplierLocationWizardPanel extends MCVariableLocationWizardPanelImpl
{

	/**
	 * panel name
	 */
	public static final String PANEL_NAME = "TS Multiplier Location and Parameter";

	/**
	 * parameter id of the variable selected
	 */
	int _paramID;

	/**
	 * the alt
	 */
	private RssAlt _alt;

	/**
	 * ctor
	 *
	 * @param inputPanel the input panel
	 * @param mcWizard the wizard dialog
	 */
	public MCTSMultiplierLocationWizardPanel(MCInputPanel inputPanel,
		MCVariableWizardDialog mcWizard)
	{
		super(inputPanel, mcWizard);
		buildPanel();
	}

	/**
	 * build the panel
	 */
	private void buildPanel()
	{
		// Column titles for the table. Each row vector built in fillCurrentPanel carries a leading
		// Boolean selection cell, so vector index 1 is the location and index 2 is the time
		// series.
		String[] metadata=new String[]{"Location","Time Series","Value"};
		String title="Time Series Multiplier";
		
		super.buildPanel(this, title, metadata);

		_variableTable.getSelectionModel()
			.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent evt)
				{
					int row=_variableTable.getSelectedRow();
					// Any change in row selection sets the parameter id back to -1. The id taken
					// from vars[0] in fillCurrentPanel only holds while the selection stays
					// unchanged.
					_paramID=-1;
				}
			});
	}

	/**
	 * get the panel name
	 *
	 * @return the panel name
	 */
	@Override
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	/**
	 * fill the table with the inflow multipliers
	 *
	 * @param alt the alt
	 * @param vars the variables already chosen
	 * @return true if valid
	 */
	@Override
	public boolean fillCurrentPanel(RssAlt alt, MCInputVariableImpl[] vars)
	{
		_alt=alt;
		_variableTable.clearSelection();
		_variableTable.setNumRows(0);
		_variableTable.deleteCells();

		if(vars != null && vars[0] != null)
		{
			_paramID=vars[0].getParamId();
		}
		/* no variable given: replace the array with an array with one element
		 * which is null
		 */
		else 
		{
			
			// Both loops below read vars.length and vars[0]. A single null element lets them run
			// but match nothing and select nothing.
			vars = new MCInputStochasticVariableImpl[1];
			
		}


		List<InflowLocationFactor> inflowFactors=alt.getLocationInflowFactors();

		Vector rowVect;

		// there are two kinds of Tributary Flow Multiplier
		// One is GlobalInflowMultiplier (for all the inflow locations). The other ones are defined in each
		// InflowLocationFactor in RssAlt
		// We need to merge two of them together for TS Multiplier wizard set up
		String junct="";
		String localFlowName="";
		// This loop runs one pass more than there are inflow factors, and the extra last pass adds
		// the global multiplier row. For example, with 3 factors, passes 0 to 2 handle the factors
		// and pass 3 adds GlobalInflowMultiplier.
		for(int i=0;i <inflowFactors.size()+1;i++)
		{
			InflowLocationFactor factor=null;
			
			/* LocationInflowFactor objects store junction id and local flow name
			 * retrieve and display junction name and local flow name instead of 
			 * just local flow name
			 */
			
			
			if(i<inflowFactors.size()) 
			{
				factor=inflowFactors.get(i);
				// A factor whose junction id has no object in the system is skipped and gets no
				// row.
				NamedType object = alt.getSystem().getObjectForKeyString(factor.getJunctionId());
				if (object==null)
				{
					continue;
				}
				junct = ((JunctionElement)object).getName();
				localFlowName = factor.getLocalFlowName();
			}	
			else
			{
				localFlowName="GlobalInflowMultiplier";
				junct="GlobalInflowMultiplier";
				
			}
			

			// the combination does not exist
			if(!existsInTable(4,junct, localFlowName)||existInVariableArray(vars,junct, localFlowName))
			{
				rowVect=new Vector();
				// selected cell
				rowVect.addElement(Boolean.FALSE);
				rowVect.addElement(junct);
				rowVect.addElement(localFlowName);
				if(i == inflowFactors.size())
				{
					// On the extra pass, factor is still null, so the value comes from the alt's
					// global factor.
					rowVect.addElement(String.valueOf(alt.getGlobalInflowFactor()));
				}
				else
				{
					rowVect.addElement(String.valueOf(factor.getFactor()));
				}
				
			
				
				_variableTable.appendRow(rowVect);
				
			}
		}
		
		// Check the table to see if the variable should be selected
		for(int i=0; i<vars.length; i++)
		{
			for(int j=0; j<_variableTable.getRowCount(); j++)
			{
				if(vars[i]!=null)
				{
					if(_variableTable.getValueAt(j, 1).equals(vars[i].getLocation())
						&& _variableTable.getValueAt(j, 2).equals(vars[i].getParameter()))
					{
						// Each match replaces the selection and ticks that row's cell 0. When
						// several variables match, every matched row is ticked but only the last
						// one stays selected.
						_variableTable.setSelectedIndices(new int[]{j});
						_variableTable.setValueAt(Boolean.TRUE, _variableTable.getSelectedRow(), 0);
					}
				}
			}
		}
		
		// the selection above resets the parameter id, so restore it from the given variable
		if(vars[0] != null)
		{
			_paramID=vars[0].getParamId();
		}

		// false if the first variable is already a TS multiplier
		if(vars != null && vars[0] != null && vars[0] instanceof MCInputTSMultiplierVariable)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns true when a given variable has this junction name as location and this local flow
	 * name as parameter. An array whose first element is null counts as having no variables.
	 */
	private boolean existInVariableArray(MCInputVariableImpl[] vars, String junction, String localFlowName)
	{
		if(vars != null && vars[0] != null)
		{
			for(int i=0;i<vars.length;i++)
			{
				if (vars[i].getLocation().equals(junction) && vars[i].getParameter().equals(localFlowName))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * for the edit wizard
	 *
	 * @param variableAnnotation the variable to be changed
	 * @param location the text for the variable name field
	 */
	public void fillEditPanel(MCInputStochasticVariableImpl variableAnnotation, String location)
	{
		// we don't set the location (selected)
		// the user can set the variable name
		_variableNameField.setText(location);
	}

	/**
	 * get the parameter id of the selected column's variable
	 *
	 * @return param id of selected variable
	 */
	public int getParamID()
	{
		return _paramID;
	}

	/**
	 * get the initial value of the variable which will be set as the last value
	 *
	 * @return the initial value of this variable being edited
	 */
	@Override
	public Double[] getDefaultValue()
	{
		String location=getCurrentVariableLocation();
		String parameter=getCurrentVariableParameter();
		
		Double[] x=new Double[1];
		
		// The global row is found by its location text alone, and the parameter is not checked.
		if(location.equals("GlobalInflowMultiplier"))
		{
			x[0]= _alt.getGlobalInflowFactor();
			return x;
		}

		List<InflowLocationFactor> inflowFactors=_alt.getLocationInflowFactors();
		for(InflowLocationFactor factor : inflowFactors)
		{
			NamedType object = _alt.getSystem().getObjectForKeyString(factor.getJunctionId());
			if (object==null)
			{
				continue;
			}
			String junction = ((JunctionElement)object).getName();
			String localFlowName = factor.getLocalFlowName();
			// matching location and parameter
			if(location.equals(junction) && parameter.equals(localFlowName))
			{
				// There is no break, so when several factors match, the last one wins.
				x[0]=factor.getFactor();
			}
		}
		// x[0] stays null when no factor matches the location and parameter.
		return x;
	}
	

	/**
	 * @return the current location selected
	 */
	@Override
	public String getCurrentVariableLocation()
	{		
		// Index 1 of the row vector is the junction name (index 0 is the selection Boolean).
		return (String)getCurrentVariableVector().get(1);
	}

	/**
	 * @return the current parameter selected
	 */
	@Override
	public String getCurrentVariableParameter()
	{
		return (String)getCurrentVariableVector().get(2);
	}
	
	/**
	 * This does the same lookup as getDefaultValue(), but for a given location and parameter
	 * instead of the selected row.
	 */
	@Override
	public Double[] getDefaultValue(String location, String parameter)
	{
		Double[] x=new Double[1];
		
		if(location.equals("GlobalInflowMultiplier"))
		{
			x[0]= _alt.getGlobalInflowFactor();
			return x;
		}
		List<InflowLocationFactor> inflowFactors=_alt.getLocationInflowFactors();
		for(InflowLocationFactor factor : inflowFactors)
		{
			NamedType object = _alt.getSystem().getObjectForKeyString(factor.getJunctionId());
			if (object==null)
			{
				continue;
			}
			String junction = ((JunctionElement)object).getName();
			String localFlowName = factor.getLocalFlowName();
			// matching location and parameter
			if(location.equals(junction) && parameter.equals(localFlowName))
			{
				x[0]=factor.getFactor();
			}
		}
		return x;
	}
}
