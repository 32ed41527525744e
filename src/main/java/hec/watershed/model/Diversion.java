package hec.watershed.model;

import hec.map.WorldLine;
import hec.model.Node;

/**
 * A diversion project: water taken from a reservoir (or from a computation point) to another
 * computation point, drawn along its line.
 */
public class Diversion extends Project
{
	private static final long serialVersionUID = 1L;

	protected long _reservoirId = -1;
	protected long _fromComputationPointId = Long.MIN_VALUE;
	protected long _toComputationPointId = Long.MIN_VALUE;
	protected WorldLine _line = new WorldLine();
	protected Node _upstreamNode = new Node();

	public Diversion()
	{
		super();
	}

	/** The id of the reservoir the water leaves, or a negative number when from a computation point. */
	public long getReservoirId()
	{
		return _reservoirId;
	}

	/** The computation point the water leaves (upstream true) or reaches. */
	public ComputationPoint getComputationPoint(boolean upstream)
	{
		return Reservoir.findComputationPoint(this, upstream ? _fromComputationPointId : _toComputationPointId);
	}

	public WorldLine getLine()
	{
		return _line;
	}

	public Node getUpstreamNode()
	{
		return _upstreamNode;
	}
}
