/*
 * Serves one list of objects to remote clients, passing each read and write to the `DataStorage`
 * the subclass returns. The object class name set by `setObjectClass` picks the objects and is
 * named in each event; until it is set, null is passed on. Each successful add, store or single
 * remove stamps the modified time. It then sends a `DataChangeEvent` (class, user, change type,
 * id) to every registered callback. A callback whose `notify` throws `RemoteException` is dropped.
 * The whole-list `save` and `reload` send no event.
 */
package hec.watershed.server;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.event.AbstractDataEvent;
import hec.event.DataChangeEvent;
import hec.io.DataStorage;
import hec.model.DataObject;

import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.RmiDataCallback;
import mil.army.usace.hec.rmi.server.PortableRmiObject;

/**
 * A server data list over the DataStorage its subclass keeps. Changes are told to the registered
 * client callbacks.
 */
public abstract class AbstractRmiDataList extends PortableRmiObject implements RmiDataList
{
	/** Change types of the DataChangeEvents sent to the listeners. */
	public static final int ADDED = 0;
	public static final int MODIFIED = 1;
	public static final int REMOVED = 3;

	protected transient RmiDataListContainer _container;
	private String _objectClass;
	/**
	 * Starts at construction, then moves only through `updateModifiedTime`.
	 */
	private long _lastModifiedTime = System.currentTimeMillis();
	private boolean _shown = true;
	private final transient Vector<RmiDataCallback> _listeners = new Vector<>();

	public AbstractRmiDataList(RmiDataListContainer container) throws RemoteException
	{
		super();
		_container = container;
	}

	/** The storage of the list's objects. */
	public abstract DataStorage getDataStorage();

	public RmiWorkspace getWorkspace() throws RemoteException
	{
		// Needs the container given at construction. The field is transient, so it is null in a
		// deserialized copy.
		return _container.getWorkspace();
	}

	public String getObjectClass()
	{
		return _objectClass;
	}

	public void setObjectClass(String objectClass)
	{
		_objectClass = objectClass;
	}

	public String getDataListType()
	{
		return _objectClass;
	}

	public Object[] getObjects() throws RemoteException
	{
		return getDataStorage().getObjectList(_objectClass);
	}

	public Object getObject(long id) throws RemoteException
	{
		return getDataStorage().loadObject(id, _objectClass);
	}

	public boolean saveObject(Object obj, String user) throws RemoteException
	{
		boolean ok = getDataStorage().storeObject(obj);
		if (ok)
		{
			// The id comes from `idOf`, so an object that is not a `DataStruct` is announced with
			// id -1.
			changed(idOf(obj), MODIFIED, user);
		}
		return ok;
	}

	public boolean save(String user) throws RemoteException
	{
		// Only the time is stamped; listeners are not told of a whole-list save.
		boolean ok = getDataStorage().save();
		if (ok)
		{
			updateModifiedTime();
		}
		return ok;
	}

	public long addNewObject(Object obj, String user) throws RemoteException
	{
		long id = getDataStorage().addNewObject(obj);
		// A negative id means the storage did not add the object, so no event is sent.
		if (id >= 0)
		{
			changed(id, ADDED, user);
		}
		return id;
	}

	public DataObject addNewObject2(Object obj, String user) throws RemoteException
	{
		DataObject added = getDataStorage().addNewObject2(obj);
		if (added != null)
		{
			changed(added.getId(), ADDED, user);
		}
		return added;
	}

	public boolean removeObject(long id, String user) throws RemoteException
	{
		boolean ok = getDataStorage().removeObject(id, _objectClass);
		if (ok)
		{
			changed(id, REMOVED, user);
		}
		return ok;
	}

	public int removeAll() throws RemoteException
	{
		// Removes the listed objects one by one. Entries that are not `DataStruct` are skipped and
		// not counted. Each removal sends an event with an empty user. E.g. 3 listed, 2 removed:
		// returns 2.
		Object[] objs = getObjects();
		int n = 0;
		if (objs != null)
		{
			for (Object o : objs)
			{
				if (o instanceof hec.model.DataStruct && getDataStorage().removeObject(((hec.model.DataStruct) o).getId(), _objectClass))
				{
					n++;
					changed(((hec.model.DataStruct) o).getId(), REMOVED, "");
				}
			}
		}
		if (n > 0)
		{
			updateModifiedTime();
		}
		return n;
	}

	public Object callRemoteNativeMethod(Object args) throws RemoteException
	{
		return getDataStorage().callNativeMethod(args);
	}

	public boolean backupObjectData(String backupDir, DataObject obj, String user) throws RemoteException
	{
		return getDataStorage().backupData(backupDir, obj);
	}

	public boolean backupData(String backupDir, String user) throws RemoteException
	{
		boolean ok = true;
		Object[] objs = getObjects();
		if (objs != null)
		{
			for (Object o : objs)
			{
				// A listed `DataObject` is used as is, and a `DataStruct` is loaded by its id. Any
				// other entry is skipped.
				Object obj = o instanceof DataObject ? o
						: o instanceof hec.model.DataStruct ? getObject(((hec.model.DataStruct) o).getId()) : null;
				if (obj instanceof DataObject)
				{
					// `&=` keeps going after a failure, so every object is tried. A single failure
					// makes the result false.
					ok &= getDataStorage().backupData(backupDir, (DataObject) obj);
				}
			}
		}
		return ok;
	}

	public boolean reload(String user) throws RemoteException
	{
		DataStorage storage = getDataStorage();
		// An `AbstractDataStorage` is reloaded; any other storage is set up again through `init`.
		return storage instanceof hec.io.AbstractDataStorage ? ((hec.io.AbstractDataStorage) storage).reload() : storage.init();
	}

	public void addListener(RmiDataCallback listener)
	{
		// Null and duplicate callbacks are ignored, so each callback gets one `notify` per change.
		if (listener != null && !_listeners.contains(listener))
		{
			_listeners.add(listener);
		}
	}

	public void removeListener(RmiDataCallback listener)
	{
		_listeners.remove(listener);
	}

	public long getLastModifiedTime()
	{
		return _lastModifiedTime;
	}

	/** Stamps the list as changed now. */
	protected void updateModifiedTime()
	{
		_lastModifiedTime = System.currentTimeMillis();
	}

	public boolean isShown()
	{
		return _shown;
	}

	public void setShown(boolean shown)
	{
		_shown = shown;
	}

	public void workspaceClosing() throws RemoteException
	{
		// Drops all callbacks, so no later change is told to anyone.
		_listeners.clear();
	}

	private static long idOf(Object obj)
	{
		return obj instanceof hec.model.DataStruct ? ((hec.model.DataStruct) obj).getId() : -1;
	}

	/** Stamps the change and tells the listeners of the object id, naming the user who made it. */
	protected void changed(long id, int changeType, String user)
	{
		updateModifiedTime();
		AbstractDataEvent event = new DataChangeEvent(_objectClass, user, changeType, id);
		// Iterates a copy, because the catch below removes from `_listeners`. Changing a `Vector`
		// while iterating it would throw `ConcurrentModificationException`.
		for (RmiDataCallback l : new Vector<>(_listeners))
		{
			try
			{
				l.notify(event);
			}
			catch (RemoteException e)
			{
				// A callback that fails is dropped; the rest are still notified.
				_listeners.remove(l);
			}
		}
	}
}
