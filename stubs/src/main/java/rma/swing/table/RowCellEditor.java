// Stand-in for the maker's UI library: per-row cell editor.
package rma.swing.table;

public class RowCellEditor extends javax.swing.AbstractCellEditor implements javax.swing.table.TableCellEditor {
}
