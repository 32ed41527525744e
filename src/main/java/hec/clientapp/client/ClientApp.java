package hec.clientapp.client;

import hec.appInterface.AppDaddy;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.model.DefaultDataListContainer;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.properties.HECRemoteProperties;
import hec.clientapp.rmi.csinterface.RmiApp;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.clientapp.server.HecRmiWorkspaceImpl;
import hec.clientapp.server.RmiAppImpl;
import hec.clientapp.tcu.CheckForClientAppInterimTermsAction;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ClientAppCheck;
import hec.lang.UserId;
import hec.model.WatershedLocation;
import hec.properties.HECProperties;
import hec.script.ScriptEngine;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RMIServer;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.util.RMAIO;

/**
 * The client application: its frame, the open watershed (Workspace()), the workspace server it
 * works through, the user's settings and watershed locations, and running scripts. Stand-alone the
 * server (RmiAppImpl) runs in this JVM; networked it is reached through java.rmi at the URL of the
 * program's properties (host, by default this machine).
 */
public abstract class ClientApp
{
	/** True when the program runs without showing its frame (noframe, or a script). */
	public static boolean _noFrame = false;

	protected static ClientApp _app;
	protected static HecClientFrame _clientFrame;
	protected static ClientWorkspace _Workspace;
	private static List<String> _installedPlugins = new ArrayList<>();

	public boolean networked = false;
	protected LoginInfo _loginInfo;
	protected String _baseWkspDirectory = "";
	protected String _serverDisplayName;
	protected RmiApp _appServer;
	private HECProperties _properties;
	private final List<Class<?>> _optionPanelClasses = new ArrayList<>();
	private final Scheduler _scheduler = new Scheduler();

	public ClientApp(LoginInfo info)
	{
		_loginInfo = info == null ? new LoginInfo() : info;
		networked = _loginInfo.networked;
		ClientAppCheck.setClientApp(true);
		if (networked && _loginInfo.serverURL == null)
		{
			_loginInfo.serverURL = findServerURL();
		}
		try
		{
			_appServer = networked ? (RmiApp) Naming.lookup(_loginInfo.serverURL) : localServer();
		}
		catch (Exception e)
		{
			postError("Can't reach the server " + _loginInfo.serverURL + ": " + e, "Server Error");
		}
		loadDirectories(getPropertiesClassString());
	}

	private static RmiApp localServer() throws RemoteException
	{
		RmiAppImpl server = RmiAppImpl.getApp();
		return server != null ? server : new RmiAppImpl(RMIServer.getRmiPort());
	}

	/** The first server URL ("//host:port/Name") of the program's properties. */
	private String findServerURL()
	{
		HECProperties props = getProperties();
		if (props != null)
		{
			for (String key : props.getProperties().stringPropertyNames())
			{
				String value = props.getProp(key);
				if (value != null && value.startsWith("//"))
				{
					return value;
				}
			}
		}
		return "//localhost:" + RMIServer.DEFAULT_PORT + "/RmiServer";
	}

	// ---- the application, its frame and workspace --------------------------------------------

	@SuppressWarnings("unchecked")
	public static <T extends ClientApp> T app()
	{
		return (T) _app;
	}

	public static void setApp(ClientApp app)
	{
		_app = app;
		AppDaddy.setApp(app);
	}

	public static HecClientFrame frame()
	{
		return _clientFrame;
	}

	/**
	 * Makes the frame the application's. The terms of use are asked for here, before any work can
	 * start; declining them ends the program. Then the plug-ins are installed.
	 */
	public static void setClientFrame(HecClientFrame frame)
	{
		_clientFrame = frame;
		AppDaddy.setFrame(frame);
		if (!new CheckForClientAppInterimTermsAction(frame).checkForTerms())
		{
			System.out.println("The terms and conditions for use were not acknowledged.");
			if (canExitJVM())
			{
				System.exit(1);
			}
			throw new IllegalStateException("The terms and conditions for use were not acknowledged");
		}
		installPlugins();
	}

