// Stand-in for the maker's UI library: panel that collapses.
package rma.swing;

public class CollapsableJPanel extends javax.swing.JPanel {
}
