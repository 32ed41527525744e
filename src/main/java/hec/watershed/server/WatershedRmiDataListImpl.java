/*
 * Data list for a watershed object class, backed by an AsciiDBFDataStorage built from the
 * workspace path and the given class name. getDataStorage returns that storage, and getObjects
 * lists its objects of this list's class.
 */
package hec.watershed.server;

import hec.clientapp.io.AsciiDBFDataStorage;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.DataStorage;
import hec.watershed.WatershedRmiDataList;

import java.rmi.RemoteException;

public class WatershedRmiDataListImpl extends AbstractRmiDataList implements WatershedRmiDataList
{

    // ascii storage class
    AsciiDBFDataStorage _dataStorage;

    public WatershedRmiDataListImpl(RmiDataListContainer container, String stringClass) throws RemoteException
    {
        super(container);
        setObjectClass(stringClass);
        _dataStorage = new AsciiDBFDataStorage(getWorkspace().getWorkspacePath(), stringClass);
    }

    @Override
    public DataStorage getDataStorage()
    {
        return _dataStorage;
    }

    @Override
    public Object[] getObjects(long studyId) throws RemoteException
    {
        // Returns every stored object of this list's class; studyId plays no part in the result.
        return _dataStorage.getObjectList(getObjectClass());
    }

}
