// Stand-in for the maker's UI library: table export dialog.
package rma.swing.table;

public class RmaJTableExportDialog extends javax.swing.JDialog {
}
