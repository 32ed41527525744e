/*
 * Data list for a workspace object class, backed by an AsciiDBFDataStorage built from the
 * workspace path and the class name passed to the constructor. getDataStorage hands that storage
 * to callers.
 */
package hec.watershed.server;

import hec.clientapp.io.AsciiDBFDataStorage;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.DataStorage;

import java.rmi.RemoteException;

public class StudyRmiDataList extends AbstractRmiDataList implements RmiDataList
{

    // ascii storage class
    transient AsciiDBFDataStorage _dataStorage;

    public StudyRmiDataList(RmiDataListContainer container, String stringClass) throws RemoteException
    {
        super(container);
        setObjectClass(stringClass);
        // The storage is created once here and kept for the life of the list.
        _dataStorage = new AsciiDBFDataStorage(getWorkspace().getWorkspacePath(), stringClass);
    }

    @Override
    public DataStorage getDataStorage()
    {
        return _dataStorage;
    }

}
