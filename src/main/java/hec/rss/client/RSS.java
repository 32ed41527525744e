/*
 * Starts and hosts the PriroVan client application on top of ClientApp. main hands startup to the
 * event dispatch thread, where startPriroVan sets up exception handling and class name mappings,
 * reads the first argument to pick a mode, a script or a workspace to open, logs in, and builds
 * the RSS and RssFrame pair before opening the workspace or running the script. The app and frame
 * are stored in ClientApp statics, and rssApp and rssFrame cast them back, so those getters only
 * work after startPriroVan has set them. newWorkspace runs the dialog and summary loop that
 * creates and saves a new workspace.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.client.NewWorkspaceSummaryDialog;
import hec.client.WatershedSummaryFormat;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.LoginInfo;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.model.DefaultDataListContainer;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImplFactory;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.dssgui.ListSelection;
import hec.heclib.dss.HecDataManager;
import hec.model.ClassNameMapper;
import hec.rss.model.RssTSRecordImpl;
import hec.watershed.model.ModelAlt;
import hec.watershed.model.StreamAlignmentUnits;

import java.awt.EventQueue;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.logging.Logger;

import rma.swing.DefaultJPanel;
import rma.util.RMAIO;

/**
 * Reservoir Sytem Simulation Application 
 */

public class RSS extends ClientApp {

	/**
	 * Flogger logger used for the startup, script failure and uptime messages.
	 */
	static final FluentLogger logger = FluentLogger.forEnclosingClass();

	/**
	 * Set once at startup and read by the shutdown hook to report how long the application ran.
	 */
	static long startTimeMillis;

	/**
	 * Last directory browsed; it starts as the JVM working directory, or null if reading user.dir
	 * throws.
	 */
	String _recentDirectory = null;

	/**
	 * Runs once when the class loads, before any instance exists or startPriroVan runs, so every
	 * time series record created later uses RssTSRecordImpl and list selection works in
	 * non-standalone mode.
	 */
	static
	{
		TSRecordImplFactory.setTSRecordClass(RssTSRecordImpl.class.getName());
		ListSelection._standAlone = false;
	}

	/*
	 * Construct a RSS
	 */
	public RSS(LoginInfo info) {
		super(info);
		String serverURL = "";
		if (info.serverURL != null)
			serverURL = info.serverURL;

		if (networked == false) {
		} else {
		}
		try {
			// System.getProperty can throw SecurityException, in which case there is no recent
			// directory.
			_recentDirectory = System.getProperty("user.dir");
		} catch (Exception e) {
			_recentDirectory = null;
		}
	}
	
	public static String getPriroVanVersion()
	{
		 // Reads the version properties packaged with this class; with none found the result is
		 // "unknown", otherwise it is the fullVersion value, which is null if that key is absent.
		 Properties props = RMAIO.getAppVersionProperties(RSS.class);
		 String fullVersion = "unknown";
		 if (props != null )
		 {
			 fullVersion = props.getProperty("fullVersion");
		 }
		 return fullVersion;
	}
	

