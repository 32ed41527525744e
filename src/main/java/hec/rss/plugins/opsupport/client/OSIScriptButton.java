/*
 * Button that runs its own script when clicked, through the listener added in the constructor.
 * runScript looks the script up in the workspace's script manager. It returns true only when the
 * engine reports 0, and false when the script is missing.
 */
package hec.rss.plugins.opsupport.client;

import hec.clientapp.client.ClientApp;
import hec.script.Script;
import hec.script.ScriptEngine;
import hec.script.ScriptIdentifier;
import hec.script.ScriptJButton;

public class OSIScriptButton extends ScriptJButton
{
	
	public OSIScriptButton(ScriptIdentifier id)
	{
		super(id);
		addActionListener(new RunScriptListener(this));
	}
	
	public boolean runScript(ScriptIdentifier id)
	{
		Script script =
			ClientApp.Workspace().getScriptManager().getScript(id);
		if (script == null) return false;
		int result = ScriptEngine.engine().execute(script,id.getUserDisplayedName(),id.getName());
		// 0 means the script ran successfully
		if (result == 0) return true;
		return false;
	}

}
