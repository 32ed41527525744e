package hec.rss.plugins.opsupport.client.treenodes;

import hec.rss.plugins.opsupport.client.OsiActionButtonSelector;
import hec.rss.plugins.opsupport.model.AbstractType;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * A node of the action button selector's trees: what it is, its name and icon, the object it
 * stands for and its context menu.
 */
public interface OSITreeNode extends TreeNode
{
    AbstractType getType();

    String getName();

    Object getOwner();

    Icon getIcon();

    JPopupMenu getPopupMenu(OsiActionButtonSelector listener);
}