	/**
	 * Calls main(String[]) of each plug-in of the list (resource hec/clientapp/plugins.list).
	 *
	 * @return the plug-ins installed
	 */
	public static List<String> installPlugins()
	{
		_installedPlugins = RmiAppImpl.startPlugins(String[].class, new String[0]);
		return _installedPlugins;
	}

	/** The plug-ins installed when the frame was made the application's. */
	public static List<String> getInstalledPlugins()
	{
		return java.util.Collections.unmodifiableList(_installedPlugins);
	}

	public static ClientWorkspace Workspace()
	{
		return _Workspace;
	}

	public ClientWorkspace getWorkspace()
	{
		return _Workspace;
	}

	public HecClientFrame getFrame()
	{
		return _clientFrame;
	}

	public LoginInfo getLoginInfo()
	{
		return _loginInfo;
	}

	// ---- logging in -----------------------------------------------------------------------

	/**
	 * The login of a networked client: the server is taken from the program's properties.
	 *
	 * @param permission the permission the user must hold, e.g. "Res"
	 */
	public static LoginInfo getLoginInfo(String title, boolean networked, String permission)
	{
		LoginInfo info = new LoginInfo();
		info.networked = networked;
		return info;
	}

	/** The login of a stand-alone client: the user running the program. */
	public static LoginInfo getLoginInfo(String title, String splashImage, Class<?> appClass, boolean showSplash)
	{
		return new LoginInfo();
	}

	public String getUser()
	{
		return _loginInfo.user != null ? _loginInfo.user : UserId.getUserId();
	}

	public boolean isNetworked()
	{
		return networked;
	}

	public RmiApp getAppServer()
	{
		return _appServer;
	}

	public void setServerDisplayName(String name)
	{
		_serverDisplayName = name;
	}

	public String getServerDisplayName()
	{
		return _serverDisplayName;
	}

	/** The server's file manager, wrapped. */
	public RemoteWrapper getFileManager()
	{
		try
		{
			return new RemoteWrapper(_appServer.getFileManager());
		}
		catch (RemoteException | RuntimeException e)
		{
			return new RemoteWrapper();
		}
	}

	public Scheduler getScheduler()
	{
		return _scheduler;
	}

	// ---- what subclasses say about the program ---------------------------------------------------

	/** The model of the program's workspaces, e.g. "rss". */
	public abstract String getAppType();

	public String getApplicationName()
	{
		return getAppType();
	}

	/** The class of the program's properties (an HECProperties with a no-argument constructor). */
	public String getPropertiesClassString()
	{
		return null;
	}

	public String getAppPermissionString()
	{
		return getAppType();
	}

	/** The client's data lists over the server's. */
	public DataListContainer getDataListContainer(RmiDataListContainer rmiContainer)
	{
		return new DefaultDataListContainer(rmiContainer);
	}

	/** The client's view of an opened watershed. */
	protected ClientWorkspace createClientWorkspace(RemoteWrapper wrapper)
	{
		return new ClientWorkspace(this, wrapper);
	}

	// ---- settings ---------------------------------------------------------------------------

	/** The program's properties, read from the user's preference folder. */
	public HECProperties getProperties()
	{
		if (_properties == null)
		{
			String cls = getPropertiesClassString();
			try
			{
				_properties = cls == null ? new HECRemoteProperties(getAppType() + ".properties")
						: (HECProperties) Class.forName(cls).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				_properties = new HECRemoteProperties(getAppType() + ".properties");
			}
			_properties.loadProperties();
		}
		return _properties;
	}

	/** The user's settings of this program. */
	public Preferences getAppPreferences()
	{
		return Preferences.userRoot().node("hec/" + getApplicationName());
	}

	public String getAppProp(String key)
	{
		return getAppPreferences().get(key, null);
	}

