package hec.rss.plugins.opsupport.model;

import hec.lang.NamedType;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.plugins.opsupport.client.ActionOrScript;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * A named tab in the OpSupport configuration. It holds its own model variables and its own
 * action/script list, and it reports changes up to the parent config.
 */
public class OpSupportTabConfig extends NamedType implements OpSupportObject
{
	/**
	 * Transient, so Java serialization skips it. clone() leaves it as is, so a clone points at the
	 * same parent config.
	 */
	private transient OpSupportConfig _osConfig;	// reference to OS config.
	/**
	 *private tab name.
	 */
	private String _tabName;
	/**
	 *List of model variables for this tab
	 */
	List<OpSupportModelVariable> _varList;
    /**
     *list of actions/scripts for this tab. 
     */
    private OpSupportActionsScripts _actionsScriptsList = new OpSupportActionsScripts(false);
	
	/**
	 * Leaves _varList null until read() creates it, which is why most methods below check for
	 * null.
	 */
	public OpSupportTabConfig()
	{
	}
	public OpSupportTabConfig(OpSupportConfig osConfig, String tabName)
	{
		super(tabName);
		_tabName = tabName;
		_osConfig = osConfig;
		_varList = new ArrayList<OpSupportModelVariable>();;

	}
	
	public OpSupportConfig getOSConfig()
	{
		return _osConfig;
	}
	
	//-- Methods to get or set the actions/scripts list in this tab.
	//-------------------------------------------------------------
	/**
	 * Returns the list of Actions/Scripts WITHOUT checking for hierarchy.
	 * @return List<ActionOrscript> of the list of actions. Will always return a 
	 * none null List that might be of size zero
	 */
	public List<ActionOrScript> getListNoHierarchy()
	{
		return _actionsScriptsList.getList();
	}
	/**
	 * Returns the list of Actions/Scripts ACCOUNTING for hierarchy. Hierarchy is gotten between 
	 * Tab and OpSupportConfig. 
	 * @return List<ActionOrscript> of the list of actions. Will always return a 
	 * none null List that might be of size zero.
	 */
	public List<ActionOrScript> getListHierarchy()
	{
		// Order matters. The no-actions flag wins and gives an empty list. After that, an empty
		// list on this tab falls back to the parent config's list, so _osConfig must be set by
		// then.
		List list;
		if(_actionsScriptsList.noActionsValue())
		{
			return new ArrayList<ActionOrScript>(0);
		}
		list = _actionsScriptsList.getList();
		if(list.isEmpty())
		{
			return _osConfig.getActionsScriptsList();
		}
		else
		{
			return list;
		}
	}
    public OpSupportActionsScripts getActionsScripts()
    {
	    return _actionsScriptsList;
    }
	/**
	 * Sets the Actions/Scripts for this tab.
	 * @param list - List<ActionOrScripts> List of Action/Scripts
	 */
	public void setList( List<ActionOrScript> list)
	{
		_actionsScriptsList.setList(list);
	}

	
	@SuppressWarnings("unchecked")
    public void resetAndAddActionsOrScriptsList( List<ActionOrScript> list)
	{
		// Replaces the holder object. A reference taken earlier from getActionsScripts() no longer
		// reflects this tab.
		_actionsScriptsList = new OpSupportActionsScripts(false);
		_actionsScriptsList.getList().addAll(list);
	}



	public void moveObject( ActionOrScript obj, boolean up)
	{
		_actionsScriptsList.moveObjectInList(obj,up);
	}

    public void addObject( ActionOrScript o)
    {
        _actionsScriptsList.addObject(o);
    }


	public void removeObject( ActionOrScript o )
	{
		_actionsScriptsList.removeObject(o);
	}


	public void resetActions()
	{
		_actionsScriptsList.resetList();
	}

	public void clearActions()
	{
		_actionsScriptsList.clearList();
	}
	/**
	 * Enabled is the inverse of the stored no-actions value.
	 */
	public void setActionsEnabled( boolean enable)
	{
		_actionsScriptsList.setNoActionsValue(!enable);
	}
	public boolean getNoActionValue()
	{
		return _actionsScriptsList.noActionsValue();
	}
	public void setNoActionValue(boolean b)
	{
		_actionsScriptsList.setNoActionsValue(b);
	}
	
	
	public void setModified( boolean b)
	{
		// Only true is passed up to the parent. Clearing the flag on a tab leaves the parent's
		// state alone.
		super.setModified(b);
		if( b && _osConfig != null)
		{
			_osConfig.setModified(b);
		}
	}
	
	private void buildDefaultConfig()
	{
		_varList.add(new OpSupportModelVariable(this, "Var 1"));

	}
	
