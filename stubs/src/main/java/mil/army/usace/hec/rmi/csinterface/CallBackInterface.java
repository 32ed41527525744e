// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.CallBackInterface: told when a watched file changes.
package mil.army.usace.hec.rmi.csinterface;

public interface CallBackInterface
{
	void notify(String message);
}
