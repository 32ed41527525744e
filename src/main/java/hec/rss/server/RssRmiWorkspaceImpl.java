/*
 * Acts as the server-side workspace of type "rss". It holds a water-year start, a long-term
 * planning alternative and run name, and two option sets, and saves them to and loads them from a
 * key=value configuration file through writeConfiguration and readConfiguration.
 * computeAlternative checks the time window and the output DSS file, then loads an alternative and
 * a run through the shared manager proxies. It hands them to the alternative's compute launcher,
 * records the outcome on the run, and saves and unloads everything in a finally block. Run files
 * sit in an "rss" subfolder and are found under two path forms or under a shortened name.
 * copyRssRun pushes this workspace's run data into the matching run of another workspace's rss
 * child.
 */
package hec.rss.server;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.clientapp.server.RmiWorkspaceImpl;
import hec.heclib.util.HecTime;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.Logger;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.map.GlyphDataRecord;
import hec.map.MapIdentifier;
import hec.map.WorldRect;
import hec.model.RunTimeWindow;
import hec.rss.RssRmiWorkspace;
import hec.rss.compute.PriroVanComputeLauncher;
import hec.rss.model.ComputeStatus;
import hec.rss.model.ReservoirOp;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.PortableRmiObject;
import mil.army.usace.hec.rmi.server.RMIComputeCanceledCallbackImpl;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.NestingException;
import rma.util.RMAIO;

/**
 * Implementation of a RMI Workspace for Rss
 */
public class RssRmiWorkspaceImpl extends RmiWorkspaceImpl implements RssRmiWorkspace {

	/**
	 * Water-year start as day and month only; every setter rebuilds it from the first five
	 * characters of a style-4 date, the same form as this "01JAN" default, and it is saved under
	 * StartOfWaterYear.
	 */
	HecTime _startOfWaterYear = new HecTime("01JAN");
	/**
	 * Long-term planning alternative name, empty by default; writeConfiguration writes the RssLp
	 * pair only when this or the run name is non-empty.
	 */
	String _currentRssLpAltName = "";
	String _currentRssLpRunName = "";
	/**
	 * Options persisted in the configuration file; the getters, readConfiguration and
	 * writeConfiguration recreate defaults if it is null, and the setter ignores null.
	 */
	private RssComputeOptions _computeOptions = new RssComputeOptions();
	private RssAdvancedOptions _advancedOptions = new RssAdvancedOptions();

	private FluentLogger _logger;

	public RssRmiWorkspaceImpl(int port) throws RemoteException {
		super(port);

		_logger = FluentLogger.forEnclosingClass();
		// The workspace type tag is set after the base constructor has run.
		_typeOfWorkspace = "rss";
	}

	public RssRmiWorkspaceImpl(Integer port) throws RemoteException {
		this(port.intValue());
	}

	/**
	 * Binds to the fixed port 8089, records the identifier and locks the workspace to this user; a
	 * failure to add the user is only printed, and the object is still built.
	 */
	public RssRmiWorkspaceImpl(String user, Identifier id) throws RemoteException {
		this(8089);
		setIdentifier(user, id);
		_lockedBy = user;
		try {
			addUser(user);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace(System.out);
		}
	}

	@Override
	public RssComputeOptions getDefaultRssComputeOptions() {
		// Returns a new default object on each call, leaving the workspace's own options
		// unchanged.
		return new RssComputeOptions();
	}

	@Override
	public RssComputeOptions getRssComputeOptions() {
		if (_computeOptions == null) {
			_computeOptions = new RssComputeOptions();
		}
		return _computeOptions;
	}

	@Override
	public void setRssComputeOptions(RssComputeOptions computeOptions) {
		// Null is ignored, so the current options stay in place.
		if (computeOptions != null) {
			_computeOptions = computeOptions;
		}
	}

	public RssAdvancedOptions getDefaultRssAdvancedOptions() {
		return new RssAdvancedOptions();
	}

	@Override
	public RssAdvancedOptions getRssAdvancedOptions() {
		if (_advancedOptions == null) {
			_advancedOptions = new RssAdvancedOptions();
		}
		return _advancedOptions;
	}

	@Override
	public void setRssAdvancedOptions(RssAdvancedOptions advOp) {
		if (advOp != null)
			_advancedOptions = advOp;
	}

	protected String getRunClassName() {
		return RssRun.class.getName();
	}

	@Override
	public HecTime getStartOfWaterYear() {
		return _startOfWaterYear;
	}

	@Override
	public String getStartOfWaterYearString() {
		// Produces the same five-character day-and-month text that the setters keep, so a saved
		// value reads back unchanged.
		return _startOfWaterYear.date(4).substring(0, 5);
	}

	@Override
	public void setStartOfWaterYear(HecTime startOfWaterYear) {
		// A null or undefined time leaves the value as it was; otherwise only the first five
		// characters of its style-4 date are kept, so any time of day is dropped.
		if (startOfWaterYear != null && startOfWaterYear.isDefined()) {
			_startOfWaterYear = new HecTime(startOfWaterYear.date(4).substring(0, 5));
		}
	}

	@Override
	public void setStartOfWaterYear(String startOfWaterYear) {
		// Follows the same rules as the HecTime setter; a null string, or text that parses to an
		// undefined time, leaves the value unchanged.
		if (startOfWaterYear == null) {
			return;
		}

		HecTime time = new HecTime(startOfWaterYear);
		if (!time.isDefined()) {
			return;
		}
		_startOfWaterYear = new HecTime(time.date(4).substring(0, 5));
	}

