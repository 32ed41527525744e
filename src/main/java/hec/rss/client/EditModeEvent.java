package hec.rss.client;

import java.util.EventObject;

/**
 * Tells an open editor that another user released the lock of the data it shows, so this client
 * may edit it again. The source is the name of the released data.
 */
public class EditModeEvent extends EventObject
{
	private final String _user;

	public EditModeEvent(String name, String user)
	{
		super(name);
		_user = user;
	}

	/** The user who released the lock. */
	public String getUser()
	{
		return _user;
	}
}
