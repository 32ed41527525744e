// Stand-in for the maker's UI library: tabbed pane.
package rma.swing;

public class RmaJTabbedPane extends javax.swing.JTabbedPane {
}