	@Override
	public void setRssLpAltName(String altName) {
		_currentRssLpAltName = altName;
	}

	@Override
	public void setRssLpRunName(String runName) {
		_currentRssLpRunName = runName;
	}

	/**
	 * Return the name of the current PriroVan Alternative for Long Term Planning
	 * Simulation.
	 */
	@Override
	public String getRssLpAltName() {
		return _currentRssLpAltName;
	}

	/**
	 * Return the name of the current PriroVan Run for Long Term Planning Simulation.
	 */
	@Override
	public String getRssLpRunName() {
		return _currentRssLpRunName;
	}

	public int computeAlternative(ComputeInfo computeInfo) throws NestingException {
		// Every check that fails before the launcher runs returns 2. Otherwise the launcher's code
		// is returned and also stored on the run as a status.
		long startMillis = System.currentTimeMillis();
		RMAIO.getVersionStamp();
		RssAlt alt = null;
		RssRun run = null;

		// check for valid Time Window
		if (!isValidTimeWindown(computeInfo.runTimeWindow, computeInfo.uiWrapper)) {
			return 2;
		}

		String dssFilePath;
		// A relative output name is resolved against the forecast folder, e.g. forecastpath "/f"
		// and "out.dss" give "/f/out.dss".
		if (!RMAIO.isFullPath(computeInfo.outputDSSFileName)) {
			dssFilePath = computeInfo.forecastpath + "/" + computeInfo.outputDSSFileName;
		} else {
			dssFilePath = computeInfo.outputDSSFileName;
		}
		printLogMessage(computeInfo.uiWrapper, "DssFile=" + dssFilePath);

		// Check to see if we can write to the DSS File
		if (!checkDSSOutputFile(dssFilePath, computeInfo.uiWrapper)) {
			return 2;
		}

		RemoteWrapper wrapper = null;
		RMIComputeCanceledCallbackImpl computeCanceler = null;

		try {

			ModelReference modelRef = computeInfo.modelRef;
			if (modelRef == null) {
				String msg = "Failed to find ModelReference for " + computeInfo.altname;
				printErrorMessage(computeInfo.uiWrapper, msg);
				_logger.atSevere().log("no ModelReference in ComputeInfo");

				return 2;
			}

			// for compute type 2 read in the alt by its name
			if (computeInfo.computeType == 2) {
				_logger.atInfo().log("computeAlternative:loading Alternative " + computeInfo.altname);
				alt = (RssAlt) _managerProxys.openManager(new Identifier(computeInfo.altname));
			}

			if (alt == null) {
				try {
					alt = (RssAlt) _managerProxys.openManager(modelRef.wkspName, modelRef.className, modelRef.newId);
				} catch (Exception e) {
					_logger.atWarning().withCause(e).log("failed to load mgr " + modelRef);
				}
			}
			if (alt == null) {
				_logger.atSevere().log("Failed to load RSS Alt " + computeInfo.modelAltname);
				printErrorMessage(computeInfo.uiWrapper, "Failed to load RSS Alternative " + computeInfo.altname);
				return 2;
			}

			// An alternative still named "Untitled" is reread from its file before the compute.
			if ("Untitled".equals(alt.getName())) {
				alt.reLoadFile();
			}
			_logger.atInfo().log("computing " + alt);

			RssSystem system = alt.getSystem();
			if (system != null) {
				// Clears a cancel flag left by an earlier compute before registering this
				// compute's canceler. When the system is missing, the error is only reported, and
				// the compute goes on with no canceler.
				system.setComputeCanceled(false);

				// setup the Compute Canceler
				computeCanceler = setComputeCanceler(computeInfo.uiWrapper, system);

				// reload untitled systems
				if ("Untitled".equals(system.getName())) {
					system.reLoadFile();

				}
			} else {
				printErrorMessage(computeInfo.uiWrapper, "Failed to load PriroVan Network " + alt.getSystemPath());
			}

			// The run id is the leading modelPosition * nameMultiplier characters of the model
			// name, e.g. position 3 and multiplier 2 keep 6; a product past the name length makes
			// substring throw.
			String runId = computeInfo.modelAltname.substring(0, computeInfo.modelPosition * computeInfo.nameMultiplier);
			// the run is kept in the rss folder of the simulation's folder, where the client reads it
			run = getRssRun(computeInfo.forecastpath, runId);
			if (run == null) {
				printErrorMessage(computeInfo.uiWrapper, "Failed to load PriroVan Run " + runId);
				return 2;
			}

			// The modified time is read before the id, folder and name setters and written back
			// after them, so the run keeps the time it had on loading.
			long lastModifiedTime = run.getRunModifiedTime(); // save away the last modified time

			run.setRunId(runId);
			run.setForecastDir(computeInfo.forecastpath);
			run.setName(runId);

			// variant name
			if (computeInfo.variant != null) {
				run.setVariantName(computeInfo.variant);
			}

			// The run reaches this workspace through a RemoteWrapper holding it as its remote, and
			// it shares this workspace's manager proxies.
			wrapper = new RemoteWrapper();
			wrapper.setRemote(this);
			run.setWorkspace(wrapper);
			run.setProxyList(_managerProxys);
			run.setAltPath(alt.getIdentifier().getPath());
			run.setDSSOutputFile(dssFilePath);

			run.setLastModifiedTime(lastModifiedTime);

			run.setAdditionalComputeOptions(computeInfo.additionalOptions);

			PriroVanComputeLauncher launcher = alt.getComputeLauncher();
			launcher.setComputeInformation(computeInfo, this, run, alt, computeCanceler);
			printMessage(computeInfo.uiWrapper, "Using Compute Launcher " + launcher);

			int computeResult = launcher.compute();
			// Maps 0 to successful, 1 to skipped, 2 to failed and 3 to canceled; any other code
			// becomes unknown but is still returned unchanged.
			switch (computeResult) {
			case 0:
				run.setLastComputeStatus(ComputeStatus.SUCCESSFUL);
				break;
			case 1:
				run.setLastComputeStatus(ComputeStatus.SKIPPED);
				break;
			case 2:
				run.setLastComputeStatus(ComputeStatus.FAILED);
				break;
			case 3:
				run.setLastComputeStatus(ComputeStatus.CANCELED);
				break;
			default:
				run.setLastComputeStatus(ComputeStatus.UNKNOWN);
				break;
			}
			// The run is saved with its new status before returning.
			_managerProxys.saveManager(UserId.getUserId(), run);
			return computeResult;
		} finally {
			// Runs on every exit, including the early returns inside try. It drops and unexports
			// the canceler, ignoring any unexport error, saves the system and alternative only if
			// modified, unloads the alternative and run, and logs the elapsed milliseconds.
			removeComputeCanceler(computeInfo.uiWrapper, computeCanceler);
			try {
				PortableRmiObject.unexportObject(computeCanceler, true);
			} catch (Exception e) {

			}
			if (alt != null) {
				RssSystem sys = alt.getSystem();
				if (sys != null) {
					if (alt.getSystem().isModified()) {
						_managerProxys.saveManager(UserId.getUserId(), alt.getSystem());
					}
				}

				if (alt.isModified()) {
					_managerProxys.saveManager(UserId.getUserId(), alt);
				}
				_managerProxys.unloadManager(alt.getIdentifier());
			}
			if (run != null) {
				_managerProxys.unloadManager(run.getIdentifier());
			}

			long endMillis = System.currentTimeMillis();
			_logger.atFine().log("Compute for " + computeInfo.modelAltname + " took " + (endMillis - startMillis) + " ms");
		}
	}

