// Stand-in for the maker's UI library: serializer chooser dialog.
package rma.swing;

public class SerializerEditDlg extends javax.swing.JDialog {
}
