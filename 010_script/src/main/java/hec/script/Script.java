package hec.script;

public class Script
{
	protected String _script = "";

	public String getScript()
	{
		return _script;
	}
}