	/*
	 * checks to make sure the RunTimeWindow is valid
	 */
	private boolean isValidTimeWindown(RunTimeWindow window, RemoteWrapper wrapper) {
		// A null window fails at once. Otherwise each missing or undefined time is reported before
		// returning, so one call shows all three problems.
		if (window == null) {

			printErrorMessage(wrapper, "Invalid Time Window. The RunTimeWindow is null.");
			return false;
		}

		HecTime lookbackTime = window.getLookbackTime();
		HecTime startTime = window.getStartTime();
		HecTime endTime = window.getEndTime();

		boolean invalid = false;
		if (lookbackTime == null || !lookbackTime.isDefined()) {
			printErrorMessage(wrapper, "Invalid Time Window. The Lookback Time is null or undefined.");
			invalid = true;
		}

		if (startTime == null || !startTime.isDefined()) {
			printErrorMessage(wrapper, "Invalid Time Window. The Start Time time is null or undefined.");
			invalid = true;
		}

		if (endTime == null || !endTime.isDefined()) {
			printErrorMessage(wrapper, "Invalid Time Window. The End Time time is null or undefined.");
			invalid = true;
		}

		if (invalid) {
			return false;
		}

		// Lookback and start are cloned before showTimeAsBeginningOfDay, so the caller's window is
		// not altered; the end time is compared as given.
		lookbackTime = (HecTime) lookbackTime.clone();
		lookbackTime.showTimeAsBeginningOfDay(true);

		startTime = (HecTime) startTime.clone();
		startTime.showTimeAsBeginningOfDay(true);

		// The order must be lookback, then start, then end; each failure also prints the whole
		// window.
		if (!lookbackTime.lessThan(startTime)) {
			printErrorMessage(
																			wrapper,
																			"Invalid Time Window. The Lookback Time (" + lookbackTime.dateAndTime(7) + ") must be before the Start Time (" + startTime.dateAndTime(7) + ")");
			printTimeWindow(lookbackTime, startTime, endTime, wrapper);
			return false;
		}
		if (!startTime.lessThan(endTime)) {
			printErrorMessage(wrapper, "Invalid Time Window. The Start Time (" + startTime.dateAndTime(7) + ") must be before the End Time (" + endTime.dateAndTime(7) + ")");
			printTimeWindow(lookbackTime, startTime, endTime, wrapper);
			return false;
		}

		return true;
	}

	private void printTimeWindow(HecTime lookbackTime, HecTime startTime, HecTime endTime, RemoteWrapper wrapper) {
		// Echoes the three window times in style-7 date-and-time form.
		printMessage(wrapper, "Run Time Window:");
		printMessage(wrapper, "  Lookback Time:" + lookbackTime.dateAndTime(7));
		printMessage(wrapper, "  Start Time :" + startTime.dateAndTime(7));
		printMessage(wrapper, "  End Time :" + endTime.dateAndTime(7));
	}

