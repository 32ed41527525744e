package hec.clientapp.client;

public class CreateSimulationDialog extends rma.swing.RmaJDialog
{
}
