package hec.clientapp.client;

public class SimulationRunTreeNode extends SimulationTreeNode
{
}
