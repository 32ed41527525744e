// Stand-in for the maker's UI library: cell editor.
package rma.swing.table;

public class RmaCellEditor extends javax.swing.AbstractCellEditor implements javax.swing.table.TableCellEditor {
}
