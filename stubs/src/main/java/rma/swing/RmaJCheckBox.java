// Stand-in for the maker's UI library: check box.
package rma.swing;

public class RmaJCheckBox extends javax.swing.JCheckBox {
}
