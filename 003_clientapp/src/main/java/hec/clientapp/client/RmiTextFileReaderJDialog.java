package hec.clientapp.client;

public class RmiTextFileReaderJDialog extends rma.swing.RmaJDialog
{
}
