// Stand-in for the maker's UI library: color cell renderer.
package rma.swing.table;

public class RmaColorRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
