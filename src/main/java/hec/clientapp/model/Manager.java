package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.event.ModifiableListener;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.model.DataList;
import hec.model.UserInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.Modifiable;
import rma.util.RMAIO;

/**
 * A named piece of a workspace that lives in its own file: a network, an alternative, a run, a
 * data set. Its proxy (ManagerProxy) in a ManagerProxyList names the file and the class; the
 * manager reads and writes the file itself (readFile, writeFile) and reaches the workspace, its
 * file managers and the user interface of a compute through the fields here.
 */
public abstract class Manager extends NamedType implements Modifiable
{
	protected transient ManagerProxyList _proxyList;
	protected transient RemoteWrapper _Workspace;
	protected transient RemoteWrapper _dssFileManagerWrapper;
	protected transient RemoteWrapper _uiWrapper;
	protected transient UserInterface _userInterface;
	protected Identifier _identifier = new Identifier();
	protected long _lastModifiedTime = 0;
	protected boolean _reloadOk = true;
	protected boolean _readOnly = false;
	protected int _locked = 0;
	private transient Vector<ModifiableListener> _modifiableListeners;
	private transient boolean _ignoreModifiedEvents = false;

	public Manager()
	{
		super();
	}

	public Manager(String name)
	{
		this();
		setName(name);
	}

	public Identifier getIdentifier()
	{
		return _identifier;
	}

	public void setIdentifier(Identifier id)
	{
		_identifier = id;
	}

	/** The path of this manager's file. */
	public String getPath()
	{
		return _identifier == null ? null : _identifier.getPath();
	}

	public ManagerProxyList getProxyList()
	{
		return _proxyList;
	}

	public void setProxyList(ManagerProxyList proxyList)
	{
		_proxyList = proxyList;
	}

	/** As getRelativePath. */
	public String makeRelativePath(String path)
	{
		return getRelativePath(path);
	}

	/** The workspace (an RmiWorkspace) this manager belongs to. */
	public RemoteWrapper getWorkspace()
	{
		if (_Workspace == null && _proxyList != null && _proxyList.getWorkspace() != null)
		{
			_Workspace = new RemoteWrapper(_proxyList.getWorkspace());
		}
		return _Workspace;
	}

	public void setWorkspace(RemoteWrapper workspace)
	{
		_Workspace = workspace;
		_dssFileManagerWrapper = null;
	}

	protected RmiWorkspace getRmiWorkspace()
	{
		RemoteWrapper w = getWorkspace();
		if (w != null && w.getRemote() instanceof RmiWorkspace)
		{
			return (RmiWorkspace) w.getRemote();
		}
		return null;
	}

