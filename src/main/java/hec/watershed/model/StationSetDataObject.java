package hec.watershed.model;

import hec.model.AbstractDataObject;

/**
 * A station set as an object of the watershed's data list.
 */
public class StationSetDataObject extends AbstractDataObject
{
	private static final long serialVersionUID = 1L;

	protected StationSet _stationSet;

	public StationSetDataObject()
	{
		super();
	}

	public StationSet getStationSet()
	{
		return _stationSet;
	}

	public void setStationSet(StationSet stationSet)
	{
		_stationSet = stationSet;
	}

	/** Takes the other's station set too. */
	@Override
	public void copyInto(hec.model.DataObject other)
	{
		super.copyInto(other);
		if (other instanceof StationSetDataObject)
		{
			_stationSet = ((StationSetDataObject) other).getStationSet();
		}
	}
}
