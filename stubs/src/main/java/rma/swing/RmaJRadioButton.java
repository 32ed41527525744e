// Stand-in for the maker's UI library: radio button.
package rma.swing;

public class RmaJRadioButton extends javax.swing.JRadioButton {
}
