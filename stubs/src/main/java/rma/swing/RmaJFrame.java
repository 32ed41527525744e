// Stand-in for the maker's UI library: frame.
package rma.swing;

public class RmaJFrame extends javax.swing.JFrame {
}
