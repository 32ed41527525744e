package hec.watershed.model;

import hec.clientapp.model.ClientDataList;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;

/**
 * The client's list of the watershed's StationSet objects.
 */
public class StationSetDataList extends ClientDataList
{
	public StationSetDataList(RmiDataList rd, DataListContainer parent, String objClass)
	{
		super(rd, parent, objClass);
	}
}
