/*
 * RMI application object for RSS. It names itself, picks RssRmiWorkspaceImpl as its workspace
 * class and sets the app type to rss. The name constructor delegates to the port constructor with
 * port 8089 and then replaces the default name. The two workspace factory methods print a
 * deprecation warning with a stack trace and still open the workspace through openWorkspace.
 */
package hec.rss.server;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.clientapp.server.RmiAppImpl;
import hec.io.Identifier;
import hec.rss.RssRmiApp;

import java.rmi.RemoteException;

public class RssRmiAppImpl extends RmiAppImpl implements RssRmiApp
	{

	public RssRmiAppImpl(String nameArg) throws java.rmi.RemoteException
		{
		// The fixed port is 8089. The setName call after this() replaces the RssServer name set by
		// the port constructor.
		this(8089);
		setName(nameArg);
		}

	public RssRmiAppImpl(int portArg) throws java.rmi.RemoteException
		{
		super(portArg);
		setName("RssServer");
		setWorkspaceClass("hec.rss.server.RssRmiWorkspaceImpl");
		setRmiAppType("rss");
		}


	// these can go away
	public RmiWorkspace createLocalWorkspace(String remoteDSSPswdFileIn, Identifier rmiWorkspaceIdentifierIn)
		throws java.rmi.RemoteException
		{
		// Throwing and catching here prints the warning with the current stack trace, and the
		// method then goes on to open the workspace anyway.
		try
			{
			throw new Exception("Deprecated Method Called.\n Use RmiAppImpl.openWorkspace(String user, Identifier id, String null)");
			}
		catch (Exception exc)
			{
			System.out.println("Warning:  " + exc);
			exc.printStackTrace();
			}
		// null is passed for both the remote registry and the last argument.
		return super.openWorkspace(remoteDSSPswdFileIn, rmiWorkspaceIdentifierIn, null, null);
		}

		// these can go away
		public RmiWorkspace createRemoteWorkspace(String remoteDSSPswdFileIn, Identifier rmiWorkspaceIdentifierIn, String regPortNo)
			throws java.rmi.RemoteException
		{
		try
			{
			throw new Exception("Deprecated Method Called.\n Use RmiAppImpl.openWorkspace(String user, Identifier id, String remoteRegistry)");
			}
		catch (Exception exc)
			{
			System.out.println("Warning:  " + exc);
			exc.printStackTrace();
			}
		// Same as above, except that the caller's registry port is passed through.
		return super.openWorkspace(remoteDSSPswdFileIn, rmiWorkspaceIdentifierIn, regPortNo, null);
		}

	}
