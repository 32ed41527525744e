package hec.rss.plugins.opsupport.client;

import hec.rss.plugins.opsupport.model.AbstractType;

import rma.util.KeyValuePair;

/**
 * The idea of this class is to let us be able to display the defined actions and scripts in an editable jtable. So that when the
 * action and script editors edit existing actionNames or define new ones, that the edits can be communicated an updated here.
 */
public class ActionOrScript extends KeyValuePair<String, String>
{
	/** want to keep track of Action or Script stuff */
	private AbstractType type;

	/** return Action or Script stuff */
	public AbstractType getType()
	{
		return type;
	}
	
	/** ctor */
	public ActionOrScript(AbstractType type, String actionName, String path)
	{
		// The action name is the key and the path is the value. The type records whether the entry
		// is an action or a script.
		super(actionName, path);
		this.type = type;
	}
	
}
