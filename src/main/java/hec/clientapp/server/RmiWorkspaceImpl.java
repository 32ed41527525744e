/*
 * Server-side workspace object. It holds a workspace's identifier, name, users and lock holder,
 * map identifiers, extents, coordinate info and a ManagerProxyList. It reads and writes a text
 * workspace file of "key=value" lines with MapBegin/MapEnd and ManagerProxyBegin/ManagerProxyEnd
 * blocks. Unit system, time zone, workspace path, data list container and next manager index come
 * from the parent when the parent is an RmiWorkspaceImpl in this JVM, and fall back to fixed
 * defaults otherwise. Most mutators set _modified, which only saveWorkspace or an explicit
 * setModified clears. Manager calls that name a model go through getChildWorkspace to this
 * workspace's proxy list or a sibling's. Compute messages go to a client's RmiProgress and fall
 * back to standard output.
 */
package hec.clientapp.server;

import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.rmi.csinterface.ComputableRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWkspCallBack;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.FilePath;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.map.MapIdentifier;
import hec.map.WorldRect;
import hec.map.transform.CoordinateInfo;
import hec.model.AltItem;
import hec.model.ComputeCanceledCallback;
import hec.model.DataList;
import hec.model.WkspExportOptions;
import hec.util.ExportResults;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.server.PortableRmiObject;
import mil.army.usace.hec.rmi.server.RMIComputeCanceledCallbackImpl;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.NestingException;
import rma.util.RMAIO;

/**
 * The server side of a model's workspace (the "rss", "w2", ... child of a watershed): its file
 * (identifier), the proxies of its managers, maps, users and extents. Subclasses read and write
 * their workspace file (readConfiguration, writeConfiguration) using the helpers here; the base
 * workspace of the watershed (HecRmiWorkspaceImpl) holds the children, the units and the time
 * zone, and the children ask it for those.
 */
public class RmiWorkspaceImpl extends PortableRmiObject implements ComputableRmiWorkspace, ManagerProxyListContainer
{
	/** Workspace type to the class of its workspace, e.g. "w2" to the W2 workspace class. */
	/** Set when the workspace works in another folder than its file's. */
	private String _workspacePath;
	/**
	 * Static, so it is shared by all workspaces in the JVM, and guarded by synchronizing on the
	 * map itself. Keys are stored lowercased, so type lookups ignore case.
	 */
	private static final Map<String, String> _childWorkspaceMappings = new HashMap<>();

