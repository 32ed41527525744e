package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * Stands for one manager of a workspace: its class and the identifier of its file. The manager is
 * read from the file when first loaded and kept while it has observers (openManager /
 * unloadManager). In a workspace file a proxy is written as a block:
 *
 * <pre>
 * ManagerProxyBegin
 * Name=...
 * Description=...
 * Path=...           (relative to the workspace)
 * Class=...
 * Index=...
 * ManagerProxyEnd
 * </pre>
 */
public class ManagerProxy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _className;
	private Identifier _id;
	private int _index = -1;
	private long _lastModifiedTime = 0;
	private RemoteWrapper _workspace;
	private transient ManagerProxyList _proxyList;
	private transient Manager _manager;
	/**
	 * The manager let go by unloadManager, the same one again while someone still holds it and its
	 * file is as it was read or saved here (_fileTime).
	 */
	private transient java.lang.ref.WeakReference<Manager> _released;
	private transient long _fileTime;
	private transient int _observerCount = 0;
	private transient boolean _wasLoaded = false;

	public ManagerProxy()
	{
		this(null, null);
	}

	public ManagerProxy(Identifier id)
	{
		this(null, id);
	}

	public ManagerProxy(String className, Identifier id)
	{
		_className = className;
		_id = id;
	}

	public String getClassName()
	{
		return _className;
	}

	public void setClassName(String className)
	{
		_className = className;
	}

	public Identifier getId()
	{
		return _id;
	}

	public void setId(Identifier id)
	{
		_id = id;
	}

	public String getName()
	{
		return _id == null ? null : _id.getName();
	}

	public String getDescription()
	{
		return _id == null ? null : _id.getDescription();
	}

	public int getIndex()
	{
		return _index;
	}

	public void setIndex(int index)
	{
		_index = index;
	}

	public ManagerProxyList getProxyList()
	{
		return _proxyList;
	}

	public void setProxyList(ManagerProxyList list)
	{
		_proxyList = list;
	}

	public RemoteWrapper getWorkspace()
	{
		return _workspace;
	}

	public void setWorkspace(RemoteWrapper workspace)
	{
		_workspace = workspace;
	}

	/** True when the path of id names this proxy's file. */
	public boolean matches(Identifier id)
	{
		if (id == null || _id == null || id.getPath() == null || _id.getPath() == null)
		{
			return false;
		}
		return new File(id.getPath()).getAbsoluteFile().equals(new File(_id.getPath()).getAbsoluteFile());
	}

	/** The manager when it is loaded, read from its file otherwise. */
	public Manager getManager()
	{
		if (_manager == null)
		{
			return loadManager(_className, _id);
		}
		return _manager;
	}

	public void setManager(Manager manager)
	{
		_manager = manager;
		if (manager != null)
		{
			_fileTime = fileTime(manager);
			_wasLoaded = true;
			_lastModifiedTime = Math.max(_lastModifiedTime, manager.getLastModifiedTime());
			if (manager.getIndex() >= 0)
			{
				_index = manager.getIndex();
			}
		}
	}

	public boolean isLoaded()
	{
		return _manager != null;
	}

	/**
	 * Loads the manager without counting an observer. A null class name or identifier means this
	 * proxy's own.
	 */
	public synchronized Manager loadManager(String className, Identifier id)
	{
		Manager kept = _released == null ? null : _released.get();
		if (_manager == null && kept != null && fileTime(kept) == _fileTime)
		{
			setManager(kept);
		}
		// one still held whose file was saved since (through another proxy of it, e.g. the
		// simulation's list) is read again in place, so that whoever holds it has what was saved
		if (_manager != null && !_manager.isModified() && fileTime(_manager) != _fileTime && _manager.reLoadFile())
		{
			_fileTime = fileTime(_manager);
		}
		if (_manager != null)
		{
			return _manager;
		}
		String cls = className != null ? className : _className;
		Identifier ident = id != null ? id : _id;
		if (cls == null || ident == null)
		{
			return null;
		}
		Manager m;
		try
		{
			m = (Manager) Class.forName(cls).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			System.out.println("ManagerProxy.loadManager: can't create " + cls + " " + e);
			return null;
		}
		Identifier opened = openFile(ident);
		if (opened == null)
		{
			System.out.println("ManagerProxy.loadManager: can't open " + ident.getPath());
			return null;
		}
		m.setIdentifier(opened);
		m.setIndex(_index);
		m.setProxyList(_proxyList);
		m.setWorkspace(_workspace != null ? _workspace : (_proxyList == null ? null : _proxyList.getWorkspaceWrapper()));
		if (!m.readFile(opened))
		{
			System.out.println("ManagerProxy.loadManager: failed to read " + opened.getPath());
		}
		// the name and description in the proxy are those the workspace knows the manager by
		if (getName() != null && (m.getName() == null || m.getName().isEmpty()))
		{
			m.setName(getName());
		}
		if (m.getIndex() < 0)
		{
			m.setIndex(_index);
		}
		m.setModified(false);
		setManager(m);
		return m;
	}

	/** Loads the manager and counts one more observer. */
	public synchronized Manager openManager()
	{
		Manager m = loadManager(null, null);
		if (m != null)
		{
			_observerCount++;
		}
		return m;
	}

	/**
	 * Counts one observer less; the manager is dropped once none is left and it has no unsaved
	 * changes.
	 */
	public synchronized void unloadManager()
	{
		if (_observerCount > 0)
		{
			_observerCount--;
		}
		if (_observerCount == 0 && _manager != null && !_manager.isModified())
		{
			_manager.unloading();
			_released = new java.lang.ref.WeakReference<>(_manager);
			_manager = null;
		}
	}

	/** Forgets the loaded manager, saved or not; true once it is dropped (always here). */
	public synchronized boolean dropManager()
	{
		_manager = null;
		_released = null;
		_observerCount = 0;
		return true;
	}

	public int getObserverCount()
	{
		return _observerCount;
	}

	/** True when the manager was loaded once and has been let go and collected since. */
	public boolean hasBeenGCd()
	{
		return _wasLoaded && _manager == null && (_released == null || _released.get() == null);
	}

	public long getLastModifiedTime()
	{
		if (_manager != null)
		{
			return _manager.getLastModifiedTime();
		}
		if (_lastModifiedTime == 0 && _id != null && _id.getPath() != null)
		{
			Manager m = loadManager(null, null);
			if (m != null)
			{
				long t = m.getLastModifiedTime();
				_manager = null;
				_lastModifiedTime = t;
			}
		}
		return _lastModifiedTime;
	}

	public void setLastModifiedTime(long time)
	{
		_lastModifiedTime = time;
	}

	/** Deletes the manager's file and takes this proxy out of its list. */
	public boolean deleteManager()
	{
		boolean deleted = false;
		RmiFileManager fm = getFileManager();
		if (fm != null && _id != null)
		{
			try
			{
				deleted = fm.deleteFile(_id.getPath());
			}
			catch (RemoteException e)
			{
				System.out.println("ManagerProxy.deleteManager: " + e);
			}
		}
		dropManager();
		if (_proxyList != null)
		{
			_proxyList.removeProxy(this);
		}
		return deleted;
	}

	private RmiWorkspace getRmiWorkspace()
	{
		RemoteWrapper w = _workspace != null ? _workspace : (_proxyList == null ? null : _proxyList.getWorkspaceWrapper());
		return w == null || !(w.getRemote() instanceof RmiWorkspace) ? null : (RmiWorkspace) w.getRemote();
	}

	private RmiFileManager getFileManager()
	{
		RmiWorkspace w = getRmiWorkspace();
		if (w == null)
		{
			return null;
		}
		try
		{
			return w.getFileManager();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** The identifier with its file attached, opened through the workspace's file manager. */
	private Identifier openFile(Identifier id)
	{
		// a path relative to the watershed, as managers keep them, is made absolute against it
		RmiWorkspace w = getRmiWorkspace();
		if (w != null && id.getPath() != null && !new File(id.getPath()).isAbsolute())
		{
			try
			{
				id = new Identifier(id);
				id.setPath(w.makeAbsolutePath(id.getPath()));
			}
			catch (RemoteException e)
			{
				return null;
			}
		}
		// An identifier whose file is there is used as it is; one naming no file on disk goes to
		// the file manager, which gives null for a file that doesn't exist.
		if (id.getFile() != null && id.getFile().exists())
		{
			return id;
		}
		RmiFileManager fm = getFileManager();
		if (fm == null)
		{
			return null;
		}
		try
		{
			Identifier opened = fm.openFile(UserId.getUserId(), id);
			if (opened != null)
			{
				opened.setName(id.getName());
				opened.setDescription(id.getDescription());
			}
			return opened;
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** Writes this proxy as a block of the workspace file; the path relative to the workspace. */
	public void write(BufferedWriter writer) throws IOException
	{
		String path = _id == null ? "" : _id.getPath();
		if (_proxyList != null && path != null)
		{
			path = _proxyList.getRelativePath(path);
		}
		writer.write("ManagerProxyBegin");
		writer.newLine();
		writer.write("Name=" + nz(getName()));
		writer.newLine();
		writer.write("Description=" + nz(getDescription()).replace('\n', '|'));
		writer.newLine();
		writer.write("Path=" + nz(path));
		writer.newLine();
		writer.write("Class=" + nz(_className));
		writer.newLine();
		writer.write("Index=" + _index);
		writer.newLine();
		writer.write("ManagerProxyEnd");
		writer.newLine();
	}

	private static String nz(String s)
	{
		return s == null ? "" : s;
	}

	private static long fileTime(Manager m)
	{
		String path = m.getIdentifier() == null ? null : m.getIdentifier().getPath();
		return path == null ? 0 : new File(path).lastModified();
	}

	/** The file of this manager, when opened. */
	public HecFile getFile()
	{
		return _id == null ? null : _id.getFile();
	}

	public String toString()
	{
		return getName();
	}
}
