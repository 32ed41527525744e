package hec.script.gui;

public class ScriptTreeNode extends javax.swing.tree.DefaultMutableTreeNode
{
}
