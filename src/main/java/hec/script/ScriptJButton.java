package hec.script;

import javax.swing.JButton;

/**
 * A button that runs a script of the watershed.
 */
public class ScriptJButton extends JButton
{
	private static final long serialVersionUID = 1L;
	private final ScriptIdentifier _scriptId;

	public ScriptJButton(ScriptIdentifier id)
	{
		super(id == null ? "" : id.getUserDisplayedName());
		_scriptId = id;
		if (id != null)
		{
			setToolTipText(id.getDescription());
		}
	}

	public ScriptIdentifier getScriptIdentifier()
	{
		return _scriptId;
	}

	/** Runs the script; true when it ended with exit code 0. */
	public boolean runScript(ScriptIdentifier id)
	{
		Script script = ScriptManager.readScript(id);
		return script != null && ScriptEngine.engine().execute(script, id.getUserDisplayedName(), id.getName()) == 0;
	}
}