	@Override
	public OpSupportTabConfig clone()
	{
		try
		{
			// The name and every model variable are copied, and each copy is pointed at the new
			// tab. The clone gets its own actions/scripts holder with the same actions.
			OpSupportTabConfig config = (OpSupportTabConfig) super.clone();
			config._actionsScriptsList = new OpSupportActionsScripts(false);
			config._actionsScriptsList.getList().addAll(_actionsScriptsList.getList());
			config._actionsScriptsList.setNoActionsValue(_actionsScriptsList.noActionsValue());
			OpSupportModelVariable osModelvar;
			config._name = new String(this._name);
			if( _varList != null){
				config._varList = new ArrayList<OpSupportModelVariable>();
				for(OpSupportModelVariable modelArray : _varList)
				{
					osModelvar = modelArray.clone ();
					osModelvar.setTabConfig(config);
					config._varList.add(osModelvar);
				}
			}
			return config;

		}
		catch (CloneNotSupportedException cex)
		{
			System.out.println( "OpSupportTabConfig.clone: Error in clone "+cex);
			// Returns null rather than throwing when cloning fails.
			return null;
		}
	}

	/**
	 * Reads "type:param" lines until "OSTabConfigEnd". Blank and unrecognised lines are skipped.
	 * The variable list is rebuilt from scratch, but actions are read into the existing holder.
	 */
	public void read(BufferedReader inputFile)  throws IOException
	{
		String line;
		String param = "";

		OpSupportModelVariable osModelVar;
		_varList = new ArrayList<OpSupportModelVariable>();
		line = inputFile.readLine();
		while(line!=null)
		{
			if(line.length()==0)
			{
				line = inputFile.readLine();
				continue;
			}
			param = RMAIO.getType(line, ":");
			String arg = RMAIO.getParam(line, ":");
			if(param.equals("OSTabConfigEnd"))
			{
				this.setModified(false);
				return;
			}
			else if(param.equals("OSModelVariable"))
			{
				osModelVar =new OpSupportModelVariable(this, arg);
				// Hands the reader to the variable, which consumes its own lines before this loop
				// resumes.
				osModelVar.read(inputFile);
				_varList.add(osModelVar);
			}
			else if (line.equals("ActionsBegin"))
			{
				_actionsScriptsList.readIn(inputFile);
			}
				
		line = inputFile.readLine();
		}

		// Reached when the stream ends with no end marker. The tab still ends up marked
		// unmodified.
		this.setModified(false);
	}

	/**
	 * Writes in the order read() expects: variables, then actions, then the end marker. read()
	 * ignores the tab name written after the end marker.
	 */
	public void write(BufferedWriter outFile)
	{
		if( _varList != null)
		{
			for (OpSupportModelVariable modelVar : _varList)
			{
				RMAIO.fout(outFile, "OSModelVariable:"+modelVar.getName()  );
				modelVar.write(outFile);
			}
		}
		_actionsScriptsList.writeOut(outFile);
		RMAIO.fout(outFile, "OSTabConfigEnd:"+this.getName() ); 
		this.setModified(false);
	}

	public int getNumModelVariables()
	{
		if( _varList == null)
		{
			return 0;
		}
		return _varList.size();
	}
	/**
	 * Retruns the OpSupportModelVariable at the givent index
	 * @param index - index of variable
	 * @return OpSupportModelVariable, returns 'null' if 'null' list or index out of range
	 */
	public OpSupportModelVariable getModelVariable(int index)
	{
		if( _varList == null || index < 0 || index >= _varList.size())
		{
			return null;
		}
		return _varList.get(index);
	}
	/**
	 * Returns the OpSupportModelVariable with a given name, or 'null' if no variable 
	 * if found.
	 * @param name name of model variable to make search by.
	 * @return OpSupportModelVariable, 'null' if there is no match
	 */
	public OpSupportModelVariable getModelVariable(String name)
	{	
		OpSupportModelVariable result = null;
		if( _varList == null || name == null)
		{
			return null;
		}
		for(OpSupportModelVariable var : _varList)
		{
			result = var;
			
			// Case-insensitive, so "Flow" and "flow" count as the same variable in
			// addModelVariable.
			if(result.getName().equalsIgnoreCase(name))
			{
				return result;
			}
		}
		return null;
	}
	/**
	 * Add a variable to the model tab, if the model does not already
	 * contain a variable with same name.
	 * @param name name of variable.
	 * @return OpSupportModelVariable or null if a variable exists with same name.
	 */
	public OpSupportModelVariable addModelVariable( String name)
	{
		OpSupportModelVariable result;
		// A name already present, in any case, yields null and adds nothing.
		if ((result =getModelVariable(name)) != null)
		{
			return null;
		}
		result = new OpSupportModelVariable(this, name);
		_varList.add(result);
		this.setModified(true);
		return result;
	}

	public OpSupportConfig getOsConfig() {
		return _osConfig;
	}
	

