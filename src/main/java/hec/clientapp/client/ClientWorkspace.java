/*
 * Acts as the client's handle on an open watershed, held as a remote workspace inside a
 * RemoteWrapper. Most getters forward to the server, and on a RemoteException they return a
 * fallback instead of throwing. Manager proxy lists are fetched from each model's child workspace
 * on first use, linked back to this object and cached by lowercased model name. Creating, opening,
 * saving, renaming and deleting managers go through those lists. Saving, renaming and deleting
 * then end by saving the model's workspace file. close drops every loaded manager, clears the
 * cache and closes the watershed on the server.
 */
package hec.clientapp.client;

import hec.clientapp.io.WatershedInfoFile;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.DataList;
import hec.script.ScriptManager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.Modifiable;
import rma.util.RMAIO;

/**
 * The client's view of an open watershed: the base workspace on the server (getData) and, per
 * model ("rss", ...), its workspace and manager proxy list. Managers are created, opened, saved and
 * deleted through here; their files are read and written through the server's file manager.
 */
public class ClientWorkspace implements ManagerProxyListContainer, Modifiable
{
	/**
	 * Gives the current user for server calls, posts errors and builds the data list container.
	 */
	protected ClientApp _app;
	/**
	 * getData unwraps this on every call and returns null when it is null.
	 */
	protected RemoteWrapper _wrapper;
	/**
	 * Keyed by the lowercased model name, with "" for the watershed's own list.
	 * getManagerProxyList fills it, and only close empties it.
	 */
	private final Map<String, ManagerProxyList> _proxyLists = new HashMap<>();
	private DataListContainer _dataListContainer;
	private WatershedInfoFile _watershedInfoFile;
	private ScriptManager _scriptManager;
	/**
	 * Covers the workspace alone; isModified also checks the loaded managers. Only a successful
	 * saveWorkspace clears it.
	 */
	private boolean _modified = false;

	public ClientWorkspace(ClientApp app, RemoteWrapper wrapper)
	{
		_app = app;
		_wrapper = wrapper;
	}

	/**
	 * Wraps the remote workspace in a new RemoteWrapper, so both constructors store the same kind
	 * of handle.
	 */
	public ClientWorkspace(ClientApp app, RmiWorkspace workspace)
	{
		this(app, new RemoteWrapper(workspace));
	}

	/** The base workspace of the watershed on the server. */
	public RmiWorkspace getData()
	{
		return _wrapper == null ? null : (RmiWorkspace) _wrapper.getRemote();
	}

	public RemoteWrapper getWrapper()
	{
		return _wrapper;
	}

	// ---- what the watershed is ----------------------------------------------------------------

