package hec.clientapp.client;

import hec.clientapp.model.SimulationPeriod;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A node of a simulation tree. The root holds the simulation; its children are the runs, and the
 * runs' children their trials.
 */
public class SimulationTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	protected JTree _tree;
	/** The same tree as _tree. */
	protected JTree m_tree;

	public SimulationTreeNode(Object userObject, JTree tree)
	{
		super(userObject);
		setTree(tree);
	}

	/** The root node of a simulation. */
	public SimulationTreeNode(SimulationPeriod simulation)
	{
		this(simulation, null);
	}

	public void setTree(JTree tree)
	{
		_tree = tree;
		m_tree = tree;
	}

	/** The simulation of the tree: the root's. */
	public SimulationPeriod getSimulation()
	{
		TreeNode root = getRoot();
		Object o = root instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) root).getUserObject() : null;
		return o instanceof SimulationPeriod ? (SimulationPeriod) o : null;
	}

	/** Shows the node's children. */
	public void expand()
	{
		if (_tree != null)
		{
			_tree.expandPath(new TreePath(getPath()));
		}
	}

	/** Selects the node in its tree (or unselects it). */
	public void setSelected(boolean selected)
	{
		if (_tree == null)
		{
			return;
		}
		TreePath path = new TreePath(getPath());
		if (selected)
		{
			_tree.setSelectionPath(path);
			_tree.scrollPathToVisible(path);
		}
		else
		{
			_tree.removeSelectionPath(path);
		}
	}

	/** The menu of the node's actions, null for none. */
	public JPopupMenu getPopupMenu()
	{
		return null;
	}
}
