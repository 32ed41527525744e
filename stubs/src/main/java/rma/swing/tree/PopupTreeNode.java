// Stand-in for the maker's UI library: tree node with its own popup menu.
package rma.swing.tree;

import javax.swing.JPopupMenu;

public interface PopupTreeNode {
    JPopupMenu getPopupMenu();
}
