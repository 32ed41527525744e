// Stand-in for the maker's UI library: repeat dialog.
package hec.client;

public class RepeatDialog extends rma.swing.RmaJDialog {
}