	/**
	 * Show the NewWatershedDlg dialog and
	 * return true when OK is selected
	 */
	public boolean newWorkspace() 
	{

		// The same dialog instance is shown again on each loop pass, so reopening from the summary
		// reshows it rather than building a fresh one.
		NewWatershedDlg dlg = new NewWatershedDlg(rssFrame());
		dlg.setTitle("Create New Watershed");
		dlg.setIconImage(rssFrame().getIconImage());
		dlg.setWatershedLocations(getWatershedLocations(true));
		// The frame's accessory panel rides along in the dialog and is saved only after the
		// workspace is created successfully.
		DefaultJPanel accessoryPanel = _clientFrame.getWatershedDataAccessoryPanel();
		dlg.addAccessoryPanel(accessoryPanel);

		// pop up summary screen
		String summary;
		WatershedSummaryFormat summaryFormat = new WatershedSummaryFormat();
		NewWorkspaceSummaryDialog summaryDialog;
		String wkspName;
		String wkspDescription;
		int wkspUnitSystem;
		int wkspTimeZoneGmtOffset;
		String aWatershedLocation;
		StreamAlignmentUnits alignmentUnits;
		int results;

		// loop reopens the dialog until the summary is accepted or canceled
		do
		{
			dlg.setVisible(true);
			if (dlg.isCanceled())
				return false;


			wkspName = dlg.getName();
			wkspDescription = dlg.getDescription();
			String wkspTimeZoneName = dlg.getTimeZoneText();
			wkspUnitSystem = dlg.getUnitSystemId();
			wkspTimeZoneGmtOffset = dlg.getGmtOffset();
			aWatershedLocation = dlg.getWatershedLocation();
			alignmentUnits = dlg.getStreamAlignmentUnits();

			// Positional values for summaryFormat: name, description, unit system, time zone name
			// and target path, in that order.
			String[] strings = new String[5];
			strings[0] = wkspName;
			if (wkspDescription==null)
				strings[1] = wkspDescription;
			else {
				// new lines become html breaks for the summary label
				strings[1] =  wkspDescription.replaceAll("\n","<br>");
			}
			// Unit system id 1 shows as English; any other id shows as SI.
			strings[2] = (wkspUnitSystem==1)?"English":"SI";
			strings[3] = wkspTimeZoneName;
			// The displayed path joins the chosen location, the base workspace directory, a slash
			// and the name converted by RMAIO.userNameToFileName.
			strings[4] = (aWatershedLocation + _baseWkspDirectory + "/" +  RMAIO.userNameToFileName(wkspName));
			summary = summaryFormat.format(strings);
			summaryDialog = new NewWorkspaceSummaryDialog(_clientFrame, null, true);
			summaryDialog.setSize(475, 350);
			summaryDialog.setLocationRelativeTo(_clientFrame.getMapPanel());
			summaryDialog.setText(summary);
			summaryDialog.setVisible(true);
			// The result drives the loop: 2 reshows the watershed dialog, 1 abandons creation
			// below, and any other value goes on to create the workspace.
			results = summaryDialog.getResults();
			
		}
		while (results == 2);

		if (results == 1)
		{
			return false;
		}

		{
			// Only the chosen watershed location is passed as the pathname, not the full path
			// shown in the summary.
			String aWorkspacePathname = aWatershedLocation;
		
			// check and save any modifications to workspace
			if (_Workspace != null && !_Workspace.checkAndSaveChanges())
				return false;
	
			// Creation uses the dialog values; the accessory panel is saved only when creation
			// succeeds, while the stream alignment units are applied either way.
			boolean result = newWorkspace(aWorkspacePathname, wkspName, wkspDescription, wkspUnitSystem,
					wkspTimeZoneGmtOffset);
			if ( result && accessoryPanel !=null)
			{
				accessoryPanel.savePanel();
			}
			
			updateStreamAlignmentUnits(alignmentUnits);
			// The && short-circuits, so saveWorkspace runs only when creation succeeded; a failed
			// creation returns false without saving.
			return result && saveWorkspace();
		}
	} 

	/**
	 * Stores the units by their toString form in the current workspace data; null leaves the units
	 * unchanged, and a RemoteException is logged as a warning instead of thrown, so newWorkspace
	 * still goes on to save.
	 */
	private void updateStreamAlignmentUnits(StreamAlignmentUnits alignmentUnits) {
		if (alignmentUnits !=null)
		{
			try {
			Workspace().getData().setStreamAlignmentUnits(alignmentUnits.toString());
			}
			catch(RemoteException re)
			{
				Logger.getLogger(RSS.class.getName()).warning("Failed to save Stream Alignment Units " + re);
			}
		}
		
	}

	/**
	 * Returns the application type, rss (priroVan)
	 */
	@Override
	public String getAppType() {
		return "rss";
	}

	/*
	 * the methods below handle remembering last directories browsed when opening files.
	 */
	@Override
	public void saveDirectories(String workspaceDirectory, String dataDirectory, String modelDirectory,
			String reportDirectory, int numRecentUsers, String tag) {
		// The caller's tag is replaced by the properties class name, so directories are always
		// stored under the HecRssProperties key.
		super.saveDirectories(workspaceDirectory, dataDirectory, modelDirectory, reportDirectory, numRecentUsers,
				getPropertiesClassString());
	}

