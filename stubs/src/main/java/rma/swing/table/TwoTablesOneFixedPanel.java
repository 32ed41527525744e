// Stand-in for the maker's UI library: two tables, the first fixed.
package rma.swing.table;

public class TwoTablesOneFixedPanel extends javax.swing.JPanel {
}
