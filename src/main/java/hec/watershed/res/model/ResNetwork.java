package hec.watershed.res.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.map.MapIdentifier;
import hec.map.MapObjectInterface;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.model.StreamSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A reservoir network: its elements (reservoirs, reaches, junctions, diversions) on the streams of
 * the watershed's stream alignment, and the time-series data sets of its nodes.
 */
public class ResNetwork extends Manager implements MapObjectInterface
{
	private static final long serialVersionUID = 1L;

	/** The elements, each knowing its index. */
	protected Vector _elementVector = new Vector();
	protected transient StreamAlignment _streamAlignment;
	protected transient TSDataSet _inputTSDataSet;
	protected transient TSDataSet _outputTSDataSet;
	/** The nodes, each knowing its index. */
	protected Vector<ResNode> _nodeVector = new Vector<>();

	/** The default names of new elements by kind: reach, reservoir, junction, diversion. */
	private static final String[] KIND_NAMES = {"Reach", "Reservoir", "Junction", "Diversion"};
	private static final Class<?>[] KIND_CLASSES = {ReachElement.class, ReservoirElement.class, JunctionElement.class,
			DiversionElement.class};

	public ResNetwork()
	{
		super();
	}

	public Vector getElementVector()
	{
		return _elementVector;
	}

	/** The element of that index, or null. */
	public Element getElement(int index)
	{
		for (Object o : _elementVector)
		{
			if (o instanceof Element && ((Element) o).getIndex() == index)
			{
				return (Element) o;
			}
		}
		return null;
	}

	/** The watershed's stream alignment, opened on first use. */
	public StreamAlignment getAlignment()
	{
		if (_streamAlignment == null && _proxyList != null)
		{
			_streamAlignment = (StreamAlignment) _proxyList.openManager("main", "stream.align");
		}
		return _streamAlignment;
	}

	public TSDataSet getInputTSDataSet()
	{
		return _inputTSDataSet;
	}

	public TSDataSet getOutputTSDataSet()
	{
		return _outputTSDataSet;
	}

	/**
	 * The name to show for a key string: "~E&lt;index&gt;" stands for that element's name, text
	 * before it and after a last '~' kept. Other text is its own name.
	 */
	public String getNameForKeyString(String key)
	{
		int start;
		if (key == null || (start = key.indexOf("~E")) < 0)
		{
			return key;
		}
		int end = key.indexOf('~', start + 2);
		String number = end < 0 ? key.substring(start + 2) : key.substring(start + 2, end);
		Element element;
		try
		{
			element = getElement(Integer.parseInt(number));
		}
		catch (NumberFormatException e)
		{
			return key;
		}
		if (element == null)
		{
			return key;
		}
		String name = key.substring(0, start) + element.getName();
		return end < 0 || end == key.length() - 1 ? name : name + " " + key.substring(end + 1);
	}

	// ---- making and finding elements ----------------------------------------------------------

	private int nextIndex(List<?> items)
	{
		int max = -1;
		for (Object o : items)
		{
			max = Math.max(max, ((hec.lang.NamedType) o).getIndex());
		}
		return max + 1;
	}

	private <E extends Element> E add(E e, String name, String description)
	{
		e.setName(name);
		e.setDescription(description);
		_elementVector.addElement(e);
		setModified(true);
		return e;
	}

	/** A new node at the location. */
	public ResNode createNode(WorldPt location)
	{
		ResNode node = new ResNode(this, -1);
		node.setIndex(nextIndex(_nodeVector));
		node.setLocation(location);
		_nodeVector.add(node);
		setModified(true);
		return node;
	}

	/** Removes the node and its connections. */
	public void deleteNode(ResNode node)
	{
		if (node != null)
		{
			node.dispose();
			_nodeVector.remove(node);
			setModified(true);
		}
	}

	/** A new junction named so, with no nodes yet. */
	public JunctionElement newJunctionElement(String name)
	{
		return add(new JunctionElement(this, nextIndex(_elementVector)), name, "");
	}

