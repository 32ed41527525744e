package hec.clientapp.client;

public class SimulationTreeCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer
{
}
