package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.lang.UserId;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * The managers of one model of a workspace (e.g. "rss"), as proxies. Managers are created with a
 * workspace-wide index, found by identifier (file path), class and index, loaded from their files,
 * and saved back, new ones being added to the list and told to the workspace.
 */
public class ManagerProxyList extends Vector<ManagerProxy>
{
	private static final long serialVersionUID = 1L;

	private transient RmiWorkspace _workspace;
	private transient ManagerProxyListContainer _container;
	private String _model = "";

	public ManagerProxyList(RmiWorkspace workspace)
	{
		_workspace = workspace;
	}

	public ManagerProxyList(RmiWorkspace workspace, String model, ManagerProxyListContainer container)
	{
		this(workspace);
		_model = model;
		_container = container;
	}

	public RmiWorkspace getWorkspace()
	{
		return _workspace;
	}

	public void setWorkspace(RmiWorkspace workspace)
	{
		_workspace = workspace;
	}

	public RemoteWrapper getWorkspaceWrapper()
	{
		return _workspace == null ? null : new RemoteWrapper(_workspace);
	}

	public ManagerProxyListContainer getContainer()
	{
		return _container;
	}

	public void setContainer(ManagerProxyListContainer container)
	{
		_container = container;
	}

	/** The model (workspace type) of this list, e.g. "rss". */
	public String getModel()
	{
		return _model;
	}

	public void setModel(String model)
	{
		_model = model;
	}

	// ---- finding ------------------------------------------------------------------------

	public ManagerProxy getManagerProxy(Identifier id)
	{
		for (ManagerProxy mp : this)
		{
			if (mp.matches(id))
			{
				return mp;
			}
		}
		return null;
	}

	/** Same as getManagerProxy(Identifier). */
	public ManagerProxy getManager(Identifier id)
	{
		return getManagerProxy(id);
	}

	public ManagerProxy getManagerProxy(String className, Identifier id) throws RemoteException
	{
		ManagerProxy mp = getManagerProxy(id);
		return mp != null && isOfClass(mp, className) ? mp : null;
	}

	public ManagerProxy getManagerProxy(String className, long index)
	{
		for (ManagerProxy mp : this)
		{
			if (mp.getIndex() == index && isOfClass(mp, className))
			{
				return mp;
			}
		}
		return null;
	}

	/** Finds the proxy in the list of the named model of the container. */
	public ManagerProxy getManagerProxy(String model, String className, long index)
	{
		ManagerProxyList list = listFor(model);
		return list == null ? null : list.getManagerProxy(className, index);
	}

	public ManagerProxy getManagerProxyByName(String className, String name)
	{
		for (ManagerProxy mp : this)
		{
			if (isOfClass(mp, className) && name != null && name.equals(mp.getName()))
			{
				return mp;
			}
		}
		return null;
	}

	/**
	 * The proxies of the class. The copies a simulation keeps in its folder, which the workspace
	 * also lists so that its computes find them, are not among them: they are the simulation's.
	 */
	public Vector<ManagerProxy> getManagerProxyList(String className)
	{
		Vector<String> simulationFolders = new Vector<>();
		for (ManagerProxy mp : this)
		{
			if (mp.getId() != null && mp.getId().getPath() != null && isOfClass(mp, ManagerProxyListManager.class.getName()))
			{
				simulationFolders.add(new File(mp.getId().getPath()).getAbsoluteFile().getParent() + File.separator);
			}
		}
		Vector<ManagerProxy> v = new Vector<>();
		for (ManagerProxy mp : this)
		{
			if (isOfClass(mp, className) && !inFolder(mp, simulationFolders))
			{
				v.add(mp);
			}
		}
		return v;
	}

	private static boolean inFolder(ManagerProxy mp, Vector<String> folders)
	{
		String path = mp.getId() == null || mp.getId().getPath() == null ? null : new File(mp.getId().getPath()).getAbsolutePath();
		for (String folder : folders)
		{
			if (path != null && path.startsWith(folder) && !isOfClass(mp, ManagerProxyListManager.class.getName()))
			{
				return true;
			}
		}
		return false;
	}

	public Vector<Identifier> getManagerIDList(String className)
	{
		Vector<Identifier> v = new Vector<>();
		for (ManagerProxy mp : getManagerProxyList(className))
		{
			v.add(mp.getId());
		}
		return v;
	}

