// Stand-in for the maker's UI library: check box menu item holding an object.
package rma.swing;

public class RmaJObjectCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem {
}
