package hec.rss.client;

import hec.rss.model.StorageZone;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Renders the zone tree of an operation set: the guide curve zone is marked, and rules and IF
 * blocks that are disabled, themselves or through an enclosing IF block, are greyed.
 */
public class JZoneTreeCellRenderer extends ResTreeCellRenderer
{
	/** The node on the tree's first row, told by the tree before each paint. */
	private DefaultMutableTreeNode _firstNode;

	void setNode(DefaultMutableTreeNode node)
	{
		_firstNode = node;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		setFont(tree.getFont());
		JOperationsPanel panel = (JOperationsPanel) SwingUtilities.getAncestorOfClass(JOperationsPanel.class, tree);
		if (panel == null || !(value instanceof DefaultMutableTreeNode) || value == _firstNode)
			return c;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object o = node.getUserObject();
		if (o instanceof StorageZone && panel._currentOpSet != null
				&& ((StorageZone) o).getIndex() == panel._currentOpSet.getGuideCurveZoneIndex())
		{
			setFont(tree.getFont().deriveFont(Font.BOLD));
			setText(getText() + " (Guide Curve)");
		}
		else if (!sel && panel.isDisabled(node))
		{
			setForeground(UIManager.getColor("Label.disabledForeground"));
		}
		return c;
	}
}
