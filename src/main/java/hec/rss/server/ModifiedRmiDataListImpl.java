/*
 * Serves one object class's data list from DBF storage under the workspace path, and leaves
 * updateModifiedTime empty so no modified time is recorded.
 */
package hec.rss.server;

import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.DBFDataStorage;
import hec.io.DataStorage;
import hec.watershed.server.AbstractRmiDataList;

import java.rmi.RemoteException;

public class ModifiedRmiDataListImpl extends AbstractRmiDataList {

    DBFDataStorage _dataStorage;

 public ModifiedRmiDataListImpl(RmiDataListContainer rdlc, String classname) throws RemoteException {
     super(rdlc);

     setObjectClass(classname);

        // The storage is keyed by the workspace path and class name, and is initialized here so
        // getDataStorage always returns an initialized instance.
        _dataStorage = new DBFDataStorage(getWorkspace().getWorkspacePath(), classname );
        _dataStorage.init();

 }

/**
 * Return the correct DataStorage for this DataList's data.
 */
public DataStorage getDataStorage(){
    return _dataStorage;
}

/**
 * Does nothing.
 */
protected void updateModifiedTime(){
}

}
