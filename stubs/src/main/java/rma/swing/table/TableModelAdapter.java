// Stand-in for the maker's UI library: multi-table listener adapter.
package rma.swing.table;

public class TableModelAdapter {
}
