// Stand-in for the maker's UI library: selector panel.
package hec.gui;

public class SelectorPanel extends javax.swing.JPanel {
}
