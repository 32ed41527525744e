package hec.clientapp.client;

import hec.clientapp.model.SimulationRun;
import hec.event.ActiveRunChangeListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of a simulation: its runs and their trials. One run (or trial) is the active one; a
 * double click makes a run active, and a right click shows its node's menu.
 */
public class SimulationTree extends JTree
{
	private static final long serialVersionUID = 1L;

	private SimulationRunTreeNode _activeNode;
	private final Vector<ActiveRunChangeListener> _listeners = new Vector<>();

	public SimulationTree(SimulationTreeNode root)
	{
		super(new DefaultTreeModel(root));
		root.setTree(this);
		ToolTipManager.sharedInstance().registerComponent(this);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				Object node = nodeAt(e);
				if (e.getClickCount() == 2 && node instanceof SimulationRunTreeNode)
				{
					setActiveRun((SimulationRunTreeNode) node);
				}
			}
		});
		for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();)
		{
			Object node = e.nextElement();
			if (node instanceof SimulationRunTreeNode && ((SimulationRunTreeNode) node).getSimulationRun().isActiveRun())
			{
				_activeNode = (SimulationRunTreeNode) node;
			}
		}
	}

	private Object nodeAt(MouseEvent e)
	{
		TreePath path = getPathForLocation(e.getX(), e.getY());
		return path == null ? null : path.getLastPathComponent();
	}

	private void popup(MouseEvent e)
	{
		Object node = nodeAt(e);
		if (e.isPopupTrigger() && node instanceof SimulationTreeNode)
		{
			setSelectionPath(getPathForLocation(e.getX(), e.getY()));
			JPopupMenu menu = ((SimulationTreeNode) node).getPopupMenu();
			if (menu != null)
			{
				menu.show(this, e.getX(), e.getY());
			}
		}
	}

	public void addActiveRunChangeListener(ActiveRunChangeListener l)
	{
		if (!_listeners.contains(l))
		{
			_listeners.add(l);
		}
	}

	public void removeActiveRunChangeListener(ActiveRunChangeListener l)
	{
		_listeners.remove(l);
	}

	/** The run (or trial) of the active node, null when none is active. */
	public SimulationRun getActiveRun()
	{
		return _activeNode == null ? null : _activeNode.getSimulationRun();
	}

	public SimulationRunTreeNode getActiveNode()
	{
		return _activeNode;
	}

	/** Makes the node's run the active one and tells the listeners. */
	public void setActiveRun(SimulationRunTreeNode node)
	{
		if (node == _activeNode)
		{
			return;
		}
		if (_activeNode != null)
		{
			_activeNode.getSimulationRun().setActiveRun(false);
		}
		_activeNode = node;
		if (node != null)
		{
			node.getSimulationRun().setActiveRun(true);
		}
		repaint();
		ChangeEvent event = new ChangeEvent(this);
		for (ActiveRunChangeListener l : new Vector<>(_listeners))
		{
			l.activeRunChanged(event);
		}
	}

	/** True when a run of the tree has trials. */
	public boolean hasTrials()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();)
		{
			if (e.nextElement() instanceof SimTrialRunTreeNode)
			{
				return true;
			}
		}
		return false;
	}

	/** The runs of the selected nodes. */
	public Vector<SimulationRun> getSelectedRuns()
	{
		Vector<SimulationRun> runs = new Vector<>();
		TreePath[] paths = getSelectionPaths();
		if (paths != null)
		{
			for (TreePath p : paths)
			{
				if (p.getLastPathComponent() instanceof SimulationRunTreeNode)
				{
					runs.add(((SimulationRunTreeNode) p.getLastPathComponent()).getSimulationRun());
				}
			}
		}
		return runs;
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		Object node = nodeAt(e);
		return node instanceof SimulationRunTreeNode ? getSimulationRunTreeNodeToolTipText((SimulationRunTreeNode) node) : null;
	}

	/** The tool tip of a run's node: its name. */
	protected String getSimulationRunTreeNodeToolTipText(SimulationRunTreeNode node)
	{
		return node.toString();
	}
}
