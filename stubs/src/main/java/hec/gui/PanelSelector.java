// Stand-in for the maker's UI library: panel selector.
package hec.gui;

public class PanelSelector extends javax.swing.JPanel {
}
