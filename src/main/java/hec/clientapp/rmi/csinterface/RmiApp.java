package hec.clientapp.rmi.csinterface;

import hec.io.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * The workspace server of a program: opens and creates watershed workspaces and hands out its file
 * managers. Stand-alone it runs in the client's JVM; networked, the client reaches it through
 * java.rmi.
 */
public interface RmiApp extends Remote
{
	/**
	 * Opens the workspace whose workspace file id names.
	 *
	 * @param user        the user opening it
	 * @param bindingSite where to bind the workspace for remote clients; null keeps it local
	 * @param progress    an RmiProgress to report to, or null
	 */
	RmiWorkspace openWorkspace(String user, Identifier id, String bindingSite, RemoteWrapper progress)
			throws RemoteException;

	/** Creates the workspace file id names (folders included) and opens the new workspace. */
	RmiWorkspace newWorkspace(String user, Identifier id, String bindingSite, RemoteWrapper progress)
			throws RemoteException;

	/** The open workspace of that folder or workspace file, null when none is open. */
	RmiWorkspace getRmiWkspByPath(String path) throws RemoteException;

	/** The identifiers of the workspace files found in the folders of dir. */
	Vector getWorkspaces(String user, String dir) throws RemoteException;

	/** True when a workspace named id.getName() exists in directory dir. */
	boolean workspaceExists(Identifier id, String dir) throws RemoteException;

	String[] getBindingSites() throws RemoteException;

	RmiFileManager getFileManager() throws RemoteException;

	DSSManager getDSSFileManager() throws RemoteException;

	String getName() throws RemoteException;
}