	/** A new junction at the node (for the computation point, when given). */
	public JunctionElement createJunction(Object computationPoint, ResNode node, double width, String name, String description)
	{
		JunctionElement j = add(new JunctionElement(this, nextIndex(_elementVector)), name, description);
		if (node != null)
		{
			j.addNode(node, 0);
		}
		return j;
	}

	/** Removes the junction of that name. */
	public void deleteJunction(String name)
	{
		for (Object o : new Vector<>(_elementVector))
		{
			if (o instanceof JunctionElement && ((Element) o).getName().equals(name))
			{
				for (Object n : new Vector<>(((Element) o).getNodeVector()))
				{
					((Element) o).removeNode((ResNode) n);
				}
				_elementVector.remove(o);
				setModified(true);
			}
		}
	}

	/** A new reach from the upstream node (at the upstream junction) to the downstream node. */
	public ReachElement createReach(JunctionElement upstream, JunctionElement downstream, ResNode upNode, ResNode downNode,
			String name)
	{
		ReachElement r = add(new ReachElement(this, nextIndex(_elementVector)), name, "");
		r.addNode(upNode, 1);
		r.addNode(downNode, 0);
		return r;
	}

	/**
	 * A new reservoir: its outline and its nodes, each with its direction (Integer 1 where the
	 * water leaves); it gets a dam at its outflow.
	 */
	public ReservoirElement createReservoir(WorldRegion region, Vector nodes, Vector dirs, double width, String name,
			String description)
	{
		ReservoirElement r = add(new ReservoirElement(this, nextIndex(_elementVector)), name, description);
		r.setRegion(region);
		for (int i = 0; i < nodes.size(); i++)
		{
			int dir = i < dirs.size() ? ((Number) dirs.get(i)).intValue() : 0;
			r.addNode((ResNode) nodes.get(i), dir == 1 ? 0 : 1, dir);
		}
		ReservoirDamElement dam = new ReservoirDamElement(this, nextIndex(_elementVector));
		dam.setName(name + " Dam");
		if (r.getDownstreamNode() != null)
		{
			dam.getNodeVector().add(r.getDownstreamNode());
		}
		r.addElement(dam);
		r.updateSegments();
		return r;
	}

	/** A new diversion from one node to the other along the stream segments (StreamSegment). */
	public DiversionElement createDiversion(ResNode from, ResNode to, Vector segments, double width, String name,
			String description)
	{
		DiversionElement d = add(new DiversionElement(this, nextIndex(_elementVector)), name, description);
		d.addNode(from, 1);
		if (to != null)
		{
			d.addNode(to, 0);
		}
		WorldLine line = new WorldLine();
		for (Object o : segments)
		{
			StreamSegment s = (StreamSegment) o;
			if (s.stream != null)
			{
				line.pts.addAll(s.stream.getLineSegment(s.upstreamCoord, s.downstreamCoord).pts);
			}
		}
		if (line.pts.isEmpty())
		{
			line.pts.addElement(from.getLocation());
			if (to != null)
			{
				line.pts.addElement(to.getLocation());
			}
		}
		d.setLine(line);
		return d;
	}

	private <E extends Element> List<E> elements(Class<E> cls)
	{
		List<E> list = new ArrayList<>();
		for (Object o : _elementVector)
		{
			if (cls.isInstance(o))
			{
				list.add(cls.cast(o));
			}
		}
		return list;
	}

	private static double distance(WorldPt a, WorldPt b)
	{
		return a == null || b == null ? Double.MAX_VALUE : Math.hypot(a.e - b.e, a.n - b.n);
	}

	/** The junction within the distance of the point, or null. */
	public JunctionElement findJunction(WorldPt p, double distance)
	{
		for (JunctionElement j : elements(JunctionElement.class))
		{
			if (distance(j.getReferencePt(), p) <= distance)
			{
				return j;
			}
		}
		return null;
	}

	/** The reach whose line passes within the distance of the point, or null. */
	public ReachElement findReach(WorldPt p, double distance)
	{
		for (ReachElement r : elements(ReachElement.class))
		{
			if (r.getLine().nearPt(p, distance))
			{
				return r;
			}
		}
		return null;
	}

