package hec.script.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a script builder's tree that stands for a call a script can make: its text, called on
 * an object (e.g. "network"), with a tool tip and the text of its parameters.
 */
public class ScriptTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	private final String _script;
	private final String _toolTip;
	private final String _parameters;
	private final String _object;

	/**
	 * @param label      what the tree shows
	 * @param script     the call, e.g. getStateVariable("Pool")
	 * @param toolTip    what the call does
	 * @param parameters the parameters' description, may be empty
	 * @param object     the object the call is made on, may be empty
	 */
	public ScriptTreeNode(Object label, String script, String toolTip, String parameters, String object)
	{
		super(label, false);
		_script = script;
		_toolTip = toolTip;
		_parameters = parameters;
		_object = object;
	}

	/** The text put in a script: the call on its object, e.g. network.getStateVariable("Pool"). */
	public String getFunctionString()
	{
		return _object == null || _object.isEmpty() ? _script : _object + "." + _script;
	}

	public String getToolTipText()
	{
		return _parameters == null || _parameters.isEmpty() ? _toolTip : _toolTip + " (" + _parameters + ")";
	}
}
