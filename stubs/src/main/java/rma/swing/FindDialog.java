// Stand-in for the maker's UI library: find dialog.
package rma.swing;

public class FindDialog extends javax.swing.JDialog {
}
