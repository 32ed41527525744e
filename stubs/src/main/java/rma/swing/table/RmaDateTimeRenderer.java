// Stand-in for the maker's UI library: date-time cell renderer.
package rma.swing.table;

public class RmaDateTimeRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
