package hec.clientapp.rmi.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server data lists of a watershed, one per data class, made on first use from the mapping of
 * data classes to data list classes (resource datalists.properties).
 */
public interface RmiDataListContainer extends Remote
{
	RmiWorkspace getWorkspace() throws RemoteException;

	/** The list of a data class, null when no list class is mapped to it. */
	RmiDataList getDataList(String dataClass) throws RemoteException;

	/** The data classes with a list made so far. */
	String[] getDataListClasses() throws RemoteException;
}
