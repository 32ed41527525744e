package hec.clientapp.client;

public class RMIProgressDialog extends rma.swing.RmaJDialog implements mil.army.usace.hec.rmi.client.RMIProgressDisplay
{
}
