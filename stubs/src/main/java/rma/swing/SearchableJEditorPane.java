// Stand-in for the maker's UI library: editor pane.
package rma.swing;

public class SearchableJEditorPane extends javax.swing.JEditorPane {
}
