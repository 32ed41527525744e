// Stand-in for the maker's UI library: dialog.
package rma.swing;

public class RmaJDialog extends javax.swing.JDialog {
}
