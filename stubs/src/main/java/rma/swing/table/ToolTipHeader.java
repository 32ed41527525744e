// Stand-in for the maker's UI library: table header with tool tips.
package rma.swing.table;

public class ToolTipHeader extends javax.swing.table.JTableHeader {
}
