package hec.watershed.model;

import hec.model.AbstractDataObject;

/**
 * A point of the watershed where results are computed, usually snapped to a stream at a station.
 */
public class ComputationPoint extends AbstractDataObject
{
	private static final long serialVersionUID = 1L;

	protected boolean _snapToStream;
	protected int _streamId = -1;
	protected String _streamName = "";
	protected double _streamStation;
	protected int _labelPosition;

	public ComputationPoint()
	{
		super();
	}

	public boolean getSnapToStream()
	{
		return _snapToStream;
	}

	public int getStreamId()
	{
		return _streamId;
	}

	public String getStreamName()
	{
		return _streamName;
	}

	public double getStreamStation()
	{
		return _streamStation;
	}

	public int getLabelPosition()
	{
		return _labelPosition;
	}
}
