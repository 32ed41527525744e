package hec.clientapp.client;

public class SimulationRunDetailsPanel extends javax.swing.JPanel
{
}
