// Stand-in for the maker's UI library: identifier table model.
package hec.client;

public class IdentifierTableModel extends javax.swing.table.AbstractTableModel {
}
