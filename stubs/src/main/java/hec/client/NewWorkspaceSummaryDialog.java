// Stand-in for the maker's UI library: new workspace summary dialog.
package hec.client;

public class NewWorkspaceSummaryDialog extends rma.swing.RmaJDialog {
}
