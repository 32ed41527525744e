package hec.clientapp.client;

public class SimTrialRunTreeNode extends SimulationRunTreeNode
{
}
