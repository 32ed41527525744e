package hec.watershed.res.model;

import hec.map.WorldLine;

import java.awt.Color;

/**
 * A diversion of a reservoir network: water taken at its upstream node to its downstream node,
 * along its line.
 */
public class DiversionElement extends Element
{
	private static final long serialVersionUID = 1L;

	protected WorldLine _line = new WorldLine();
	protected int _inflowType;

	public DiversionElement()
	{
		super();
	}

	public DiversionElement(ResNetwork network, int index)
	{
		super(network, index);
	}

	@Override
	public WorldLine getLine()
	{
		return _line;
	}

	public void setLine(WorldLine line)
	{
		_line = line;
	}

	/** The color the diversion is drawn in. */
	public Color getLineColor()
	{
		return Color.magenta;
	}

	/** How the diverted water enters at its downstream end. */
	public void setInflowType(int type)
	{
		_inflowType = type;
		setModified(true);
	}
}
