/*
 * RMI data list for the object class named by objectName, backed by an ASCII DBF data storage that
 * AsciiSplitDataStorageConverter processes once during construction. getDataStorage calls init on
 * that same storage every time before handing it back.
 */
package hec.rss.server;

import hec.clientapp.io.AsciiDBFDataStorage;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.DataStorage;
import hec.rss.io.AsciiSplitDataStorageConverter;
import hec.watershed.server.AbstractRmiDataList;

import java.rmi.RemoteException;

public class ResSysOpRmiDataList extends AbstractRmiDataList 
implements RmiDataList
{

	DataStorage _dataStorage;

	public ResSysOpRmiDataList(RmiDataListContainer container, String objectName)
	throws RemoteException
	{

		super(container);

		setObjectClass(objectName);
		_dataStorage = new AsciiDBFDataStorage(this, objectName);
		AsciiSplitDataStorageConverter.convert(this, _dataStorage);

	}

	public DataStorage getDataStorage()
	{
		_dataStorage.init();
		return _dataStorage;
	}
}
