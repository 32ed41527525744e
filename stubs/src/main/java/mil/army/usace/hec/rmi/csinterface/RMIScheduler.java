// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RMIScheduler: a remote job scheduler with a log.
package mil.army.usace.hec.rmi.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIScheduler extends Remote
{
	void logMessage(String message) throws RemoteException;
}
