/*
 * Draws each node of a simulation tree with the default look, and sets the font to bold for a run
 * whose run is marked active and to plain for every other node.
 */
package hec.clientapp.client;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the nodes of a simulation tree, the active run in bold.
 */
public class SimulationTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		boolean active = value instanceof SimulationRunTreeNode && ((SimulationRunTreeNode) value).getSimulationRun().isActiveRun();
		// The renderer is one component reused for every row, so the font is set on each call; a
		// bold font left from an active row would otherwise carry over to the rows drawn after it.
		setFont(tree.getFont().deriveFont(active ? Font.BOLD : Font.PLAIN));
		return this;
	}
}
