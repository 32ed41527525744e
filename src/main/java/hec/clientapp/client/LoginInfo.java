package hec.clientapp.client;

import java.io.Serializable;

/**
 * Who runs the client and, networked, which server it works through.
 */
public class LoginInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The user's profile on a server; null when the user logs in locally. */
	public static class Profile implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String _userId;

		public Profile(String userId)
		{
			_userId = userId;
		}

		public String getUserId()
		{
			return _userId;
		}
	}

	/** The user; null means the user running the program. */
	public String user;
	public boolean networked = false;
	/** The server's java.rmi URL, "//host:port/Name". */
	public String serverURL;
	/** The server's name as shown to the user. */
	public String serverName;
	public Profile profile;
}
