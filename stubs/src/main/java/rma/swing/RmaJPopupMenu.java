// Stand-in for the maker's UI library: popup menu.
package rma.swing;

public class RmaJPopupMenu extends javax.swing.JPopupMenu {
}
