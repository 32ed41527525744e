package hec.clientapp.client;

public class CreateTrialRunDialog extends rma.swing.RmaJDialog
{
}