	/** A proxy is of a class when its class is that class or a subclass of it. */
	private static boolean isOfClass(ManagerProxy mp, String className)
	{
		if (className == null || className.equals(mp.getClassName()))
		{
			return true;
		}
		if (mp.getClassName() == null)
		{
			return false;
		}
		try
		{
			return Class.forName(className).isAssignableFrom(Class.forName(mp.getClassName()));
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			return false;
		}
	}

	private ManagerProxyList listFor(String model)
	{
		if (model == null || model.equalsIgnoreCase(_model) || _container == null)
		{
			return this;
		}
		return _container.getManagerProxyList(model);
	}

	// ---- creating, loading, opening ----------------------------------------------------

	/** A new manager of className with the next free index, not yet in the list. */
	public Manager newManager(String className)
	{
		Manager m;
		try
		{
			m = (Manager) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			System.out.println("ManagerProxyList.newManager: can't create " + className + " " + e);
			return null;
		}
		m.setIndex(getNextIndex());
		m.setProxyList(this);
		m.setWorkspace(getWorkspaceWrapper());
		return m;
	}

	public Manager newManager(String model, String className)
	{
		ManagerProxyList list = listFor(model);
		return list == null ? null : list.newManager(className);
	}

	/** The next manager index: the workspace's, else one past the highest in this list. */
	public int getNextIndex()
	{
		if (_workspace != null)
		{
			try
			{
				return _workspace.getNextManagerIndex();
			}
			catch (RemoteException e)
			{
				// fall through to the list's own count
			}
		}
		int max = -1;
		for (ManagerProxy mp : this)
		{
			max = Math.max(max, mp.getIndex());
		}
		return max + 1;
	}

	/** Loads the manager of the file id names; a file the list doesn't hold is read all the same. */
	public Manager loadManager(String className, Identifier id) throws RemoteException
	{
		ManagerProxy mp = getManagerProxy(id);
		if (mp == null)
		{
			if (id == null || id.getPath() == null)
			{
				return null;
			}
			mp = new ManagerProxy(className, id);
			mp.setProxyList(this);
			mp.setWorkspace(getWorkspaceWrapper());
			return mp.loadManager(className, null);
		}
		return mp.loadManager(null, null);
	}

	public Manager loadManagerByName(String className, String name) throws RemoteException
	{
		ManagerProxy mp = getManagerProxyByName(className, name);
		return mp == null ? null : mp.loadManager(null, null);
	}

	public Manager openManager(Identifier id)
	{
		ManagerProxy mp = getManagerProxy(id);
		if (mp == null && id != null && id.getPath() == null && id.getName() != null)
		{
			mp = getManagerProxyByName(null, id.getName());
		}
		return mp == null ? null : mp.openManager();
	}

	public Manager openManager(String className, long index)
	{
		ManagerProxy mp = getManagerProxy(className, index);
		return mp == null ? null : mp.openManager();
	}

	public Manager openManager(String model, String className, long index)
	{
		ManagerProxyList list = listFor(model);
		return list == null ? null : list.openManager(className, index);
	}

	/**
	 * Opens the manager of the named model of the container whose file is fileName (the last part
	 * of its path, without regard to case), e.g. ("main", "stream.align"); null when there is none.
	 */
	public Manager openManager(String model, String fileName)
	{
		ManagerProxyList list = listFor(model);
		if (list == null || fileName == null)
		{
			return null;
		}
		for (ManagerProxy mp : list)
		{
			Identifier id = mp.getId();
			String path = id == null || id.getPath() == null ? null : id.getPath().replace('\\', '/');
			if (path != null && path.substring(path.lastIndexOf('/') + 1).equalsIgnoreCase(fileName))
			{
				return mp.openManager();
			}
		}
		// a simulation's lists hold its copies only: the rest (its run networks' stream alignment)
		// is the watershed's
		ManagerProxyList parent = _container instanceof Manager ? ((Manager) _container).getProxyList() : null;
		return parent == null ? null : parent.openManager(model, fileName);
	}

	public boolean unloadManager(Identifier id)
	{
		ManagerProxy mp = getManagerProxy(id);
		if (mp == null)
		{
			return false;
		}
		mp.unloadManager();
		return true;
	}

	// ---- saving and deleting -----------------------------------------------------------

