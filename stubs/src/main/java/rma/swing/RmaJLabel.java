// Stand-in for the maker's UI library: label.
package rma.swing;

public class RmaJLabel extends javax.swing.JLabel {
}
