// Stand-in for the maker's UI library: panel.
package rma.swing;

public class RmaJPanel extends javax.swing.JPanel {
}
