package hec.rss.client;

import hec.clientapp.properties.HECRemoteProperties;

import java.util.Properties;

/**
 * Editor properties file for HecRss
 */
public class HecRssProperties extends HECRemoteProperties
{
	private static String propertiesFile = "hec.rss.properties";

	/**
	 * Default constructor
	 */
	public HecRssProperties()
	{
		super(propertiesFile);
	}

	/**
	 * create the properties for the editor
	 */
	public Properties createProperties(Properties props)
	{
		// Defaults to one server, reached through an RMI name with the host omitted, which Naming
		// resolves to the local host.
		props.put( "numberOfServers", "1" );
		props.put( "hec.rss.server.RssRMIServer", "//:8089/RssServer" );
		return props;
	}
}