	public void putAppProp(String key, String value)
	{
		if (value == null)
		{
			getAppPreferences().remove(key);
		}
		else
		{
			getAppPreferences().put(key, value);
		}
	}

	/** The unit system data are shown in: the user's choice, else the watershed's (1 English, 2 SI). */
	public int getClientUnitSystem()
	{
		String units = getAppProp("UnitSystem");
		if (units != null)
		{
			return RMAIO.parseInt(units, 1);
		}
		return _Workspace == null ? 1 : _Workspace.getUnitSystem();
	}

	public TimeZone getClientTimeZone()
	{
		return _Workspace == null ? TimeZone.getDefault() : _Workspace.getTimeZone();
	}

	public String getAppStartDir()
	{
		return System.getProperty("user.dir").replace('\\', '/');
	}

	public String getBaseWkspDirectory()
	{
		return _baseWkspDirectory;
	}

	public String getDssListDefaultDir()
	{
		String dir = getAppProp(getPropertiesClassString() + ".dataDirectory");
		if (dir == null && _Workspace != null)
		{
			dir = _Workspace.getWorkspacePath();
		}
		return dir == null ? getAppStartDir() : dir;
	}

	public void addOptionPanelClass(Class<?> panelClass)
	{
		if (panelClass != null && !_optionPanelClasses.contains(panelClass))
		{
			_optionPanelClasses.add(panelClass);
		}
	}

	public List<Class<?>> getOptionPanelClasses()
	{
		return _optionPanelClasses;
	}

	/** Remembers the directories last used, under the tag. */
	public void saveDirectories(String workspaceDirectory, String dataDirectory, String modelDirectory,
			String reportDirectory, int numRecentUsers, String tag)
	{
		String[] keys = {"workspaceDirectory", "dataDirectory", "modelDirectory", "reportDirectory"};
		String[] values = {workspaceDirectory, dataDirectory, modelDirectory, reportDirectory};
		for (int i = 0; i < keys.length; i++)
		{
			if (values[i] != null)
			{
				putAppProp(tag + "." + keys[i], values[i]);
			}
		}
		putAppProp(tag + ".numRecentUsers", Integer.toString(numRecentUsers));
	}

	/** Reads the directories last used under the tag. */
	public void loadDirectories(String tag)
	{
		String dir = getAppProp(tag + ".workspaceDirectory");
		if (dir != null && !new File(dir).isDirectory())
		{
			putAppProp(tag + ".workspaceDirectory", null);
		}
	}

	public String getRecentWorkspaceDirectory()
	{
		return getAppProp(getPropertiesClassString() + ".workspaceDirectory");
	}

	// ---- watershed locations ----------------------------------------------------------------

	/** The default folder of watersheds: "base" in the start folder. */
	public File getDefaultWatershedFolder()
	{
		return new File(getAppStartDir(), "base");
	}

	/**
	 * The folders watersheds are kept in, as set in the options; when none is set and addDefault,
	 * the default folder.
	 */
	public Vector getWatershedLocations(boolean addDefault)
	{
		Vector<WatershedLocation> v = new Vector<>();
		int n = RMAIO.parseInt(getAppProp("WatershedLocation.count"), 0);
		for (int i = 0; i < n; i++)
		{
			String name = getAppProp("WatershedLocation." + i + ".name");
			String dir = getAppProp("WatershedLocation." + i + ".directory");
			if (dir != null)
			{
				v.add(new WatershedLocation(name == null ? dir : name, dir));
			}
		}
		if (v.isEmpty() && addDefault)
		{
			v.add(new WatershedLocation("Default", getDefaultWatershedFolder().getPath().replace('\\', '/')));
		}
		return v;
	}

	public void setWatershedLocations(Vector locations)
	{
		int n = 0;
		for (Object o : locations)
		{
			WatershedLocation wl = (WatershedLocation) o;
			putAppProp("WatershedLocation." + n + ".name", wl.getName());
			putAppProp("WatershedLocation." + n + ".directory", wl.getDirectory());
			n++;
		}
		putAppProp("WatershedLocation.count", Integer.toString(n));
	}