	// checks to see if can write to the dssFile
	private boolean checkDSSOutputFile(String dssFilePath, RemoteWrapper wrapper) {
		// to do a file access we need to get a RMI FileManager from the Server
		DSSManager fmRemote = null;
		Identifier dssFile = null;
		Identifier opened = null;
		try {
			fmRemote = (DSSManager) getDSSFileManager().getRemote();
		} catch (RemoteException re) {
			System.out.println("checkDssOutputFile: RemoteException getting DSSFileManager " + re);
			return true;
		}

		try {
			if (!fmRemote.fileAccessible(dssFilePath)) {
				printErrorMessage(wrapper, "Compute Stopped. Can't write to " + dssFilePath + ". File is not accessible");
				return false;
			}

			RmiFileManager fmWksp = getFileManager();
			dssFile = new Identifier(dssFilePath);
			opened = fmWksp.openFile(UserId.getUserId(), dssFile);
			// A null open result skips the write check and passes.
			if (opened != null) {
				HecFile hf = opened.getFile();
				if (hf != null && !hf.canWrite()) {
					printErrorMessage(wrapper, "Compute Stopped. Can't write to " + dssFilePath + ". File is not writable");
					return false;
				}
			}
		} catch (RemoteException re) {
			System.out.println("checkDSSOutputFile: RemoteException " + re);
			return true;
		}
		return true;
	}

	/**
	 * Retrieves the RssRun for a workspace.
	 * 
	 * @param altName
	 *          name of the Alternative
	 * @param nameMangling
	 *          true to look up the run through the workspace run name
	 */
	public RssRun getRssRun(String altName, boolean nameMangling) {
		// With nameMangling the run is found under the shortened name built by getRssRunFromWksp;
		// otherwise it is looked up under altName in this workspace's folder.
		if (nameMangling) {
			return getRssRunFromWksp(altName);
		}
		return getRssRun(altName);
	}

	protected RssRun getRssRunFromWksp(String altName) {
		// Keeps the characters at even positions of altName, e.g. "a1b2c3" gives "abc"; altName
		// must be non-empty, or charAt(0) throws.
		if (altName == null) {
			return null;
		}

		// take every other character of the name
		StringBuffer sb = new StringBuffer(altName.length() / 2);
		sb.append(altName.charAt(0));
		for (int i = 1; i < altName.length(); i++) {
			if (i % 2 == 0) {
				sb.append(altName.charAt(i));
			}
		}
		String memRunName = sb.toString();

		// builds the run file path
		String runFilePath = getWorkspacePath() + "/rss/" + RMAIO.userNameToFileName(memRunName) + ".rssrun";

		Identifier runFile = new Identifier(runFilePath);
		Identifier opened = null;
		// Opens or creates the file
		try {
			RmiFileManager fmWksp = getFileManager();
			opened = fmWksp.openFile(UserId.getUserId(), runFile);
			if (opened == null) {
				opened = fmWksp.newFile(UserId.getUserId(), runFile);
			}
		} catch (RemoteException re) {
			System.out.println("getRssRunFromWksp:RemoteException opening " + runFile.getPath() + " error " + re);
			return null;
		}

		if (opened == null) {
			System.out.println("getRssRunFromWksp: failed to open/create RssRun file " + runFile.getPath());
			return null;
		}

		// If the file can't be loaded as a manager, a new run is built from getRunClassName,
		// filled from the file when it exists, and saved under the run file path.
		RssRun run = (RssRun) openManager("rss", opened);
		opened.setName(memRunName);

		if (run == null) {
			run = (RssRun) newManager("rss", getRunClassName());
			if (run == null) {
				System.out.println("getRssRunFromWksp:Failed to load PriroVan run from " + opened.getPath());
				return null;
			}
			run.setIdentifier(opened);
			if (opened.getFile().exists()) {
				run.readFile(opened);
			}

			// save run
			run.getProxyList().saveManagerAs("rss", run, runFile);
		}
		// Name and run id are always reset to the shortened name, whether the run was opened or
		// newly built.
		run.setName(memRunName);
		run.setRunId(memRunName);

		return run;
	}

	protected String getRssRunPath(String altName) {
		// The two-argument form defaults to the file-safe name form.
		return getRssRunPath(altName, true);
	}

	protected String getRssRunPath(String altName, boolean nameMangling) {
		return getRssRunPath(getWorkspacePath(), altName, nameMangling);
	}

	/** The run file of altName in the rss folder of folder. */
	protected String getRssRunPath(String folder, String altName, boolean nameMangling) {

		// With nameMangling the name goes through RMAIO.userNameToFileName; without it the raw
		// name is used, e.g. folder "/w" and name "A" give "/w/rss/A.rssrun".
		if (nameMangling) {
			// translates altName with RMAIO.userNameToFileName
			return folder + "/rss/" + RMAIO.userNameToFileName(altName) + ".rssrun";
		} else {
			return folder + "/rss/" + altName + ".rssrun";
		}

	}

	/**
	 * Retrieves the RssRun for a workspace. Look for a file that matches the map altName
	 */
	protected RssRun getRssRun(String altName) {
		return getRssRun(getWorkspacePath(), altName);
	}

