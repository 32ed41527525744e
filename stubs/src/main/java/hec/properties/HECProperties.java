// Stand-in for the maker's hec.properties.HECProperties: named settings kept in a properties file in the user's preference folder.
package hec.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

import mil.army.usace.hec.rmi.model.PreferencesManager;

/**
 * Settings with defaults from createProperties, read from and saved to a file given relative to the
 * user's preference folder (see PreferencesManager).
 */
public class HECProperties
{
	protected Properties properties;
	protected String _fileName;
	protected int _location = PreferencesManager.USER_LOCATION;

	public HECProperties()
	{
		this(null);
	}

	public HECProperties(String fileName)
	{
		_fileName = fileName;
		properties = createProperties(new Properties());
	}

	/**
	 * @param location the PreferencesManager location of the file
	 */
	public HECProperties(String fileName, int location)
	{
		this(fileName);
		_location = location;
	}

	/** Puts the default settings in props; subclasses add theirs. */
	public Properties createProperties(Properties props)
	{
		return props;
	}

	public Properties getDefaultProperties()
	{
		return createProperties(new Properties());
	}

	public File getFile()
	{
		if (_fileName == null)
		{
			return null;
		}
		String dir = PreferencesManager.getDirectoryForLocation(_location);
		if (dir == null)
		{
			dir = PreferencesManager.getDirectoryForLocation(PreferencesManager.USER_LOCATION);
		}
		return new File(dir, _fileName);
	}

	/** Reads the file over the current settings; a missing file leaves them as they are. */
	public boolean loadProperties()
	{
		File f = getFile();
		if (f == null || !f.isFile())
		{
			return false;
		}
		try (InputStream in = new FileInputStream(f))
		{
			properties.load(in);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("HECProperties: failed to read " + f + " " + e);
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public boolean saveProperties()
	{
		File f = getFile();
		if (f == null)
		{
			return false;
		}
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			properties.save(out, getClass().getName());
			return true;
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println("HECProperties: failed to save " + f + " " + e);
			return false;
		}
	}

	/** Saves to the file at the given PreferencesManager location. */
	public boolean saveProperties(int location)
	{
		_location = location;
		return saveProperties();
	}

	/** Drops every setting. */
	public void clearProperties()
	{
		properties.clear();
	}

	public String getProp(String key)
	{
		return properties.getProperty(key);
	}

	public String getProp(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	public void setProp(String key, String value)
	{
		if (value == null)
		{
			properties.remove(key);
		}
		else
		{
			properties.setProperty(key, value);
		}
	}

	public String getProperty(String key)
	{
		return getProp(key);
	}

	public Object get(Object key)
	{
		return properties.get(key);
	}

	public Object put(Object key, Object value)
	{
		return properties.put(key, value);
	}

	/** The settings' key and value pairs. */
	@SuppressWarnings("rawtypes")
	public Set entrySet()
	{
		return properties.entrySet();
	}

	public Properties getProperties()
	{
		return properties;
	}
}
