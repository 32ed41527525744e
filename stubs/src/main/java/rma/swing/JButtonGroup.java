// Stand-in for the maker's UI library: button group.
package rma.swing;

public class JButtonGroup extends javax.swing.ButtonGroup {
}
