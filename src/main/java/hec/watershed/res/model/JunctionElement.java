package hec.watershed.res.model;

import hec.model.StreamElement;

import java.util.Vector;

/**
 * A junction of a reservoir network: where elements meet on a stream, with the local flows that
 * enter there.
 */
public class JunctionElement extends Element
{
	private static final long serialVersionUID = 1L;

	/** Local flows: String[] {name, ...}. */
	protected Vector _localFlows = new Vector();

	public JunctionElement()
	{
		super();
	}

	public JunctionElement(ResNetwork network, int index)
	{
		super(network, index);
	}

	public Vector getLocalFlowVector()
	{
		return _localFlows;
	}

	/** Takes the other junction's nodes (and so its connections); the other is removed. */
	public void addJunction(JunctionElement other)
	{
		for (Object o : new Vector(other.getNodeVector()))
		{
			ResNode node = (ResNode) o;
			boolean upstreamOfOther = node.getUpstreamElement() == other;
			other.removeNode(node);
			addNode(node, upstreamOfOther ? 0 : 1);
		}
		if (_network != null)
		{
			_network.getElementVector().removeElement(other);
		}
	}

	/** The elements joined to this one through its nodes. */
	public Vector<Element> getConnectedElements()
	{
		Vector<Element> v = new Vector<>();
		for (Object o : _nodeVector)
		{
			ResNode node = (ResNode) o;
			for (Element e : new Element[] {node.getUpstreamElement(), node.getDownstreamElement()})
			{
				if (e != null && e != this && !v.contains(e))
				{
					v.add(e);
				}
			}
		}
		return v;
	}

	/** Puts the junction's nodes on the stream at the coordinate. */
	public void setStreamStation(StreamElement stream, double coord)
	{
		for (Object o : _nodeVector)
		{
			ResNode node = (ResNode) o;
			node.setStream(stream);
			node.setStreamCoord(coord);
			if (stream != null)
			{
				node.setLocation(stream.getLocationByCoord(coord));
				node.setStreamStation(stream.getStationByCoord(coord));
			}
		}
		setModified(true);
	}
}
