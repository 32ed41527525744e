// Stand-in for the maker's UI library: vertical text renderer.
package rma.swing.table;

public class RmaVerticalTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