	/**
	 * Its path is the workspace file. saveWorkspace replaces the whole identifier when it has to
	 * create that file.
	 */
	protected Identifier identifier = new Identifier();
	protected String _typeOfWorkspace = "";
	protected String _name = "";
	/**
	 * Sent as the client id in file manager and application calls. checkUser lets everyone in
	 * while it equals UNLOCKED.
	 */
	protected String _lockedBy = UNLOCKED;
	/**
	 * When false, setComputeCanceler exports the canceler so a remote client can call it back.
	 */
	protected boolean _local = true;
	protected String stringUrl = "";
	protected int _port;
	protected Vector _listOfUsers = new Vector();
	protected Vector _mapIdentifiers = new Vector();
	protected WorldRect _extents = new WorldRect(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
			Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	protected ManagerProxyList _managerProxys;
	protected RmiWorkspace _parentWorkspace;
	protected RmiAppImpl _rmiApp;
	protected boolean _modified = false;
	private CoordinateInfo _coordInfo;
	private boolean _growToExtents = false;
	private String _error;
	private String _iconQualityInformation = "";
	/**
	 * Kept exactly as the last setManagerOrder call gave it, and copied both in and out.
	 */
	private List _managerOrder = new ArrayList();
	private final Vector<RmiWkspCallBack> _callBacks = new Vector<>();

	public RmiWorkspaceImpl(int port) throws RemoteException
	{
		super();
		_port = port;
		// Binds the proxy list to this workspace, which serves as its ManagerProxyListContainer.
		_managerProxys = new ManagerProxyList(this);
		_managerProxys.setContainer(this);
	}

	public static void addChildWorkspaceMapping(String workspaceType, String className)
	{
		synchronized (_childWorkspaceMappings)
		{
			_childWorkspaceMappings.put(workspaceType.toLowerCase(), className);
		}
	}

	/** The class of the workspaces of a type, null when none is mapped. */
	public static String getChildWorkspaceClass(String workspaceType)
	{
		synchronized (_childWorkspaceMappings)
		{
			// A null type gives null instead of failing in toLowerCase.
			return workspaceType == null ? null : _childWorkspaceMappings.get(workspaceType.toLowerCase());
		}
	}

	public void addWorkspaceMapping(String workspaceType, String mappingClass)
	{
		addChildWorkspaceMapping(workspaceType, mappingClass);
	}

	// ---- identity --------------------------------------------------------------------------

	public Identifier getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String clientId, Identifier wkspIdent)
	{
		identifier = wkspIdent;
		// The identifier is always replaced, but _name changes only when the new identifier has a
		// non-empty name.
		if (wkspIdent != null && wkspIdent.getName() != null && !wkspIdent.getName().isEmpty())
		{
			_name = wkspIdent.getName();
		}
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public void changeName(String clientId, String newName)
	{
		setName(newName);
		// Keeps the identifier's name in step with _name, because the identifier is what
		// saveWorkspace carries to a newly created file.
		identifier.setName(newName);
		setModified(true);
	}

	public String getDescription()
	{
		// A missing description becomes "", so writeConfiguration writes "WorkspaceDescription="
		// rather than the text null.
		return identifier.getDescription() == null ? "" : identifier.getDescription();
	}

	public void setDescription(String clientId, String description)
	{
		identifier.setDescription(description);
		setModified(true);
	}

	public String getTitleName()
	{
		return getName();
	}

	public String getParentTitleName() throws RemoteException
	{
		return _parentWorkspace == null ? getTitleName() : _parentWorkspace.getTitleName();
	}

	public String getWorkspaceType()
	{
		return _typeOfWorkspace;
	}

	public String getWorkspaceFile()
	{
		return identifier.getPath();
	}

	public String getUrl()
	{
		// The prefix and name are joined with no separator: prefix "p/" and name "W" give "p/W".
		return stringUrl + getName();
	}

	public void setParentWorkspace(RmiWorkspace parent)
	{
		_parentWorkspace = parent;
	}

	public RmiWorkspace getParentWorkspace()
	{
		return _parentWorkspace;
	}

	public RmiAppImpl getRmiApp()
	{
		// Lookup order: this workspace's own app, then the local parent's chain, then
		// RmiAppImpl.getApp(). A remote parent is skipped.
		if (_rmiApp == null && _parentWorkspace instanceof RmiWorkspaceImpl)
		{
			return ((RmiWorkspaceImpl) _parentWorkspace).getRmiApp();
		}
		return _rmiApp != null ? _rmiApp : RmiAppImpl.getApp();
	}

	public void setRmiApp(RmiAppImpl app)
	{
		_rmiApp = app;
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	// ---- things the base workspace keeps ------------------------------------------------------

	/** The parent as a local workspace, when it runs in this JVM. */
	private RmiWorkspaceImpl localParent()
	{
		// A remote parent (a stub) counts as no parent here, so the delegating getters below
		// return their defaults in that case.
		return _parentWorkspace instanceof RmiWorkspaceImpl ? (RmiWorkspaceImpl) _parentWorkspace : null;
	}

	public int getUnitSystem()
	{
		RmiWorkspaceImpl p = localParent();
		// With no local parent the defaults are unit system 1, offset 0, the GMT zone, and null
		// units and version.
		return p == null ? 1 : p.getUnitSystem();
	}

	public int getGmtOffset()
	{
		RmiWorkspaceImpl p = localParent();
		return p == null ? 0 : p.getGmtOffset();
	}

	public TimeZone getTimeZone()
	{
		RmiWorkspaceImpl p = localParent();
		return p == null ? TimeZone.getTimeZone("GMT") : p.getTimeZone();
	}

	public String getStreamAlignmentUnits()
	{
		RmiWorkspaceImpl p = localParent();
		return p == null ? null : p.getStreamAlignmentUnits();
	}

	public void setStreamAlignmentUnits(String units)
	{
		RmiWorkspaceImpl p = localParent();
		if (p != null)
		{
			// With no local parent the units are dropped, because this class keeps no value of its
			// own.
			p.setStreamAlignmentUnits(units);
		}
	}

	public String getWorkspaceVersion()
	{
		RmiWorkspaceImpl p = localParent();
		return p == null ? null : p.getWorkspaceVersion();
	}

	public int getNextManagerIndex()
	{
		RmiWorkspaceImpl p = localParent();
		if (p != null)
		{
			return p.getNextManagerIndex();
		}
		// Used only without a local parent: one past the highest proxy index. Indices 0 and 3 give
		// 4, and an empty list gives 0.
		int max = -1;
		for (ManagerProxy mp : _managerProxys)
		{
			max = Math.max(max, mp.getIndex());
		}
		return max + 1;
	}

	public String getProperty(String name)
	{
		return null;
	}

	// ---- paths ---------------------------------------------------------------------------

	/** The watershed folder: the folder of the base workspace's file. */
	public String getWorkspacePath()
	{
		// Order: a path set on this workspace, then the local parent's path, then the folder of
		// this workspace's own file. A set path on a child therefore wins over its parent's.
		if (_workspacePath != null)
		{
			return _workspacePath;
		}
		RmiWorkspaceImpl p = localParent();
		if (p != null)
		{
			return p.getWorkspacePath();
		}
		if (identifier == null || identifier.getPath() == null)
		{
			return null;
		}
		File parent = new File(identifier.getPath()).getAbsoluteFile().getParentFile();
		// Backslashes become forward slashes, so the path can be joined with "/" and compared by
		// prefix. "/data/shed/base.wksp" gives "/data/shed".
		return parent == null ? null : parent.getPath().replace('\\', '/');
	}

	/** Puts the workspace in another folder than its file's. */
	public void setWorkspacePath(String path)
	{
		_workspacePath = path;
	}

	/** The folder the workspace works in. */
	public void setWorkingDirectory(String dir)
	{
		setWorkspacePath(dir);
	}

	public boolean isFullPath(String path)
	{
		// A leading "/" counts as a full path even where File.isAbsolute needs a drive, which
		// matches the forward-slash paths this class builds.
		return path != null && (new File(path).isAbsolute() || path.startsWith("/"));
	}

	public String makeAbsolutePath(String relativePath)
	{
		if (relativePath == null || relativePath.isEmpty() || isFullPath(relativePath))
		{
			// Null, empty and full paths come back unchanged.
			return relativePath;
		}
		String base = getWorkspacePath();
		// "maps\a.shp" with base "/data/shed" gives "/data/shed/maps/a.shp". With no base the
		// input is returned as it was, backslashes included.
		return base == null ? relativePath : base + "/" + relativePath.replace('\\', '/');
	}

	public String getRelativePath(String path)
	{
		String base = getWorkspacePath();
		if (path == null || base == null)
		{
			return path;
		}
		String p = path.replace('\\', '/');
		// The "/" appended to the base stops "/data/shedX/a" from matching "/data/shed". A path
		// outside the base is returned with forward slashes and otherwise unchanged.
		if (p.startsWith(base + "/"))
		{
			return p.substring(base.length() + 1);
		}
		return p;
	}

	public String lnSeparator()
	{
		return System.lineSeparator();
	}

	public long getCurrentTime()
	{
		return System.currentTimeMillis();
	}

	// ---- files ---------------------------------------------------------------------------

	public RmiFileManager getFileManager()
	{
		return getRmiApp().getFileManager();
	}

	public RemoteWrapper getDSSFileManager() throws RemoteException
	{
		return new RemoteWrapper(getRmiApp().getDSSFileManager());
	}

	/** The files of the workspace folder with the given extension. */
	public String[] list(String fileType) throws RemoteException
	{
		return list(fileType, getWorkspacePath());
	}

	public String[] list(String fileType, String absDirPath) throws RemoteException
	{
		// "dss" and ".dss" both give "*.dss". A null or empty type lists everything with "*".
		String pattern = fileType == null || fileType.isEmpty() ? "*" : "*" + (fileType.startsWith(".") ? fileType : "." + fileType);
		return getFileManager().list(absDirPath, pattern);
	}

	public Identifier openFile(String fileName, Identifier wkspIdent) throws RemoteException
	{
		// A relative name is resolved against the workspace folder, and _lockedBy goes to the file
		// manager as the client id.
		return getFileManager().openFile(_lockedBy, new Identifier(makeAbsolutePath(fileName)));
	}

	public Identifier newFile(String fileName, Identifier wkspIdent) throws RemoteException
	{
		return getFileManager().newFile(_lockedBy, new Identifier(makeAbsolutePath(fileName)));
	}

	@Deprecated
	public Identifier openFile(String fileName, String fileType) throws RemoteException
	{
		return openFile(fileName, identifier);
	}

	public boolean deleteFile(String fileName, Identifier wkspIdent) throws RemoteException
	{
		return getFileManager().deleteFile(makeAbsolutePath(fileName));
	}

	/** Copies the file targetName (relative) from the folder of one workspace file to another's. */
	public boolean copyFile(String targetName, Identifier oldWkspIdent, Identifier newWkspIdent) throws RemoteException
	{
		if (oldWkspIdent == null || newWkspIdent == null)
		{
			return false;
		}
		// Paths resolve against the folder of each workspace file, not getWorkspacePath: old
		// "/a/x.w", new "/b/y.w" and target "m/f" copy "/a/m/f" to "/b/m/f".
		File from = new File(new File(oldWkspIdent.getPath()).getAbsoluteFile().getParentFile(), targetName);
		File to = new File(new File(newWkspIdent.getPath()).getAbsoluteFile().getParentFile(), targetName);
		return getFileManager().copyFile(new Identifier(from.getPath()), new Identifier(to.getPath()));
	}

	public Vector getRemoteFileIDList(String targetName, String fileType, String absDirPath) throws RemoteException
	{
		// fileType is appended as given, with no dot added as list adds one. A null target with
		// ".dss" gives "*.dss". A null folder means the workspace folder.
		String pattern = (targetName == null || targetName.isEmpty() ? "*" : targetName) + (fileType == null ? "" : fileType);
		return getFileManager().getRemoteFileIDList(_lockedBy, absDirPath == null ? getWorkspacePath() : absDirPath, pattern);
	}

	public Vector getModelInputPathnames(String programName)
	{
		return new Vector();
	}

	// ---- users ----------------------------------------------------------------------------

	public String getLockedBy()
	{
		return _lockedBy;
	}

	public boolean addUser(String name)
	{
		// Null and duplicate names are rejected with false, so each user appears once.
		if (name == null || _listOfUsers.contains(name))
		{
			return false;
		}
		_listOfUsers.add(name);
		return true;
	}

	public void removeUser(String name)
	{
		_listOfUsers.remove(name);
	}

	public Vector getUsers()
	{
		// Returns a copy, so callers cannot change the user list.
		return new Vector(_listOfUsers);
	}

	public boolean checkUser(String clientId)
	{
		// Access is granted while the workspace is unlocked, to listed users, and to the lock
		// holder.
		return UNLOCKED.equals(_lockedBy) || _listOfUsers.contains(clientId) || _lockedBy.equals(clientId);
	}

	public void addCallBack(RmiWkspCallBack clientObj)
	{
		_callBacks.add(clientObj);
	}

	public void removeCallBack(RmiWkspCallBack clientObj)
	{
		_callBacks.remove(clientObj);
	}

	public String getError()
	{
		return _error;
	}

	public void setError(String clientId, String error)
	{
		_error = error;
	}

	// ---- maps and extents ------------------------------------------------------------------

	public WorldRect getExtents()
	{
		return _extents;
	}

	public boolean setExtents(String clientId, WorldRect rect)
	{
		// The extents are replaced wholesale and the workspace is marked modified. The result is
		// always true.
		_extents = rect;
		setModified(true);
		return true;
	}

	public CoordinateInfo getCoordSys()
	{
		return _coordInfo;
	}

	public boolean setCoordSys(String clientId, CoordinateInfo coordInfo)
	{
		_coordInfo = coordInfo;
		setModified(true);
		return true;
	}

	public boolean getGrowToExtents()
	{
		return _growToExtents;
	}

	public boolean setGrowToExtents(String clientId, boolean value)
	{
		// Unlike extents and coordinates, this flag does not mark the workspace modified.
		_growToExtents = value;
		return true;
	}

	public String getIconQualityInformation()
	{
		return _iconQualityInformation;
	}

	public void setIconQualityInformation(String clientId)
	{
		_iconQualityInformation = clientId;
	}

	public boolean addMap(String clientId, MapIdentifier map)
	{
		// Duplicates are detected with MapIdentifier.equals. A rejected map leaves the modified
		// flag alone.
		if (map == null || _mapIdentifiers.contains(map))
		{
			return false;
		}
		_mapIdentifiers.add(map);
		setModified(true);
		return true;
	}

	public boolean removeMap(String clientId, MapIdentifier map)
	{
		boolean removed = _mapIdentifiers.remove(map);
		// Marks the workspace modified only when something was removed, and never clears an
		// existing flag.
		setModified(removed || _modified);
		return removed;
	}

	public Vector getMaps()
	{
		return new Vector(_mapIdentifiers);
	}

	public boolean setMaps(String clientId, Vector maps)
	{
		// Copies the given maps, and treats null as an empty set.
		_mapIdentifiers = maps == null ? new Vector() : new Vector(maps);
		setModified(true);
		return true;
	}

	// ---- managers ----------------------------------------------------------------------------

	public ManagerProxyList getManagers()
	{
		return _managerProxys;
	}

	public void setManagers(String clientId, ManagerProxyList mpl)
	{
		if (mpl == _managerProxys)
		{
			// Passing the current list would otherwise empty it with clear() before copying from
			// it, losing every proxy.
			return;
		}
		_managerProxys.clear();
		if (mpl != null)
		{
			for (ManagerProxy mp : mpl)
			{
				// Each copied proxy is re-pointed at this workspace's list.
				mp.setProxyList(_managerProxys);
				_managerProxys.add(mp);
			}
		}
		setModified(true);
	}

	public Manager getManager(String className, Identifier manIdent)
	{
		try
		{
			// A RemoteException while loading becomes null, the same result as a manager that was
			// not found.
			return _managerProxys.loadManager(className, manIdent);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** Adds a proxy for a manager the workspace doesn't hold yet. */
	public void addManager(String clientId, ManagerProxy mp)
	{
		// Rejects null, a proxy already in the list, and a proxy whose identifier is already used.
		if (mp == null || _managerProxys.contains(mp) || _managerProxys.getManagerProxy(mp.getId()) != null)
		{
			return;
		}
		if (mp.getProxyList() != null && mp.getProxyList() != _managerProxys)
		{
			// a proxy of another list (a simulation's) stays in it, its path relative to that
			// list's folder; the workspace lists a proxy of its own, as it does for one sent to it
			ManagerProxy own = new ManagerProxy(mp.getClassName(), new Identifier(mp.getId()));
			// The replacement proxy keeps the original's index, so the numbering is unchanged.
			own.setIndex(mp.getIndex());
			mp = own;
		}
		mp.setProxyList(_managerProxys);
		// its managers reach this workspace itself, not a client's stub of it
		mp.setWorkspace(new RemoteWrapper(this));
		_managerProxys.add(mp);
		setModified(true);
	}

	public boolean removeManager(String clientId, Identifier id)
	{
		ManagerProxy mp = _managerProxys.getManagerProxy(id);
		if (mp == null)
		{
			return false;
		}
		_managerProxys.remove(mp);
		setModified(true);
		return true;
	}

	public void removeManager(String clientId, ManagerProxy mp)
	{
		// Tries removing the proxy object first, then falls back to matching its identifier.
		if (mp != null && (_managerProxys.remove(mp) || removeManager(clientId, mp.getId())))
		{
			setModified(true);
		}
	}

	public boolean renameManager(String clientId, String managerClassName, String oldName, int managerId, Identifier oldWkspIdent)
	{
		ManagerProxy mp = _managerProxys.getManagerProxy(managerClassName, managerId);
		if (mp == null)
		{
			return false;
		}
		setModified(true);
		return true;
	}

	public boolean setManagersModifiedTime(String clientId, Identifier manIdent, long time)
	{
		// Stores the time on the proxy only. It does not mark the workspace modified.
		ManagerProxy mp = _managerProxys.getManagerProxy(manIdent);
		if (mp == null)
		{
			return false;
		}
		mp.setLastModifiedTime(time);
		return true;
	}

	public long getManagersModifiedTime(Identifier manIdent)
	{
		ManagerProxy mp = _managerProxys.getManagerProxy(manIdent);
		// Unknown managers report 0.
		return mp == null ? 0 : mp.getLastModifiedTime();
	}

	public boolean setManagerOrder(String clientId, List identifiers)
	{
		// Stores a copy of the list. Null becomes an empty list.
		_managerOrder = identifiers == null ? new ArrayList() : new ArrayList(identifiers);
		return true;
	}

	public List getManagerOrder()
	{
		return new ArrayList(_managerOrder);
	}

	// ---- the manager proxy list container, for the model of this workspace and its siblings ----

	public ManagerProxyList getManagerProxyList(String model)
	{
		// Null, empty or this workspace's own type (ignoring case) select this list. Other models
		// are looked up as child workspaces, and only local ones yield a list. The callers below
		// turn a null list into an empty Vector, null or false.
		if (model == null || model.isEmpty() || model.equalsIgnoreCase(_typeOfWorkspace))
		{
			return _managerProxys;
		}
		RmiWorkspace child = getChildWorkspace(model);
		if (child instanceof RmiWorkspaceImpl && child != this)
		{
			return ((RmiWorkspaceImpl) child)._managerProxys;
		}
		return null;
	}

	public Vector<ManagerProxy> getManagerProxyList(String model, String className)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? new Vector<>() : list.getManagerProxyList(className);
	}

	public ManagerProxy getManagerProxy(String model, String className, long index)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.getManagerProxy(className, index);
	}

	public Vector<Identifier> getManagerIDList(String model, String className)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? new Vector<>() : list.getManagerIDList(className);
	}

	public Manager newManager(String model, String className)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.newManager(className);
	}