	public Identifier getIdentifier()
	{
		// This getter and those after it return a fallback value on a RemoteException, so callers
		// must expect null or a default instead of an exception.
		try
		{
			return getData().getIdentifier();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public String getName()
	{
		try
		{
			return getData().getName();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public String getTitleName()
	{
		try
		{
			return getData().getTitleName();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public String getDescription()
	{
		try
		{
			return getData().getDescription();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** 1 English, 2 SI. */
	public int getUnitSystem()
	{
		try
		{
			return getData().getUnitSystem();
		}
		catch (RemoteException e)
		{
			// The fallback 1 reports English units when the server can't be reached.
			return 1;
		}
	}

	/** Hours from GMT. */
	public int getGmtOffset()
	{
		try
		{
			return getData().getGmtOffset();
		}
		catch (RemoteException e)
		{
			// The fallback offset 0 matches the GMT zone that getTimeZone falls back to.
			return 0;
		}
	}

	public TimeZone getTimeZone()
	{
		try
		{
			return getData().getTimeZone();
		}
		catch (RemoteException e)
		{
			return TimeZone.getTimeZone("GMT");
		}
	}

	public TimeZone getWatershedTimeZone()
	{
		return getTimeZone();
	}

	public String getWorkspacePath()
	{
		try
		{
			return getData().getWorkspacePath();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public String makeAbsolutePath(String relativePath)
	{
		try
		{
			return getData().makeAbsolutePath(relativePath);
		}
		catch (RemoteException e)
		{
			// When the server can't be reached, the path comes back unchanged, so it stays
			// relative.
			return relativePath;
		}
	}

	public String getRelativePath(String path)
	{
		try
		{
			return getData().getRelativePath(path);
		}
		catch (RemoteException e)
		{
			return path;
		}
	}

	/** The workspace file of a model ("" for the watershed's own). */
	public String getWorkspaceConfigFile(String model)
	{
		// getChildWorkspace has already posted any error, so here a null only passes on.
		RmiWorkspace w = getChildWorkspace(model);
		try
		{
			return w == null ? null : w.getWorkspaceFile();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public RmiWorkspace getChildWorkspace(String model)
	{
		try
		{
			// Normalizes the model name, so "RSS", "rss" and "Rss" all reach the same child, and
			// null becomes the watershed's own "".
			return getData().getChildWorkspace(model == null ? "" : model.toLowerCase());
		}
		catch (RemoteException e)
		{
			// This is the only getter here that tells the user about a failure; the others fail
			// silently.
			_app.postError("Failed to reach the " + model + " workspace: " + e, "Workspace Error");
			return null;
		}
	}

	// ---- files -----------------------------------------------------------------------------

	public RmiFileManager getFileManager()
	{
		try
		{
			return getData().getFileManager();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public DSSManager getDssFileManager()
	{
		try
		{
			RemoteWrapper w = getData().getDSSFileManager();
			return w == null ? null : (DSSManager) w.getRemote();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** The identifier with its file, opened through the file manager; null when it doesn't exist. */
	public Identifier openRemoteFileID(Identifier id)
	{
		try
		{
			// Opens the file as the application's current user.
			return getFileManager().openFile(_app.getUser(), id);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** The identifier with its file, created through the file manager. */
	public Identifier newRemoteFileID(Identifier id)
	{
		try
		{
			return getFileManager().newFile(_app.getUser(), id);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public WatershedInfoFile getWatershedInfoFile()
	{
		if (_watershedInfoFile == null)
		{
			_watershedInfoFile = new WatershedInfoFile();
		}
		return _watershedInfoFile;
	}

	public ScriptManager getScriptManager()
	{
		if (_scriptManager == null)
		{
			_scriptManager = new ScriptManager(this);
		}
		return _scriptManager;
	}

	// ---- data lists ---------------------------------------------------------------------------

	public DataListContainer getDataListContainer()
	{
		if (_dataListContainer == null)
		{
			try
			{
				// Nothing is cached when this call fails, so the next call tries the server again.
				RmiDataListContainer rmi = getData().getDataList();
				_dataListContainer = _app.getDataListContainer(rmi);
			}
			catch (RemoteException e)
			{
				return null;
			}
		}
		return _dataListContainer;
	}

	public DataList getCommonDataList(String objClass, String model)
	{
		DataListContainer c = getDataListContainer();
		return c == null ? null : c.getDataList(objClass, model);
	}

	// ---- managers -----------------------------------------------------------------------------

	/** The manager proxy list of a model; "" is the watershed's own. */
	public synchronized ManagerProxyList getManagerProxyList(String model)
	{
		// Uses the same normalization as getChildWorkspace, so cached keys and child workspaces
		// match.
		String key = model == null ? "" : model.toLowerCase();
		ManagerProxyList list = _proxyLists.get(key);
		if (list != null)
		{
			return list;
		}
		RmiWorkspace w = getChildWorkspace(key);
		if (w == null)
		{
			return null;
		}
		try
		{
			list = w.getManagers();
		}
		catch (RemoteException e)
		{
			return null;
		}
		// A failed or null fetch is not cached, so a later call asks the server again.
		if (list == null)
		{
			return null;
		}
		// Links the list to its workspace, its model key and this container, and links each proxy
		// to the list, all before the list is cached.
		list.setWorkspace(w);
		list.setModel(key);
		list.setContainer(this);
		for (ManagerProxy mp : list)
		{
			mp.setProxyList(list);
		}
		// The method is synchronized, so two concurrent first calls for one model run one after
		// the other. The second call then finds the cached list instead of fetching another.
		_proxyLists.put(key, list);
		return list;
	}

	public ManagerProxyList getManagerProxyList()
	{
		return getManagerProxyList("");
	}

	public Vector<ManagerProxy> getManagerProxyList(String model, String className)
	{
		ManagerProxyList list = getManagerProxyList(model);
		// Returns an empty Vector rather than null when the model's list is unavailable.
		return list == null ? new Vector<>() : list.getManagerProxyList(className);
	}

	public ManagerProxy getManagerProxy(String model, String className, long index)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.getManagerProxy(className, index);
	}

	public ManagerProxy getManagerProxy(String model, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.getManagerProxy(id);
	}

	/** The proxy of the manager id names. */
	public ManagerProxy getManager(String model, Identifier id)
	{
		return getManagerProxy(model, id);
	}

	/** The identifiers of the managers of a class in the watershed's own list. */
	public Vector<Identifier> getManagerIDList(String className)
	{
		return getManagerIDList("", className);
	}

	public Vector<Identifier> getManagerIDList(String model, String className)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? new Vector<>() : list.getManagerIDList(className);
	}

	/**
	 * An identifier for a new manager's file: "watershed/model/name.ext", the name made a file
	 * name; the identifier keeps the name as given.
	 */
	public Identifier getManagerIdentifier(String model, String className, String name, String extension)
	{
		// Normalizes the extension: null or empty becomes ".", "rss" becomes ".rss", and ".rss"
		// stays as it is. For example, model "rss", name " Alt 1 " and extension "rss" give the
		// workspace path + "/rss/" + the converted "Alt 1" + ".rss". Unlike getManagerProxyList,
		// this does not lowercase the model.
		String ext = extension == null || extension.isEmpty() ? "." : extension.charAt(0) == '.' ? extension : "." + extension;
		String path = getWorkspacePath() + "/" + model + "/" + RMAIO.userNameToFileName(name.trim()) + ext;
		Identifier id = new Identifier(path);
		// The path is built from the trimmed name, but the identifier keeps the name untrimmed,
		// exactly as passed.
		id.setName(name);
		id.setClassName(className);
		return id;
	}

	public Manager newManager(String className)
	{
		return newManager("", className);
	}

	public Manager newManager(String model, String className)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.newManager(className);
	}

	/** Opens the manager of the watershed's own list. */
	public Manager openManager(Identifier id)
	{
		return openManager("", id);
	}

	public Manager openManager(String model, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.openManager(id);
	}

	/** Opens the manager of that class and index of the named model's list; null when none. */
	public Manager openManager(String model, String className, long index)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.openManager(className, index);
	}

	public Manager openManagerByName(String model, String className, String name)
	{
		ManagerProxyList list = getManagerProxyList(model);
		ManagerProxy mp = list == null ? null : list.getManagerProxyByName(className, name);
		return mp == null ? null : mp.openManager();
	}

	public Manager loadManager(String model, String className, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		try
		{
			return list == null ? null : list.loadManager(className, id);
		}
		catch (java.rmi.RemoteException e)
		{
			return null;
		}
	}

	public boolean unloadManager(String model, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list != null && list.unloadManager(id);
	}

	/** Saves a manager of the watershed's own list. */
	public boolean saveManager(Manager manager)
	{
		return saveManager("", manager);
	}

	public boolean saveManager(String model, Manager manager)
	{
		ManagerProxyList list = getManagerProxyList(model);
		if (list == null || manager == null)
		{
			return false;
		}
		// The list saves under the current user. The model's workspace file is written only when
		// that save succeeds.
		if (!list.saveManager(_app.getUser(), manager))
		{
			return false;
		}
		// saveWorkspaceFile also returns true when the model has no child workspace.
		return saveWorkspaceFile(model);
	}

	public boolean saveManagerAs(String model, Manager manager, Identifier newId)
	{
		ManagerProxyList list = getManagerProxyList(model);
		if (list == null || !list.saveManagerAs(model, manager, newId))
		{
			return false;
		}
		return saveWorkspaceFile(model);
	}

	/** Writes the content of source into the file of dest and reads it into dest. */
	public boolean saveManagerAs(String model, Manager source, Manager dest)
	{
		if (source == null || dest == null || dest.getIdentifier() == null)
		{
			return false;
		}
		Identifier id = dest.getIdentifier();
		// An identifier without a file first tries to open an existing one and creates a new file
		// only when that fails.
		if (id.getFile() == null)
		{
			Identifier opened = openRemoteFileID(id);
			if (opened == null)
			{
				opened = newRemoteFileID(id);
			}
			if (opened == null)
			{
				return false;
			}
			// The identifier returned by the server takes on dest's name and description before
			// replacing dest's.
			opened.setName(id.getName());
			opened.setDescription(id.getDescription());
			dest.setIdentifier(opened);
			id = opened;
		}
		// If writing fails, dest is not reread, so it keeps its current content.
		return source.writeFile(id) && dest.readFile(id);
	}

	/** Moves a manager to the file newId names, under newId's name. */
	public boolean renameManager(String model, Manager manager, Identifier newId)
	{
		ManagerProxyList list = getManagerProxyList(model);
		if (list == null || manager == null || newId == null)
		{
			return false;
		}
		// The old identifier is needed to find the proxy, to restore the manager if writing fails
		// and to delete the old file afterwards.
		Identifier oldId = manager.getIdentifier();
		// The proxy must be looked up before the manager's identifier is replaced below, because
		// the lookup uses the old identifier.
		ManagerProxy mp = list.getManagerProxy(oldId);
		Identifier opened = openRemoteFileID(newId);
		if (opened == null)
		{
			opened = newRemoteFileID(newId);
		}
		if (opened == null)
		{
			return false;
		}
		opened.setName(newId.getName());
		// If newId has no description, the manager's own description is used.
		opened.setDescription(newId.getDescription() != null ? newId.getDescription() : manager.getDescription());
		manager.setIdentifier(opened);
		manager.setName(opened.getName());
		if (!manager.writeFile(opened))
		{
			// Puts back the old identifier so the manager still points at its old file.
			manager.setIdentifier(oldId);
			return false;
		}
		manager.setModified(false);
		if (mp != null)
		{
			mp.setId(opened);
		}
		// The old file is deleted only when its path differs. If the paths match, deleting would
		// remove the file just written.
		boolean samePath = oldId != null && oldId.getPath() != null && oldId.getPath().equals(opened.getPath());
		if (!samePath && oldId != null && oldId.getPath() != null)
		{
			try
			{
				getFileManager().deleteFile(oldId.getPath());
			}
			catch (RemoteException e)
			{
				// the old file stays
			}
		}
		return saveWorkspaceFile(model);
	}

	public boolean deleteManager(String model, Identifier id)
	{
		return deleteManager(model, id, true);
	}

	/**
	 * Takes the manager out of the model's list and, when deleteFile, deletes its file.
	 */
	public boolean deleteManager(String model, Identifier id, boolean deleteFile)
	{
		ManagerProxyList list = getManagerProxyList(model);
		ManagerProxy mp = list == null ? null : list.getManagerProxy(id);
		if (mp == null)
		{
			return false;
		}
		// With deleteFile the proxy deletes the manager. Otherwise the manager is only dropped,
		// and the proxy is taken out of the list here.
		if (deleteFile)
		{
			mp.deleteManager();
		}
		else
		{
			mp.dropManager();
			list.removeProxy(mp);
		}
		return saveWorkspaceFile(model);
	}

	public boolean deleteManager(String model, Manager manager, boolean deleteFile)
	{
		return manager != null && deleteManager(model, manager.getIdentifier(), deleteFile);
	}

	/** Saves every loaded manager with unsaved changes. */
	public boolean saveAllManagers()
	{
		boolean ok = true;
		// Loops over copies of the map and of each list, so saves that change them can't disturb
		// the loops.
		for (Map.Entry<String, ManagerProxyList> e : new HashMap<>(_proxyLists).entrySet())
		{
			for (ManagerProxy mp : new Vector<>(e.getValue()))
			{
				// For a loaded simulation manager, its modified child managers are saved first. A
				// SimulationRun saves itself, and any other child is saved through the simulation
				// under the same model key.
				if (mp.isLoaded() && mp.getManager() instanceof hec.clientapp.model.ManagerProxyListManager sim) // a simulation's changed managers
				{
					for (ManagerProxy child : new Vector<>(sim.getManagerProxyList(e.getKey())))
					{
						Manager m = child.isLoaded() && child.getManager().isModified() ? child.getManager() : null;
						// Using &= lets one failed save still allow the rest to run, while the
						// overall result stays false.
						ok &= m == null || (m instanceof hec.clientapp.model.SimulationRun ? m.saveManager() : sim.saveManager(e.getKey(), m));
					}
				}
				if (mp.isLoaded() && mp.getManager().isModified())
				{
					ok &= e.getValue().saveManager(_app.getUser(), mp.getManager());
				}
			}
		}
		// Because of the &&, the workspace is saved only when every manager save succeeded.
		return ok && saveWorkspace();
	}

	/** True when the workspace or a loaded manager has unsaved changes. */
	public boolean isModified()
	{
		if (_modified)
		{
			return true;
		}
		for (ManagerProxyList list : _proxyLists.values())
		{
			for (ManagerProxy mp : list)
			{
				if (mp.isLoaded() && mp.getManager().isModified())
				{
					return true;
				}
			}
		}
		return false;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	// ---- saving and closing -----------------------------------------------------------------

	private boolean saveWorkspaceFile(String model)
	{
		// A missing child workspace counts as success; only a RemoteException gives false.
		RmiWorkspace w = getChildWorkspace(model);
		try
		{
			if (w != null)
			{
				w.saveWorkspace(_app.getUser());
			}
			return true;
		}
		catch (RemoteException e)
		{
			return false;
		}
	}

	/** Saves the workspace files of the watershed and its open models. */
	public boolean saveWorkspace()
	{
		try
		{
			getData().saveWorkspace(_app.getUser());
			// The flag is cleared only after the server reports no error.
			_modified = false;
			return true;
		}
		catch (RemoteException e)
		{
			_app.postError("Failed to save the watershed: " + e, "Save Failed");
			return false;
		}
	}

	/**
	 * Asks whether to save unsaved changes.
	 *
	 * @return false when the user cancels, true once the changes are saved or dropped
	 */
	public boolean checkAndSaveChanges()
	{
		if (!isModified())
		{
			return true;
		}
		// With no visible frame, changes are saved without asking.
		if (ClientApp._noFrame || ClientApp.frame() == null || !ClientApp.frame().isVisible())
		{
			return saveAllManagers();
		}
		int opt = JOptionPane.showConfirmDialog(ClientApp.frame(), "Save the changes to watershed " + getTitleName() + "?",
				"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
		if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
		{
			return false;
		}
		// Choosing No returns true without saving or reloading anything here.
		return opt == JOptionPane.NO_OPTION || saveAllManagers();
	}

	/** Closes the watershed on the server. */
	public void close()
	{
		// Each loaded manager is dropped before the cache is cleared, so none stays loaded behind
		// a list that is gone.
		for (ManagerProxyList list : _proxyLists.values())
		{
			for (ManagerProxy mp : list)
			{
				mp.dropManager();
			}
		}
		_proxyLists.clear();
		try
		{
			// Closes the watershed as UserId.getUserId(), not as the application user used by the
			// other server calls.
			getData().closeWorkspace(UserId.getUserId());
		}
		catch (RemoteException e)
		{
			System.out.println("ClientWorkspace.close: " + e);
		}
		// The application is told only when this object is still the current workspace.
		if (ClientApp.Workspace() == this)
		{
			ClientApp.app().workspaceClosed();
		}
	}
}
