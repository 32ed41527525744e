// Stand-in for the maker's mil.army.usace.hec.script.gui.FolderNode (class of its client/server library).
package mil.army.usace.hec.script.gui;

public class FolderNode extends javax.swing.tree.DefaultMutableTreeNode
{
}