	/**
	 * Retrieves the RssRun of altName from the rss folder of folder (a simulation's folder).
	 */
	protected RssRun getRssRun(String folder, String altName) {
		// Tries the file-safe path first, then the raw path, and keeps the first one that opens.
		// If neither opens, it creates the file at the file-safe path. A RemoteException on any
		// open returns null without trying the other path.
		if (altName == null) {
			return null;
		}

		String runFilePath1 = getRssRunPath(folder, altName, true);
		String runFilePath2 = getRssRunPath(folder, altName, false);
		String[] paths = { runFilePath1, runFilePath2 };

		System.out.println("getRssRun: retrieving RssRun " + runFilePath1);

		Identifier runFile = null;
		Identifier opened = null;
		RmiFileManager fmWksp = null;
		try {
			fmWksp = getFileManager();
		} catch (Exception ex) {
			System.out.println("getRssRun: RMI error getting fileManager " + ex);
			return null;
		}

		for (int ii = 0; ii < paths.length; ++ii) {
			runFile = new Identifier(paths[ii]);
			runFile.setName(altName);
			runFile.setDescription("PriroVan Run for " + altName);
			try {
				opened = fmWksp.openFile(UserId.getUserId(), runFile);
			} catch (RemoteException re) {
				System.out.println("getRssRun:RemoteException opening " + runFile.getPath() + " error " + re);
				return null;
			}
			if (opened != null) {
				break;
			}
		}
		if (opened == null) {
			// runFile still holds the last path tried, so it is reset to the file-safe form before
			// creating.
			runFile.setPath(paths[0]);
			try {
				opened = fmWksp.newFile(UserId.getUserId(), runFile);
			} catch (RemoteException re) {
				System.out.println("getRssRun:RemoteException creating " + runFile.getPath() + " error " + re);
				return null;
			}
		}
		if (opened == null) {
			System.out.println("getRssRun:Failed to open PriroVan run file " + runFile.getPath());
			return null;
		}

		RssRun run = (RssRun) openManager(opened);
		opened.setName(altName);

		// Only a run built here is saved; a run that opened from its file is returned as loaded.
		boolean saveIt = (run == null); // true means the run was newly created

		if (run == null) {
			run = (RssRun) newManager("rss", getRunClassName());
			if (run == null) {
				System.out.println("getRssRun:Failed to load PriroVan run from " + opened.getPath());
				return null;
			}

			System.out.println("getRssRun:****RSSRun class is " + run.getClass().getName());

			run.setIdentifier(opened);
			run.setName(altName);
			if (opened.getFile().exists()) {
				run.readFile(opened);
			}

			run.setName(altName);
			runFile.setDescription("PriroVan Run for " + altName);
			run.setRunId(altName);
		}

		if (saveIt) {
			// Saves under runFile, which is the path the file opened from, or the file-safe path
			// for a new file.
			run.getProxyList().saveManagerAs("rss", run, runFile);
		}
		return run;
	}

	public boolean load() {
		// Reads the configuration from this workspace's identifier file; returns false when it has
		// no file.
		HecFile file = identifier.getFile();

		if (file != null) {
			readConfiguration(file);
			return true;
		}
		return false;
	}

	public void saveWorkspace(String userName) throws RemoteException {
		HecFile file = identifier.getFile();

		if (file != null) {
			System.out.println("Save the Workspace " + getTitleName());
			writeConfiguration(file);
		} else {
			System.out.println("Workspace " + getTitleName() + " not Saved.");
		}
	}

	public void closeWorkspace(String userName) throws RemoteException {
		// Saves, then drops the user. The RMI name is unbound only when no users remain and the
		// workspace is not local, and an unbind error is printed and ignored.
		System.out.println("Save and Close the Workspace");
		saveWorkspace(userName);
		removeUser(userName);
		if (_listOfUsers.size() > 0) {
			// don't do anything. Other users to service
		} else {
			if (!_local) {
				try {
					Naming.unbind(stringUrl + getName());
				} catch (Throwable e) {
					System.out.println("Exception trying to Close the Workspace");
					System.out.println(e.getMessage() + "...." + e.toString());
					e.printStackTrace(System.out);
				}
			}
			System.gc();
		}
	}

	public Vector getRunList() throws RemoteException {
		return new Vector();
	}

	public String computeRun(Identifier runId) throws RemoteException {
		String name = runId.getName();
		runId.getDescription();
		runId.getPath();
		System.out.println("Run Name : " + name);
		System.out.println(runId.toString());
		return "This was returned by the Server";
	}

