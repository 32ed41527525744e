/*
 * Keeps one class's data objects in a map keyed by id, filled once by init from the server's list.
 * Lookups call init and then load each object's data only when it is not loaded and has no unsaved
 * changes. Adds and removes reach the server first; the map changes only after the server accepts
 * them, and an add is cached under the id the server gives. Server errors are printed and reported
 * as false or null.
 */
package hec.clientapp.model;

import hec.clientapp.client.ClientApp;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.model.CommonDataListContainer;
import hec.model.DataList;
import hec.model.DataObject;
import hec.model.DataStruct;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client's list of the objects of one data class over the server's RmiDataList, whether the
 * server runs in this program or is reached through java.rmi: the objects are read from the
 * server on first use, and each one added, saved or removed goes to the server first.
 */
public class ClientDataList implements DataList
{
	protected RmiDataList _rmiDataList;
	protected DataListContainer _dataListContainer;
	protected String _objClass;
	/**
	 * Insertion order keeps the order the server returned the objects in; the key is the object's
	 * id.
	 */
	private final Map<Long, DataObject> _objects = new LinkedHashMap<>();
	private boolean _initd = false;

	public ClientDataList(RmiDataList rd, DataListContainer parent, String objClass)
	{
		_rmiDataList = rd;
		_dataListContainer = parent;
		_objClass = objClass;
	}

	private static String user()
	{
		// The application's user when the app is running, otherwise the id of the system user.
		return ClientApp.app() == null ? UserId.getUserId() : ClientApp.app().getUser();
	}

	public synchronized boolean init()
	{
		if (_initd)
		{
			return true;
		}
		Object[] objs;
		try
		{
			objs = _rmiDataList.getObjects();
		}
		catch (RemoteException e)
		{
			System.out.println(_objClass + " list: can't get the server's objects " + e);
			// _initd stays false, so the next call asks the server again.
			return false;
		}
		for (int i = 0; objs != null && i < objs.length; i++)
		{
			// The server may send whole data objects or bare DataStructs; a DataStruct is copied
			// into a new object of the list's class, and anything else is skipped.
			DataObject obj = objs[i] instanceof DataObject ? (DataObject) objs[i]
					: objs[i] instanceof DataStruct ? newDataObject((DataStruct) objs[i]) : null;
			if (obj != null)
			{
				obj.setDataList(this);
				// When two objects share an id, the first one is kept.
				_objects.putIfAbsent(obj.getId(), obj);
			}
		}
		_initd = true;
		return true;
	}

	public DataListContainer getDataListContainer()
	{
		return _dataListContainer;
	}

	public CommonDataListContainer getCommonDataListContainer()
	{
		return _dataListContainer;
	}

	public String getObjectClass()
	{
		return _objClass;
	}

	/** The objects, each loaded unless it holds unsaved changes. */
	public synchronized DataObject[] getObjects()
	{
		init();
		DataObject[] objs = _objects.values().toArray(new DataObject[0]);
		// Every call loads each object not yet loaded, so a first full read can be slow for a
		// large list.
		for (DataObject obj : objs)
		{
			load(obj);
		}
		return objs;
	}

	private DataObject load(DataObject obj)
	{
		// A null object passes through, so an unknown id gives null.
		if (obj != null && !obj.isModified() && !obj.isLoaded())
		{
			obj.loadData();
		}
		return obj;
	}

	public synchronized DataObject getObject(long id)
	{
		init();
		return load(_objects.get(id));
	}

	public synchronized DataObject getObject(String name)
	{
		init();
		for (DataObject obj : _objects.values())
		{
			if (obj.getName().equals(name))
			{
				return load(obj);
			}
		}
		return null;
	}

	public DataStruct[] getObjectArray()
	{
		return getObjects();
	}

	public DataObject newDataObject(String name, String description)
	{
		DataObject obj = newDataObject(null);
		if (obj != null)
		{
			obj.setName(name);
			obj.setDescription(description);
		}
		return obj;
	}

	/** A new object of the list's class, filled from dstruct when one is given. */
	public DataObject newDataObject(DataStruct dstruct)
	{
		try
		{
			// The class named by _objClass must have a constructor with no arguments; a failure is
			// printed and gives null.
			DataObject obj = (DataObject) Class.forName(_objClass).getDeclaredConstructor().newInstance();
			obj.setDataList(this);
			if (dstruct != null)
			{
				obj.copyInto(dstruct);
			}
			return obj;
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			System.out.println(_objClass + " list: can't create an object " + e);
			return null;
		}
	}

	/** Adds the object to the server's list, which gives it its id, then to this list. */
	public synchronized boolean addNewObject(DataObject obj)
	{
		if (obj == null || !init())
		{
			return false;
		}
		try
		{
			long id = _rmiDataList.addNewObject(obj, user());
			if (id < 0)
			{
				// A negative id means the server refused the object, and it is not added here.
				return false;
			}
			obj.setId(id);
		}
		catch (RemoteException e)
		{
			System.out.println(_objClass + " list: can't add " + obj.getName() + " " + e);
			return false;
		}
		obj.setDataList(this);
		// False when an object with that id is already cached; the cached one is kept.
		return _objects.putIfAbsent(obj.getId(), obj) == null;
	}

	public synchronized DataObject addNewObject2(DataObject obj)
	{
		if (obj == null || !init())
		{
			return null;
		}
		DataObject added;
		try
		{
			added = _rmiDataList.addNewObject2(obj, user());
		}
		catch (RemoteException e)
		{
			System.out.println(_objClass + " list: can't add " + obj.getName() + " " + e);
			return null;
		}
		if (added == null)
		{
			return null;
		}
		added.setDataList(this);
		// The object the server returns is cached and returned, not the argument.
		return _objects.putIfAbsent(added.getId(), added) == null ? added : null;
	}

	/** Saves the object on the server; saved, it holds no unsaved changes. */
	public boolean saveObject(Object obj)
	{
		try
		{
			boolean saved = _rmiDataList.saveObject(obj, user());
			// Only NamedType objects get their modified flag cleared.
			if (saved && obj instanceof NamedType)
			{
				((NamedType) obj).setModified(false);
			}
			return saved;
		}
		catch (RemoteException e)
		{
			System.out.println(_objClass + " list: can't save " + obj + " " + e);
			return false;
		}
	}

	/** The server's copy of the object. */
	public Object loadObject(DataObject obj)
	{
		try
		{
			// A null object gives null without asking the server.
			Object loaded = obj == null ? null : _rmiDataList.getObject(obj.getId());
			if (loaded instanceof DataObject)
			{
				((DataObject) loaded).setDataList(this);
			}
			return loaded;
		}
		catch (RemoteException e)
		{
			System.out.println(_objClass + " list: can't load " + obj.getName() + " " + e);
			return null;
		}
	}

	public synchronized boolean removeObject(long id)
	{
		try
		{
			// A negative id is refused without a server call, and the cached entry is removed only
			// after the server confirms.
			if (id < 0 || !_rmiDataList.removeObject(id, user()))
			{
				return false;
			}
		}
		catch (RemoteException e)
		{
			System.out.println(_objClass + " list: can't remove " + id + " " + e);
			return false;
		}
		_objects.remove(id);
		return true;
	}

	public boolean backupData(String backupDir)
	{
		try
		{
			// A null or empty folder gives false without a server call.
			return backupDir != null && !backupDir.isEmpty() && _rmiDataList.backupData(backupDir, user());
		}
		catch (RemoteException e)
		{
			return false;
		}
	}
}
