package hec.clientapp.client;

public class OptionsDirectoryPanel extends rma.swing.DefaultJPanel
{
}
