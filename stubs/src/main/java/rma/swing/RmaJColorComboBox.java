// Stand-in for the maker's UI library: color combo box.
package rma.swing;

public class RmaJColorComboBox extends javax.swing.JComboBox<java.awt.Color> {
}
