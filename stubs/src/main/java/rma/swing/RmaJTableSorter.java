// Stand-in for the maker's UI library: sorting table model.
package rma.swing;

public class RmaJTableSorter extends javax.swing.table.AbstractTableModel {
}
