// Stand-in for the maker's UI library: tree popup listener.
package rma.swing.tree;

public class PopupNodeListener extends java.awt.event.MouseAdapter {
}
