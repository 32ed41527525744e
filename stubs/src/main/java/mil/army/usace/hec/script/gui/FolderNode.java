// Stand-in for the maker's mil.army.usace.hec.script.gui.FolderNode: a folder of a script builder's tree.
package mil.army.usace.hec.script.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/** A folder of the tree, for the objects of a class, with a tool tip. */
public class FolderNode extends DefaultMutableTreeNode
{
	private String _classname;
	private String _toolTipText;

	public FolderNode()
	{
		super();
	}

	public FolderNode(Object userObject)
	{
		super(userObject);
	}

	public FolderNode(Object userObject, String classname)
	{
		super(userObject);
		_classname = classname;
	}

	public String getClassname()
	{
		return _classname;
	}

	public void setClassname(String classname)
	{
		_classname = classname;
	}

	public String getToolTipText()
	{
		return _toolTipText;
	}

	public void setToolTipText(String text)
	{
		_toolTipText = text;
	}
}
