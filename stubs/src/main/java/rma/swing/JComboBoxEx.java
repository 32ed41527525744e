// Stand-in for the maker's UI library: combo box.
package rma.swing;

public class JComboBoxEx<E> extends javax.swing.JComboBox<E> {
}
