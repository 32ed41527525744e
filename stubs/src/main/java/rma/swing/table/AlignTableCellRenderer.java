// Stand-in for the maker's UI library: aligned cell renderer.
package rma.swing.table;

public class AlignTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
