// Stand-in for the maker's mil.army.usace.hec.rmi.client.RmiFileDialog (class of its client/server library).
package mil.army.usace.hec.rmi.client;

public class RmiFileDialog extends rma.swing.RmaJDialog
{
}
