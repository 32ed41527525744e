/*
 * RMI data list for stream alignment objects, backed by a StreamAlignmentDataStorage obtained for
 * this list when it is constructed. getObjects reads the id lists of stream elements, nodes and
 * junctions from that storage and returns them as one array in that order.
 */
package hec.rss.server;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.DataStorage;
import hec.model.DataObject;
import hec.rss.io.StreamAlignmentDataStorage;
import hec.watershed.server.AbstractRmiDataList;

import java.rmi.RemoteException;

public class StreamAlignmentRmiDataList extends AbstractRmiDataList implements RmiDataList
	{

	StreamAlignmentDataStorage _dataStorage;

	public StreamAlignmentRmiDataList(RmiDataListContainer rmiListContainerIn, String dataClassName) throws RemoteException
		{
		super(rmiListContainerIn);
		setObjectClass(dataClassName);
		// The storage is obtained once per list, passing this list in.
		_dataStorage =StreamAlignmentDataStorage.getInstance(this);
		}

	public DataStorage getDataStorage()
		{
		// init runs on every call, so each getObjects call initializes the storage three times
		// before it reads.
		_dataStorage.init();
		return _dataStorage;
		}


	public Object[] getObjects()
		{
		DataObject[] streamElems = (DataObject[])getDataStorage().getDataObjectIdList("hec.model.StreamElement");
		DataObject[] streamNodes = (DataObject[])getDataStorage().getDataObjectIdList("hec.model.StreamNode");
		DataObject[] streamJunctions = (DataObject[])getDataStorage().getDataObjectIdList("hec.model.StreamJunction");
		// The result holds elements, then nodes, then junctions: with 2, 3 and 1 entries, the
		// nodes start at index 2 and the junction sits at index 5.
		DataObject[] dobjs = new DataObject[streamElems.length + streamNodes.length + streamJunctions.length];
		System.arraycopy(streamElems,0, dobjs, 0, streamElems.length);
		System.arraycopy(streamNodes,0, dobjs, streamElems.length, streamNodes.length);
		System.arraycopy(streamJunctions,0, dobjs, streamElems.length+streamNodes.length, streamJunctions.length);
		return dobjs;
		}
	}
