package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * Tree node for a reservoir's pool, the element whose function is its storage; its children are
 * the pool's evaporation and seepage.
 */
public class PoolElementTreeNode extends ElementTreeNode
{
	public PoolElementTreeNode()
	{
	}

	public PoolElementTreeNode(TreeNode parent, Element element)
	{
		super(parent, element);
	}

	@Override
	public String getLabel()
	{
		return JPhysicalPanel.STORAGEPANEL;
	}

	/** The key of the pool's menu in the reservoir editor. */
	@Override
	public String getDetail()
	{
		return "Pool";
	}
}
