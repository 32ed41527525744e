// Stand-in for the maker's UI library: name and description dialog.
package hec.gui;

public class NameDialog extends rma.swing.RmaJDialog {
}
