// Stand-in for the maker's UI library: first/previous/next/last navigation panel.
package rma.swing;

public class RmaNavigationPanel extends javax.swing.JPanel {
}
