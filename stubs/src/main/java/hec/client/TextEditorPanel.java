// Stand-in for the maker's UI library: text editor panel.
package hec.client;

public class TextEditorPanel extends javax.swing.JPanel {
}
