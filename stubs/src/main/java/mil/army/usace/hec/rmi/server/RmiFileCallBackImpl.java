// Stand-in for the maker's mil.army.usace.hec.rmi.server.RmiFileCallBackImpl: passes file-change notices on to a CallBackInterface.
package mil.army.usace.hec.rmi.server;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.CallBackInterface;

public class RmiFileCallBackImpl extends PortableRmiObject implements CallBackInterface
{
	private final CallBackInterface _target;

	public RmiFileCallBackImpl(CallBackInterface target) throws RemoteException
	{
		super();
		_target = target;
	}

	public void notify(String message)
	{
		if (_target != null)
		{
			_target.notify(message);
		}
	}
}
