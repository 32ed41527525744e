package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.io.Identifier;
import hec.lang.UserId;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;

import rma.util.RMAIO;

/**
 * Default NetworkMigration implementation
 *
 */
public class BaseNetworkMigration implements NetworkMigration {
    private static final FluentLogger logger
            = FluentLogger.forEnclosingClass();

    /**
     * Default implementation; nothing is upgraded before writing.
     *
     * @param rssSystem The system being written
     * @param report    The migration report map
     * @return always false
     */
    @Override
    public boolean preWrite(RssSystem rssSystem, Map<String, String> report) {
        return false;
    }

    /**
     * Default implementation; nothing is upgraded after writing.
     *
     * @param rssSystem The system being written
     * @param report    The migration report map
     * @return always false
     */
    @Override
    public boolean postWrite(RssSystem rssSystem, Map<String, String> report) {
        return false;
    }

    /**
     * Returns defaultValue when the key is absent or its value is not a whole number.
     * Integer.parseInt throws NumberFormatException for null too, so a missing key lands in the
     * same catch. For example, "12" gives 12, while "12.5" and "" give the default.
     */
    public static Integer getIntOrDefault(Map<String, String> map, String key, Integer defaultValue) {
        Integer value = defaultValue;
        String stringValue = map.get(key);
        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException ignored) {
            // keep default
        }
        return value;
    }

    /**
     * Only a null lookup falls back to defaultValue; an empty string stored under the key is
     * returned as is.
     */
    public String getStringOrDefault(Map<String, String> map, String key, String defaultValue) {
        String value = defaultValue;
        String tempValue;
        if ((tempValue = map.get(key)) != null) {
            value = tempValue;
        }

        return value;
    }

    /**
     * Copies a file into the specified directory, keeping its file name. The file is closed in the DSS manager
     * before it is copied.
     * @param reference            The path to copy from
     * @param referenceDirectory   The directory to copy to
     * @param rmiFileManager       The rmi file manager
     * @param dssManager           The DSS manager used to close the file
     *
     * @return The file path to the reference
     */
    public String copyFileToDirectory(String reference, String referenceDirectory, RmiFileManager rmiFileManager, DSSManager dssManager) throws RemoteException {
        // The returned path is built from the target directory and the source file name. It is
        // returned even when the source does not exist and nothing was copied.
        String fileName = RMAIO.getFileFromPath(reference);
        String newRef = RMAIO.concatPath(referenceDirectory, fileName);
        if (rmiFileManager.fileExists(reference)) {
            // The DSS manager closes the file first, so the copy is taken from a closed file.
            dssManager.close(reference);
            rmiFileManager.copyFile(new Identifier(reference), new Identifier(newRef));
        }
        return newRef;
    }

    /**
     * Deletes a file mapped to the specified properties key
     * @param properties The property map containing a file pathname entry
     * @param key The key used to query the value in the property map
     * @param rmiFileManager The remote file manager used to delete the file
     * @return True if the file was deleted; otherwise false
     */
    public boolean deleteMappedFile(Map<String, String> properties, String key, RmiFileManager rmiFileManager) {
        // A missing key deletes nothing and returns false. A RemoteException is logged and also
        // reported as false instead of being thrown.
        boolean fileDeleted = false;
        String filePath;
        if ((filePath = getStringOrDefault(properties, key, null)) != null) {
            try {
                fileDeleted = rmiFileManager.deleteFile(filePath);
            } catch (RemoteException ex) {
                logger.atWarning().withCause(ex)
                        .log("Unexpected RemoteException attempting to delete %s", filePath);
            }
        }

        return fileDeleted;
    }

    /**
     * Closes col, copies its .dbt, .mdx and .dbf files from col's directory into the id directory,
     * and returns the file reopened at the new .dbf path. A null col is returned unchanged. After
     * a non-null call, col itself is closed and callers should use the returned file.
     */
    public DbfFile copyDbfFile(DbfFile col, String id, RssSystem rssSystem) throws RemoteException {
        DbfFile newFile = col;
        if (col != null) {
            String path = col.getPath();

            try {
                col.close();
            } catch (IOException ex) {
                // A failed close is only logged, and the copy still goes ahead.
                logger.atInfo().withCause(ex).log("Unexpected IOException closing %s", path);
            }

            String directory = RMAIO.getDirectoryFromPath(path);
            String fileName = RMAIO.getFileFromPath(path);
            String fileNameRoot = RMAIO.getFileNameNoExtension(path);
            RmiFileManager manager = rssSystem.getFileManager();

            // copy the companion .dbt file
            String dbtFile = fileNameRoot + ".dbt";
            String newRefDbt = RMAIO.concatPath(directory, dbtFile);
            String refDbt = RMAIO.concatPath(id, dbtFile);
            copyFile(newRefDbt, refDbt, manager);

            // copy the companion .mdx file
            String mdxFile = fileNameRoot + ".mdx";
            String newRefMdx = RMAIO.concatPath(directory, mdxFile);
            String ref = RMAIO.concatPath(id, mdxFile);
            copyFile(newRefMdx, ref, manager);

            // copy dbf file
            String refDbf = RMAIO.concatPath(id, fileName);
            copyFile(path, refDbf, manager);

            // The .dbf is copied after its companion files and only then reopened through
            // rssSystem.
            newFile = rssSystem.getDbfFile(refDbf);
        }

        return newFile;
    }

    /**
     * Any RemoteException from the remote copy reaches the caller.
     */
    public void copyFile(String from, String to, RmiFileManager rmiFileManager) throws RemoteException {
        rmiFileManager.copyFile(new Identifier(from), new Identifier(to));
    }

    /**
     * Opens the specified file. If the file does not already exist, then a new file is created at the specified pathname.
     * @param rmiFileManager An instance of the remote file manager
     * @param pathStr String representing the full file path
     * @return A remote Identifier for the new file. If the file could not be opened or created, then this returns null.
     * @throws RemoteException If an unexpected error occurred.
     */
    public Identifier openOrCreateFile(RmiFileManager rmiFileManager, String pathStr) throws RemoteException {
        // This overload always treats pathStr as a directory.
        return openOrCreateFile(rmiFileManager, pathStr, true);
    }

    /**
     * Opens the specified file. If the file does not already exist, then a new file is created at the specified pathname.
     * @param rmiFileManager An instance of the remote file manager
     * @param pathStr String representing the full file path
     * @param isDirectory If true, then the path is treated as a directory; otherwise as a file.
     * @return A remote Identifier for the new file. If the file could not be opened or created, then this returns null.
     * @throws RemoteException If an unexpected error occurred.
     */
    public Identifier openOrCreateFile(RmiFileManager rmiFileManager, String pathStr, boolean isDirectory) throws RemoteException {
        String userId = UserId.getUserId();
        Identifier targetId = new Identifier(pathStr);
        if (isDirectory) {
            targetId.setIsDirectory(true);
        }
        Identifier newfile;
        // Existence decides between creating and opening. Either failure returns null and is
        // logged, so only a RemoteException is thrown.
        if (!rmiFileManager.fileExists(pathStr)) {
            if ((newfile = rmiFileManager.newFile(userId, targetId)) != null) {
                logger.atFinest().log("Created new file at:" + targetId.getPath());
            } else {
                logger.atWarning().log("Failed to created new file at:" + targetId.getPath());
            }
        } else {
            if ((newfile = rmiFileManager.openFile(userId, targetId)) != null) {
                logger.atInfo().log("Opened existing file at:" + targetId.getPath());
            } else {
                logger.atWarning().log("Failed to open existing file at:" + targetId.getPath());
            }
        }
        return newfile;
    }
}
