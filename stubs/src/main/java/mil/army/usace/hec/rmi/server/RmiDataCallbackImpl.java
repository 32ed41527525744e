// Stand-in for the maker's mil.army.usace.hec.rmi.server.RmiDataCallbackImpl: passes data list events on to a DataCallBack.
package mil.army.usace.hec.rmi.server;

import hec.event.AbstractDataEvent;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.DataCallBack;
import mil.army.usace.hec.rmi.csinterface.RmiDataCallback;

public class RmiDataCallbackImpl extends PortableRmiObject implements RmiDataCallback
{
	private final DataCallBack _target;

	public RmiDataCallbackImpl(DataCallBack target) throws RemoteException
	{
		super();
		_target = target;
	}

	public void notify(AbstractDataEvent event)
	{
		_target.notify(event);
	}
}
