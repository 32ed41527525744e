package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * Tree node for the evaporation of a reservoir's pool, computed by the pool's storage function.
 */
public class PoolEvapTreeNode extends FunctionTreeNode
{
	public static final String NODE_NAME = "Evaporation";

	public PoolEvapTreeNode()
	{
	}

	public PoolEvapTreeNode(TreeNode parent, Element element)
	{
		super(parent, element);
	}

	@Override
	public String getLabel()
	{
		return JPhysicalPanel.EVAPPANEL;
	}

	@Override
	public String toString()
	{
		return NODE_NAME;
	}
}