	protected synchronized void readConfiguration(HecFile file) {
		// Silently returns on a null or unreadable file.
		if (file == null) {
			return;
		}

		if (!file.canRead()) { // check to see if we have permission
			return;
		}

		// Get the Reader and Start Reading
		boolean debug = Logger.canDebug("rmiworkspace");

		BufferedReader reader = file.getBufferedReader();

		// to prevent NPE
		if (_computeOptions == null) {
			_computeOptions = new RssComputeOptions();
		}

		if (_advancedOptions == null) {
			_advancedOptions = new RssAdvancedOptions();
		}

		// Reads trimmed key=value lines. A line containing MapBegin or ManagerProxyBegin hands the
		// same reader to readMap or readManagerProxy, which consume that block before the loop
		// reads on. Unknown keys are skipped. Any exception, such as a number that won't parse,
		// ends the read, but settings already applied stay.
		try {
			String line = reader.readLine();
			while (line != null) {
				line = line.trim();
				if (debug) {
					System.out.println(line);
				}
				if (line.indexOf("MapBegin") >= 0) {
					readMap(reader);
				} else if (line.indexOf("ManagerProxyBegin") >= 0) {
					readManagerProxy(reader);
				}

				else {
					String type = RMAIO.getType(line, "=");
					String param = RMAIO.getParam(line, "=");

					// The name is applied to both the workspace and its identifier.
					if (type.compareTo("WorkspaceName") == 0) {
						setName(param);
						identifier.setName(param);
					} else if (type.compareTo("WorkspaceDescription") == 0) {
						identifier.setDescription(param);
					} else if (type.compareTo("Extents") == 0) {
						// written as west,east,south,north
						StringTokenizer tokens = new StringTokenizer(param, ",");
						String sw = tokens.nextToken();
						String se = tokens.nextToken();
						String ss = tokens.nextToken();
						String sn = tokens.nextToken();
						double w = new Double(sw).doubleValue();
						double e = new Double(se).doubleValue();
						double s = new Double(ss).doubleValue();
						double n = new Double(sn).doubleValue();
						_extents = new WorldRect(w, n, e, s);
					} else if (type.equals("StartOfWaterYear")) {
						setStartOfWaterYear(param);
					} else if (type.equals("MinComputePasses")) {
						_computeOptions.minComputePasses = Integer.parseInt(param);
					} else if (type.equals("StorCalcErrTolFac")) {
						double val = Double.parseDouble(param);
						_computeOptions.storCalcErrTolFac = val;
					} else if (type.equals("StorCalcSubSteps")) {
						int val = Integer.parseInt(param);
						_computeOptions.storCalcSubSteps = val;
					} else if (type.equals("SaveReleaseToGuideCurve")) {
						_computeOptions._saveReleaseToGuideCurve = Boolean.parseBoolean(param);
					} else if (type.equals("NoSysHydroRoutingSteps")) {
						_computeOptions._noSysHydroRoutingSteps = Boolean.parseBoolean(param);
					} else if (type.equals("InvalidGlobalVariableIsError")) {
						_computeOptions.setInvalidGlobalVariableIsError((Boolean.parseBoolean(param)));
					} else if (type.equals("ConsiderROC")) {
						_computeOptions.setConsiderROC(Boolean.parseBoolean(param));
					} else if (type.equals("UseLookAhead")) {
						_computeOptions.setUseLookAhead(Boolean.parseBoolean(param));
					} else if (type.equals("IterateNonConstantROC")) {
						_computeOptions.setIterateNonConstantROC(Boolean.parseBoolean(param));
					} else if (type.equals("MinLookAheadDays")) {
						_computeOptions.setMinLookAheadDays(Double.parseDouble(param));
					} else if (type.equals("MaxLookAheadDays")) {
						_computeOptions.setMaxLookAheadDays(Double.parseDouble(param));
					} else if (type.equals("MaxIterNonConstROC")) {
						_computeOptions.setMaxIterNonConstROC(Integer.parseInt(param));
					} else if (type.equals("FlowTol")) {
						_computeOptions.setFlowTol(Double.parseDouble(param));
					} else if (type.equals("StorTol")) {
						_computeOptions.setStorTol(Double.parseDouble(param));
					} else if (type.equals("InducedSurchargeMaxIter")) {
						_computeOptions.setInducedSurchargeMaxIterations(Integer.parseInt(param));
					} else if (type.equals("RssLpAltName")) {
						setRssLpAltName(param);
					} else if (type.equals("RssLpRunName")) {
						setRssLpRunName(param);
					} else if (type.equals("AllowStateVarsAsJavaClasses")) {
						_advancedOptions.setAllowStateVarsAsJavaClasses(Boolean.parseBoolean(param));
					} else if (type.equals("AllowScriptedRulesAsJavaClasses")) {
						_advancedOptions.setAllowScriptedRulesAsJavaClasses(Boolean.parseBoolean(param));
					} else if (type.equals("HasWaterQualityModule")) {
						_advancedOptions.setHasWaterQuality(Boolean.parseBoolean(param));
					}
				}
				line = reader.readLine();
			} // end of while
			reader.close();
		} catch (Exception ex) {
			System.out.println("Error reading in RSS data file  " + ex);
		}
		// Default data lists are created whether or not reading succeeded.
		createDefaultDataLists(getDataListContainer());
	}

