package hec.watershed;

import hec.clientapp.rmi.csinterface.RmiDataList;

import java.rmi.RemoteException;

/**
 * A server data list of watershed data, whose objects can be asked for by study.
 */
public interface WatershedRmiDataList extends RmiDataList
{
	/** The list's objects of the study. */
	Object[] getObjects(long studyId) throws RemoteException;
}
