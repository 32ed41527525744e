package hec.clientapp.model;

import hec.clientapp.client.ClientApp;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.clientapp.server.RmiDataListContainerImpl;
import hec.model.DataList;
import hec.model.DataObject;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's data lists over the server's container. The list class for a data class comes from
 * the mapping in the resource hec/clientapp/datalists.properties; each is made, and read, on first
 * use. A networked client holds a ClientDataList where the mapping names another kind of list.
 */
public class DefaultDataListContainer implements DataListContainer
{
	private final RmiDataListContainer _rmiContainer;
	private final Map<String, DataList> _lists = new HashMap<>();

	public DefaultDataListContainer(RmiDataListContainer rmiContainer)
	{
		_rmiContainer = rmiContainer;
	}

	public RmiDataListContainer getRmiDataListContainer()
	{
		return _rmiContainer;
	}

	public synchronized DataList getDataList(String dataClass)
	{
		DataList list = _lists.get(dataClass);
		if (list != null || _rmiContainer == null)
		{
			return list;
		}
		String listClass = RmiDataListContainerImpl.getListClass(dataClass, 1);
		RmiDataList rmiList;
		try
		{
			rmiList = _rmiContainer.getDataList(dataClass);
		}
		catch (RemoteException e)
		{
			System.out.println("DefaultDataListContainer: can't get the server's list of " + dataClass + " " + e);
			return null;
		}
		if (listClass == null || rmiList == null)
		{
			return null;
		}
		try
		{
			Class<?> cls = Class.forName(listClass);
			// networked, the client's lists are ClientDataLists: the mapping's class when it is one
			if (ClientApp.app() != null && ClientApp.app().isNetworked() && !ClientDataList.class.isAssignableFrom(cls))
			{
				cls = ClientDataList.class;
			}
			list = (DataList) cls.getConstructor(RmiDataList.class, DataListContainer.class, String.class)
					.newInstance(rmiList, this, dataClass);
		}
		catch (ReflectiveOperationException | ClassCastException | LinkageError e)
		{
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			System.out.println("DefaultDataListContainer: can't create " + listClass + " " + cause);
			return null;
		}
		list.init();
		_lists.put(dataClass, list);
		return list;
	}

	public DataList getDataList(String dataClass, String model)
	{
		return getDataList(dataClass);
	}

	public DataObject findObjectById(long id, String dataClass)
	{
		DataList list = getDataList(dataClass);
		return list == null ? null : list.getObject(id);
	}

	private RmiWorkspace workspace()
	{
		try
		{
			return _rmiContainer == null ? null : _rmiContainer.getWorkspace();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public int getUnitSystem()
	{
		RmiWorkspace w = workspace();
		try
		{
			return w == null ? 1 : w.getUnitSystem();
		}
		catch (RemoteException e)
		{
			return 1;
		}
	}

	public int getGmtOffset()
	{
		RmiWorkspace w = workspace();
		try
		{
			return w == null ? 0 : w.getGmtOffset();
		}
		catch (RemoteException e)
		{
			return 0;
		}
	}

	/** Read-only for a user who may not change the watershed. */
	public boolean isReadOnly()
	{
		return !checkUser(ClientApp.app() == null ? hec.lang.UserId.getUserId() : ClientApp.app().getUser());
	}

	public boolean checkUser(String user)
	{
		RmiWorkspace w = workspace();
		try
		{
			return w == null || w.checkUser(user);
		}
		catch (RemoteException e)
		{
			return false;
		}
	}
}
