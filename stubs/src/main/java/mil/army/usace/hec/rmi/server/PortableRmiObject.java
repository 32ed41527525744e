// Stand-in for the maker's mil.army.usace.hec.rmi.server.PortableRmiObject: a remote object that runs in-process and is exported to java.rmi only on request.
package mil.army.usace.hec.rmi.server;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base of the program's remote objects. Stand-alone, an object is called directly in the same JVM;
 * exportServer makes it reachable through java.rmi, after which RMI hands callers its stub.
 */
public class PortableRmiObject implements Remote
{
	private transient boolean _exported = false;

	public PortableRmiObject() throws RemoteException
	{
	}

	/** Exports this object to java.rmi on an anonymous port. */
	public void exportServer() throws RemoteException
	{
		exportServer(0);
	}

	public void exportServer(int port) throws RemoteException
	{
		if (!_exported)
		{
			UnicastRemoteObject.exportObject(this, port);
			_exported = true;
		}
	}

	public boolean isExported()
	{
		return _exported;
	}

	/** A wrapper that hands this object on, directly or as its stub once exported. */
	public RemoteWrapper getRemoteReference()
	{
		return new RemoteWrapper(this);
	}

	/**
	 * Ends the export of obj; an object that was never exported (or is null) is left alone.
	 */
	public static boolean unexportObject(Remote obj, boolean force)
	{
		if (obj == null)
		{
			return false;
		}
		try
		{
			boolean done = UnicastRemoteObject.unexportObject(obj, force);
			if (obj instanceof PortableRmiObject)
			{
				((PortableRmiObject) obj)._exported = false;
			}
			return done;
		}
		catch (NoSuchObjectException e)
		{
			return false;
		}
	}
}
