package hec.watershed.model;

import javax.swing.Icon;

/**
 * A layer of the watershed's computation points on the map: its name and the icon in its legend.
 */
public class ComputationPointLayer
{
	private final String _name;
	private Icon _icon;

	public ComputationPointLayer(String name, Icon icon)
	{
		_name = name;
		_icon = icon;
	}

	public String getName()
	{
		return _name;
	}

	public Icon getIcon()
	{
		return _icon;
	}
}