	/**
	 * Overrides RmiWorkspaceImpl.writeConfiguration()
	 */
	protected synchronized void writeConfiguration(HecFile wFile) {
		// Missing option objects are replaced with defaults so the writes below can read them.
		if (_computeOptions == null) {
			_computeOptions = new RssComputeOptions();
		}

		if (_advancedOptions == null) {
			_advancedOptions = new RssAdvancedOptions();
		}
		try {
			// Keys are written with the same names readConfiguration matches, in this order:
			// workspace fields, water year, compute options, extents, planning names, maps,
			// proxies, advanced options. Any error is printed and the file is not saved.
			BufferedWriter writer = wFile.getBufferedWriter();
			lineWrite(writer, "WorkspaceName=" + identifier.getName());
			lineWrite(writer, "WorkspaceDescription=" + identifier.getDescription());
			// only write the start of water year
			lineWrite(writer, "StartOfWaterYear=" + getStartOfWaterYearString());

			lineWrite(writer, "MinComputePasses=" + _computeOptions.minComputePasses);
			lineWrite(writer, "StorCalcErrTolFac=" + _computeOptions.storCalcErrTolFac);
			lineWrite(writer, "StorCalcSubSteps=" + _computeOptions.storCalcSubSteps);

			lineWrite(writer, "ConsiderROC=" + _computeOptions.getConsiderROC());
			lineWrite(writer, "UseLookAhead=" + Boolean.toString(_computeOptions.getUseLookAhead()));
			lineWrite(writer, "IterateNonConstantROC=" + Boolean.toString(_computeOptions.getIterateNonConstantROC()));
			lineWrite(writer, "MinLookAheadDays=" + Double.toString(_computeOptions.getMinLookAheadDays()));
			lineWrite(writer, "MaxLookAheadDays=" + Double.toString(_computeOptions.getMaxLookAheadDays()));
			lineWrite(writer, "MaxIterNonConstROC=" + Integer.toString(_computeOptions.getMaxIterNonConstROC()));
			lineWrite(writer, "FlowTol=" + Double.toString(_computeOptions.getFlowTol()));
			lineWrite(writer, "StorTol=" + Double.toString(_computeOptions.getStorTol()));
			lineWrite(writer, "InducedSurchargeMaxIter=" + Integer.toString(_computeOptions.getInducedSurchargeMaxIterations()));

			lineWrite(writer, "SaveReleaseToGuideCurve=" + (_computeOptions.saveReleaseToGuideCurve()));
			lineWrite(writer, "NoSysHydroRoutingSteps=" + (_computeOptions.noSysHydroRoutingSteps()));
			lineWrite(writer, "InvalidGlobalVariableIsError=" + (_computeOptions.invalidGlobalVariableIsError()));

			// ns and ss hold south and north, so the line reads west, east, south, north, the
			// order the reader expects.
			String ws = Double.toString(_extents.w);
			String es = Double.toString(_extents.e);
			String ns = Double.toString(_extents.s);
			String ss = Double.toString(_extents.n);
			// Extents are left out only when all four bounds print as -Infinity, which
			// equalsIgnoreCase matches; one set bound writes all four.
			if (!ws.equalsIgnoreCase("-infinity") || !es.equalsIgnoreCase("-infinity") || !ns.equalsIgnoreCase("-infinity") || !ss.equalsIgnoreCase("-infinity")) {
				lineWrite(writer, "Extents=" + ws + "," + es + "," + ns + "," + ss);
			}

			if ((getRssLpAltName().length() > 0) || (getRssLpRunName().length() > 0)) {
				lineWrite(writer, "");
				lineWrite(writer, "RssLpAltName=" + getRssLpAltName());
				lineWrite(writer, "RssLpRunName=" + getRssLpRunName());
			}

			// Each map becomes a MapBegin to MapEnd block with its name, description, path, shown
			// flag and class, plus a glyph record block when one exists.
			for (int ii = 0; ii < _mapIdentifiers.size(); ii++) {
				MapIdentifier mapid = (MapIdentifier) _mapIdentifiers.elementAt(ii);
				lineWrite(writer, "");
				lineWrite(writer, "MapBegin");

				lineWrite(writer, "Name=" + mapid.getName());
				lineWrite(writer, "Description=" + mapid.getDescription());
				writePath(writer, mapid.getFile().getPath(), "Path=");
				lineWrite(writer, "Shown=" + mapid.getMapShown());
				lineWrite(writer, "Class=" + mapid.getClassName());

				GlyphDataRecord gdr = mapid.getGlyphDataRecord();
				if (gdr != null) {
					lineWrite(writer, "GlyphDataRecordBegin");
					gdr.write(writer);
					lineWrite(writer, "GlyphDataRecordEnd");
				}
				lineWrite(writer, "MapEnd");
			}

			// write the proxy managers
			for (int ii = 0; ii < _managerProxys.size(); ii++) {
				// Each manager proxy writes its own block.
				ManagerProxy man = _managerProxys.elementAt(ii);
				man.write(writer);
			}

			lineWrite(writer, "AllowStateVarsAsJavaClasses=" + Boolean.toString(_advancedOptions._allowStateVarAsJavaClass));
			lineWrite(writer, "AllowScriptedRulesAsJavaClasses=" + Boolean.toString(_advancedOptions._allowScriptedRuleAsJavaClass));
			lineWrite(writer, "HasWaterQualityModule=" + (_advancedOptions.hasWaterQuality()));

			// The writer is flushed and closed before wFile.save, so the save sees the complete
			// text.
			writer.flush();
			writer.close();

			wFile.save();
		} catch (Exception ex) {
			System.out.println("Exception trying to write configuration");
			System.out.println(ex.getMessage() + "...." + ex.toString());
			ex.printStackTrace(System.out);
		}
	}

	/*
	 * Create DefaultDataLists
	 */
	public void createDefaultDataLists() {
		// Uses this workspace's own data list container.
		createDefaultDataLists(getDataListContainer());
	}

	/**
	 * Creates the default DataLists for the reservoir operation classes only.
	 */
	public void createDefaultDataLists(RmiDataListContainer container) {
		// Only the reservoir and reservoir system operation classes get default lists.
		String[] listClasses = { ReservoirOp.class.getName(), ReservoirSysOp.class.getName() };
		createDefaultDataLists(container, listClasses);
	}

