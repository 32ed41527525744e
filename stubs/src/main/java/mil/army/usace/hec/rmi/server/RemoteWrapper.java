// Stand-in for the maker's mil.army.usace.hec.rmi.server.RemoteWrapper: a serializable holder of a remote object or its stub.
package mil.army.usace.hec.rmi.server;

import java.io.Serializable;
import java.rmi.Remote;

/**
 * Holds a remote object so it can be handed on as a plain value. Stand-alone it holds the object
 * itself; sent through java.rmi, an exported object travels as its stub.
 */
public class RemoteWrapper implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Remote _remote;
	private boolean _exported = false;

	public RemoteWrapper()
	{
	}

	public RemoteWrapper(Remote remote)
	{
		_remote = remote;
	}

	public Remote getRemote()
	{
		return _remote;
	}

	public void setRemote(Remote remote)
	{
		_remote = remote;
	}

	/** The held object, for callers that test its type. */
	public Object getObject()
	{
		return _remote;
	}

	public boolean isExported()
	{
		return _exported;
	}

	public void setExported(boolean exported)
	{
		_exported = exported;
	}

	public String toString()
	{
		return "RemoteWrapper[" + _remote + "]";
	}
}
