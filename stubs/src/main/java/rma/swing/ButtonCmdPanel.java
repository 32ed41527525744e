// Stand-in for the maker's UI library: row of command buttons.
package rma.swing;

public class ButtonCmdPanel extends javax.swing.JPanel {
}
