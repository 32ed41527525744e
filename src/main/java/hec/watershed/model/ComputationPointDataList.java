package hec.watershed.model;

import hec.clientapp.model.ClientDataList;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;

/**
 * The client's list of the watershed's ComputationPoint objects.
 */
public class ComputationPointDataList extends ClientDataList
{
	public ComputationPointDataList(RmiDataList rd, DataListContainer parent, String objClass)
	{
		super(rd, parent, objClass);
	}
}
