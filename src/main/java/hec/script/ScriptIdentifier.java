package hec.script;

import hec.io.Identifier;

/**
 * Names a script file of a watershed and how it is offered to the user, as its "#key=value" header
 * lines say (see ScriptManager).
 */
public class ScriptIdentifier extends Identifier
{
	private static final long serialVersionUID = 1L;
	private String _fileName;
	private String _userDisplayedName;
	private String _iconName;
	private String _mode;
	private boolean _displayedInMenu = true;
	private boolean _displayedInSelector = true;
	private boolean _displayedToUser = true;

	public ScriptIdentifier()
	{
		super();
	}

	public String getFileName()
	{
		return _fileName;
	}

	public void setFileName(String fileName)
	{
		_fileName = fileName;
		setPath(fileName);
	}

	public String getUserDisplayedName()
	{
		return _userDisplayedName != null ? _userDisplayedName : getName();
	}

	public void setUserDisplayedName(String name)
	{
		_userDisplayedName = name;
	}

	public String getIconName()
	{
		return _iconName;
	}

	public void setIconName(String iconName)
	{
		_iconName = iconName;
	}

	/** The mode the script is for; null for every mode. */
	public String getMode()
	{
		return _mode;
	}

	public void setMode(String mode)
	{
		_mode = mode;
	}

	public boolean isDisplayedInMenu()
	{
		return _displayedInMenu;
	}

	public void setDisplayedInMenu(boolean displayed)
	{
		_displayedInMenu = displayed;
	}

	public boolean isDisplayedInSelector()
	{
		return _displayedInSelector;
	}

	public void setDisplayedInSelector(boolean displayed)
	{
		_displayedInSelector = displayed;
	}

	public boolean isDisplayedToUser()
	{
		return _displayedToUser;
	}

	public void setDisplayedToUser(boolean displayed)
	{
		_displayedToUser = displayed;
	}

	public String toString()
	{
		return getUserDisplayedName();
	}
}
