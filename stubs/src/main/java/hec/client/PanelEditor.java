// Stand-in for the maker's UI library: panel editor dialog.
package hec.client;

public class PanelEditor extends rma.swing.RmaJDialog {
}
