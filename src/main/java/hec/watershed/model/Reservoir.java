package hec.watershed.model;

import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.DataObject;

import java.util.Vector;

/**
 * A reservoir project: its pool outline, label point, and the nodes where streams enter and leave
 * it (with, for each, its direction and the computation point there).
 */
public class Reservoir extends Project
{
	private static final long serialVersionUID = 1L;

	protected WorldRegion _region = new WorldRegion();
	protected WorldPt _referencePt;
	/** hec.model.Node's where the reservoir joins the streams. */
	protected Vector _nodeVector = new Vector();
	/** For each node, Integer 1 for one flowing out of the reservoir, else 0. */
	protected Vector _nodeDirVector = new Vector();
	/** For each node, the id (Long) of its computation point, or null. */
	protected Vector _computationPointIds = new Vector();

	public Reservoir()
	{
		super();
	}

	public WorldRegion getRegion()
	{
		return _region;
	}

	public WorldPt getReferencePt()
	{
		return _referencePt;
	}

	public Vector getNodeVector()
	{
		return _nodeVector;
	}

	public Vector getNodeDirVector()
	{
		return _nodeDirVector;
	}

	/** The computation point of the i'th node, or null. */
	public ComputationPoint getComputationPointAt(int i)
	{
		if (i < 0 || i >= _computationPointIds.size() || !(_computationPointIds.elementAt(i) instanceof Long))
		{
			return null;
		}
		return findComputationPoint(this, (Long) _computationPointIds.elementAt(i));
	}

	/** The computation point of that id in the data lists beside the project's. */
	static ComputationPoint findComputationPoint(DataObject owner, long id)
	{
		if (!(owner.getDataList() instanceof DefaultDataList))
		{
			return null;
		}
		DataObject obj = ((DefaultDataList) owner.getDataList()).getDataListContainer()
				.findObjectById(id, ComputationPoint.class.getName());
		return obj instanceof ComputationPoint ? (ComputationPoint) obj : null;
	}
}
