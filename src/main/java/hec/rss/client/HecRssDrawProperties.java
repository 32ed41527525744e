package hec.rss.client;

import hec.clientapp.properties.HECRemoteProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Editor properties file for HecRssDraw
 */
public class HecRssDrawProperties extends HECRemoteProperties
{
	private static String propertiesFile = "rss/hec.rssdraw.properties";

	/**
	 * Default constructor
	 */
	public HecRssDrawProperties()
	{
		super(propertiesFile);
	}
	public HecRssDrawProperties(int i)
	{
		super(propertiesFile, i);
	}
	/**
	 * create the properties for the editor
	 */
	public Properties createProperties(Properties props)
	{
		// Supplies no default entries and returns the given properties unchanged.
		return props;
	}

	/**
	 * add the properties to the private properties member
	 */
	public void addProperties(Hashtable props)
	{
		// Every key and value must be a String, otherwise the cast throws ClassCastException.
		// Existing keys are overwritten.
		Enumeration keys = props.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = (String)props.get(key);
			properties.put(key, value);
		}
	}
}
