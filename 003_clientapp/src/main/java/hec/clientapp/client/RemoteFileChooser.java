package hec.clientapp.client;

public class RemoteFileChooser extends rma.swing.RmaJDialog
{
}
