// Stand-in for the maker's UI library: font chooser dialog.
package rma.swing;

public class FontChooser extends javax.swing.JDialog {
}
