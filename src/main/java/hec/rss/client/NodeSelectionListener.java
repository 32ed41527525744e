package hec.rss.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Selects the tree node under the mouse for any button, so that a right click acts on the node
 * clicked, then shows the popup menu of the tree's owner (the physical tree itself, or the
 * operations panel holding the zone tree) for that node.
 */
public class NodeSelectionListener extends MouseAdapter
{
	private final JTree _tree;

	public NodeSelectionListener(JTree tree)
	{
		_tree = tree;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && !path.equals(_tree.getSelectionPath()))
			_tree.setSelectionPath(path);
		showPopup(e, path);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		showPopup(e, _tree.getPathForLocation(e.getX(), e.getY()));
	}

	private void showPopup(MouseEvent e, TreePath path)
	{
		if (!e.isPopupTrigger() || path == null || _tree.getSelectionPath() == null)
			return;
		if (_tree instanceof ResPhysicalJTree)
		{
			((ResPhysicalJTree) _tree).displayPopup(e);
			return;
		}
		JOperationsPanel owner = (JOperationsPanel) SwingUtilities.getAncestorOfClass(JOperationsPanel.class, _tree);
		if (owner != null)
			owner.displayPopup(e);
	}
}
