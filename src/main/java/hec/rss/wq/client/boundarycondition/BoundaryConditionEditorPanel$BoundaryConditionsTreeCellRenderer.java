/*
 * Draws each tree cell through one shared DefaultTreeCellRenderer. A DataSource node is shown by
 * its name and, when it has an icon, that icon is used for its open, closed and leaf states. Any
 * other value is shown by its toString text, and null as an empty label.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.ui.DataSource;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/** renders data source nodes with their icon and name */
class BoundaryConditionEditorPanel$BoundaryConditionsTreeCellRenderer implements TreeCellRenderer {

    private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof DataSource) {
            Icon icn = ((DataSource) value).getIcon();
            if (icn != null) {
                defaultRenderer.setOpenIcon(icn);
                defaultRenderer.setClosedIcon(icn);
                defaultRenderer.setLeafIcon(icn);
            }
            Component comp;
            // The name string is passed in place of the node, so the default renderer shows that
            // string as the label text.
            comp = defaultRenderer.getTreeCellRendererComponent(tree, ((DataSource) value).getName(), selected, expanded, leaf, row, hasFocus);
            return comp;
        }
        Component comp;
        comp = defaultRenderer.getTreeCellRendererComponent(tree, value != null ? value.toString() : "", selected, expanded, leaf, row, hasFocus);
        return comp;
    }
}
