// Stand-in for the maker's UI library: check box tree node.
package rma.swing.tree;

public class CheckBoxNode extends javax.swing.tree.DefaultMutableTreeNode {
}
