// Stand-in for the maker's UI library: table model.
package rma.swing.table;

public abstract class AbstractRmaTableModel extends javax.swing.table.AbstractTableModel {
}
