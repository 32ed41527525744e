package hec.watershed.model;

import hec.clientapp.model.ClientDataList;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;

/**
 * The client's list of the watershed's Condition objects.
 */
public class ConditionDataList extends ClientDataList
{
	public ConditionDataList(RmiDataList rd, DataListContainer parent, String objClass)
	{
		super(rd, parent, objClass);
	}
}
