// Stand-in for the maker's UI library: text area.
package rma.swing;

public class RmaJTextArea extends javax.swing.JTextArea {
}
