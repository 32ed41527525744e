// Stand-in for the maker's UI library: table.
package rma.swing;

public class RmaJTable extends javax.swing.JTable {
}
