// Stand-in for the maker's UI library: multi-line label.
package rma.swing;

public class MlLabel extends javax.swing.JTextArea {
}
