// Stand-in for the maker's UI library: text field.
package rma.swing;

public class RmaJTextField extends javax.swing.JTextField {
}
