// Stand-in for the maker's UI library: button holding an object.
package rma.swing;

public class RmaJObjectButton extends javax.swing.JButton {
}
