// Stand-in for the maker's hec.server.AppVersion: the running program's version string.
package hec.server;

import java.io.InputStream;
import java.util.Properties;

public class AppVersion
{
	private static String _appVersion;

	/**
	 * The fullVersion of the version properties (resource version.properties), null when none ship.
	 */
	public static synchronized String getAppVersion()
	{
		if (_appVersion == null)
		{
			try (InputStream in = AppVersion.class.getResourceAsStream("/version.properties"))
			{
				if (in != null)
				{
					Properties props = new Properties();
					props.load(in);
					_appVersion = props.getProperty("fullVersion");
				}
			}
			catch (Exception e)
			{
				_appVersion = null;
			}
		}
		return _appVersion;
	}

	public static synchronized void setAppVersion(String version)
	{
		_appVersion = version;
	}
}
