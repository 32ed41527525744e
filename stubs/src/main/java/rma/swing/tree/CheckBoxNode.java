// Stand-in for the maker's UI library: tree node shown with a check box.
package rma.swing.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckBoxNode extends DefaultMutableTreeNode {
}