	public RmiFileManager getFileManager()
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
			printErrorMessage("Failed to get the workspace's file manager " + e);
			return null;
		}
	}

	public RemoteWrapper getDSSFileManagerWrapper()
	{
		if (_dssFileManagerWrapper == null)
		{
			RmiWorkspace w = getRmiWorkspace();
			if (w != null)
			{
				try
				{
					_dssFileManagerWrapper = w.getDSSFileManager();
				}
				catch (RemoteException e)
				{
					printErrorMessage("Failed to get the DSS file manager " + e);
				}
			}
		}
		return _dssFileManagerWrapper;
	}

	public DSSManager getDSSFileManager()
	{
		RemoteWrapper w = getDSSFileManagerWrapper();
		return w == null ? null : (DSSManager) w.getRemote();
	}

	public int getUnitSystem()
	{
		RmiWorkspace w = getRmiWorkspace();
		try
		{
			return w == null ? 1 : w.getUnitSystem();
		}
		catch (RemoteException e)
		{
			return 1;
		}
	}

	public int getGmtOffset()
	{
		RmiWorkspace w = getRmiWorkspace();
		try
		{
			return w == null ? 0 : w.getGmtOffset();
		}
		catch (RemoteException e)
		{
			return 0;
		}
	}

	public String getWorkspacePath()
	{
		RmiWorkspace w = getRmiWorkspace();
		try
		{
			return w == null ? null : w.getWorkspacePath();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public String makeAbsolutePath(String relativePath)
	{
		RmiWorkspace w = getRmiWorkspace();
		try
		{
			return w == null ? relativePath : w.makeAbsolutePath(relativePath);
		}
		catch (RemoteException e)
		{
			return relativePath;
		}
	}

	public String getRelativePath(String path)
	{
		RmiWorkspace w = getRmiWorkspace();
		try
		{
			return w == null ? path : w.getRelativePath(path);
		}
		catch (RemoteException e)
		{
			return path;
		}
	}

	public DataList getCommonDataList(String objClass, String model)
	{
		if (_proxyList == null || _proxyList.getContainer() == null)
		{
			return null;
		}
		return _proxyList.getContainer().getCommonDataList(objClass, model);
	}

	/** Opens a file through the workspace's file manager; null when it doesn't exist. */
	public Identifier openFile(Identifier id)
	{
		RmiFileManager fm = getFileManager();
		try
		{
			return fm == null ? null : fm.openFile(UserId.getUserId(), id);
		}
		catch (RemoteException e)
		{
			printErrorMessage("Failed to open " + id.getPath() + " " + e);
			return null;
		}
	}

	/** Creates a file through the workspace's file manager. */
	public Identifier newFile(Identifier id)
	{
		RmiFileManager fm = getFileManager();
		try
		{
			return fm == null ? null : fm.newFile(UserId.getUserId(), id);
		}
		catch (RemoteException e)
		{
			printErrorMessage("Failed to create " + id.getPath() + " " + e);
			return null;
		}
	}

	/**
	 * Reads this manager from the file of id. Subclasses read their own format; this base reads
	 * nothing.
	 */
	public boolean readFile(Identifier id)
	{
		return true;
	}

	/** Told by its proxy when the last observer lets it go; a subclass lets go of what it opened. */
	public void unloading()
	{
	}

	/** Reads the file again, dropping unsaved changes. */
	public boolean reLoadFile()
	{
		return reLoadFile(_identifier);
	}

	public boolean reLoadFile(Identifier id)
	{
		if (id == null)
		{
			return false;
		}
		boolean ok = readFile(id);
		if (ok)
		{
			setModified(false);
		}
		return ok;
	}

	/**
	 * Writes this manager to the file of id. Subclasses call this first and then write their own
	 * format; this base stamps the modified time.
	 */
	public boolean writeFile(Identifier id)
	{
		_lastModifiedTime = System.currentTimeMillis();
		return true;
	}

	/** Writes the time stamped by writeFile as a "ModifiedTime=" line. */
	public void writeLastModTime(BufferedWriter writer)
	{
		try
		{
			writer.write("ModifiedTime=" + _lastModifiedTime);
			writer.newLine();
		}
		catch (IOException e)
		{
			printErrorMessage("Failed to write the modified time " + e);
		}
	}

	public long getLastModifiedTime()
	{
		return _lastModifiedTime;
	}

	public void setLastModifiedTime(long time)
	{
		_lastModifiedTime = time;
	}

	/**
	 * @return the later of modTime and the modified time of the manager of className stored at
	 *         path (relative to the workspace or absolute); modTime when there is none.
	 */
	public long getModTime(String path, String className, long modTime)
	{
		if (path == null || path.isEmpty() || _proxyList == null)
		{
			return modTime;
		}
		ManagerProxy proxy;
		try
		{
			proxy = _proxyList.getManagerProxy(className, new Identifier(makeAbsolutePath(path)));
		}
		catch (RemoteException e)
		{
			return modTime;
		}
		return proxy == null ? modTime : Math.max(modTime, proxy.getLastModifiedTime());
	}

	/** As getModTime(String, String, long) for the manager of className with the given index. */
	public long getModTime(long index, String className, long modTime)
	{
		if (index < 0 || _proxyList == null)
		{
			return modTime;
		}
		ManagerProxy proxy = _proxyList.getManagerProxy(className, index);
		return proxy == null ? modTime : Math.max(modTime, proxy.getLastModifiedTime());
	}

	/** Saves this manager through its proxy list. */
	public boolean saveManager()
	{
		if (_proxyList == null)
		{
			return writeFile(_identifier);
		}
		return _proxyList.saveManager(UserId.getUserId(), this);
	}

	/**
	 * Saves a copy of this manager in folder (this manager's folder when null) and adds it to the
	 * container's list of this model. With a prefix, e.g. the simulation a copy is made for, the
	 * copy is named "prefix:name" and its file "prefix_file"; without one it keeps this manager's
	 * name and file name.
	 *
	 * @return the copy, or null when it could not be saved
	 */
	public Manager saveManagerAs(String folder, String prefix, ManagerProxyListContainer container)
	{
		if (container == null && _proxyList != null)
		{
			container = _proxyList.getContainer();
		}
		if (container == null || _proxyList == null || _identifier == null || _identifier.getPath() == null)
		{
			return null;
		}
		ManagerProxyList list = container.getManagerProxyList(_proxyList.getModel());
		if (list == null)
		{
			return null;
		}
		Manager copy = list.newManager(getClass().getName());
		if (copy == null)
		{
			return null;
		}
		int index = copy.getIndex();
		Identifier id = getSaveAsId(folder, prefix, index);
		if (id == null)
		{
			return null;
		}
		copy.readFile(_identifier);
		// set after the read: a file that holds its identifier would point the copy at this file
		copy.setIdentifier(id);
		copy.setName(id.getName());
		copy.setDescription(getDescription());
		copy.setIndex(index);
		copy.setModified(true);
		return list.saveManager(UserId.getUserId(), copy) ? copy : null;
	}

	/**
	 * The identifier of a copy of this manager saved in folder with the prefix (see
	 * saveManagerAs); index is the index of the manager the identifier is for.
	 *
	 * @return the identifier, null when this manager has no file yet
	 */
	protected Identifier getSaveAsId(String folder, String prefix, int index)
	{
		return getSaveAsId(folder, prefix, index, _identifier);
	}

	/**
	 * The identifier of a copy of the manager of file sourceId saved in folder with the prefix: a
	 * relative folder is taken in the workspace, a null one is the folder of sourceId; where that
	 * file exists, the copy's index is added to its name.
	 */
	protected Identifier getSaveAsId(String folder, String prefix, int index, Identifier sourceId)
	{
		if (sourceId == null || sourceId.getPath() == null)
		{
			return null;
		}
		String path = sourceId.getPath().replace('\\', '/');
		int slash = path.lastIndexOf('/');
		String dir = folder;
		if (dir == null)
		{
			dir = path.substring(0, Math.max(0, slash));
		}
		else if (!RMAIO.isFullPath(dir) && getRmiWorkspace() != null)
		{
			try
			{
				dir = getRmiWorkspace().makeAbsolutePath(dir);
			}
			catch (RemoteException e)
			{
				System.out.println("Manager.getSaveAsId: can't make " + dir + " absolute " + e);
			}
		}
		String file = path.substring(slash + 1);
		int dot = file.lastIndexOf('.');
		String ext = dot >= 0 ? file.substring(dot) : "";
		String base = dot >= 0 ? file.substring(0, dot) : file;
		String copyPath = dir.replace('\\', '/') + "/" + RMAIO.userNameToFileName(prefix == null ? base : prefix + "_" + base);
		// a copy never takes the file of another (two runs' copies of one network): its index
		// makes its name its own
		Identifier id = new Identifier(copyPath + (new File(copyPath + ext).exists() ? "_" + index : "") + ext);
		id.setName(prefix == null ? getName() : prefix + ":" + getName());
		id.setDescription(getDescription());
		return id;
	}

	/**
	 * Told before this manager's file is deleted, so that a manager can delete the files it keeps
	 * next to its own. Does nothing here.
	 */
	public void deleting()
	{
	}

	/**
	 * Told after this manager was renamed (saved under a new identifier); oldId is the identifier
	 * it had before. Does nothing here; managers that keep files of their own next to theirs
	 * override it.
	 */
	public void renamed(Identifier oldId)
	{
	}

	/** Copies this manager's file into folder dir. */
	public boolean backupFile(String dir)
	{
		HecFile f = _identifier == null ? null : _identifier.getFile();
		if (f == null || dir == null)
		{
			return false;
		}
		File src = new File(f.getPath());
		try
		{
			File dest = new File(dir, src.getName());
			dest.getParentFile().mkdirs();
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			printErrorMessage("Failed to back up " + src + " to " + dir + " " + e);
			return false;
		}
	}

	/** Takes the data of another manager of the same kind; this base takes none. */
	public boolean refreshData(Manager source)
	{
		return false;
	}

	@Override
	public void setModified(boolean modified)
	{
		boolean was = isModified();
		super.setModified(modified);
		if (was != modified && !_ignoreModifiedEvents && _modifiableListeners != null)
		{
			for (ModifiableListener l : new Vector<>(_modifiableListeners))
			{
				l.modifiedStateChanged(this, modified);
			}
		}
	}

	public void setIgnoreModifiedEvents(boolean ignore)
	{
		_ignoreModifiedEvents = ignore;
	}

	public void addModifiableListener(ModifiableListener l)
	{
		if (_modifiableListeners == null)
		{
			_modifiableListeners = new Vector<>();
		}
		if (l != null && !_modifiableListeners.contains(l))
		{
			_modifiableListeners.add(l);
		}
	}

	public void removeModifiableListener(ModifiableListener l)
	{
		if (_modifiableListeners != null)
		{
			_modifiableListeners.remove(l);
		}
	}

	public boolean getReadOnly()
	{
		return _readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		_readOnly = readOnly;
	}

	public boolean getReloadOk()
	{
		return _reloadOk;
	}

	public void setReloadOk(boolean reloadOk)
	{
		_reloadOk = reloadOk;
	}

	/** Sets the lock state of the manager (as the map shows it); true when it was set. */
	public boolean setLocked(int locked)
	{
		_locked = locked;
		return true;
	}

	public int getLocked()
	{
		return _locked;
	}

	// ---- reporting through the compute's user interface ------------------------------------

	public UserInterface setUserInterface(UserInterface ui)
	{
		_userInterface = ui;
		return ui;
	}

	public RemoteWrapper setUserInterface(RemoteWrapper ui)
	{
		_uiWrapper = ui;
		return ui;
	}

	public RemoteWrapper getUserInterface()
	{
		return _uiWrapper;
	}

	protected RmiProgress getRmiProgress()
	{
		if (_uiWrapper != null && _uiWrapper.getRemote() instanceof RmiProgress)
		{
			return (RmiProgress) _uiWrapper.getRemote();
		}
		return null;
	}

	public boolean isCanceled()
	{
		return _userInterface != null && _userInterface.isCanceled();
	}

	public void setProgress(int progress)
	{
		try
		{
			if (_userInterface != null)
			{
				_userInterface.setProgress(progress);
			}
			else if (getRmiProgress() != null)
			{
				getRmiProgress().setProgress(progress);
			}
		}
		catch (RemoteException e)
		{
			_uiWrapper = null;
		}
	}

	public void printMessage(String msg)
	{
		report(0, msg);
	}

	public void printLogMessage(String msg)
	{
		report(1, msg);
	}

	public void printStatus(String msg)
	{
		report(2, msg);
	}

	public void printWarningMessage(String msg)
	{
		report(3, msg);
	}

	public void printErrorMessage(String msg)
	{
		report(4, msg);
	}

	/** Sends msg to the local user interface, else the remote one, else standard output. */
	private void report(int kind, String msg)
	{
		try
		{
			if (_userInterface != null)
			{
				switch (kind)
				{
					case 0: _userInterface.printMessage(msg); break;
					case 1: _userInterface.printLogMessage(msg); break;
					case 2: _userInterface.printStatus(msg); break;
					case 3: _userInterface.printWarningMessage(msg); break;
					default: _userInterface.printErrorMessage(msg); break;
				}
				return;
			}
			RmiProgress p = getRmiProgress();
			if (p != null)
			{
				switch (kind)
				{
					case 0: p.printMessage(msg); break;
					case 1: p.printLogMessage(msg); break;
					case 2: p.printStatus(msg); break;
					case 3: p.printWarningMessage(msg); break;
					default: p.printErrorMessage(msg); break;
				}
				return;
			}
		}
		catch (RemoteException e)
		{
			_uiWrapper = null;
		}
		if (kind != 1)
		{
			System.out.println(msg);
		}
	}
}
