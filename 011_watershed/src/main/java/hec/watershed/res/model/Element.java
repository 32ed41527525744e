package hec.watershed.res.model;

import hec.lang.NamedType;

import java.util.Vector;

/**
 * An element of a reservoir network, joined to the streams by its nodes.
 */
public class Element extends NamedType
{
	private static final long serialVersionUID = 1L;

	protected transient ResNetwork _network;
	protected Vector _nodeVector = new Vector();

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
}
