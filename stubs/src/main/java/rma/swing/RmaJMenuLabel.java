// Stand-in for the maker's UI library: label in a menu.
package rma.swing;

public class RmaJMenuLabel extends javax.swing.JLabel {
}
