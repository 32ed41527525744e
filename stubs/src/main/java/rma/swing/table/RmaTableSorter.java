// Stand-in for the maker's UI library: sorting table model.
package rma.swing.table;

public class RmaTableSorter extends rma.swing.RmaJTableSorter {
}
