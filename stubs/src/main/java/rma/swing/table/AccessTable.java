// Stand-in for the maker's UI library: table.
package rma.swing.table;

public class AccessTable extends rma.swing.RmaJTable {
}