	@Override
	public void loadDirectories(String tag) {
		// Uses the same properties class name as saveDirectories, so loading reads from where
		// saving wrote.
		super.loadDirectories(getPropertiesClassString());
	}
	public String getRecentDirectory() {

		return _recentDirectory;
	}
	public void setRecentDirectory(String recentDir) {

		_recentDirectory = recentDir;
	}

	/*
	 * return the RSS object
	 */
	public static RSS rssApp() {
		// The cast throws ClassCastException if ClientApp holds an application of another type.
		return (RSS) ClientApp.app();
	}

	/**
	 * Sets the RSS
	 * 
	 * @param app   The RSS
	 */
	public static void setRssApp(RSS app) {
		setApp(app);
	}
	
	/*
	 * Return the RSS Frame
	 */
	public static RssFrame rssFrame() {
		// The cast throws ClassCastException if ClientApp holds a frame of another type.
		return (RssFrame) ClientApp.frame();
	}
	
	/**
	 * Sets the RSS Frame.
	 * 
	 * @param clientFrame the clientFrame
	 */
	public static void setRssFrame(RssFrame clientFrame) {
		setClientFrame(clientFrame);
	}

	/*
	 * returns null
	 */
	public DefaultJPanel[] getGlobalPanels() {
		return null;
	}

	/**
	 * Gets the properties specification class string
	 * 
	 * @return The class string for the properties.
	 */
	public String getPropertiesClassString() {
		// This name is the tag that saveDirectories and loadDirectories pass to ClientApp.
		return HecRssProperties.class.getName();
	}

	/**
	 * Gets the app permission string
	 * 
	 * @return The app permission string.
	 */
	public String getAppPermissionString() {
		return "Res";
	}

	/*
	 * Returns the name of the application, "PriroVan".
	 */
	public String getApplicationName() {
		return "PriroVan";
	}