	/** The location of the open watershed, else the first location. */
	public WatershedLocation getWatershedLocation()
	{
		Vector locations = getWatershedLocations(true);
		if (_Workspace != null && _Workspace.getWorkspacePath() != null)
		{
			String parent = new File(_Workspace.getWorkspacePath()).getParent();
			for (Object o : locations)
			{
				WatershedLocation wl = (WatershedLocation) o;
				if (parent != null && new File(wl.getDirectory()).getAbsoluteFile().equals(new File(parent).getAbsoluteFile()))
				{
					return wl;
				}
			}
		}
		return locations.isEmpty() ? null : (WatershedLocation) locations.get(0);
	}

	// ---- files through the server --------------------------------------------------------------

	private RmiFileManager fileManager()
	{
		return (RmiFileManager) getFileManager().getRemote();
	}

	public Identifier openRemoteFileID(Identifier id)
	{
		try
		{
			return fileManager().openFile(getUser(), id);
		}
		catch (RemoteException | RuntimeException e)
		{
			return null;
		}
	}

	/** Opens a file; when it doesn't exist and create, creates it. */
	public Identifier openFile(Identifier id, boolean create)
	{
		Identifier opened = openRemoteFileID(id);
		return opened == null && create ? createFile(id) : opened;
	}

	public Identifier createFile(Identifier id)
	{
		try
		{
			return fileManager().newFile(getUser(), id);
		}
		catch (RemoteException | RuntimeException e)
		{
			return null;
		}
	}

	// ---- watersheds -----------------------------------------------------------------------

	/** File > New: asks for the watershed and creates it. Subclasses show their own dialog. */
	public boolean newWorkspace()
	{
		String name = JOptionPane.showInputDialog(_clientFrame, "Watershed name:", "Create New Watershed", JOptionPane.PLAIN_MESSAGE);
		if (name == null || name.trim().isEmpty())
		{
			return false;
		}
		WatershedLocation wl = getWatershedLocation();
		if (_Workspace != null && !_Workspace.checkAndSaveChanges())
		{
			return false;
		}
		return newWorkspace(wl == null ? getDefaultWatershedFolder().getPath() : wl.getDirectory(), name.trim(), "", 1, 0);
	}

	/**
	 * Creates a watershed in folder location/name (the name made a file name) with its workspace
	 * file, and opens it.
	 *
	 * @param unitSystem 1 English, 2 SI
	 * @param gmtOffset  the watershed's time zone, hours from GMT
	 */
	public boolean newWorkspace(String location, String name, String description, int unitSystem, int gmtOffset)
	{
		if (location == null || name == null || name.trim().isEmpty())
		{
			return false;
		}
		String folder = location.replace('\\', '/') + _baseWkspDirectory + "/" + RMAIO.userNameToFileName(name);
		Identifier id = HecRmiWorkspaceImpl.getWorkspaceFileIdentifier(folder, name);
		id.setDescription(description == null ? "" : description);
		if (new File(id.getPath()).exists())
		{
			postError("Watershed " + name + " already exists in " + folder, "Watershed Exists");
			return false;
		}
		Identifier created = createFile(id);
		if (created == null)
		{
			postError("Can't create the watershed file " + id.getPath(), "Create Failed");
			return false;
		}
		HecFile file = created.getFile();
		try (BufferedWriter w = file.getBufferedWriter())
		{
			w.write("WorkspaceName=" + name);
			w.newLine();
			w.write("WorkspaceDescription=" + (description == null ? "" : description.replace('\n', '|')));
			w.newLine();
			w.write("UnitSystem=" + unitSystem);
			w.newLine();
			w.write("GmtOffset=" + gmtOffset);
			w.newLine();
		}
		catch (IOException | RuntimeException e)
		{
			postError("Can't write the watershed file " + id.getPath() + ": " + e, "Create Failed");
			return false;
		}
		created.setName(name);
		created.setDescription(description);
		if (!openWorkspace(created, false))
		{
			return false;
		}
		// its streams, which the map and the networks open as ("main", "stream.align"): the one a
		// mode made on opening, else a new one; the map of the current mode is drawn again with it
		Vector ids = _Workspace.getManagerIDList(StreamAlignment.class.getName());
		StreamAlignment alignment = (StreamAlignment) (ids.isEmpty() ? _Workspace.newManager(StreamAlignment.class.getName())
				: _Workspace.openManager((Identifier) ids.elementAt(0)));
		Identifier alignmentId = new Identifier(_Workspace.getWorkspacePath() + "/stream.align");
		alignmentId.setName(name);
		alignment.setName(name);
		_Workspace.saveManagerAs("", alignment, alignmentId);
		getWorkspace().getWatershedInfoFile().addRecord("Created", "Watershed " + name + " created");
		saveWorkspace();
		if (_clientFrame != null && _clientFrame.getCurrentMode() != null)
		{
			_clientFrame.getCurrentMode().updateManagerMaps();
		}
		return true;
	}

