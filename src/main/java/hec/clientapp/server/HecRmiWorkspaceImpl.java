/*
 * Keeps a watershed's base workspace: readConfiguration and writeConfiguration move its settings
 * and manager proxies between fields and a key=value workspace file, and getChildWorkspace creates
 * and caches a model's workspace on first request from the type-to-class mappings. Saving and
 * closing pass from the base workspace to every open child workspace. getNextManagerIndex hands
 * out manager indices across the base workspace and its open children, and the NextManagerIndex
 * line of the file keeps that counter between sessions.
 */
package hec.clientapp.server;

import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.server.AppVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import mil.army.usace.hec.rmi.server.PortableRmiObject;
import rma.util.RMAIO;

/**
 * The base workspace of a watershed: the workspace file "name.wksp" in the watershed folder with
 * the name, description, unit system, time zone and stream alignment units, the base managers,
 * and the workspaces of the models ("rss", ...), each in "type/name.type" under the folder,
 * created on first use from the mapping of types to classes (resource workspaces.properties and
 * addChildWorkspaceMapping).
 */
public class HecRmiWorkspaceImpl extends RmiWorkspaceImpl implements HecRmiWorkspace
{
	public static final String WORKSPACE_EXTENSION = ".wksp";
	public static final int ENGLISH = 1;
	public static final int SI = 2;

