// Stand-in for the maker's UI library: file chooser field.
package hec.client;

public class FileChooserFld extends javax.swing.JPanel {
}
