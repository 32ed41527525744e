package hec.clientapp.client;

public class SimulationTreeNode extends javax.swing.tree.DefaultMutableTreeNode
{
}
