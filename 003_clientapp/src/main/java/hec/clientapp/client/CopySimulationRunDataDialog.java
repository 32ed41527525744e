package hec.clientapp.client;

public class CopySimulationRunDataDialog extends rma.swing.RmaJDialog
{
}
