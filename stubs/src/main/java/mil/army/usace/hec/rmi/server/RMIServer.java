// Stand-in for the maker's mil.army.usace.hec.rmi.server.RMIServer: starts a program's workspace server on a java.rmi registry of this machine.
package mil.army.usace.hec.rmi.server;

import hec.clientapp.rmi.csinterface.RmiApp;
import hec.script.ScriptEngine;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Holds the server (an RmiApp), exports it and binds it under its name in the registry on port
 * (created there when none runs). The port is 8089 unless the arguments give "-port N" or the
 * system property "rmi.port" another.
 */
public class RMIServer
{
	public static final int DEFAULT_PORT = 8089;
	protected static int port = Integer.getInteger("rmi.port", DEFAULT_PORT);
	protected static boolean _runningScript = false;

	private RmiApp _server;
	private Registry _registry;

	public RMIServer() throws RemoteException
	{
	}

	/** Takes the port from "-port N" (or "-p N") in the arguments. */
	public static void setRmiPort(String[] args)
	{
		if (args == null)
		{
			return;
		}
		for (int i = 0; i < args.length - 1; i++)
		{
			if ("-port".equalsIgnoreCase(args[i]) || "-p".equalsIgnoreCase(args[i]))
			{
				try
				{
					port = Integer.parseInt(args[i + 1]);
				}
				catch (NumberFormatException e)
				{
					System.out.println("RMIServer: bad port " + args[i + 1]);
				}
			}
		}
	}

	public static int getRmiPort()
	{
		return port;
	}

	public void setServer(RmiApp server)
	{
		_server = server;
	}

	public RmiApp getServer()
	{
		return _server;
	}

	/** Exports the server and binds it under its name. */
	public void startServer() throws RemoteException
	{
		if (_server == null)
		{
			throw new RemoteException("RMIServer: no server set");
		}
		try
		{
			_registry = LocateRegistry.createRegistry(port);
		}
		catch (RemoteException e)
		{
			_registry = LocateRegistry.getRegistry(port);
		}
		if (_server instanceof PortableRmiObject)
		{
			((PortableRmiObject) _server).exportServer(port);
		}
		_registry.rebind(_server.getName(), _server);
		System.out.println("RMIServer: " + _server.getName() + " bound on port " + port);
	}

	/** Runs a Jython script with the program's script API; returns its exit code. */
	public static int launchScript(String scriptPath, String[] args) throws Exception
	{
		return ScriptEngine.engine().runScriptFile(scriptPath, args);
	}
}
