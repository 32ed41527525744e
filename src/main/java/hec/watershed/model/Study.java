package hec.watershed.model;

import hec.clientapp.model.ClientDataList;
import hec.model.DataList;

/**
 * A study of the watershed: what its configurations and computation points are laid out for.
 */
public class Study extends hec.model.AbstractDataObject
{
	private static final long serialVersionUID = 1L;

	public Study()
	{
		super();
	}

	/** The watershed's computation points. */
	public Object[] getComputationPointList()
	{
		if (!(getDataList() instanceof ClientDataList))
		{
			return null;
		}
		DataList list = ((ClientDataList) getDataList()).getDataListContainer().getDataList(ComputationPoint.class.getName());
		return list == null ? null : list.getObjects();
	}
}