	/**
	 * Returns the OSAltPluginData from the OpSupportConfig.
	 * @return OSAltPluginData from OpSupportConfig, 'null' if OSConfig is
	 * 'null'.
	 */
	public OSAltPluginData getOSAltPluginData()
	{
		if( _osConfig == null)
		{
			return null;
		}
		return _osConfig.getOSAltPluginData();
	}
	/**
	 * Initialize all variables for compute.
	 * @param run RssRun to be used
	 */
	public void initCompute(RssRun run )
	{
		if( run == null || _varList == null)
		{
			return;
		}
		
		for( OpSupportModelVariable var : _varList)
		{
			var.initCompute(run);
		}
	}
	
	/**
	 * Saves, if necessary, data to local timeseries
	 * @return boolean, 'true' if data changes were propagated or no change necessary,
	 * 'false' if error in data propagation.
	 */
	public boolean saveData()
	{
		boolean result = true;
		
		if(  _varList != null)
		{
			for( OpSupportModelVariable var : _varList)
			{
				if( ! var.saveData())
				{
					result = false;
				}
			}
		}
		return result;
	}
	/**
	 * Refresh data related to local OpSupportTabConfig.
	 */
	public void refreshData()
	{
		if(  _varList != null)
		{
			for( OpSupportModelVariable var : _varList)
			{
				var.refreshData();
			}
		}
	}
	/**
	 * Fills in recession values for local model variables of type 0 or 1.
	 * @param listIndex - index (0 based) of the model variable; all variables are used
	 * 	if listIndex < 0 or >= _varList.size().
	 * @param timeStepIndex - index (0 based) of the time step passed to the recession compute.
	 */
	public void computeRession(int listIndex, int timeStepIndex)
	{
		OpSupportModelVariable var;
		int start;
		int end;
		if( _varList == null)
		{
			return;
		}
		// Steps inside the lookback are raised to the lookback count. With a lookback of 3, a
		// request for step 1 computes step 3.
		if(  _osConfig.getProtectLookback())
		{
			int lookback = _osConfig.getNumLookbackSteps();
			if ( timeStepIndex < lookback)
			{
				timeStepIndex = lookback;				
			}
		}
		
		// An out-of-range listIndex, negative or too large, means every variable.
		if(listIndex>=0 && listIndex < _varList.size())
		{
			start = listIndex;
			end = start +1;
		}
		else
		{
			start = 0;
			end = _varList.size();
		}
		
		for(int i = start; i < end; i++)
		{
			// A null entry stops the loop, so later variables are skipped.
			if( (var = _varList.get(i)) == null)
			{
				return;
			}
			if(var.getVarType() == OpSupportModelVariable.OPVAR_TYPE_HEADWATER 
					|| var.getVarType() == OpSupportModelVariable.OPVAR_TYPE_LOCAL )
			{
				var.computeRecession(timeStepIndex);
			}
		}
		
	}
	/**
	 * Removes OpSupportModelVariable located at index. 
	 * @param index - index (0 based) of variable to be deleted.
	 */
	public void deleteModelVariable( int index)
	{
		if( _varList != null && _varList.size()> index )
		{
			_varList.remove(index);
		}
	}
	/**
	 * Deletes model variable (pointed by var object) from model list. 
	 * @param var - OpSupportModelVariable that will be removed from list.
	 */
	public void deleteModelVariable(OpSupportModelVariable var)
	{
		// Marks the tab modified even when var is not in the list.
		this.setModified(true);
		if(_varList != null)
		{
			_varList.remove(var);
		}
	}
	/**
	 * Sets local OpSupportConfig.
	 * @param osConfig - local OS config to be set.
	 */
	public void setOSConfig(OpSupportConfig osConfig )
	{
		_osConfig = osConfig;
	}
	/**
	 * Sets model variables so that determined variables will have compute cells set 
	 * back to the observed value.
	 * @param listIndex - index (0 based) of the desired determined model variable. If
	 * 	the listIndex < 0 or >= _varList.size(), all variables will be reset.
	 * @param timeStepIndex - Index (0 based of the time step, in the entire range, to be 
	 * 	reset.
	 */
	public void setToObs( int listIndex, int timeStepIndex)
	{
		int start;
		int end;
		OpSupportModelVariable var;

		if(_varList == null)
		{
			return;
		}
		// Steps up to and including the lookback count are left alone. With a lookback of 3, step
		// 3 is ignored and step 4 is reset.
		if( _osConfig.getProtectLookback() && timeStepIndex <= _osConfig.getNumLookbackSteps())
		{
			return;
		}
		
		if(listIndex >= 0 && listIndex < _varList.size())
		{
			start = listIndex;
			end = start+1;
		}
		else
		{
			start = 0;
			end = _varList.size();
		}
		
		for(int i = start; i < end; i++)
		{
			var = _varList.get(i);
			if( var == null)
			{
				return;
			}
			if(var.getVarType() == OpSupportModelVariable.OPVAR_TYPE_HEADWATER || var.getVarType() == OpSupportModelVariable.OPVAR_TYPE_LOCAL)
			{
				var.setToObs(timeStepIndex);
			}
			
		}
		
	}
	/**
	 * Triggers the model to compute local variables. If the given listIndex is < 0, then all
	 * variables are computed/calculated; if it is >= the number of model variables, nothing is
	 * calculated. Otherwise, only the specified variable is calculated.
	 * @param listIndex - local index to compute local model index or < 0 if all local variables
	 * in the model are to be calculated.
	 * @param timeStepIndex - index (0 based) of the time step to be computed. timeStepIndex is 
	 * the index to the entire (full) set of the 'times' requested for compute, and NOT just the
	 * currently 'active' time steps.
	 */
	public void calcLocal(int listIndex, int timeStepIndex)
	{
		int start;
		int end;
		OpSupportModelVariable var;
		if( _varList == null )
		{
			return;
		}
		// Unlike the other range methods, an index past the end does nothing. Only a negative
		// index selects all variables.
		if( listIndex >= _varList.size() )
		{
			return;
		}
		if(listIndex < 0)
		{
			start = 0;
			end = _varList.size();
		}
		else
		{
			start = listIndex;
			end = start +1;
		}
		
		for(int i = start; i < end; i++)
		{
			var = _varList.get(i);
			if(var == null)
			{
				return;
			}
			// Only local inflow variables are calculated locally.
			if( var.getVarType() == OpSupportModelVariable.OPVAR_TYPE_LOCAL)
			{
				var.calcLocal(timeStepIndex);
			}
			
		}
	}
	/**
	 * Clears the timeseries cells for local OpSupportModelVariables with the exception of
	 * computed variables. When the lookback is protected, clearing starts after the
	 * lookback steps.
	 * @param listIndex - The index (0 based) of the model variable to be cleared (ignored if < 0 
	 * or >= to the number of model variables in this model tab.)
	 * @param startTimeIndex - The first time step that will have its values cleared.
	 * @param endTimeIndex - The last time step that will have its values cleared.
	 */
	public void clearTimeSeries(int listIndex, int startTimeIndex, int endTimeIndex)
	{
		int start;
		int end;
		OpSupportModelVariable var;
		if(_varList == null)
		{
			return;
		}
		if( _osConfig.getProtectLookback())
		{
			int lookbackVal = _osConfig.getNumLookbackSteps();
			// Clearing starts just after the lookback. With a lookback of 3, a start of 0 becomes
			// 4.
			if (startTimeIndex <= lookbackVal )
			{
				startTimeIndex = lookbackVal + 1;
			}
		}

		if(listIndex >= 0 && listIndex < _varList.size())
		{
			start = listIndex;
			end = start+1;
		}
		else
		{
			start = 0;
			end = _varList.size();
		}
		
		for(int i = start; i < end; i++)
		{
			var = _varList.get(i);
			if( var == null)
			{
				return;
			}
			// Computed variables are never cleared.
			if(var.getVarType() != OpSupportModelVariable.OPVAR_TYPE_COMPUTED)
			{
				var.clearTimeSeries( startTimeIndex, endTimeIndex);
			}		
		}
		
	}
	/**
	 * Given an OpSupportModelVariable, the position in model variable tab list is returned.
	 * @param lookForVar - variable to find.
	 * @return index (0 based) of desired variable , or -1 if not found.
	 */
	public int getModelVariablePosition(OpSupportModelVariable lookForVar)
	{
		int size = _varList.size();
		int result = -1;
		for(int i = 0; i < size; i++)
		{
			// Compares by identity, not equals(), so an equal but distinct variable is not found.
			if( _varList.get(i) == lookForVar)
			{
				result = i;
				break;
			}
		}
		return result;
	}
	/**
	 * Returns the current model variable list
	 * @return List<OpSupportModelVariable>
	 */
	public List<OpSupportModelVariable> getModelVariableList()
	{
		// Returns the live list, not a copy, and it is null until read() runs on a tab built with
		// the no-argument constructor.
		return _varList;
	}
	/**
	 * Returns a Vector of all active / reference to active timeseries in this model variable tab.
	 * @param tssList - Vector list of active timeseries proxies.
	 * @param interval - hec time interval (e.g. 24Hour.)
	 * @param alt - alternative object.
	 * @return tssList with possibily additional timeseries proxies.
	 */
	public Vector getActiveTSProxies(Vector tssList, int interval, RssAlt alt)
	{
		
		if( _varList == null)
		{
			return tssList;
		}
		for( OpSupportModelVariable var : _varList)
		{

			// Reassigned because each variable returns the vector to use next.
			tssList = var.getActiveTSProxies(tssList, interval, alt);
		}
		return tssList;
	}

}
