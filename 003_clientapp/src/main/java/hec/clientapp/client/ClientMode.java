package hec.clientapp.client;

public class ClientMode extends javax.swing.JPanel implements hec.appInterface.ApplicationModule
{
}