	/**
	 * Writes the manager to its file, creating the file when needed, and adds a proxy for it to
	 * the list (and the workspace) when it has none.
	 */
	public boolean saveManager(String user, Manager manager)
	{
		if (manager == null || manager.getIdentifier() == null || manager.getIdentifier().getPath() == null)
		{
			return false;
		}
		Identifier id = manager.getIdentifier();
		if (id.getFile() == null || !new File(id.getPath()).isAbsolute())
		{
			id.setPath(makeAbsolutePath(id.getPath()));
			Identifier opened = openOrCreate(user, id);
			if (opened == null)
			{
				System.out.println("ManagerProxyList.saveManager: can't create " + id.getPath());
				return false;
			}
			opened.setName(manager.getName());
			opened.setDescription(manager.getDescription());
			manager.setIdentifier(opened);
			id = opened;
		}
		if (manager.getProxyList() == null)
		{
			manager.setProxyList(this);
		}
		if (manager.getWorkspace() == null)
		{
			manager.setWorkspace(getWorkspaceWrapper());
		}
		if (manager.getIndex() < 0)
		{
			manager.setIndex(getNextIndex());
		}
		id.setName(manager.getName());
		id.setDescription(manager.getDescription());
		if (!manager.writeFile(id))
		{
			return false;
		}
		manager.setModified(false);
		ManagerProxy mp = getManagerProxy(id);
		if (mp == null)
		{
			mp = new ManagerProxy(manager.getClass().getName(), id);
			mp.setProxyList(this);
			mp.setWorkspace(getWorkspaceWrapper());
			mp.setIndex(manager.getIndex());
			mp.setManager(manager);
			add(mp);
			if (_workspace != null)
			{
				try
				{
					_workspace.addManager(user, mp);
				}
				catch (RemoteException e)
				{
					System.out.println("ManagerProxyList.saveManager: workspace not told of " + id.getPath() + " " + e);
				}
			}
		}
		else
		{
			mp.getId().setName(manager.getName());
			mp.getId().setDescription(manager.getDescription());
			mp.setIndex(manager.getIndex());
			mp.setManager(manager);
		}
		mp.setLastModifiedTime(manager.getLastModifiedTime());
		return true;
	}

	/** Saves the manager under a new identifier in the list of the named model. */
	public boolean saveManagerAs(String model, Manager manager, Identifier newId)
	{
		ManagerProxyList list = listFor(model);
		if (list == null || manager == null || newId == null)
		{
			return false;
		}
		Identifier id = new Identifier(newId.getPath());
		id.setName(newId.getName() != null ? newId.getName() : manager.getName());
		id.setDescription(newId.getDescription() != null ? newId.getDescription() : manager.getDescription());
		manager.setIdentifier(id);
		if (newId.getName() != null)
		{
			manager.setName(newId.getName());
		}
		manager.setProxyList(list);
		ManagerProxy mp = list.getManagerProxy(id);
		manager.setIndex(mp == null ? -1 : mp.getIndex());
		return list.saveManager(UserId.getUserId(), manager);
	}

	/** Deletes the manager's file and its proxy. */
	public boolean deleteManager(Identifier id)
	{
		ManagerProxy mp = getManagerProxy(id);
		return mp != null && mp.deleteManager();
	}

	/** Takes the proxy out of this list and out of the workspace. */
	public void removeProxy(ManagerProxy mp)
	{
		remove(mp);
		if (_workspace != null)
		{
			try
			{
				_workspace.removeManager(UserId.getUserId(), mp);
			}
			catch (RemoteException e)
			{
				System.out.println("ManagerProxyList.removeProxy: " + e);
			}
		}
	}

	private Identifier openOrCreate(String user, Identifier id)
	{
		RmiFileManager fm = getFileManager();
		if (fm == null)
		{
			return null;
		}
		try
		{
			Identifier opened = fm.openFile(user, id);
			return opened != null ? opened : fm.newFile(user, id);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public RmiFileManager getFileManager()
	{
		try
		{
			return _workspace == null ? null : _workspace.getFileManager();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public String getRelativePath(String path)
	{
		if (_container != null)
		{
			return _container.getRelativePath(path);
		}
		try
		{
			return _workspace == null ? path : _workspace.getRelativePath(path);
		}
		catch (RemoteException e)
		{
			return path;
		}
	}

	public String makeAbsolutePath(String path)
	{
		if (_container != null)
		{
			return _container.makeAbsolutePath(path);
		}
		try
		{
			return _workspace == null ? path : _workspace.makeAbsolutePath(path);
		}
		catch (RemoteException e)
		{
			return path;
		}
	}

	@Override
	public synchronized boolean equals(Object o)
	{
		return this == o;
	}

	@Override
	public synchronized int hashCode()
	{
		return System.identityHashCode(this);
	}
}
