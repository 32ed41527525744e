// Stand-in for the maker's mil.army.usace.hec.rmi.model.PreferencesManager (class of its client/server library).
package mil.army.usace.hec.rmi.model;

public class PreferencesManager
{
}
