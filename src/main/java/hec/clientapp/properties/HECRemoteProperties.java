package hec.clientapp.properties;

import hec.properties.HECProperties;

/**
 * Properties of a client program, kept in the user's preference folder whether the workspace is
 * local or on a server.
 */
public class HECRemoteProperties extends HECProperties
{
	public HECRemoteProperties(String fileName)
	{
		super(fileName);
	}

	public HECRemoteProperties(String fileName, int location)
	{
		super(fileName, location);
	}
}