	/** File > Open: asks for a watershed file and opens it. */
	public boolean openWorkspace()
	{
		if (_Workspace != null && !_Workspace.checkAndSaveChanges())
		{
			return false;
		}
		String dir = getRecentWorkspaceDirectory();
		if (dir == null)
		{
			WatershedLocation wl = getWatershedLocation();
			dir = wl == null ? getAppStartDir() : wl.getDirectory();
		}
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle("Open Watershed");
		chooser.setFileFilter(new FileNameExtensionFilter("Watersheds (*" + HecRmiWorkspaceImpl.WORKSPACE_EXTENSION + ")",
				HecRmiWorkspaceImpl.WORKSPACE_EXTENSION.substring(1)));
		if (chooser.showOpenDialog(_clientFrame) != JFileChooser.APPROVE_OPTION)
		{
			return false;
		}
		return openWorkspace(chooser.getSelectedFile().getPath());
	}

	/**
	 * Opens a watershed given its workspace file or its folder (whose workspace file is then the
	 * one *.wksp in it).
	 */
	public boolean openWorkspace(String path)
	{
		if (path == null)
		{
			return false;
		}
		File f = new File(path);
		if (f.isDirectory())
		{
			File[] wksp = f.listFiles((d, n) -> n.endsWith(HecRmiWorkspaceImpl.WORKSPACE_EXTENSION));
			if (wksp == null || wksp.length == 0)
			{
				postError("No watershed in " + path, "Open Failed");
				return false;
			}
			f = wksp[0];
		}
		Identifier id = openRemoteFileID(new Identifier(f.getPath().replace('\\', '/')));
		if (id == null)
		{
			postError("Can't open the watershed file " + f.getPath(), "Open Failed");
			return false;
		}
		return openWorkspace(id, true);
	}

	/**
	 * Opens the watershed of a workspace file, closing the one open before.
	 *
	 * @param checkVersion true to warn when the watershed was saved by an older version
	 */
	public boolean openWorkspace(Identifier id, boolean checkVersion)
	{
		if (checkVersion && !_noFrame && !new WkspVersionChecker(id).shouldOpenWorkspace())
		{
			return false;
		}
		RmiWorkspace wksp;
		try
		{
			// networked, the server exports the workspace at its binding site for this client
			wksp = _appServer.openWorkspace(getUser(), id, networked ? getBindingSite() : null, null);
		}
		catch (RemoteException | RuntimeException e)
		{
			postError("Can't open the watershed " + id.getPath() + ": " + e, "Open Failed");
			return false;
		}
		if (wksp == null)
		{
			postError("Can't open the watershed " + id.getPath(), "Open Failed");
			return false;
		}
		if (_Workspace != null)
		{
			_Workspace.close();
		}
		_Workspace = createClientWorkspace(new RemoteWrapper(wksp));
		File folder = new File(id.getPath()).getAbsoluteFile().getParentFile();
		saveDirectories(folder.getParent(), null, null, null, 0, getPropertiesClassString());
		if (_clientFrame != null)
		{
			_clientFrame.resetWorkspace();
			_clientFrame.updateTitle();
		}
		return true;
	}

