// Stand-in for the maker's mil.army.usace.hec.rmi.server.RMIComputeCanceledCallbackImpl: passes a client's cancel on to the compute.
package mil.army.usace.hec.rmi.server;

import hec.model.ComputeCanceledCallback;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback;

public class RMIComputeCanceledCallbackImpl extends PortableRmiObject implements RMIComputeCanceledCallback
{
	private ComputeCanceledCallback _callback;

	public RMIComputeCanceledCallbackImpl() throws RemoteException
	{
		super();
	}

	public RMIComputeCanceledCallbackImpl(ComputeCanceledCallback callback) throws RemoteException
	{
		this();
		_callback = callback;
	}

	public void setCallback(ComputeCanceledCallback callback)
	{
		_callback = callback;
	}

	public void setComputeCanceled(boolean canceled)
	{
		if (_callback != null)
		{
			_callback.setComputeCanceled(canceled);
		}
	}
}
