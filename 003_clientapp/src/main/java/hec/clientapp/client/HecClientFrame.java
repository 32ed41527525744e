package hec.clientapp.client;

public class HecClientFrame extends rma.swing.RmaJFrame implements hec.appInterface.ApplicationFrame
{
}
