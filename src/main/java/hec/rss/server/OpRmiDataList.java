/*
 * Exposes an RMI data list whose contents are read and written through an AsciiSplitDataStorage
 * created for the same object class.
 */
package hec.rss.server;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.DataStorage;
import hec.rss.io.AsciiSplitDataStorage;
import hec.watershed.server.AbstractRmiDataList;

import java.rmi.RemoteException;

public class OpRmiDataList extends AbstractRmiDataList implements RmiDataList {

  /** Ascii split implementation of DataStorage. */
  DataStorage _dataStorage;

  public OpRmiDataList(RmiDataListContainer documentRef, String dataClass) throws RemoteException {
    super(documentRef);
    setObjectClass(dataClass);
    _dataStorage = new AsciiSplitDataStorage(this, dataClass);
    
  }

  public DataStorage getDataStorage() {
    // The storage is re-initialized on every call before being returned.
    _dataStorage.init();
    return _dataStorage;
  }
}
