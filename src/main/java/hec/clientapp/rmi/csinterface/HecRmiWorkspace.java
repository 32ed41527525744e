package hec.clientapp.rmi.csinterface;

import java.rmi.RemoteException;

/**
 * The base workspace of a watershed, which holds the workspaces of the models (getChildWorkspace).
 */
public interface HecRmiWorkspace extends RmiWorkspace
{
	/** The watershed's own base workspace; a simulation's workspace gives its watershed's. */
	RmiWorkspace getBaseWorkspace() throws RemoteException;
}
