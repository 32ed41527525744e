package hec.watershed.res.model;

import hec.lang.NamedType;
import hec.map.WorldLine;
import hec.map.WorldPt;

import java.util.Vector;

/**
 * An element of a reservoir network, joined to the streams by its nodes: a node at its upstream
 * end has it as downstream element, one at its downstream end as upstream element.
 */
public class Element extends NamedType
{
	private static final long serialVersionUID = 1L;

	/** The kinds of elements, as bits of a set of kinds (e.g. of a plot type). */
	public static final int RESERVOIR_ELEMENT_ID = 1;
	public static final int REACH_ELEMENT_ID = 2;
	public static final int JUNCTION_ELEMENT_ID = 4;
	public static final int DIVERSION_ELEMENT_ID = 8;

	protected transient ResNetwork _network;
	protected Vector _nodeVector = new Vector();
	protected int _labelPosition;
	protected boolean _active = true;

	public Element()
	{
		super();
	}

	public Element(ResNetwork network, int index)
	{
		super();
		_network = network;
		setIndex(index);
	}

	public Vector getNodeVector()
	{
		return _nodeVector;
	}

	/** Joins the node to the element: at its downstream end (direction 0) or its upstream end (1). */
	public void addNode(ResNode node, int direction)
	{
		if (!_nodeVector.contains(node))
		{
			_nodeVector.addElement(node);
		}
		if (direction == 0)
		{
			node.setUpstreamElement(this);
		}
		else
		{
			node.setDownstreamElement(this);
		}
		setModified(true);
	}

	/** Takes the node off the element. */
	public void removeNode(ResNode node)
	{
		if (_nodeVector.removeElement(node))
		{
			node.removeElement(this);
			setModified(true);
		}
	}

	/** The node at the element's upstream end, or null. */
	public ResNode getUpstreamNode()
	{
		for (Object o : _nodeVector)
		{
			if (((ResNode) o).getDownstreamElement() == this)
			{
				return (ResNode) o;
			}
		}
		return null;
	}

	/** The node at the element's downstream end, or null. */
	public ResNode getDownstreamNode()
	{
		for (Object o : _nodeVector)
		{
			if (((ResNode) o).getUpstreamElement() == this)
			{
				return (ResNode) o;
			}
		}
		return null;
	}

	/** Where the element is drawn: its first node's location. */
	public WorldPt getReferencePt()
	{
		return _nodeVector.isEmpty() ? null : ((ResNode) _nodeVector.firstElement()).getLocation();
	}

	/** The line from the upstream to the downstream node (along their stream when on the same one). */
	public WorldLine getLine()
	{
		ResNode up = getUpstreamNode();
		ResNode down = getDownstreamNode();
		if (up == null || down == null)
		{
			return new WorldLine();
		}
		if (up.getStream() != null && up.getStream() == down.getStream())
		{
			return up.getStream().getLineSegment(up.getStreamCoord(), down.getStreamCoord());
		}
		WorldLine line = new WorldLine();
		line.pts.addElement(up.getLocation());
		line.pts.addElement(down.getLocation());
		return line;
	}

	/** The kind of element the variable is of (its object type), 0 when none. */
	public static int getObjectTypeId(hec.model.ModelVariable mv)
	{
		String type = mv == null ? null : mv.getObjectType();
		if ("reservoir".equalsIgnoreCase(type))
		{
			return RESERVOIR_ELEMENT_ID;
		}
		if ("reach".equalsIgnoreCase(type))
		{
			return REACH_ELEMENT_ID;
		}
		if ("junction".equalsIgnoreCase(type))
		{
			return JUNCTION_ELEMENT_ID;
		}
		return "diversion".equalsIgnoreCase(type) ? DIVERSION_ELEMENT_ID : 0;
	}

	/** The kind of this element, 0 for others. */
	public int getElementTypeId()
	{
		if (this instanceof ReservoirElement)
		{
			return RESERVOIR_ELEMENT_ID;
		}
		if (this instanceof ReachElement)
		{
			return REACH_ELEMENT_ID;
		}
		if (this instanceof JunctionElement)
		{
			return JUNCTION_ELEMENT_ID;
		}
		return this instanceof DiversionElement ? DIVERSION_ELEMENT_ID : 0;
	}

	public int getLabelPosition()
	{
		return _labelPosition;
	}

	public void setLabelPosition(int position)
	{
		_labelPosition = position;
	}

	public boolean isActive()
	{
		return _active;
	}

	/** Whether the element is active in the alternative. */
	public boolean isActive(ResAlt alt)
	{
		return isActive();
	}

	public void setActive(boolean active)
	{
		_active = active;
		setModified(true);
	}
}
