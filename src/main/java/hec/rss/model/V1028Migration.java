/*
 * Migrates a system saved before version 1028 so that its network file sits under a networks
 * folder and its orphaned files can be removed. preWrite runs before the write: it records the old
 * op, sys op and paired-data DSS paths in the content map, moves the network file and copies the
 * DSS file into a per-system folder, then resets and saves operations. postWrite runs after the
 * write and reads that same map: it saves the workspace and deletes the old network file and each
 * recorded file that is no longer used. postWrite depends on the keys preWrite stored, so the two
 * must be called in that order with the same map.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;

import java.rmi.RemoteException;
import java.util.Map;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;

import rma.util.RMAIO;

/**
 * Migrate file paths for network files and bring into consistency.
 * <p>
 * Also records the op, sys op and paired data DSS file paths so that the orphaned files
 * can be deleted after writing.
 */
public class V1028Migration extends BaseNetworkMigration
{
	/**
	 * True only for versions strictly below 1028, for example 1027 gives true and 1028 gives
	 * false.
	 */
	public static boolean isPreVersion1028(int version)
	{
		boolean result = false;
		if (version < 1028) result = true;
		return result;
	}

	private static final FluentLogger logger = FluentLogger.forEnclosingClass();

	/**
	 * Map keys that carry the recorded paths from preWrite to postWrite.
	 */
	public static final String OP_PATH = "1028_opPath";
	public static final String SYS_OP_PATH = "1028_sysOpPath";
	public static final String DSS_KEY = "1028_dssPairedDataFilePath";
	public static final int VERSION = 1028;
	public static final String NETWORKS = "networks";

	@Override
	public boolean preWrite(RssSystem object, Map<String, String> contentMap)
	{
		boolean result = false;
		// Newer systems are left untouched and get false, with nothing added to the map.
		if (object._version < 1028)
		{
			// called only for its side effects
			object.getReservoirSysOps();

			String path;
			DbfFile op = object.getResOpDbfFile();
			if (op != null) path = op.getPath();
			else path = null;
			contentMap.put(OP_PATH, path);

			op = object.getResSysOpDbfFile();
			if (op != null) path = op.getPath();
			else path = null;
			contentMap.put(SYS_OP_PATH, path);

			contentMap.put(DSS_KEY, object.getDssPairedDataFilePath());

			// The file's path relative to the workspace decides the move; a file already under the
			// rss networks folder keeps its path.
			String local = RMAIO.getRelativePath(object.getWorkspacePath(), object.getIdentifier().getPath());
			// move the network file into the rss networks folder unless it is already there
			if (!local.startsWith(RMAIO.concatPath("rss", NETWORKS)))
			{
				V1028Migration migration = this;
				Identifier id = object.getIdentifier();
				String oldPath = id.getPath();
				HecFile netFile = id.getFile();
				String dir = RMAIO.getDirectoryFromPath(oldPath);
				RmiFileManager rmi = object.getFileManager();

				String newNetworkPath = RMAIO.concatPath(dir, NETWORKS);
				String newUserPath = RMAIO.concatPath(newNetworkPath, RMAIO.userNameToFileName(object.getName()));
				String newFilePath = RMAIO.concatPath(newUserPath, RMAIO.getFileFromPath(oldPath));

				try
				{
					Identifier newNetworkPathFile = migration.openOrCreateFile(rmi, newNetworkPath);
					// A folder that cannot be opened or created is only logged; the later steps
					// still run.
					if (newNetworkPathFile == null)
					{
						logger.atInfo().log("Could not create or open directory:%s", newNetworkPath);
					}

					Identifier newUserPathFile = migration.openOrCreateFile(rmi, newUserPath);
					if (newUserPathFile == null)
					{
						logger.atInfo().log("Could not create or open directory:%s", newUserPath);
					}

					// move existing dss as well
					String dssPath = object.getDssPairedDataFilePath();
					object.description = migration.copyFileToDirectory(dssPath, newUserPath, rmi, object.getDSSFileManager());

					// The identifier is repointed only when the new file opens, so on failure the
					// system keeps its old path.
					Identifier netFileIdentifier = migration.openOrCreateFile(rmi, newFilePath, false);
					if (netFileIdentifier == null)
					{
						logger.atInfo().log("Could not create or open network file:%s", newFilePath);
					}
					else
					{
						id.setPath(newFilePath);
						id.setFile(netFileIdentifier.getFile());
					}
				}
				catch (RemoteException e)
				{
					// A remote failure is logged, but operations are still reset and the method
					// still returns true.
					logger.atWarning().withCause(e).log("Failed to move network file:%s into:%s", netFile, newFilePath);
				}
			}
			object.resetAndSaveOperations();

			result = true;
		}
		return result;
	}

	@Override
	public boolean postWrite(RssSystem object, Map<String, String> contentMap)
	{
		boolean result = false;
		// Version and old path come from the map under "_version" and "getPath", not from the
		// system object.
		Integer version = getIntOrDefault(contentMap, "_version", null);
		String hashKey = getStringOrDefault(contentMap, "getPath", null);
		if (version != null && version < 1028)
		{
			RmiWorkspace remote = (RmiWorkspace) object.getWorkspace().getRemote();
			try
			{
				// The workspace is saved before anything is deleted; a RemoteException from any
				// step skips the deletions after it and the result stays false.
				remote.saveWorkspace(UserId.getUserId());

				// delete the old file
				RmiFileManager rmi = object.getFileManager();
				rmi.deleteFile(hashKey);

				// delete the orphan operations
				deleteMappedFile(contentMap, OP_PATH, rmi);
				deleteMappedFile(contentMap, SYS_OP_PATH, rmi);

				// delete the orphan dss
				String dssPath = getStringOrDefault(contentMap, DSS_KEY, null);
				// The recorded DSS file is deleted only when it differs from the system's current
				// DSS path, so a file still in use is kept; it is closed through the DSS manager
				// before the delete.
				if (dssPath != null && !dssPath.equals(object.getDssPairedDataFilePath()))
				{
					DSSManager dssFileManager = object.getDSSFileManager();
					dssFileManager.close(dssPath);
					rmi.deleteFile(dssPath);
				}
				result = true;
			}
			catch (RemoteException e)
			{
				logger.atWarning().withCause(e).log("Failed to perform postWrite migration.");
			}
		}
		return result;
	}
}
