package hec.clientapp.client;

public class SimulationTree extends javax.swing.JTree
{
}
