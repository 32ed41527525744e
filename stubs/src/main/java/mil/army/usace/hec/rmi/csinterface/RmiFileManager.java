// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RmiFileManager: file access of a workspace server.
package mil.army.usace.hec.rmi.csinterface;

import hec.io.FileLock;
import hec.io.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Opens, creates, copies and deletes the files of a workspace for its clients. An identifier that
 * is opened or created comes back with its file (an HecFile) attached.
 */
public interface RmiFileManager extends Remote
{
	/** The identifier with the file attached, or null when the file doesn't exist. */
	Identifier openFile(String user, Identifier id) throws RemoteException;

	/** Creates the file (and its folders) when needed and returns the identifier with it attached. */
	Identifier newFile(String user, Identifier id) throws RemoteException;

	boolean fileExists(String path) throws RemoteException;

	boolean fileExists(Identifier id) throws RemoteException;

	boolean deleteFile(String path) throws RemoteException;

	boolean deleteDirectory(String path) throws RemoteException;

	boolean copyFile(Identifier from, Identifier to) throws RemoteException;

	/** Copies the folder of from, with all it holds, to the path of to. */
	boolean copyDirectory(Identifier from, Identifier to) throws RemoteException;

	/**
	 * Moves the file of from to the path of to; the identifier of the moved file, or null when it
	 * could not be moved.
	 */
	default Identifier renameFile(String user, Identifier from, Identifier to) throws RemoteException
	{
		if (!copyFile(from, to))
		{
			return null;
		}
		deleteFile(from.getPath());
		return openFile(user, to);
	}

	/** Names of the files in dir that match the pattern (e.g. "*.wksp"). */
	String[] list(String dir, String pattern) throws RemoteException;

	/** Identifiers of the files in dir whose names match the pattern. */
	Vector getRemoteFileIDList(String user, String dir, String pattern) throws RemoteException;

	/** Identifiers of the files in dir whose names match any of the patterns. */
	Vector getRemoteFileIDList(String user, String dir, Vector patterns) throws RemoteException;

	boolean lockFile(Identifier id, FileLock lock) throws RemoteException;

	boolean unlockFile(Identifier id, FileLock lock) throws RemoteException;

	/** The locks held on the file. */
	Vector getLockers(Identifier id) throws RemoteException;
}
