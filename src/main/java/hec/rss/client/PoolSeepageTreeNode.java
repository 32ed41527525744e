package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * Tree node for the seepage of a reservoir's pool, computed by the pool's storage function.
 */
public class PoolSeepageTreeNode extends FunctionTreeNode
{
	public static final String NODE_NAME = "Seepage";

	public PoolSeepageTreeNode()
	{
	}

	public PoolSeepageTreeNode(TreeNode parent, Element element)
	{
		super(parent, element);
	}

	@Override
	public String getLabel()
	{
		return JPhysicalPanel.SEEPPANEL;
	}

	@Override
	public String toString()
	{
		return NODE_NAME;
	}
}
