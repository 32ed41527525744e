package hec.clientapp.server;

import hec.clientapp.rmi.csinterface.RmiApp;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.DSSFileManager;
import mil.army.usace.hec.rmi.server.PortableRmiObject;
import mil.army.usace.hec.rmi.server.RemoteWrapper;
import mil.army.usace.hec.rmi.server.RmiFileManagerImpl;

import rma.util.RMAIO;

/**
 * The workspace server of a program: opens and creates the base workspaces of watersheds
 * (HecRmiWorkspaceImpl) and keeps them by path, and holds the file and DSS managers. Creating it
 * starts the server side of the plug-ins listed in the resource hec/clientapp/plugins.list (their
 * main(Object[])). Stand-alone the client makes one in its own JVM; RssRMIServer makes one and
 * binds it for networked clients.
 */
public class RmiAppImpl extends PortableRmiObject implements RmiApp
{
	public static final String PLUGIN_LIST = "/hec/clientapp/plugins.list";

	private static RmiAppImpl _app;

	private final int _port;
	private String _name = "RmiServer";
	private String _rmiAppType = "";
	private final RmiFileManagerImpl _fileManager;
	private final DSSFileManager _dssFileManager;
	private final Map<String, HecRmiWorkspaceImpl> _workspaces = new LinkedHashMap<>();

	public RmiAppImpl(int port) throws RemoteException
	{
		super();
		_port = port;
		_fileManager = new RmiFileManagerImpl();
		_dssFileManager = new DSSFileManager();
		_app = this;
		startPlugins(new Object[] {this});
	}

