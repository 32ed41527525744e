// Stand-in for the maker's mil.army.usace.hec.rmi.model.PreferencesManager: where the user's preference files live.
package mil.army.usace.hec.rmi.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Preference files are kept in one folder per user: the system property "hec.prefs.dir", by default
 * ".prirovan" in the user's home folder. Only that user location (0) is implemented; the watershed
 * (1) and system (2) locations have no folder.
 */
public class PreferencesManager
{
	public static final int USER_LOCATION = 0;

	public static String getUserDirectory()
	{
		String dir = System.getProperty("hec.prefs.dir");
		if (dir == null || dir.isEmpty())
		{
			dir = System.getProperty("user.home") + File.separator + ".prirovan";
		}
		return dir.replace('\\', '/');
	}

	/**
	 * @return the folder, ending in "/", for a location, or null for one not implemented
	 */
	public static String getDirectoryForLocation(int locationType)
	{
		if (locationType != USER_LOCATION)
		{
			return null;
		}
		return getUserDirectory() + "/";
	}

	/** The file for a path relative to the user's folder. */
	public static File getFile(String relativePath)
	{
		return new File(getUserDirectory(), relativePath);
	}

	/**
	 * @return a reader of the user's copy of relativePath, or null when there is none
	 */
	public static BufferedReader getBufferedReader(String relativePath)
	{
		File f = getFile(relativePath);
		if (!f.isFile())
		{
			return null;
		}
		try
		{
			return new BufferedReader(new FileReader(f));
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
