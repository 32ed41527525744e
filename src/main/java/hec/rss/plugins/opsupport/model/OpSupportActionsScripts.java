package hec.rss.plugins.opsupport.model;

import hec.clientapp.client.ClientApp;
import hec.io.Identifier;
import hec.rss.plugins.opsupport.client.ActionOrScript;
import hec.rss.plugins.opsupport.client.OpSupportActionPanel;
import hec.script.ScriptIdentifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rma.util.RMAIO;

/**
 * Ordered actions and scripts for the action panel plus a no-actions flag, stored between
 * ActionsBegin and ActionsEnd lines.
 */
public class OpSupportActionsScripts {

	public static final String ACTIONS_BEGIN = "ActionsBegin";
	public static final String ACTIONS_END = "ActionsEnd";
	public static final String ACTION_NAME = "Action Name";
	public static final String SCRIPT_PATH = "Script Path";
	
	
	private List<ActionOrScript> actionsOrScripts;

	// Signals whether or not to show the no action(s) label or not.
	private boolean noActions;

	// determines if we should populate the list with the default values.
	private boolean withDefaults = false;
	
	/**
	 * The flag only decides whether initialize and resetList add defaults. The list starts empty
	 * either way.
	 */
	public OpSupportActionsScripts(boolean populateListValues)
	{
		this.withDefaults = populateListValues;
		actionsOrScripts = new ArrayList<ActionOrScript>();
		noActions = false;
	}
	
