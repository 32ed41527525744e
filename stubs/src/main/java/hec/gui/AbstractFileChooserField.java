// Stand-in for the maker's UI library: file chooser field.
package hec.gui;

public abstract class AbstractFileChooserField extends javax.swing.JPanel {
}