	public Manager openManager(Identifier id)
	{
		return _managerProxys.openManager(id);
	}

	public Manager openManager(String model, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.openManager(id);
	}

	public Manager openManager(String model, String path)
	{
		return openManager(model, new Identifier(path));
	}

	public Manager openManager(String model, String className, long index)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.openManager(className, index);
	}

	public boolean saveManager(String model, Manager manager)
	{
		ManagerProxyList list = getManagerProxyList(model);
		// Saves under UserId.getUserId(), the process's user, not a caller's client id.
		return list != null && list.saveManager(UserId.getUserId(), manager);
	}

	public boolean saveManagerAs(String model, Manager manager, Identifier newId)
	{
		ManagerProxyList list = getManagerProxyList(model);
		// The model name is passed on as the first argument of saveManagerAs.
		return list != null && list.saveManagerAs(model, manager, newId);
	}

	public boolean unloadManager(String model, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list != null && list.unloadManager(id);
	}

	/** Server workspaces hold no client data lists. */
	public DataList getCommonDataList(String objClass, String model)
	{
		return null;
	}

	// ---- child workspaces and data lists -----------------------------------------------------

	/** "" gives the base workspace; a model's name its workspace. */
	public RmiWorkspace getChildWorkspace(String model)
	{
		// A type match ignores case, and an empty type never matches. Otherwise the parent
		// answers, which is how one model finds a sibling: the "w2" workspace asking for "rss"
		// gets whatever its parent returns. A failed remote call gives null. Without a parent,
		// null or "" gives this workspace and anything else gives null.
		if (model != null && model.equalsIgnoreCase(_typeOfWorkspace) && !model.isEmpty())
		{
			return this;
		}
		if (_parentWorkspace != null)
		{
			try
			{
				return _parentWorkspace.getChildWorkspace(model);
			}
			catch (RemoteException e)
			{
				return null;
			}
		}
		return model == null || model.isEmpty() ? this : null;
	}

	public Vector getOpenChildWorkspaces()
	{
		RmiWorkspaceImpl p = localParent();
		// Without a local parent the result is an empty Vector.
		return p == null ? new Vector() : p.getOpenChildWorkspaces();
	}

	/** The data lists of the watershed, kept by the base workspace. */
	public RmiDataListContainer getDataListContainer()
	{
		RmiWorkspaceImpl p = localParent();
		// Without a local parent the result is null. The container lives with the base workspace.
		return p == null ? null : p.getDataListContainer();
	}

	public RmiDataListContainer getDataList()
	{
		return getDataListContainer();
	}

	public RmiDataListContainer createDataListContainer() throws RemoteException
	{
		// Builds a new container bound to this workspace on every call, and does not keep it.
		return new RmiDataListContainerImpl(this);
	}

	/** Makes sure the container has the data lists of this kind of workspace: none here. */
	public void createDefaultDataLists(RmiDataListContainer container)
	{
		createDefaultDataLists(container, new String[0]);
	}

	/** Makes sure the container has a data list for each of the data classes. */
	public void createDefaultDataLists(RmiDataListContainer container, String[] dataClasses)
	{
		if (container == null || dataClasses == null)
		{
			return;
		}
		for (String cls : dataClasses)
		{
			try
			{
				// getDataList creates the list on first use. A missing mapping or a remote failure
				// is printed, and the loop goes on to the next class.
				RmiDataList list = container.getDataList(cls);
				if (list == null)
				{
					System.out.println(getClass().getSimpleName() + ": no data list class for " + cls);
				}
			}
			catch (RemoteException e)
			{
				System.out.println(getClass().getSimpleName() + ": can't create the data list for " + cls + " " + e);
			}
		}
	}

	// ---- load, save, close ------------------------------------------------------------------

	/** Reads the workspace file; false when there is none. */
	public boolean load()
	{
		HecFile file = identifier.getFile();
		if (file == null)
		{
			// Returns false only when there is no file. An unreadable file still returns true,
			// because readConfiguration just returns.
			return false;
		}
		readConfiguration(file);
		return true;
	}

	/** Reads the workspace file; subclasses read their own entries. */
	protected synchronized void readConfiguration(HecFile file)
	{
		if (file == null || !file.canRead())
		{
			return;
		}
		try (BufferedReader reader = file.getBufferedReader())
		{
			String line;
			// A null reader ends the loop at once.
			while (reader != null && (line = reader.readLine()) != null)
			{
				line = line.trim();
				// Block markers are found anywhere in the trimmed line. The block readers consume
				// lines through their end markers, so this loop resumes after each block.
				if (line.indexOf("MapBegin") >= 0)
				{
					readMap(reader);
				}
				else if (line.indexOf("ManagerProxyBegin") >= 0)
				{
					readManagerProxy(reader);
				}
				else if ("WorkspaceName".equals(RMAIO.getType(line, "=")))
				{
					setName(RMAIO.getParam(line, "="));
					identifier.setName(getName());
				}
				else if ("WorkspaceDescription".equals(RMAIO.getType(line, "=")))
				{
					identifier.setDescription(RMAIO.getParam(line, "="));
				}
			}
		}
		catch (IOException e)
		{
			// An I/O error stops the read and keeps whatever was read up to that point.
			System.out.println("Error reading workspace file " + file.getPath() + " " + e);
		}
	}

	/** Writes the workspace file; subclasses write their own entries. */
	protected synchronized void writeConfiguration(HecFile file) throws RemoteException
	{
		BufferedWriter writer = file.getBufferedWriter();
		if (writer == null)
		{
			// A missing writer fails before anything is written.
			throw new RemoteException("Can't write the workspace file " + file.getPath());
		}
		try
		{
			// Writes the name, the description, the map blocks and then one block per proxy. The
			// reader finds these by their keys and markers.
			lineWrite(writer, "WorkspaceName=" + getName());
			lineWrite(writer, "WorkspaceDescription=" + getDescription());
			writeMaps(writer);
			for (ManagerProxy mp : _managerProxys)
			{
				mp.write(writer);
			}
			writer.close();
			// The writer is closed before file.save, and an I/O failure in any step is rethrown as
			// a RemoteException.
			file.save();
		}
		catch (IOException e)
		{
			System.out.println("Error writing workspace file " + file.getPath() + " " + e);
			throw new RemoteException("Error writing workspace file " + file.getPath(), e);
		}
	}

	public void saveWorkspace(String clientId) throws RemoteException
	{
		HecFile file = identifier.getFile();
		if (file == null)
		{
			// With no file yet, the file manager creates one under the caller's id. The name and
			// description are copied onto the returned identifier before it replaces the current
			// one. A null result returns without writing, and _modified stays set.
			Identifier opened = getFileManager().newFile(clientId, identifier);
			if (opened == null)
			{
				return;
			}
			opened.setName(identifier.getName());
			opened.setDescription(identifier.getDescription());
			identifier = opened;
			file = identifier.getFile();
		}
		writeConfiguration(file);
		// Reached only when writeConfiguration did not throw.
		setModified(false);
	}

	public void closeWorkspace(String clientId) throws RemoteException
	{
		// The user stays listed if the save throws, because the removal comes after it.
		saveWorkspace(clientId);
		removeUser(clientId);
	}

	/** Writes the map blocks of the workspace file. */
	protected void writeMaps(BufferedWriter writer) throws IOException
	{
		for (int i = 0; i < _mapIdentifiers.size(); i++)
		{
			MapIdentifier map = (MapIdentifier) _mapIdentifiers.elementAt(i);
			// Each map block starts after a blank line.
			lineWrite(writer, "");
			lineWrite(writer, "MapBegin");
			lineWrite(writer, "Name=" + map.getName());
			lineWrite(writer, "Description=" + map.getDescription());
			// The path is written relative to the workspace folder when it lies inside it. readMap
			// makes it absolute again.
			writePath(writer, map.getFile().getPath(), "Path=");
			lineWrite(writer, "Shown=" + map.getMapShown());
			lineWrite(writer, "Class=" + map.getClassName());
			lineWrite(writer, "MapEnd");
		}
	}

	/** Reads a map block up to its "MapEnd" line (GlyphDataRecord blocks in it are skipped). */
	protected void readMap(BufferedReader reader) throws IOException
	{
		String name = null;
		String description = null;
		String path = null;
		String className = null;
		boolean shown = true;
		String line;
		// Stops at the first line containing MapEnd or at end of file.
		while ((line = reader.readLine()) != null && line.trim().indexOf("MapEnd") < 0)
		{
			line = line.trim();
			if (line.indexOf("GlyphDataRecordBegin") >= 0)
			{
				// Discards every line through the matching GlyphDataRecordEnd.
				while ((line = reader.readLine()) != null && line.indexOf("GlyphDataRecordEnd") < 0)
				{
				}
				continue;
			}
			String type = RMAIO.getType(line, "=");
			String param = RMAIO.getParam(line, "=");
			if ("Name".equals(type))
			{
				name = param;
			}
			else if ("Description".equals(type))
			{
				description = param;
			}
			else if ("Path".equals(type))
			{
				path = makeAbsolutePath(param);
			}
			else if ("Shown".equals(type))
			{
				// Boolean.parseBoolean gives false for anything but "true" in any case. A block
				// without a Shown line keeps the default true.
				shown = Boolean.parseBoolean(param);
			}
			else if ("Class".equals(type))
			{
				className = param;
			}
		}
		if (path != null)
		{
			// A map block without a Path line is dropped.
			MapIdentifier map = new MapIdentifier(path, new HecFileImpl(new FilePath(path)));
			map.setName(name);
			map.setDescription(description);
			map.setMapShown(shown);
			map.setClassName(className);
			_mapIdentifiers.add(map);
		}
	}

	/**
	 * Reads a manager proxy block (see ManagerProxy) up to its "ManagerProxyEnd" line and adds the
	 * proxy; the path is made absolute.
	 */
	protected void readManagerProxy(BufferedReader reader) throws IOException
	{
		String name = null;
		String description = null;
		String path = null;
		String className = null;
		int index = -1;
		String line;
		// The end marker is checked on the untrimmed line, but indexOf finds it despite any
		// indentation.
		while ((line = reader.readLine()) != null && line.indexOf("ManagerProxyEnd") < 0)
		{
			line = line.trim();
			String type = RMAIO.getType(line, "=");
			String param = RMAIO.getParam(line, "=");
			if ("Name".equals(type))
			{
				name = param;
			}
			else if ("Description".equals(type))
			{
				// A "|" stored in the file is turned back into a line break.
				description = param.replace('|', '\n');
			}
			else if ("Path".equals(type))
			{
				path = param;
			}
			else if ("Class".equals(type))
			{
				className = param;
			}
			else if ("Index".equals(type))
			{
				// Calls RMAIO.parseInt with -1 as its fallback, and -1 is also the index when the
				// block has no Index line.
				index = RMAIO.parseInt(param, -1);
			}
		}
		if (path == null || path.isEmpty())
		{
			// A block with no path adds no proxy.
			return;
		}
		Identifier id = new Identifier(makeAbsolutePath(path));
		id.setName(name);
		id.setDescription(description);
		ManagerProxy mp = new ManagerProxy(className, id);
		mp.setIndex(index);
		mp.setProxyList(_managerProxys);
		// Wired the same way as addManager: the proxy gets this list and this workspace itself
		// rather than a client's stub.
		mp.setWorkspace(new RemoteWrapper(this));
		_managerProxys.add(mp);
	}

	protected void lineWrite(BufferedWriter writer, String line) throws IOException
	{
		writer.write(line);
		// BufferedWriter.newLine writes the platform's line separator.
		writer.newLine();
	}

	/** Writes prefix and the path, relative to the workspace when it lies in it. */
	protected void writePath(BufferedWriter writer, String path, String prefix) throws IOException
	{
		lineWrite(writer, prefix + getRelativePath(path));
	}

	// ---- computing -------------------------------------------------------------------------

	/** A workspace computes nothing itself; the models' workspaces do. */
	public int computeAlternative(ComputeInfo computeInfo) throws RemoteException, NestingException
	{
		printErrorMessage(computeInfo == null ? null : computeInfo.uiWrapper, getWorkspaceType() + " workspace can't compute");
		return 2;
	}

	/** Lets the client of uiWrapper cancel the compute of callback. */
	protected RMIComputeCanceledCallbackImpl setComputeCanceler(RemoteWrapper uiWrapper, ComputeCanceledCallback callback)
	{
		RmiProgress progress = progress(uiWrapper);
		if (progress == null)
		{
			return null;
		}
		try
		{
			RMIComputeCanceledCallbackImpl canceler = new RMIComputeCanceledCallbackImpl(callback);
			// Exporting lets a client in another JVM call back into the canceler.
			if (!_local)
			{
				canceler.exportServer();
			}
			progress.setComputeCanceledCallback(canceler);
			return canceler;
		}
		catch (RemoteException e)
		{
			// Any failure gives null, which removeComputeCanceler treats as nothing to remove.
			return null;
		}
	}

	protected void removeComputeCanceler(RemoteWrapper uiWrapper, RMIComputeCanceledCallbackImpl canceler)
	{
		RmiProgress progress = progress(uiWrapper);
		if (progress != null && canceler != null)
		{
			try
			{
				// Clears whatever callback the progress holds. The canceler argument is only
				// checked for null.
				progress.setComputeCanceledCallback(null);
			}
			catch (RemoteException e)
			{
				// the client is gone
			}
		}
	}

	private static RmiProgress progress(RemoteWrapper uiWrapper)
	{
		// Only a remote that is an RmiProgress counts. Otherwise the result is null and the
		// message methods fall back as described.
		return uiWrapper != null && uiWrapper.getRemote() instanceof RmiProgress ? (RmiProgress) uiWrapper.getRemote() : null;
	}

	protected void setProgress(RemoteWrapper uiWrapper, int percent)
	{
		RmiProgress p = progress(uiWrapper);
		try
		{
			if (p != null)
			{
				p.setProgress(percent);
			}
		}
		catch (RemoteException e)
		{
			// progress that can't be sent is dropped
		}
	}

	protected void printMessage(RemoteWrapper uiWrapper, String msg)
	{
		RmiProgress p = progress(uiWrapper);
		try
		{
			if (p != null)
			{
				p.printMessage(msg);
				// A message that was delivered stops here. With no progress, or after a
				// RemoteException, it goes to standard output.
				return;
			}
		}
		catch (RemoteException e)
		{
			// fall through to standard output
		}
		System.out.println(msg);
	}

	protected void printLogMessage(RemoteWrapper uiWrapper, String msg)
	{
		RmiProgress p = progress(uiWrapper);
		try
		{
			if (p != null)
			{
				// Log lines have no fallback: without a progress, or when sending fails, they are
				// not shown.
				p.printLogMessage(msg);
			}
		}
		catch (RemoteException e)
		{
			// a log line that can't be sent is dropped
		}
	}

	protected void printWarningMessage(RemoteWrapper uiWrapper, String msg)
	{
		RmiProgress p = progress(uiWrapper);
		try
		{
			if (p != null)
			{
				p.printWarningMessage(msg);
				return;
			}
		}
		catch (RemoteException e)
		{
			// fall through to standard output
		}
		System.out.println(msg);
	}

	protected void printErrorMessage(RemoteWrapper uiWrapper, String msg)
	{
		RmiProgress p = progress(uiWrapper);
		try
		{
			if (p != null)
			{
				p.printErrorMessage(msg);
				return;
			}
		}
		catch (RemoteException e)
		{
			// fall through to standard output
		}
		System.out.println(msg);
	}

	// ---- workspaces through the application ---------------------------------------------------

	public RmiWorkspace openWorkspace(Identifier wkspIdent, String workspacePathname) throws RemoteException
	{
		// _lockedBy goes to the application as the client id, and the last two arguments are null.
		return getRmiApp().openWorkspace(_lockedBy, wkspIdent, null, null);
	}

	public RmiWorkspace newWorkspace(Identifier wkspIdent, String workspacePathname) throws RemoteException
	{
		return getRmiApp().newWorkspace(_lockedBy, wkspIdent, null, null);
	}

	/** Copying alternatives between workspaces is not supported; null is returned. */
	public AltItem copyModelAltTo(String origAltWorkspaceName, String newWorkspacePath, String newAltWorkspaceName,
			AltItem currentModelAlt, String newModelAltName)
	{
		return null;
	}

	/** Exporting a workspace is not supported; null is returned. */
	public ExportResults export(WkspExportOptions wkspExportOptions)
	{
		return null;
	}
}
