// Stand-in for the maker's UI library: panel that enables its children with it.
package rma.swing;

public class EnabledJPanel extends javax.swing.JPanel {
}
