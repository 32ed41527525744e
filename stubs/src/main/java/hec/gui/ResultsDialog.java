// Stand-in for the maker's UI library: results dialog.
package hec.gui;

public class ResultsDialog extends rma.swing.RmaJDialog {
}
