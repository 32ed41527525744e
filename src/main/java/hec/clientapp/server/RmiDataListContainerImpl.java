/*
 * Creates and caches the server-side data list for each data class, choosing its class from a
 * properties mapping of the form "dataClass=serverList,clientList". One static Properties object,
 * shared by every container in the JVM, is loaded on the first getListClass call. getDataList
 * checks the cache, resolves the server class (side 0), builds it by reflection with this
 * container and the data class, exports it when the container is exported, and only then caches
 * it. Each failure prints a message and returns null without caching, so a later call tries again.
 */
package hec.clientapp.server;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import mil.army.usace.hec.rmi.server.PortableRmiObject;

/**
 * The server data lists of a watershed, made on first use. Which list class serves a data class
 * is read from the resource hec/clientapp/datalists.properties ("dataClass=serverList,clientList").
 */
public class RmiDataListContainerImpl extends PortableRmiObject implements RmiDataListContainer
{
	/**
	 * The leading slash makes Class.getResourceAsStream resolve the name from the classpath root
	 * rather than from this class's package.
	 */
	public static final String MAPPING = "/hec/clientapp/datalists.properties";
	/**
	 * Set once under the class lock. If the resource is missing or unreadable it stays empty,
	 * every lookup then returns null, and it is never loaded again.
	 */
	private static Properties _mapping;

	private final RmiWorkspace _workspace;
	/**
	 * Insertion order is kept, so getDataListClasses reports data classes in the order their lists
	 * were created.
	 */
	private final Map<String, RmiDataList> _lists = new LinkedHashMap<>();

	public RmiDataListContainerImpl(RmiWorkspace workspace) throws RemoteException
	{
		super();
		_workspace = workspace;
	}

	/** The mapped list class of a data class: 0 for the server's, 1 for the client's. */
	public static synchronized String getListClass(String dataClass, int side)
	{
		if (_mapping == null)
		{
			_mapping = new Properties();
			try (InputStream in = RmiDataListContainerImpl.class.getResourceAsStream(MAPPING))
			{
				if (in != null)
				{
					_mapping.load(in);
				}
			}
			catch (IOException e)
			{
				System.out.println("RmiDataListContainer: can't read " + MAPPING + " " + e);
			}
		}
		String value = _mapping.getProperty(dataClass);
		if (value == null)
		{
			return null;
		}
		// The value is split at commas and the chosen entry is trimmed. For "a=p.ServerList,
		// p.ClientList", side 1 gives "p.ClientList", and side 2 gives null because there are only
		// two parts.
		String[] parts = value.split(",");
		return side < parts.length ? parts[side].trim() : null;
	}

	public RmiWorkspace getWorkspace()
	{
		return _workspace;
	}

	public synchronized RmiDataList getDataList(String dataClass)
	{
		RmiDataList list = _lists.get(dataClass);
		if (list != null)
		{
			return list;
		}
		String listClass = getListClass(dataClass, 0);
		if (listClass == null)
		{
			return null;
		}
		try
		{
			// The list class needs a public constructor taking (RmiDataListContainer, String). An
			// exception thrown inside it arrives wrapped in InvocationTargetException, which is
			// why the cause is unwrapped below.
			list = (RmiDataList) Class.forName(listClass).getConstructor(RmiDataListContainer.class, String.class)
					.newInstance(this, dataClass);
		}
		catch (ReflectiveOperationException | ClassCastException | LinkageError e)
		{
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			System.out.println("RmiDataListContainer: can't create " + listClass + " for " + dataClass + " " + cause);
			return null;
		}
		// the lists of an exported (networked) container are reached through their stubs too
		if (isExported() && list instanceof PortableRmiObject)
		{
			try
			{
				((PortableRmiObject) list).exportServer();
			}
			catch (RemoteException e)
			{
				System.out.println("RmiDataListContainer: can't export " + listClass + " " + e);
				// Returning before the put leaves a list that could not be exported out of the
				// cache.
				return null;
			}
		}
		_lists.put(dataClass, list);
		return list;
	}

	public synchronized String[] getDataListClasses()
	{
		// Holds only the data classes whose lists have been created so far, not every class in the
		// mapping.
		return _lists.keySet().toArray(new String[0]);
	}
}
