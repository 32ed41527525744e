// Stand-in for the maker's UI library: table model.
package rma.swing.table;

public class DefaultTableModel2 extends javax.swing.table.DefaultTableModel {
}
