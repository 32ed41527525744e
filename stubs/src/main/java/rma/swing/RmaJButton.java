// Stand-in for the maker's UI library: button.
package rma.swing;

public class RmaJButton extends javax.swing.JButton {
}
