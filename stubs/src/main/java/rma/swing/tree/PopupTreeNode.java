// Stand-in for the maker's UI library: tree node with a popup menu.
package rma.swing.tree;

public interface PopupTreeNode {
}
