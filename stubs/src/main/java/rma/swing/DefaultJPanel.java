// Stand-in for the maker's UI library: panel.
package rma.swing;

public class DefaultJPanel extends javax.swing.JPanel {
}
