package hec.clientapp.client;

public class OptionDialog extends rma.swing.RmaJDialog
{
}