	/*
	 * Copies the RssRun of this workspace into the RssRun of the workspace at srcWkspPath
	 */
	@Override
	public synchronized boolean copyRssRun(String rssRunName, String srcWkspPath, int index, int fcstIndex, int scenario, RunTimeWindow altWindow)
	throws IllegalArgumentException {
		RssAlt fAlternative = null;
		RssAlt srcAlternative = null;
		RssRmiWorkspaceImpl fRssRmiWsp = null;
		RssRun rssRun_f = null;
		RssRun rssRun_s = null;

		try {
			if (srcWkspPath == null || altWindow == null || altWindow.getEndTime() == null || altWindow.getStartTime() == null) {
				String msg = "copyRssRun: invalid arguments recieved";
				if (srcWkspPath == null) {
					msg += " wkspPath=null";
					System.out.println(msg);
					throw new IllegalArgumentException("Invalid arguments recievied wkspPath=null");
				} else if (altWindow == null) {
					msg += " RuntimeWindow=null";
					System.out.println(msg);
					throw new IllegalArgumentException("Invalid arguments recievied RunTimeWIndow=null");
				} else if (altWindow.getEndTime() == null) {
					msg += " RuntimeWindow.endTime=null";
					System.out.println(msg);
					throw new IllegalArgumentException("Invalid arguments recievied RunTimeWindow.EndTime=null");
				} else { // startTime must be null since endTime and altWindow cannot be
									// null
					msg += " RuntimeWindow.StartTime=null";
					System.out.println(msg);
					throw new IllegalArgumentException("Invalid arguments recievied RunTimeWIndow.StartTime=null");
				}
			}

			// get the rss child workspace of the RmiWorkspace if it exists
			RssRmiWorkspace childWksp = null;
			try {
				// Looks up the workspace at srcWkspPath through the app and takes its "rss" child.
				// A remote error, no workspace, or a child of another class returns false.
				RmiWorkspace wksp = getRmiApp().getRmiWkspByPath(srcWkspPath);
				if (wksp != null) {
					childWksp = (RssRmiWorkspace) wksp.getChildWorkspace("rss");
				}

			} catch (RemoteException re) {
				System.out.println("------------------------------------------------");
				System.out.println("copyRssRun: RMI Error getting workspace named " + srcWkspPath + " Error " + re);
				System.out.println("------------------------------------------------");
				return false;
			}

			if (!(childWksp instanceof RssRmiWorkspaceImpl)) {
				System.out.println("------------------------------------------------");
				System.out.println("copyRssRun: failed to get RmiWorkspaceImpl for " + srcWkspPath);
				System.out.println("------------------------------------------------");
				return false;
			}
			fRssRmiWsp = (RssRmiWorkspaceImpl) childWksp;

			// get the forecast Alternative from fRssWksp
			String altClass = RssAlt.class.getName();
			// The destination alternative is opened by fcstIndex in the other workspace, and the
			// source alternative by index in this one.
			fAlternative = (RssAlt) fRssRmiWsp.openManager("rss", altClass, fcstIndex);
			if (fAlternative == null) {
				System.out.println("------------------------------------------------");
				System.out.println("copyRssRun: failed to get Forecast RSS Alternative for index=" + fcstIndex);
				System.out.println("------------------------------------------------");
				return false;
			}

			// get the src RssAlternative from this workspace
			srcAlternative = (RssAlt) openManager("rss", altClass, index);
			if (srcAlternative == null) {
				System.out.println("------------------------------------------------");
				System.out.println("copyRssRun: failed to get RSS Alternative for index=" + index);
				System.out.println("------------------------------------------------");
				return false;
			}
			// get the RssRun for fWksp, shortening the run name for a scenario
			if (scenario != -1) {
				int len = scenario * 2 + 2;
				rssRunName = rssRunName.substring(0, len);
			}
			rssRun_f = fRssRmiWsp.getRssRunFromWksp(rssRunName);
			if (rssRun_f == null) {
				System.out.println("copyRssRun:failed to get Destination RssRun");
				return false;
			}
			// need to set the alt path and time window
			rssRun_f.setAltPath(fAlternative.getIdentifier().getPath());
			rssRun_f.setTimeWindow(altWindow);

			// get the RssRun for srcWkspPath
			rssRun_s = getRssRun(rssRunName);
			if (rssRun_s == null) {
				System.out.println("copyRssRun:failed to get Source RssRun");
				return false;
			}

			// update the time window
			rssRun_s.setAltPath(srcAlternative.getIdentifier().getPath());
			rssRun_s.setTimeWindow(altWindow);
			// The source run's release overrides are updated and read back after its window
			// changes, so the copy carries values for the new window.
			rssRun_s.updateReleaseOverrides();
			rssRun_s.readReleaseOverrides();

			// refresh the Source Rss Run data to the Destination RssRun
			if (rssRun_f.refreshData(rssRun_s)) {
				fRssRmiWsp.saveManager("rss", rssRun_f);
			}

		} catch (Exception ex) {
			System.out.println("copyRssRun: Exception " + ex);
			ex.printStackTrace(System.out);
			return false;
		} finally {
			// close up
			if (srcAlternative != null) {
				unloadManager("rss", srcAlternative.getIdentifier());
			}
			if (rssRun_s != null) {
				unloadManager("rss", rssRun_s.getIdentifier());
			}

			if (fAlternative != null) {
				fRssRmiWsp.unloadManager("rss", fAlternative.getIdentifier());
			}
			if (rssRun_f != null) {
				fRssRmiWsp.unloadManager("rss", rssRun_f.getIdentifier());
			}
		}
		return true;
	}

}
