/*
 * Holds the reach drawing settings and converts them to and from string properties. One instance
 * is created when the class loads and is shared through getInstance. Its constructor reads each
 * value from the inherited drawProperties store with a default, and getProperties writes the same
 * keys back as strings.
 */
package hec.res.client;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Hashtable;

import rma.util.RMAIO;

public class ResNetworkDPReachData extends ResNetworkDPData implements Serializable
{
  public int reachWidth;
  public Color fillColor;
  public Color outlineColor;
  public boolean drawReachName;
  public Font nameFont;
  public Color inactiveOutlineColor;
  Hashtable _properties = new Hashtable();

  private static ResNetworkDPReachData instance = new ResNetworkDPReachData();

	protected ResNetworkDPReachData()
	{
		super();
		load();
	}

	/**
	 * If drawProperties is null nothing is read, and the fields keep their Java defaults of zero,
	 * false and null.
	 */
	private void load()
	{
		String prop;
		if(drawProperties == null)
			return;
    reachWidth = RMAIO.parseInt(drawProperties.getProp("ResNetworkDPReachData.reachWidth","10"));
    // Color.decode reads the decimal RGB int that getProperties writes.
    fillColor = Color.decode(drawProperties.getProp("ResNetworkDPReachData.fillColor","-16776961"));
    outlineColor = Color.decode(drawProperties.getProp("ResNetworkDPReachData.outlineColor","-16776961"));
    drawReachName = Boolean.valueOf(drawProperties.getProp("ResNetworkDPReachData.drawReachName","true"));
    // The font is stored as name-style-size, so plain 10-point SansSerif is "SansSerif-0-10".
    prop=drawProperties.getProp("ResNetworkDPReachData.nameFont","SansSerif-0-10");
    if(prop != null)
    	nameFont = ResNetworkDrawPropDlg.parseFont(prop);
    else
    	nameFont = new Font("SansSerif",Font.PLAIN,10);
    inactiveOutlineColor = Color.decode(drawProperties.getProp("ResNetworkDPReachData.inactiveOutlineColor","-16776961"));
	}

	public void setDefaults()
	{
    reachWidth = 10;
    fillColor = Color.blue;
    outlineColor = Color.blue;
    drawReachName = true;
    nameFont = new Font("SansSerif",Font.PLAIN,10);
    inactiveOutlineColor = Color.red;
	}

  public static ResNetworkDPReachData getInstance()
	{
  	return instance;
	}

	public Hashtable getProperties()
	{
		// The same table is cleared and refilled on each call, so a table returned earlier changes
		// too.
		_properties.clear();
    _properties.put("ResNetworkDPReachData.reachWidth",""+reachWidth);
    _properties.put("ResNetworkDPReachData.fillColor",""+fillColor.getRGB());
    _properties.put("ResNetworkDPReachData.outlineColor",""+outlineColor.getRGB());
    _properties.put("ResNetworkDPReachData.drawReachName",""+drawReachName);
    _properties.put("ResNetworkDPReachData.nameFont",nameFont.getName()+"-"+nameFont.getStyle()+"-"+nameFont.getSize());
    _properties.put("ResNetworkDPReachData.inactiveOutlineColor",""+inactiveOutlineColor.getRGB());
		return _properties;
	}
}
