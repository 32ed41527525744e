package hec.rss.client;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Keeps a tree's changed branch open: a branch whose structure changed, or that gained nodes, is
 * expanded again, since the tree collapses it on such changes.
 */
public class TreeModelHandler implements TreeModelListener
{
	private final JTree _tree;

	public TreeModelHandler(JTree tree)
	{
		_tree = tree;
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e)
	{
		_tree.repaint();
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e)
	{
		_tree.expandPath(e.getTreePath());
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e)
	{
		_tree.repaint();
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e)
	{
		if (e.getTreePath() != null)
			_tree.expandPath(e.getTreePath());
	}
}
