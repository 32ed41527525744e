package hec.clientapp.rmi.csinterface;

import hec.model.DataObject;

import java.rmi.Remote;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RmiDataCallback;

/**
 * The server side of a list of data objects of one class (e.g. the studies of a watershed), kept
 * in a storage in the workspace folder. Clients hold a data list over it; a DefaultDataList is told
 * of changes through its callback.
 */
public interface RmiDataList extends Remote
{
	RmiWorkspace getWorkspace() throws RemoteException;

	/** The class of the objects in the list. */
	String getDataListType() throws RemoteException;

	/** The objects, or proxies (DataStructs) of those not loaded. */
	Object[] getObjects() throws RemoteException;

	Object getObject(long id) throws RemoteException;

	boolean saveObject(Object obj, String user) throws RemoteException;

	boolean save(String user) throws RemoteException;

	/** Stores a new object and returns the id it got, -1 when it couldn't be stored. */
	long addNewObject(Object obj, String user) throws RemoteException;

	DataObject addNewObject2(Object obj, String user) throws RemoteException;

	boolean removeObject(long id, String user) throws RemoteException;

	/** Removes every object; returns how many were removed. */
	int removeAll() throws RemoteException;

	Object callRemoteNativeMethod(Object args) throws RemoteException;

	boolean backupObjectData(String backupDir, DataObject obj, String user) throws RemoteException;

	boolean backupData(String backupDir, String user) throws RemoteException;

	boolean reload(String user) throws RemoteException;

	void addListener(RmiDataCallback listener) throws RemoteException;

	void removeListener(RmiDataCallback listener) throws RemoteException;

	long getLastModifiedTime() throws RemoteException;

	boolean isShown() throws RemoteException;

	void workspaceClosing() throws RemoteException;
}
