// Stand-in for the maker's UI library: row header renderer.
package rma.swing.table;

public class RowHeaderRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
