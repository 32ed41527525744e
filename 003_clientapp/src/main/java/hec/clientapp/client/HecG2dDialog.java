package hec.clientapp.client;

public class HecG2dDialog extends rma.swing.RmaJDialog
{
}