	/** Where a networked server binds the workspaces it opens: its first binding site. */
	private String getBindingSite() throws RemoteException
	{
		String[] sites = _appServer.getBindingSites();
		return sites == null || sites.length == 0 ? null : sites[0];
	}

	/** Saves the open watershed and its changed managers. */
	public boolean saveWorkspace()
	{
		return _Workspace != null && _Workspace.saveAllManagers();
	}

	/** Closes the open watershed after asking to save its changes. */
	public boolean closeWorkspace()
	{
		if (_Workspace == null)
		{
			return true;
		}
		for (ClientMode m : _clientFrame == null ? new ClientMode[0] : _clientFrame.getModes())
		{
			if (!m.workspaceClosing()) // a mode asks to save what it holds open, or keeps the watershed open
			{
				return false;
			}
		}
		if (!_Workspace.checkAndSaveChanges())
		{
			return false;
		}
		_Workspace.close();
		return true;
	}

	/** Called when the open watershed has been closed. */
	void workspaceClosed()
	{
		_Workspace = null;
		if (_clientFrame != null)
		{
			_clientFrame.resetWorkspace();
			_clientFrame.updateTitle();
		}
	}

	// ---- messages ---------------------------------------------------------------------------

	private static Component parent()
	{
		return _clientFrame != null && _clientFrame.isVisible() ? _clientFrame : null;
	}

	public void postError(String msg, String title)
	{
		postMessage(msg, title, JOptionPane.ERROR_MESSAGE);
	}

	public void postWarning(String msg, String title)
	{
		postMessage(msg, title, JOptionPane.WARNING_MESSAGE);
	}

	/** Shows msg in a dialog (on its own before there is a frame); with a frame not shown, prints it. */
	public void postMessage(String msg, String title, int type)
	{
		if (_noFrame || (_clientFrame != null && parent() == null) || java.awt.GraphicsEnvironment.isHeadless())
		{
			System.out.println((title == null || title.isEmpty() ? "" : title + ": ") + msg);
			return;
		}
		JOptionPane.showMessageDialog(parent(), msg, title, type < 0 ? JOptionPane.PLAIN_MESSAGE : type);
	}

	/** Closes the dialogs the program has open besides the frame. */
	public void closeOpenDialogs()
	{
		if (_clientFrame == null)
		{
			return;
		}
		for (java.awt.Window w : _clientFrame.getOwnedWindows())
		{
			if (w instanceof java.awt.Dialog && w.isVisible())
			{
				w.dispose();
			}
		}
	}

	// ---- scripts and exiting ----------------------------------------------------------------

	/**
	 * Runs a Jython script file with the program's script API; args become sys.argv after the
	 * script's name.
	 *
	 * @return the script's exit code (sys.exit), 0 when it ends normally
	 */
	public static int launchScript(String scriptFile, String[] args) throws Exception
	{
		return ScriptEngine.engine().runScriptFile(scriptFile, args);
	}

	/** False when the JVM may not be ended by the program (system property ClientApp.noExit). */
	public static boolean canExitJVM()
	{
		return !Boolean.getBoolean("ClientApp.noExit");
	}

	/** Ends the program after asking to save the open watershed. */
	public boolean exit()
	{
		if (!closeWorkspace())
		{
			return false;
		}
		if (_clientFrame != null)
		{
			_clientFrame.dispose();
		}
		if (canExitJVM())
		{
			System.exit(0);
		}
		return true;
	}
}
