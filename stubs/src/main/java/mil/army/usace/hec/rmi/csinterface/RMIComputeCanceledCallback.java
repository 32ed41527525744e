// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback: lets a client cancel a running compute.
package mil.army.usace.hec.rmi.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIComputeCanceledCallback extends Remote
{
	void setComputeCanceled(boolean canceled) throws RemoteException;
}