	/**
	 * Initializes the list to have the default values
	 */
	public void initialize()
	{
		if (this.withDefaults)
		{
			// readIn keeps only actions whose value appears in this list, so an action missing
			// here is dropped on read.
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Compute",
					"Compute"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Calculate All Locals",
					"calcWithObsTSData"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Calculate Selected Locals",
					"CalcLocal"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Hydrograph Recession",
					"Recession"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Clear Selection",
					"ClearTimeSeriesSelected"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Clear Below",
					"ClearTimeSeriesBelow"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Clear Variable",
					"ClearTimeSeriesVariable"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Clear All",
					"ClearTimeSeriesAll"));
			actionsOrScripts.add(new ActionOrScript(AbstractType.ACTION, "Refresh Plot",
					"RefreshPlot"));
		
		}
	}
	
	/**
	 * Resets the actionOrScripts list back to defaults.
	 */
	public void resetList()
	{	
		actionsOrScripts.clear();
		initialize();
	}
	
	/**
	 * Clears out the action list.
	 */
	public void clearList()
	{
		actionsOrScripts.clear();
	}
	
	
	/**
	 * Returns the value that signifies that there are no available actions. 
	 */
	public boolean noActionsValue()
	{
		return this.noActions;
	}
	
	/**
	 * sets the no actions boolean that is used to determine whether or not there are current actions.
	 */
	public void setNoActionsValue(boolean noActionsValue)
	{
		this.noActions = noActionsValue;
	}
	
	/**
	 * Returns the entire list of possible actions and scripts.
	 */
	public List<ActionOrScript> getList()
	{
		return this.actionsOrScripts;
	}
	
	/**
	 * Sets the actions or scripts list. 
	 * @param actionsOrScripts
	 */
	public void setList(List<ActionOrScript> actionsOrScripts)
	{
		// Copies entries into this list rather than keeping the argument. Null leaves it empty.
		this.actionsOrScripts.clear();
		
		if (actionsOrScripts != null){
			this.actionsOrScripts.addAll(actionsOrScripts);
		}
	}
	
	/**
	 * Removes every action or script with the same value from the list.
	 * @param toRemove - The action or script to remove.
	 */
	public void removeObject(ActionOrScript toRemove)
	{
		// Matches by value, so every entry with an equal value is removed.
		Iterator<ActionOrScript> iter = actionsOrScripts.iterator();
		while (iter.hasNext()){
			ActionOrScript currObjectInList = iter.next();
			if (currObjectInList.getValue().equals(toRemove.getValue())){
				iter.remove();
			}
		}
	}
	
	/**
	 * Adds a new object to the list.
	 * @param object
	 */
	public void addObject(ActionOrScript object)
	{
		this.actionsOrScripts.add(object);
	}
	
	/**
	 * Returns whether or not the list is empty
	 */
	public boolean isEmpty()
	{
		return this.actionsOrScripts.isEmpty();
	}
	
	
	/**
	 * Moves only the first entry with a matching value, by one place. A matching first entry
	 * moving up, last entry moving down, or no match leaves the list unchanged.
	 */
	public void moveObjectInList(ActionOrScript theObject, boolean moveUp)
	{
		if (moveUp){
			for (int i = 1; i < this.actionsOrScripts.size(); ++i){
				ActionOrScript currObject = this.actionsOrScripts.get(i);
				if (currObject.getValue().equals(theObject.getValue())){
					Collections.swap(this.actionsOrScripts, i, i - 1);
					break;
				}
			}
		} else {
			for (int i = 0; i < this.actionsOrScripts.size() - 1; ++i){
				ActionOrScript currObject = this.actionsOrScripts.get(i);
				if (currObject.getValue().equals(theObject.getValue())){
					Collections.swap(this.actionsOrScripts, i, i + 1);
					break;
				}
			}
		}
	}
	
	/**
	 * writes out the elements from the action ordering panel to a bufferedWriter
	 * @param w The bufferedWriter to write to.
	 */
	public void writeOut(BufferedWriter w)
	{
		RMAIO.fout(w, ACTIONS_BEGIN);		
		
		// No action label.
		if (this.noActionsValue()){
			RMAIO.fout(w, "NoAction:true");
		} else {
			RMAIO.fout(w, "NoAction:false");
		}
		
		for (int i = 0; i < this.actionsOrScripts.size(); ++i){

			
				// Each entry is a Type line followed by an Action Name or Script Path line. Any
				// other type writes only the Type line.
				RMAIO.fout(w, "Type:" + this.actionsOrScripts.get(i).getType().name());
				if (this.actionsOrScripts.get(i).getType() == AbstractType.ACTION){
					RMAIO.fout(w, "Action Name:" + this.actionsOrScripts.get(i).getValue());
				} else if (this.actionsOrScripts.get(i).getType() == AbstractType.SCRIPT){
					// Script paths are stored relative to the workspace. readIn makes them
					// absolute again.
					RMAIO.fout(w, "Script Path:" + ClientApp.Workspace().getRelativePath(this.actionsOrScripts.get(i).getValue()));
				}
			
		}
		RMAIO.fout(w, ACTIONS_END);
	}
	
	/**
	 * Parses the data in the buffered reader to a set of actions and scripts.
	 * @param reader
	 * @throws IOException 
	 */
	public void readIn(BufferedReader reader) throws IOException
	{
		// Expects ActionsBegin to be consumed already. Entries are appended without clearing the
		// list.
		OpSupportActionsScripts defaultActionsScripts = new OpSupportActionsScripts(true);
		defaultActionsScripts.initialize();
		
		String newLine = null;
		while ((newLine = reader.readLine()) != null){
			String type = RMAIO.getType(newLine, ":");
			String param = RMAIO.getParam(newLine, ":");
			
			// The end marker must match the whole line.
			if (ACTIONS_END.equals(newLine)){
				break;
			} else if ("NoAction".equals(type)){
				if ("true".equals(param)){
					this.noActions = true;
				} else {
					this.noActions = false;
				}
			} else if ("Type".equals(type)){
				// valueOf throws IllegalArgumentException for an unknown type name, and nothing
				// here catches it.
				AbstractType objType = AbstractType.valueOf(param.toUpperCase());
				if (AbstractType.ACTION == objType){
					// get the action or script name.
					newLine = reader.readLine();
					if (newLine == null) break;
					type = RMAIO.getType(newLine, ":");
					param = RMAIO.getParam(newLine, ":");
					// The label is taken from the matching default, not from the file. A line
					// other than Action Name after Type is consumed and lost.
					if (ACTION_NAME.equals(type)){ 
						List<ActionOrScript> defaultValues = defaultActionsScripts.getList();
						for (ActionOrScript currObject : defaultValues){
							if (currObject.getValue().equals(param)){
								addObject(new ActionOrScript(AbstractType.ACTION, currObject.getKey(), param));
							}
						}
					}

				} else if (AbstractType.SCRIPT == objType){
					// get the action or script name.
					newLine = reader.readLine();
					
					
					if (newLine == null) break;
					type = RMAIO.getType(newLine, ":");
					param = RMAIO.getParam(newLine, ":");
					
					if (SCRIPT_PATH.equals(type)){
						String absolutePath = ClientApp.Workspace().makeAbsolutePath(param);
						Identifier id = new Identifier(ClientApp.Workspace().getRelativePath(absolutePath));
						ScriptIdentifier sid = OpSupportActionPanel.getScriptId(id);
						// A script is kept only when getScriptId resolves it, and the entry stores
						// the absolute path.
						if (sid != null){
							addObject(new ActionOrScript(AbstractType.SCRIPT, null, absolutePath));
						}
					}
				}
			} 
		}
		
		
	}
	
}
