// Stand-in for the maker's UI library: table header with column groups.
package rma.swing.table;

public class GroupableTableHeader extends javax.swing.table.JTableHeader {
}
