// Stand-in for the maker's UI library: parameter cell renderer.
package rma.swing.table;

public class ParameterStringCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