	/**
	 * Main method, starts the RSS on the event dispatch thread.
	 * 
	 * @param args command line arguments
	 */
	public static void main(final String[] args) {

		// Startup is queued on the event dispatch thread because it builds Swing dialogs and
		// frames.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				startPriroVan(args);
			}
		});
	}
	
	

    public static void startPriroVan(String[] userName)
    {
        // The default handler is installed only when the nohandler system property is absent.
        if (System.getProperty("nohandler") == null)
        { // single jvm
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
        }
		URL objectMapperLocation;
		// Only logs, at fine level, where Jackson's ObjectMapper class was loaded from; nothing is
		// logged if it is not on the class path.
		if ((objectMapperLocation = RSS.class.getClassLoader().getResource(("com/fasterxml/jackson/databind/ObjectMapper.class"))) != null)
		{
			logger.atFine().log("startPriroVan:ObjectMapper's location is %s", objectMapperLocation);
		}
        
        // Registers the hec.model names as aliases for the current classes before any workspace is
        // opened.
        ClassNameMapper.addClassNameMapping("hec.model.StreamAlignment", StreamAlignment.class.getName());
        ClassNameMapper.addClassNameMapping("hec.model.ModelAlt", ModelAlt.class.getName());
        ClassNameMapper.addClassNameMapping("hec.model.SimulationPeriod", SimulationPeriod.class.getName());
        ClassNameMapper.addClassNameMapping("hec.model.TSDataSet", TSDataSet.class.getName());
		SimulationRun.setDefaultModelAltClassName(ModelAlt.class.getName());

		startTimeMillis = System.currentTimeMillis();

		boolean networked = false;
		String userWkspToOpen = null;
		String scriptToRun =null;
		// Only the first argument selects the mode, case-insensitively: "networked" uses server
		// login, "noframe" hides the frame, a name ending in .py (so "RUN.PY" too) runs as a
		// script without a frame, and anything else is opened as a workspace.
		if (userName.length > 0)
		{
			if ("networked".equalsIgnoreCase(userName[0]))
			{
				networked = true;
			}
			else if ("noframe".equalsIgnoreCase(userName[0]))
			{
				_noFrame = true;
			}
			else if ((userName[0].toLowerCase().endsWith(".py")))
			{
				scriptToRun = userName[0];
				_noFrame = true;
				
			}
			else 
			{
				userWkspToOpen = userName[0];
			}

		} 
		
		/*
		 * Displays the login dialog, creates a GUI with a Workspace inside it,
		 * displays the GUI, and loads in a Watershed, if one is specified in the
		 * command line arguments.
		 */
		LoginInfo loginInfo = null;
		// Networked mode uses the server login; otherwise the local login with the splash image is
		// used, told whether a frame will be shown.
		if (networked == true)
		{
			loginInfo = getLoginInfo(" Hec-PriroVan ", true, "Res");
		}
		else
		{
			loginInfo = getLoginInfo("HEC-PriroVan", "Images/rss/dam256contrastbrighter.gif", RSS.class, !_noFrame);
		}

		// The app is stored before the frame is created and handed rssApp(), so the frame receives
		// this new instance.
		RSS.setRssApp( new RSS(loginInfo));
		RSS.setRssFrame(new RssFrame());
		RSS.rssFrame().setRssApp( RSS.rssApp());
		// A server display name is set only when the login supplied a non-empty one.
		if (loginInfo.serverName != null && loginInfo.serverName.isEmpty() == false)
		{
			RSS.rssApp().setServerDisplayName(loginInfo.serverName);
		}
		RSS.rssFrame().updateTitle();
		
		// DSSLOGFILE is passed on as is, including null when the property is not set.
		String dssLogType =  System.getProperty("DSSLOGFILE");
		RSS.rssFrame().setDssLogFile(dssLogType);
		// With no version properties this gives a program name of "PriroVan unknown".
		HecDataManager.setProgramName("PriroVan " + getPriroVanVersion());
		// Opening a workspace and running a script are exclusive, since the first argument picks
		// only one of them.
		if (userWkspToOpen != null)
		{
			logger.atInfo().log("main:openWorkspace %s", userWkspToOpen);
			RSS.rssApp().openWorkspace(userWkspToOpen);
		}
		else if (scriptToRun != null)
		{
			// Defaults to the operating system user name, replaced by the profile's user id when
			// the login has a profile.
			String userId = System.getProperty("user.name");
			if (loginInfo.profile != null)
				userId = loginInfo.profile.getUserId();

			String[] fileParms = null;

 			// Arguments after the script path become its parameters, e.g. {"run.py","a","b"} gives
 			// {"a","b"}; with no extra arguments the full array, holding only the script path, is
 			// passed instead.
 			if (userName.length > 1)
			{
				fileParms = new String[userName.length-1];
				System.arraycopy(userName, 1, fileParms, 0, fileParms.length);
			}
			String scriptName =RMAIO.getFileNameNoExtension(scriptToRun);

			int exitCode =0;

			try
			{
				if (userName.length >1)
				{
					exitCode = launchScript(scriptToRun, fileParms);
				}
				else
				{
					exitCode = launchScript(scriptToRun, userName);
				}
				// A non-zero exit code ends the JVM only when canExitJVM allows it; otherwise
				// startup continues with the frame.
				if (exitCode !=0)
				{
					if (canExitJVM())
					{
						System.exit(exitCode);
					}
				}
				
			}
			catch (Throwable e)
			{
				// Any Throwable from the script is logged with its message, the cause is logged at
				// fine level, and the JVM exits with a non-zero status when allowed.
				logger.atWarning().log("RSS::main. Exception from running script %s, exception %s", scriptToRun, e.getMessage());
				logger.atFine().withCause(e).log();
				if (canExitJVM())
				{
					System.exit(1234);
				}
			}
		}

		// The frame is positioned even in noframe and script modes, where it stays hidden.
		RSS.rssFrame().setLocation(50, 50);
		if (!_noFrame)
		{
			RSS.rssFrame().setVisible(true);
		}

		// The hook reports uptime in whole seconds by integer division, e.g. 125400 ms gives 125.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				long endTimeMillis = System.currentTimeMillis();
				logger.atInfo().log("PriroVan was alive for %s seconds", (endTimeMillis - startTimeMillis) / 1000);
			}
		});

    }

	public DataListContainer getDataListContainer(RmiDataListContainer aRmiDLC)
	{		
		// Wraps the remote container so the client works through the DataListContainer interface.
		return new DefaultDataListContainer(aRmiDLC);
	}
}
