// Stand-in for the maker's UI library: rename dialog.
package hec.gui;

public class RenameDlg extends rma.swing.RmaJDialog {
}
