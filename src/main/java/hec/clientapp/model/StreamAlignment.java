package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.StreamElement;
import hec.model.StreamJunction;
import hec.model.StreamNode;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The streams of a watershed: its reaches (StreamElement), their end nodes and the junctions
 * joining them. They are kept (in the file stream.align of the watershed) by the watershed's data
 * list of stream elements; this manager reads them from it and saves through it.
 */
public class StreamAlignment extends Manager implements hec.map.streamAlignment.StreamAlignmentIfc
{
	private static final long serialVersionUID = 1L;
	public static final String DATA_CLASS = "hec.model.StreamElement";
	/** What findDistanceBetween gives when the second point is not downstream of the first. */
	public static final double NO_PATH = -Float.MAX_VALUE;

	protected transient Vector<StreamElement> _elements = new Vector<>();
	protected transient Vector<StreamNode> _nodes = new Vector<>();
	protected transient Vector<StreamJunction> _junctions = new Vector<>();

	public StreamAlignment()
	{
		super();
	}

	private RmiDataList dataList()
	{
		RmiWorkspace w = getRmiWorkspace();
		try
		{
			RmiDataListContainer c = w == null ? null : w.getDataList();
			return c == null ? null : c.getDataList(DATA_CLASS);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** Reads the streams from the watershed's data list. */
	@Override
	public boolean readFile(Identifier id)
	{
		RmiDataList list = dataList();
		if (list == null)
		{
			return false;
		}
		_elements = new Vector<>();
		_nodes = new Vector<>();
		_junctions = new Vector<>();
		try
		{
			Object[] objects = list.getObjects();
			if (objects != null)
			{
				for (Object o : objects)
				{
					if (o instanceof StreamElement)
					{
						_elements.add((StreamElement) o);
					}
					else if (o instanceof StreamNode)
					{
						_nodes.add((StreamNode) o);
					}
					else if (o instanceof StreamJunction)
					{
						_junctions.add((StreamJunction) o);
					}
				}
			}
		}
		catch (RemoteException e)
		{
			printErrorMessage("Failed to read the stream alignment " + e);
			return false;
		}
		setModified(false);
		return true;
	}

	/** Saves the streams through the watershed's data list. */
	@Override
	public boolean writeFile(Identifier id)
	{
		super.writeFile(id);
		RmiDataList list = dataList();
		try
		{
			return list != null && list.save(UserId.getUserId());
		}
		catch (RemoteException e)
		{
			printErrorMessage("Failed to save the stream alignment " + e);
			return false;
		}
	}

	/**
	 * Adds a new reach through the watershed's data list, which gives it its id and name, and reads
	 * the streams again; the reach is saved with the watershed.
	 *
	 * @return the reach as the list holds it, null when it couldn't be added
	 */
	public StreamElement addReach(StreamElement reach)
	{
		RmiDataList list = dataList();
		long id;
		try
		{
			id = list == null ? -1 : list.addNewObject(reach, UserId.getUserId());
			if (id < 0 || !readFile(getIdentifier()))
			{
				return null;
			}
		}
		catch (RemoteException e)
		{
			printErrorMessage("Failed to add the reach " + e);
			return null;
		}
		setModified(true);
		return findReach((int) id);
	}

	public Vector<StreamElement> getElementVector()
	{
		return _elements;
	}

	public Vector<StreamNode> getNodeVector()
	{
		return _nodes;
	}

	public Vector<StreamJunction> getJunctionVector()
	{
		return _junctions;
	}

	/** The reach of that name, null when there is none. */
	public StreamElement findReach(String name)
	{
		for (StreamElement e : _elements)
		{
			if (name != null && name.equals(e.getName()))
			{
				return e;
			}
		}
		return null;
	}

	/** The reach of that index, null when there is none. */
	public StreamElement findReach(int index)
	{
		for (StreamElement e : _elements)
		{
			if (e.getIndex() == index)
			{
				return e;
			}
		}
		return null;
	}

	/** The reaches flowing out of the junction the reach ends at. */
	private Vector<StreamElement> downstreamOf(StreamElement e)
	{
		Vector<StreamElement> out = new Vector<>();
		StreamNode end = e.getDownstreamNode();
		for (StreamJunction j : _junctions)
		{
			Vector<StreamElement> in = new Vector<>();
			j.getInflowingStreams(in);
			if (in.contains(e) || (end != null && j.getNodeVector().contains(end)))
			{
				j.getOutflowingStreams(out);
			}
		}
		out.remove(e);
		return out;
	}

	/**
	 * The distance along the streams from the point at coord1 of reach1 down to the point at
	 * coord2 of reach2 (stations differences), or NO_PATH when the second is not downstream of the
	 * first.
	 */
	public double findDistanceBetween(StreamElement reach1, double coord1, StreamElement reach2, double coord2)
	{
		if (reach1 == null || reach2 == null)
		{
			return NO_PATH;
		}
		double s1 = reach1.getStationByCoord(coord1);
		if (reach1 == reach2)
		{
			double d = s1 - reach2.getStationByCoord(coord2);
			return d >= 0 ? d : NO_PATH;
		}
		return distance(reach1, s1, reach2, reach2.getStationByCoord(coord2), new HashSet<>());
	}

	private double distance(StreamElement from, double station, StreamElement to, double toStation, Set<StreamElement> seen)
	{
		if (!seen.add(from))
		{
			return NO_PATH;
		}
		StreamNode end = from.getDownstreamNode();
		double toEnd = end == null ? 0 : Math.abs(station - end.getStation());
		for (StreamElement next : downstreamOf(from))
		{
			StreamNode start = next.getUpstreamNode();
			double startStation = start == null ? next.getStationByCoord(0) : start.getStation();
			double d = next == to ? Math.abs(startStation - toStation) : distance(next, startStation, to, toStation, seen);
			if (d != NO_PATH)
			{
				return toEnd + d;
			}
		}
		return NO_PATH;
	}

	/**
	 * The reach whose line passes nearest the location; the nearest point of it is put in nearest.
	 * Null when there are no reaches.
	 */
	public StreamElement findNearestReach(hec.geometry.WorldPt location, hec.geometry.WorldPt nearest)
	{
		StreamElement best = null;
		double bestDist = Double.MAX_VALUE;
		hec.geometry.WorldPt p = new hec.geometry.WorldPt(0, 0);
		for (StreamElement e : _elements)
		{
			if (e.getLine() == null || e.getLine().pts.isEmpty())
			{
				continue;
			}
			e.getLine().getNearestLocation(location, p);
			double d = Math.hypot(p.e - location.e, p.n - location.n);
			if (d < bestDist)
			{
				bestDist = d;
				best = e;
				if (nearest != null)
				{
					nearest.e = p.e;
					nearest.n = p.n;
				}
			}
		}
		return best;
	}

	/** The junction of the reach within tolerance of the location, or null. */
	public StreamJunction findStreamJunction(StreamElement reach, hec.geometry.WorldPt location, double tolerance)
	{
		for (StreamJunction j : _junctions)
		{
			hec.geometry.WorldPt at = j.getLocation();
			Vector<StreamElement> streams = new Vector<>();
			j.getInflowingStreams(streams);
			j.getOutflowingStreams(streams);
			if (at != null && (reach == null || streams.contains(reach))
					&& Math.hypot(at.e - location.e, at.n - location.n) <= tolerance)
			{
				return j;
			}
		}
		return null;
	}

	/** As findReach(int). */
	public StreamElement getReach(int index)
	{
		return findReach(index);
	}

	/** Of the nodes on the reach, the one nearest the location; null without a reach or nodes. */
	public StreamNode findNearestStreamNode(StreamElement reach, hec.geometry.WorldPt location)
	{
		if (reach == null || location == null)
		{
			return null;
		}
		StreamNode best = null;
		double bestDist = Double.MAX_VALUE;
		for (StreamNode n : _nodes)
		{
			if (n.getStream() != reach || n.getLocation() == null)
			{
				continue;
			}
			double dx = n.getLocation().e - location.e;
			double dy = n.getLocation().n - location.n;
			double d = dx * dx + dy * dy;
			if (d < bestDist)
			{
				bestDist = d;
				best = n;
			}
		}
		return best;
	}

	/**
	 * The stream segments between consecutive nodes (hec.model.Node) that lie on the same reach,
	 * added to segments (StreamSegment), with each node's location added to locations.
	 *
	 * @return null when done, otherwise why not
	 */
	public String getStreamSegmentsByNodes(Vector nodes, Vector locations, Vector segments)
	{
		if (nodes == null || nodes.isEmpty())
		{
			return "No nodes";
		}
		for (int i = 0; i < nodes.size(); i++)
		{
			hec.model.Node node = (hec.model.Node) nodes.elementAt(i);
			if (locations != null)
			{
				locations.addElement(node.getLocation());
			}
			if (i == 0)
			{
				continue;
			}
			hec.model.Node prev = (hec.model.Node) nodes.elementAt(i - 1);
			StreamElement reach = prev.getStream();
			if (reach == null || reach != node.getStream())
			{
				continue;
			}
			hec.model.StreamSegment seg = new hec.model.StreamSegment();
			seg.stream = reach;
			seg.streamIndex = reach.getIndex();
			seg.streamName = reach.getName();
			seg.upstreamStation = prev.getStreamStation();
			seg.downstreamStation = node.getStreamStation();
			seg.upstreamCoord = prev.getStreamCoord();
			seg.downstreamCoord = node.getStreamCoord();
			if (segments != null)
			{
				segments.addElement(seg);
			}
		}
		return null;
	}
}
