// Stand-in for the maker's UI library: combo box cell renderer.
package rma.swing.table;

public class ComboBoxRenderer extends javax.swing.JComboBox<Object> implements javax.swing.table.TableCellRenderer {
}
