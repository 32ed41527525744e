// Stand-in for the maker's UI library: font button.
package rma.swing;

public class RmaJFontButton extends javax.swing.JButton {
}