	/**
	 * Runs once, when the class loads: each key of workspaces.properties is a model type and its
	 * value is a class name. A missing resource adds no mappings, and a read error is only logged.
	 */
	static
	{
		try (InputStream in = HecRmiWorkspaceImpl.class.getResourceAsStream("workspaces.properties"))
		{
			if (in != null)
			{
				Properties mappings = new Properties();
				mappings.load(in);
				for (String type : mappings.stringPropertyNames())
				{
					addChildWorkspaceMapping(type, mappings.getProperty(type).trim());
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("HecRmiWorkspaceImpl: can't read workspaces.properties " + e);
		}
	}

	/**
	 * Stays at ENGLISH until the workspace file or initialize sets it.
	 */
	private int _unitSystem = ENGLISH;
	private int _gmtOffset = 0;
	private String _streamAlignmentUnits;
	private String _workspaceVersion;
	/**
	 * Lower bound for the next index handed out; it is saved as NextManagerIndex.
	 */
	private int _nextManagerIndex = 0;
	/**
	 * Keyed by lower-cased model type; insertion order makes saves and closes visit the children
	 * in the order they were opened.
	 */
	private final Map<String, RmiWorkspaceImpl> _childWorkspaces = new LinkedHashMap<>();
	private RmiDataListContainer _dataListContainer;

	public HecRmiWorkspaceImpl(int port) throws RemoteException
	{
		super(port);
		// the base workspace's model, as in ("main", "stream.align")
		_typeOfWorkspace = "main";
	}

	/**
	 * The opening user becomes _lockedBy, which is the user every child workspace file is later
	 * opened or created under.
	 */
	public HecRmiWorkspaceImpl(String user, Identifier id) throws RemoteException
	{
		this(0);
		setIdentifier(user, id);
		_lockedBy = user;
		addUser(user);
	}

	public RmiWorkspace getBaseWorkspace()
	{
		return this;
	}

	// ---- what the watershed keeps ------------------------------------------------------------

	@Override
	public int getUnitSystem()
	{
		return _unitSystem;
	}

	public void setUnitSystem(int unitSystem)
	{
		_unitSystem = unitSystem;
		// Each setter marks the workspace modified after changing its value.
		setModified(true);
	}

	/** Hours from GMT. */
	@Override
	public int getGmtOffset()
	{
		return _gmtOffset;
	}

	public void setGmtOffset(int gmtOffset)
	{
		_gmtOffset = gmtOffset;
		setModified(true);
	}

	@Override
	public TimeZone getTimeZone()
	{
		// %+03d always writes a sign and at least two digits: offset -6 gives "GMT-06:00", and
		// offset 5 gives "GMT+05:00".
		return TimeZone.getTimeZone(String.format("GMT%+03d:00", _gmtOffset));
	}

	@Override
	public String getStreamAlignmentUnits()
	{
		return _streamAlignmentUnits;
	}

	@Override
	public void setStreamAlignmentUnits(String units)
	{
		_streamAlignmentUnits = units;
		setModified(true);
	}

	/** The program version that last saved the workspace. */
	@Override
	public String getWorkspaceVersion()
	{
		return _workspaceVersion;
	}

	@Override
	public synchronized int getNextManagerIndex()
	{
		// Starting from the stored counter minus one means an index is never reused after its
		// proxy is gone. Example: stored 5 and highest proxy index 7 give max 7, so 8 is returned
		// and 9 stored; with no proxies, 5 is returned and 6 stored.
		int max = _nextManagerIndex - 1;
		for (RmiWorkspaceImpl w : allWorkspaces())
		{
			for (hec.clientapp.model.ManagerProxy mp : w._managerProxys)
			{
				max = Math.max(max, mp.getIndex());
			}
		}
		_nextManagerIndex = max + 2;
		return max + 1;
	}

	private Vector<RmiWorkspaceImpl> allWorkspaces()
	{
		Vector<RmiWorkspaceImpl> v = new Vector<>();
		v.add(this);
		v.addAll(_childWorkspaces.values());
		return v;
	}

	@Override
	public RmiDataListContainer getDataListContainer()
	{
		// Created once; on RemoteException nothing is cached, so the next call tries again.
		if (_dataListContainer == null)
		{
			try
			{
				_dataListContainer = createDataListContainer();
				// a networked workspace hands its clients the container's stub
				if (!_local && _dataListContainer instanceof PortableRmiObject)
				{
					((PortableRmiObject) _dataListContainer).exportServer();
				}
			}
			catch (RemoteException e)
			{
				return null;
			}
		}
		return _dataListContainer;
	}

	// ---- the models' workspaces --------------------------------------------------------------

	@Override
	public synchronized RmiWorkspace getChildWorkspace(String model)
	{
		// Null, empty or this workspace's own type ("main", in any case) returns the base
		// workspace itself.
		if (model == null || model.isEmpty() || model.equalsIgnoreCase(_typeOfWorkspace))
		{
			return this;
		}
		// Lower-casing makes "RSS" and "rss" share one cached child.
		String type = model.toLowerCase();
		RmiWorkspaceImpl child = _childWorkspaces.get(type);
		if (child != null)
		{
			return child;
		}
		String className = getChildWorkspaceClass(type);
		// No mapped class, or a base workspace without a file path, gives null.
		if (className == null || identifier.getPath() == null)
		{
			return null;
		}
		// The file name without its extension: "Creek.wksp" gives "Creek", so the child file
		// becomes "rss/Creek.rss" under the workspace path. The test > 0 keeps a name that starts
		// with its only dot whole.
		String base = new java.io.File(identifier.getPath()).getName();
		if (base.lastIndexOf('.') > 0)
		{
			base = base.substring(0, base.lastIndexOf('.'));
		}
		Identifier id = new Identifier(getWorkspacePath() + "/" + type + "/" + base + "." + type);
		id.setName(getName());
		id.setDescription(getDescription());
		Identifier opened;
		boolean isNew;
		try
		{
			// A null result means no such file exists, so one is created and isNew triggers a
			// first save below; a RemoteException gives null and nothing is cached.
			opened = getFileManager().openFile(_lockedBy, id);
			isNew = opened == null;
			if (isNew)
			{
				opened = getFileManager().newFile(_lockedBy, id);
			}
		}
		catch (java.rmi.RemoteException e)
		{
			opened = null;
			isNew = false;
		}
		if (opened == null)
		{
			System.out.println("HecRmiWorkspaceImpl: can't create the " + type + " workspace file " + id.getPath());
			return null;
		}
		opened.setName(getName());
		opened.setDescription(getDescription());
		try
		{
			// The class needs a public (String, Identifier) constructor. Any reflection or linkage
			// failure, or a class that isn't an RmiWorkspaceImpl, gives null.
			Constructor<?> ctor = Class.forName(className).getConstructor(String.class, Identifier.class);
			child = (RmiWorkspaceImpl) ctor.newInstance(_lockedBy, opened);
		}
		catch (ReflectiveOperationException | ClassCastException | LinkageError e)
		{
			System.out.println("HecRmiWorkspaceImpl: can't create the " + type + " workspace " + className + " " + e);
			return null;
		}
		// The child takes over name, parent, app, local flag and URL before it is exported and
		// loaded.
		child.setName(getName());
		child.setParentWorkspace(this);
		child.setRmiApp(_rmiApp);
		child._local = _local;
		child.stringUrl = stringUrl;
		// Cached before export, so a failed export is only logged and the child still stays in the
		// map.
		_childWorkspaces.put(type, child);
		if (!_local)
		{
			try
			{
				child.exportServer();
			}
			catch (RemoteException e)
			{
				System.out.println("HecRmiWorkspaceImpl: can't export the " + type + " workspace " + e);
			}
		}
		child.load();
		// A newly created file is written straight away; a failed save is only logged, and the
		// child is still returned.
		if (isNew)
		{
			try
			{
				child.saveWorkspace(_lockedBy);
			}
			catch (RemoteException e)
			{
				System.out.println("HecRmiWorkspaceImpl: can't save the new " + type + " workspace " + e);
			}
		}
		return child;
	}

	@Override
	public Vector getOpenChildWorkspaces()
	{
		// A copy, so callers can't change the cache.
		return new Vector(_childWorkspaces.values());
	}

	// ---- the workspace file ------------------------------------------------------------------

	@Override
	protected synchronized void readConfiguration(HecFile file)
	{
		// A missing or unreadable file leaves the current settings as they are.
		if (file == null || !file.canRead())
		{
			return;
		}
		try (BufferedReader reader = file.getBufferedReader())
		{
			String line;
			while (reader != null && (line = reader.readLine()) != null)
			{
				line = line.trim();
				// readMap and readManagerProxy read the block's lines from the same reader, so the
				// loop carries on after the block.
				if (line.indexOf("MapBegin") >= 0)
				{
					readMap(reader);
					continue;
				}
				if (line.indexOf("ManagerProxyBegin") >= 0)
				{
					readManagerProxy(reader);
					continue;
				}
				// Other lines split at "=" into key and value; unknown keys are ignored.
				String type = RMAIO.getType(line, "=");
				String param = RMAIO.getParam(line, "=");
				if ("WorkspaceName".equals(type))
				{
					setName(param);
					identifier.setName(param);
				}
				else if ("WorkspaceDescription".equals(type))
				{
					// '|' stands for a line break, as writeConfiguration writes it: "a|b" becomes
					// "a\nb".
					identifier.setDescription(param.replace('|', '\n'));
				}
				else if ("AppVersion".equals(type))
				{
					_workspaceVersion = param;
				}
				else if ("UnitSystem".equals(type))
				{
					// A value that isn't a number falls back to the given default (ENGLISH, or 0).
					_unitSystem = RMAIO.parseInt(param, ENGLISH);
				}
				else if ("GmtOffset".equals(type))
				{
					_gmtOffset = RMAIO.parseInt(param, 0);
				}
				else if ("StreamAlignmentUnits".equals(type))
				{
					// An empty value means unset; it is written back only when it is not null.
					_streamAlignmentUnits = param.isEmpty() ? null : param;
				}
				else if ("NextManagerIndex".equals(type))
				{
					_nextManagerIndex = RMAIO.parseInt(param, 0);
				}
				else if ("WorkspaceMapping".equals(type))
				{
					// Only "type,class" with exactly two parts adds a mapping; anything else is
					// skipped.
					String[] parts = param.split(",");
					if (parts.length == 2)
					{
						addChildWorkspaceMapping(parts[0].trim(), parts[1].trim());
					}
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("Error reading workspace file " + file.getPath() + " " + e);
		}
	}

	@Override
	protected synchronized void writeConfiguration(HecFile file) throws RemoteException
	{
		// With no writer the failure is logged and raised as a RemoteException.
		BufferedWriter writer = file.getBufferedWriter();
		if (writer == null)
		{
			System.out.println("Can't write the workspace file " + file.getPath());
			throw new RemoteException("Can't write the workspace file " + file.getPath());
		}
		try
		{
			// The version stamp becomes the running program's version whenever that version is
			// known.
			String version = AppVersion.getAppVersion();
			if (version != null)
			{
				_workspaceVersion = version;
			}
			lineWrite(writer, "WorkspaceName=" + getName());
			lineWrite(writer, "WorkspaceDescription=" + getDescription().replace('\n', '|'));
			if (_workspaceVersion != null)
			{
				lineWrite(writer, "AppVersion=" + _workspaceVersion);
			}
			lineWrite(writer, "UnitSystem=" + _unitSystem);
			lineWrite(writer, "GmtOffset=" + _gmtOffset);
			if (_streamAlignmentUnits != null)
			{
				lineWrite(writer, "StreamAlignmentUnits=" + _streamAlignmentUnits);
			}
			lineWrite(writer, "NextManagerIndex=" + _nextManagerIndex);
			// Settings come first, then the maps, then one block per manager proxy; the reader
			// accepts any order.
			writeMaps(writer);
			for (hec.clientapp.model.ManagerProxy mp : _managerProxys)
			{
				mp.write(writer);
			}
			writer.close();
			file.save();
		}
		catch (IOException e)
		{
			// I/O errors are logged and rethrown as a RemoteException that carries the cause.
			System.out.println("Error writing workspace file " + file.getPath() + " " + e);
			throw new RemoteException("Error writing workspace file " + file.getPath(), e);
		}
	}

	/** Saves the workspace file and those of the models' workspaces that are open. */
	@Override
	public void saveWorkspace(String clientId) throws RemoteException
	{
		// The base file is saved first; a RemoteException from one child stops the children after
		// it.
		super.saveWorkspace(clientId);
		for (RmiWorkspaceImpl child : _childWorkspaces.values())
		{
			child.saveWorkspace(clientId);
		}
	}

	@Override
	public void closeWorkspace(String clientId) throws RemoteException
	{
		// Everything is saved before the user is dropped. When no users remain, the app removes
		// the workspace from its map and, if it is networked, unbinds and unexports it.
		saveWorkspace(clientId);
		for (RmiWorkspaceImpl child : _childWorkspaces.values())
		{
			child.removeUser(clientId);
		}
		removeUser(clientId);
		if (_listOfUsers.isEmpty())
		{
			RmiAppImpl app = getRmiApp();
			if (app != null)
			{
				app.workspaceClosed(this);
			}
		}
	}

	/** The identifier of the workspace file of a watershed folder: folder/name.wksp. */
	public static Identifier getWorkspaceFileIdentifier(String folder, String name)
	{
		String fileName = RMAIO.userNameToFileName(name);
		Identifier id = new Identifier(folder.replace('\\', '/') + "/" + fileName + WORKSPACE_EXTENSION);
		id.setName(name);
		return id;
	}

	/** Writes a new watershed's settings and creates its workspace file. */
	public void initialize(String name, String description, int unitSystem, int gmtOffset) throws RemoteException
	{
		// The fields are set directly, and saveWorkspace then writes the file under the current
		// user id.
		setName(name);
		identifier.setName(name);
		identifier.setDescription(description == null ? "" : description);
		_unitSystem = unitSystem;
		_gmtOffset = gmtOffset;
		saveWorkspace(UserId.getUserId());
	}
}
