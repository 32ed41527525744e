// Stand-in for the maker's UI library: cell renderer.
package rma.swing.table;

public class RmaCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
