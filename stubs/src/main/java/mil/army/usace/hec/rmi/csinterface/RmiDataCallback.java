// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RmiDataCallback: the remote side of a DataCallBack.
package mil.army.usace.hec.rmi.csinterface;

import hec.event.AbstractDataEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiDataCallback extends Remote
{
	void notify(AbstractDataEvent event) throws RemoteException;
}
