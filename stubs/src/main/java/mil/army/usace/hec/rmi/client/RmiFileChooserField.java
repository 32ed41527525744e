// Stand-in for the maker's mil.army.usace.hec.rmi.client.RmiFileChooserField (class of its client/server library).
package mil.army.usace.hec.rmi.client;

public class RmiFileChooserField extends javax.swing.JPanel
{
}
