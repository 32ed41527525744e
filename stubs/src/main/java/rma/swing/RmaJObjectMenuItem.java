// Stand-in for the maker's UI library: menu item holding an object.
package rma.swing;

public class RmaJObjectMenuItem extends javax.swing.JMenuItem {
}