	/** The server of this JVM, null before one is made. */
	public static RmiAppImpl getApp()
	{
		return _app;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getRmiAppType()
	{
		return _rmiAppType;
	}

	public void setRmiAppType(String type)
	{
		_rmiAppType = type;
	}

	/** The class of the workspaces of this server's program type. */
	public void setWorkspaceClass(String className)
	{
		if (_rmiAppType != null && !_rmiAppType.isEmpty())
		{
			RmiWorkspaceImpl.addChildWorkspaceMapping(_rmiAppType, className);
		}
	}

	@Override
	public void exportServer(int port) throws RemoteException
	{
		super.exportServer(port);
		_fileManager.exportServer(port);
		_dssFileManager.exportServer(port);
	}

	public RmiFileManager getFileManager()
	{
		return _fileManager;
	}

	public DSSManager getDSSFileManager()
	{
		return _dssFileManager;
	}

	public String[] getBindingSites()
	{
		return new String[] {"//localhost:" + _port + "/"};
	}

	private static String key(String path)
	{
		return new File(path).getAbsolutePath().replace('\\', '/');
	}

	public synchronized RmiWorkspace openWorkspace(String user, Identifier id, String bindingSite, RemoteWrapper progress)
			throws RemoteException
	{
		if (id == null || id.getPath() == null)
		{
			return null;
		}
		HecRmiWorkspaceImpl open = _workspaces.get(key(id.getPath()));
		if (open != null)
		{
			open.addUser(user);
			return open;
		}
		Identifier opened = _fileManager.openFile(user, id);
		if (opened == null)
		{
			return null;
		}
		HecRmiWorkspaceImpl wksp = new HecRmiWorkspaceImpl(user, opened);
		register(wksp, bindingSite);
		wksp.load();
		return wksp;
	}

	/** Creates the workspace file (and its folder), writes the new workspace and opens it. */
	public synchronized RmiWorkspace newWorkspace(String user, Identifier id, String bindingSite, RemoteWrapper progress)
			throws RemoteException
	{
		if (id == null || id.getPath() == null || _workspaces.containsKey(key(id.getPath())))
		{
			return null;
		}
		Identifier created = _fileManager.newFile(user, id);
		if (created == null)
		{
			return null;
		}
		created.setName(id.getName());
		created.setDescription(id.getDescription());
		HecRmiWorkspaceImpl wksp = new HecRmiWorkspaceImpl(user, created);
		register(wksp, bindingSite);
		wksp.saveWorkspace(user);
		return wksp;
	}

	private void register(HecRmiWorkspaceImpl wksp, String bindingSite) throws RemoteException
	{
		wksp.setRmiApp(this);
		if (bindingSite != null)
		{
			wksp._local = false;
			wksp.stringUrl = bindingSite;
			wksp.exportServer();
			try
			{
				Naming.rebind(bindingSite + bindingName(wksp), wksp);
			}
			catch (java.net.MalformedURLException e)
			{
				throw new RemoteException("bad binding site " + bindingSite, e);
			}
		}
		_workspaces.put(key(wksp.getIdentifier().getPath()), wksp);
	}

	/** The name a workspace is bound under: its name with what a URL can't hold made "_". */
	private static String bindingName(HecRmiWorkspaceImpl wksp)
	{
		return String.valueOf(wksp.getName()).replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	synchronized void workspaceClosed(HecRmiWorkspaceImpl wksp)
	{
		_workspaces.values().remove(wksp);
		if (!wksp._local)
		{
			try
			{
				Naming.unbind(wksp.stringUrl + bindingName(wksp));
			}
			catch (Exception e)
			{
				// already gone
			}
			unexportObject(wksp, true);
		}
	}

	/** The open workspace whose workspace file or folder is path. */
	public synchronized RmiWorkspace getRmiWkspByPath(String path)
	{
		if (path == null)
		{
			return null;
		}
		String k = key(path);
		for (HecRmiWorkspaceImpl w : _workspaces.values())
		{
			if (k.equals(key(w.getIdentifier().getPath())) || k.equals(w.getWorkspacePath()))
			{
				return w;
			}
		}
		return null;
	}

	/** The workspace files (*.wksp) in the folders of dir, named as their files name them. */
	public Vector getWorkspaces(String user, String dir)
	{
		Vector<Identifier> ids = new Vector<>();
		File[] folders = dir == null ? null : new File(dir).listFiles(File::isDirectory);
		if (folders == null)
		{
			return ids;
		}
		for (File folder : folders)
		{
			for (String name : _fileManager.list(folder.getPath(), "*" + HecRmiWorkspaceImpl.WORKSPACE_EXTENSION))
			{
				String path = new File(folder, name).getPath();
				Identifier id = _fileManager.openFile(user, new Identifier(path));
				if (id != null)
				{
					id.setName(readWorkspaceName(path));
					ids.add(id);
				}
			}
		}
		return ids;
	}

	private static String readWorkspaceName(String path)
	{
		try (BufferedReader reader = new BufferedReader(new java.io.FileReader(path)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("WorkspaceName="))
				{
					return RMAIO.getParam(line, "=");
				}
			}
		}
		catch (IOException e)
		{
			// unnamed
		}
		return new File(path).getName();
	}

	/** True when dir holds the folder of a watershed whose file name is id.getName(). */
	public boolean workspaceExists(Identifier id, String dir)
	{
		if (id == null || id.getName() == null || dir == null)
		{
			return false;
		}
		return new File(dir, id.getName()).exists();
	}

	// ---- plug-ins -------------------------------------------------------------------------

	/** The plug-in classes named, one a line, in the resource hec/clientapp/plugins.list. */
	public static List<String> getPluginClassNames()
	{
		List<String> names = new ArrayList<>();
		try (InputStream in = RmiAppImpl.class.getResourceAsStream(PLUGIN_LIST))
		{
			if (in == null)
			{
				return names;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#"))
				{
					names.add(line);
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("RmiAppImpl: can't read " + PLUGIN_LIST + " " + e);
		}
		return names;
	}

	/**
	 * Calls main(paramType) of each listed plug-in with args; a plug-in that isn't in the build
	 * (or fails) is skipped with a log line.
	 *
	 * @return the plug-in classes started
	 */
	public static List<String> startPlugins(Class<?> paramType, Object args)
	{
		return startPlugins(getPluginClassNames(), paramType, args);
	}

	/**
	 * Calls main(paramType) of each of the named plug-in classes with args, skipping with a log
	 * line those not in the build or failing.
	 *
	 * @return the plug-in classes started
	 */
	public static List<String> startPlugins(List<String> classNames, Class<?> paramType, Object args)
	{
		List<String> started = new ArrayList<>();
		for (String name : classNames)
		{
			try
			{
				Class.forName(name).getMethod("main", paramType).invoke(null, args);
				started.add(name);
			}
			catch (ClassNotFoundException | LinkageError e)
			{
				System.out.println("Plug-in " + name + " not in the build, skipped: " + e);
			}
			catch (NoSuchMethodException e)
			{
				// this plug-in has no start-up of that kind
			}
			catch (ReflectiveOperationException | RuntimeException e)
			{
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("Plug-in " + name + " failed to start: " + cause);
			}
		}
		return started;
	}

	private static void startPlugins(Object[] params)
	{
		startPlugins(Object[].class, params);
	}
}
