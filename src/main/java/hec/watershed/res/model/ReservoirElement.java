package hec.watershed.res.model;

import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.StreamSegment;

import java.util.Vector;

/**
 * A reservoir of a reservoir network: its pool outline, the nodes where streams enter and leave
 * it, the stream segments in it and its dam.
 */
public class ReservoirElement extends Element
{
	private static final long serialVersionUID = 1L;

	protected WorldRegion _region = new WorldRegion();
	/** For each node, Integer 1 for one where water leaves, else 0. */
	protected Vector<Integer> _nodeDirVector = new Vector<>();
	protected Vector<StreamSegment> _streamSegments = new Vector<>();
	protected Vector<Element> _elements = new Vector<>();

	public ReservoirElement()
	{
		super();
	}

	public ReservoirElement(ResNetwork network, int index)
	{
		super(network, index);
	}

	public WorldRegion getRegion()
	{
		return _region;
	}

	public void setRegion(WorldRegion region)
	{
		_region = region;
		setModified(true);
	}

	@Override
	public WorldPt getReferencePt()
	{
		ResNode down = getDownstreamNode();
		return down != null ? down.getLocation() : super.getReferencePt();
	}

	public Vector<Integer> getNodeDirVector()
	{
		return _nodeDirVector;
	}

	/** The direction of the i'th node (1 where water leaves). */
	public int getNodeDir(int i)
	{
		return i >= 0 && i < _nodeDirVector.size() ? _nodeDirVector.get(i) : 0;
	}

	/** Joins the node, water leaving there (dir 1) or entering. */
	public void addNode(ResNode node, int direction, int dir)
	{
		addNode(node, direction);
		_nodeDirVector.add(dir);
	}

	public Vector<StreamSegment> getStreamSegmentVector()
	{
		return _streamSegments;
	}

	public void setStreamSegmentVector(Vector segments)
	{
		_streamSegments = segments == null ? new Vector<>() : segments;
		setModified(true);
	}

	/** The stream segments from each inflow node down to the outflow node on the same stream. */
	public void updateSegments()
	{
		ResNode out = getDownstreamNode();
		if (out == null)
		{
			return;
		}
		Vector<StreamSegment> segments = new Vector<>();
		for (Object o : _nodeVector)
		{
			ResNode in = (ResNode) o;
			if (in != out && in.getStreamIndex() == out.getStreamIndex())
			{
				StreamSegment s = new StreamSegment();
				s.stream = out.getStream();
				s.streamIndex = out.getStreamIndex();
				s.streamName = out.getStreamName();
				s.upstreamCoord = in.getStreamCoord();
				s.downstreamCoord = out.getStreamCoord();
				s.upstreamStation = Double.NEGATIVE_INFINITY;
				s.downstreamStation = Double.NEGATIVE_INFINITY;
				segments.add(s);
			}
		}
		_streamSegments = segments;
	}

	/** The reservoir's elements (e.g. its dam) of the class. */
	public Vector<Element> getElementsByClass(Class<?> cls, String name)
	{
		Vector<Element> v = new Vector<>();
		for (Element e : _elements)
		{
			if (cls.isInstance(e) && (name == null || name.equals(e.getName())))
			{
				v.add(e);
			}
		}
		return v;
	}

	/** Adds an element (e.g. the dam) to the reservoir. */
	public void addElement(Element e)
	{
		_elements.add(e);
	}
}