	/** Whether the coordinate on the stream lies between the element's end nodes there. */
	private static boolean covers(Element e, int streamIndex, double coord)
	{
		double lo = Double.MAX_VALUE;
		double hi = -Double.MAX_VALUE;
		int n = 0;
		for (Object o : e.getNodeVector())
		{
			ResNode node = (ResNode) o;
			if (node.getStreamIndex() == streamIndex)
			{
				lo = Math.min(lo, node.getStreamCoord());
				hi = Math.max(hi, node.getStreamCoord());
				n++;
			}
		}
		return n >= 2 && coord >= lo && coord <= hi;
	}

	/** The reach over the coordinate of the stream, or null. */
	public ReachElement findReach(int streamIndex, double coord)
	{
		for (ReachElement r : elements(ReachElement.class))
		{
			if (covers(r, streamIndex, coord))
			{
				return r;
			}
		}
		return null;
	}

	/** The reservoir over the coordinate of the stream, or null. */
	public ReservoirElement findReservoir(int streamIndex, double coord)
	{
		for (ReservoirElement r : elements(ReservoirElement.class))
		{
			if (covers(r, streamIndex, coord))
			{
				return r;
			}
		}
		return null;
	}

	/** The reservoir whose outline holds the point, or null. */
	public ReservoirElement findReservoir(WorldPt p)
	{
		for (ReservoirElement r : elements(ReservoirElement.class))
		{
			if (r.getRegion() != null && r.getRegion().contains(p))
			{
				return r;
			}
		}
		return null;
	}

	public ReservoirElement findReservoir(String name)
	{
		for (ReservoirElement r : elements(ReservoirElement.class))
		{
			if (name.equals(r.getName()))
			{
				return r;
			}
		}
		return null;
	}

	/** The diversion whose line passes within the distance of the point, or null. */
	public DiversionElement findDiversion(WorldPt p, double distance)
	{
		for (DiversionElement d : elements(DiversionElement.class))
		{
			if (d.getLine() != null && d.getLine().nearPt(p, distance))
			{
				return d;
			}
		}
		return null;
	}

	/** The node at the station of the stream that ends an element (its downstream node), or null. */
	public ResNode findDownstreamNode(int streamIndex, double station)
	{
		return findNode(streamIndex, station, true);
	}

	/** The node at the station of the stream that starts an element (its upstream node), or null. */
	public ResNode findUpstreamNode(int streamIndex, double station)
	{
		return findNode(streamIndex, station, false);
	}

	private ResNode findNode(int streamIndex, double station, boolean downstream)
	{
		for (ResNode n : _nodeVector)
		{
			if (n.getStreamIndex() == streamIndex && Math.abs(n.getStreamStation() - station) < 1e-6
					&& (downstream ? n.getUpstreamElement() : n.getDownstreamElement()) != null)
			{
				return n;
			}
		}
		return null;
	}

	/** The first name "Kind n" no element of that kind has (kind 0 reach, 1 reservoir, 2 junction, 3 diversion). */
	public String getNextDefaultName(int kind)
	{
		List<String> names = names(KIND_CLASSES[kind]);
		for (int i = 1;; i++)
		{
			String name = KIND_NAMES[kind] + " " + i;
			if (!names.contains(name))
			{
				return name;
			}
		}
	}

	private List<String> names(Class<?> cls)
	{
		List<String> names = new ArrayList<>();
		for (Object o : _elementVector)
		{
			if (cls.isInstance(o))
			{
				names.add(((Element) o).getName());
			}
		}
		return names;
	}

	public String[] getReachNames()
	{
		return names(ReachElement.class).toArray(new String[0]);
	}

	public String[] getReservoirNames()
	{
		return names(ReservoirElement.class).toArray(new String[0]);
	}

	// ---- as a map object ----------------------------------------------------------------------

	@Override
	public MapIdentifier getMapIdentifier()
	{
		MapIdentifier id = new MapIdentifier(getIdentifier());
		id.setIsManager(true);
		return id;
	}

	/** The network has no extent of its own. */
	@Override
	public WorldRect getExtent()
	{
		return new WorldRect();
	}
}
