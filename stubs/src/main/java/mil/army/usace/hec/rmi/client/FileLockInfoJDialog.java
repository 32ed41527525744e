// Stand-in for the maker's mil.army.usace.hec.rmi.client.FileLockInfoJDialog (class of its client/server library).
package mil.army.usace.hec.rmi.client;

public class FileLockInfoJDialog extends rma.swing.RmaJDialog
{
}
