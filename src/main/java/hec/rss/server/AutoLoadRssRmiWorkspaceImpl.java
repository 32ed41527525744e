package hec.rss.server;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.TSDataSet;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.AutoLoadRssRmiWorkspace;
import hec.rss.model.GVDataSet;
import hec.rss.model.PDCDataSet;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAFilenameFilter;
import rma.util.RMAFilenameFilterSet;
import rma.util.RMAIO;

/**
 * Workspace that pretty much loads itself after it is told what directory to
 * use.
 */
public class AutoLoadRssRmiWorkspaceImpl extends RssRmiWorkspaceImpl
		implements AutoLoadRssRmiWorkspace {
	protected static final String rssFolderName = "rss";
	private boolean _workingDirSet;

	public AutoLoadRssRmiWorkspaceImpl(int port) throws java.rmi.RemoteException {
		super(port);
		_typeOfWorkspace = "autorss";
	}

	public AutoLoadRssRmiWorkspaceImpl(Integer port)
			throws java.rmi.RemoteException {
		this(port.intValue());
	}

	/**
	 * Creates a workspace on the default port, locked by and registered for
	 * the given user.
	 */
	public AutoLoadRssRmiWorkspaceImpl(String user, hec.io.Identifier id)
			throws java.rmi.RemoteException {
		// 8089 is the default port used by this constructor.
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
	public boolean load() {
		// Proxies are cleared first, so they stay empty when there is no file identifier to read.
		_managerProxys.clear();
		HecFile hf;
		if ((hf = identifier.getFile()) != null) {
			readConfiguration(hf);
			return true;
		}
		return false;
	}

	/**
	 * Reads the workspace configuration once a working directory has been
	 * set, then picks up files found in the workspace folder and writes the
	 * configuration back if anything new was found.
	 * 
	 * @param hf
	 *            HecFile
	 */
	@Override
	protected synchronized void readConfiguration(HecFile hf) {
		// Until setWorkingDirectory has run, the workspace path does not point at a chosen folder,
		// so reading is skipped.
		if (!_workingDirSet)
			return;
		System.out.println("readConfiguration:reading file " + hf.getPath());
		super.readConfiguration(hf);

		// The configuration is written back only when the scan added a file, so plain rereads of
		// known files do not rewrite it.
		if (updateWorkspace())
			writeConfiguration(hf);
	}

	/**
	 * Scans the workspace folder for known file types, reloads the ones that
	 * already have a manager proxy and creates managers for new ones.
	 * 
	 * @return true if any new file was added
	 */
	public boolean updateWorkspace() {
		RmiFileManager mgr;
		try {
			mgr = getFileManager();
		} catch (Exception e) {
			System.out.println("updateWorkspace: RMI Error getting RmiFileManager " + e);
			return false;
		}
		List<File> l = new ArrayList<>();
		File folder = null;
		try {
			folder = new File(RMAIO.concatPath(getWorkspacePath(), rssFolderName));
			System.out.println("updateWorkspace:checking folder " + folder.getAbsolutePath());
			RMAFilenameFilterSet fs = new RMAFilenameFilterSet(rssFolderName);
			fs.addFilter(new RMAFilenameFilter(new String[] { "ralt" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "rssrun" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "rsys" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "fits" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "igv" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "met" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "wqParameters" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "constituentSet" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "boundaryCondSet" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "dispersionCoeff" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "initialCondSet" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "crossSections" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "geometry" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "massInjection" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "wqits" }));
			fs.addFilter(new RMAFilenameFilter(new String[] { "wqpdc" }));
			// Any failure while building the filter or walking the folder is dropped, so the list
			// may be partial. A missing or empty folder ends in the early false below.
			collectFiles(folder, fs, l);
		} catch (Exception ex) {
		}
		if (l.isEmpty())
			return false;

		int count = l.size();
		Identifier hf;
		ManagerProxy rmProxy;
		int newFileCount = 0;
		Manager manager;
		File f;
		Identifier hfid;
		for (int i = 0; i < count; i++) {
			f = l.get(i);
			System.out.println("updateWorkspace:found " + f.getAbsolutePath());
			hf = new Identifier(f.getAbsolutePath());
			rmProxy = getManagerProxy(hf);
			String slash = hf.getPath();
			// A .rsys file always takes this branch, even when a proxy already exists, so a new
			// manager is created for it on every scan. It then counts as new, so any workspace
			// holding a .rsys file makes readConfiguration write the configuration back each time.
			if (rmProxy == null || slash.endsWith(".rsys")) {
				String type = null;
				if (slash.endsWith(".rsys"))
					type = RssSystem.class.getName();
				else if (slash.endsWith(".ralt"))
					type = RssAlt.class.getName();
				else if (slash.endsWith(".rssrun"))
					type = getRunClassName();
				else if (slash.endsWith(".fits") ||
						 slash.endsWith(".wqits"))
					type = TSDataSet.class.getName();
				else if (slash.endsWith(".wqpdc"))
					type = PDCDataSet.class.getName();
				else if (slash.endsWith(".igv"))
					type = GVDataSet.class.getName();
				else if (slash.endsWith(".met"))
					type = MetData.class.getName();
				else if (slash.endsWith(".wqParameters"))
					type = ParameterSetManager.class.getName();
				else if (slash.endsWith(".constituentSet"))
					type = ConstituentSetManager.class.getName();
				else if (slash.endsWith(".boundaryCondSet"))
					type = BoundaryConditionSetManager.class.getName();
				else if (slash.endsWith("dispersionCoeff"))
					type = DispersionSetManager.class.getName();
				else if (slash.endsWith(".initialCondSet"))
					type = InitialConditionSetManager.class.getName();
				else if (slash.endsWith(".crossSections"))
					type = CrossSectionManager.class.getName();
				else if (slash.endsWith(".geometry"))
					type = WqGeometry.class.getName();
				else if (slash.endsWith(".massInjection"))
					type = MassInjectionSetManager.class.getName();

				if (type != null) {
					manager = _managerProxys.newManager(type);
					if (manager != null) {
						try {
							hfid = mgr.openFile(UserId.getUserId(), hf);
						} catch (RemoteException re) {
							System.out.println("updateWorkspace:failed to open file " + hf.getPath() + " RMI Error:" + re);
							// A file the server cannot open is skipped and not counted, and the
							// rest of the list is still processed.
							continue;
						}
						// The manager reads through the identifier the file manager returned, not
						// the locally built one.
						manager.getIdentifier().copy(hfid);
						manager.readFile(hfid);
						int index = manager.getIndex();

						rmProxy = manager.getProxyList().getManagerProxy(hfid);
						if (rmProxy != null) {
							rmProxy.setIndex(index);
							rmProxy.getId().setName(manager.getName());
						}
						System.out.println("updateWorkspace:found new " + type + " at " + hf.getPath());
						newFileCount++;
					}
				}
			} else {
				// loads the manager behind the existing proxy and rereads its
				// file to refresh the proxy's index and name.
				manager = rmProxy.loadManager(null, null);
				if (manager != null) {
					// The proxy keeps its old index and name unless the reread succeeds.
					if (manager.readFile(manager.getIdentifier())) {
						rmProxy.setIndex(manager.getIndex());
						rmProxy.getId().setName(manager.getName());
					}
				}
			}
		}
		if (newFileCount > 0)
			return true;
		return false;
	}

	/**
	 * Recursively collects the files in a folder and its subfolders that pass
	 * the filter.
	 * 
	 * @param f
	 *            folder to search
	 * @param filter
	 *            filter
	 * @param fList
	 *            list the found files are added to
	 * 
	 * @return List<File>
	 */
	private static List<File> collectFiles(File f, RMAFilenameFilterSet filter, List<File> fList) {
		// listFiles gives null for a path that is not a readable directory, and the list is then
		// returned unchanged.
		File[] flist = f.listFiles(filter);
		if (flist == null)
			return fList;
		int count = flist.length;
		for (int i = 0; i < count; i++) {
			if (flist[i].isDirectory())
				collectFiles(flist[i], filter, fList);
			else
				fList.add(flist[i]);
		}
		return fList;
	}

	/**
	 * 
	 * @param dir
	 *            String
	 */
	@Override
	public void setWorkingDirectory(String dir) {
		// Setting the same path again does not reload anything.
		if (RMAIO.pathsEqual(getWorkspacePath(), dir))
			return;

		// if the given directory ends with a / or \\ delete it.
		String cons = dir.replace('\\', '/');
		// Only one trailing separator is removed, so "C:\data\ws\" becomes "C:/data/ws".
		if (cons.endsWith("/"))
			cons = cons.substring(0, cons.length() - 1);

		System.out.println("setWorkingDirectory:dir=" + cons);

		super.setWorkspacePath(cons);
		// This flag is set before load() so that readConfiguration will proceed.
		_workingDirSet = true;
		String workspace = getWorkspacePath();
		// For a workspace "/data/ws" this gives "/data/ws/rss/autorss.conf" when the type is
		// "autorss".
		String path = workspace + '/' + rssFolderName + '/' + _typeOfWorkspace + ".conf";

		Identifier conf = new Identifier(path);
		Identifier hfid;
		try {
			hfid = openFile(UserId.getUserId(), conf);
			// A null from openFile makes a new configuration file instead.
			if (hfid == null)
				hfid = newFile(UserId.getUserId(), conf);
		} catch (RemoteException e) {
			System.out.println("setWorkspacePath:Error opening " + path + " Error:" + e);
			// The new path and the flag stay set, but the identifier is unchanged and nothing is
			// loaded.
			return;
		}
		setIdentifier(UserId.getUserId(), hfid);

		load();
	}

	/**
	 * Writes the workspace configuration to the given file.
	 * 
	 * @param hf
	 *            HecFile
	 */
	@Override
	protected synchronized void writeConfiguration(HecFile hf) {
		// This is synchronized on the workspace, the same lock as readConfiguration.
		super.writeConfiguration(hf);
	}

	/**
	 * Gets the manager proxy registered for the given identifier.
	 * 
	 * @param hf
	 *            Identifier
	 * 
	 * @return ManagerProxy
	 */
	public ManagerProxy getManagerProxy(Identifier hf) {
		return _managerProxys.getManagerProxy(hf);
	}
}
