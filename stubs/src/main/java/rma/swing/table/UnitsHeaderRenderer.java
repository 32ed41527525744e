// Stand-in for the maker's UI library: header renderer that fills in units.
package rma.swing.table;

public class UnitsHeaderRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
