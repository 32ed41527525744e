package hec.script;

/**
 * The text of a Python (Jython) script and the name it is known by.
 */
public class Script
{
	protected String _script = "";
	protected String _name = "";

	public Script()
	{
	}

	public Script(String name, String script)
	{
		_name = name == null ? "" : name;
		setScript(script);
	}

	public String getScript()
	{
		return _script;
	}

	public void setScript(String script)
	{
		_script = script == null ? "" : script;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
