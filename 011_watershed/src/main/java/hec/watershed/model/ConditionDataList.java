package hec.watershed.model;

import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;

/**
 * The client's list of the watershed's Condition objects.
 */
public class ConditionDataList extends DefaultDataList
{
	public ConditionDataList(RmiDataList rd, DataListContainer parent, String objClass)
	{
		super(rd, parent, objClass);
	}
}
