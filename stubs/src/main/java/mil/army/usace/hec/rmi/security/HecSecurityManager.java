// Stand-in for the maker's mil.army.usace.hec.rmi.security.HecSecurityManager: the permission levels of the user.
package mil.army.usace.hec.rmi.security;

/**
 * Permission levels run from NONE (0) to CONFIGURE (4). Watersheds are the user's own files on this
 * machine, so the user holds every permission on them.
 */
public class HecSecurityManager
{
	public static final int NONE = 0;
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int COMPUTE = 3;
	public static final int CONFIGURE = 4;

	private static final HecSecurityManager _manager = new HecSecurityManager();

	public static HecSecurityManager getSecurityManager()
	{
		return _manager;
	}

	/**
	 * @param resource e.g. "Res.SystemConfigurationModule"
	 * @param action   e.g. "configure"
	 * @return the user's permission level on the resource
	 */
	public int checkPermission(String resource, String action)
	{
		return CONFIGURE;
	}
}
