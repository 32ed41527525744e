package hec.clientapp.client;

public class ObjectChooser extends rma.swing.RmaJDialog
{
}
