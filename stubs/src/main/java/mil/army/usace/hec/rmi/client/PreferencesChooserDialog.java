// Stand-in for the maker's mil.army.usace.hec.rmi.client.PreferencesChooserDialog (class of its client/server library).
package mil.army.usace.hec.rmi.client;

public class PreferencesChooserDialog extends rma.swing.RmaJDialog
{
}
