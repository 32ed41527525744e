// Stand-in for the maker's mil.army.usace.hec.rmi.client.OpenPlotTypeDialog (class of its client/server library).
package mil.army.usace.hec.rmi.client;

public class OpenPlotTypeDialog extends PreferencesChooserDialog
{
}
