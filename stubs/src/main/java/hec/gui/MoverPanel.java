// Stand-in for the maker's UI library: two-list mover panel.
package hec.gui;

public class MoverPanel extends javax.swing.JPanel {
}
