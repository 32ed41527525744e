// Stand-in for the maker's UI library: text file editor dialog.
package hec.client;

public class TextFileEditorDialog extends rma.swing.RmaJDialog {
}
