// Stand-in for the maker's UI library: per-row cell renderer.
package rma.swing.table;

public class RowCellRenderer implements javax.swing.table.TableCellRenderer {
}
