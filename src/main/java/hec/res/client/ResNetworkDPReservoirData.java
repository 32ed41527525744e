/*
 * Holds the reservoir drawing settings (five colors, two flags, two widths and a name font) and
 * converts them to and from string properties keyed "ResNetworkDPReservoirData." plus the field
 * name. One shared instance is created when the class loads and is read from the inherited
 * drawProperties. getProperties and saveProperties write the current values back in the same text
 * forms that load reads, and setDefaults restores the values load falls back to.
 */
package hec.res.client;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Hashtable;

import rma.util.RMAIO;

@SuppressWarnings("serial")
public class ResNetworkDPReservoirData extends ResNetworkDPData implements Serializable
{
	public Color	fillColor;
	public Color	outlineColor;
	public Color	conFillColor;
	public Color	conOutlineColor;
	public Color	drawColor;
	public boolean  drawName;
	public boolean	drawRPolygon;
	public int		minDrawWidth;
	public int		conWidth;
	public Font		nameFont;
	
	/**
	 * Built when the class initializes, so load runs at that point; getInstance always returns
	 * this one object.
	 */
	private static ResNetworkDPReservoirData instance = new ResNetworkDPReservoirData();
	
	/**
	 * Reused by getProperties, which clears and refills it on each call.
	 */
	private Hashtable _properties = new Hashtable();
	
	protected ResNetworkDPReservoirData()
	{
		load();
	}
	
	private void load()
	{
		// Without drawProperties every field keeps its Java default, null for the colors and font,
		// until setDefaults or a direct assignment sets it.
		if ( drawProperties == null )
			return;
			
		// Colors are stored as the decimal text of getRGB. Cyan's getRGB is -16711681
		// (0xFF00FFFF), which Color.decode reads back as red 0, green 255, blue 255.
		fillColor = Color.decode(drawProperties.getProp("ResNetworkDPReservoirData.fillColor", "" + Color.cyan.getRGB()));
		outlineColor = Color.decode(drawProperties.getProp("ResNetworkDPReservoirData.outlineColor", "" + Color.blue.getRGB()));
		conFillColor = Color.decode(drawProperties.getProp("ResNetworkDPReservoirData.conFillColor", "" + Color.cyan.getRGB()));
		conOutlineColor = Color.decode(drawProperties.getProp("ResNetworkDPReservoirData.conOutlineColor", "" + Color.blue.getRGB()));
		drawColor = Color.decode(drawProperties.getProp("ResNetworkDPReservoirData.drawColor", "" + Color.blue.getRGB()));
		drawName = Boolean.valueOf(drawProperties.getProp("ResNetworkDPReservoirData.drawName", "true")).booleanValue();
		drawRPolygon = Boolean.valueOf(drawProperties.getProp("ResNetworkDPReservoirData.drawRPolygon", "true")).booleanValue();
		minDrawWidth = RMAIO.parseInt(drawProperties.getProp("ResNetworkDPReservoirData.minDrawWidth", "10"));
		conWidth = RMAIO.parseInt(drawProperties.getProp("ResNetworkDPReservoirData.conWidth", "8"));
		String fontData = null;
		// The font is stored as name, style and size joined by hyphens, as getProperties writes
		// it, so "SansSerif-0-10" means plain (style 0) 10-point SansSerif.
		fontData = drawProperties.getProp("ResNetworkDPReservoirData.nameFont", "SansSerif-0-10");
		if ( fontData != null )
			nameFont = ResNetworkDrawPropDlg.parseFont(fontData);
		else
			nameFont = new Font("SansSerif", Font.PLAIN, 10);
	}
	
	public static ResNetworkDPReservoirData getInstance()
	{
		return instance;
	}
	
	public void saveProperties()
	{
		if ( drawProperties == null )
			return;
			
		drawProperties.addProperties(getProperties());
	}
	
	public Hashtable getProperties()
	{
		// Clearing first drops keys from an earlier call, and all ten keys are then rewritten from
		// the current fields. The same table is returned every time, so a caller that kept an
		// earlier result sees it change.
		_properties.clear();
		_properties.put("ResNetworkDPReservoirData.fillColor", "" + fillColor.getRGB());
		_properties.put("ResNetworkDPReservoirData.outlineColor", "" + outlineColor.getRGB());
		_properties.put("ResNetworkDPReservoirData.conFillColor", "" + conFillColor.getRGB());
		_properties.put("ResNetworkDPReservoirData.conOutlineColor", "" + conOutlineColor.getRGB());
		_properties.put("ResNetworkDPReservoirData.drawColor", "" + drawColor.getRGB());
		_properties.put("ResNetworkDPReservoirData.drawName", "" + drawName);
		_properties.put("ResNetworkDPReservoirData.drawRPolygon", "" + drawRPolygon);
		_properties.put("ResNetworkDPReservoirData.minDrawWidth", "" + minDrawWidth);
		_properties.put("ResNetworkDPReservoirData.conWidth", "" + conWidth);
		_properties.put("ResNetworkDPReservoirData.nameFont", "" + nameFont.getName() + "-" + nameFont.getStyle() + "-" + nameFont.getSize() );
		
		return _properties;
	}
	
	public void setDefaults()
	{
		fillColor = Color.cyan;
		outlineColor = Color.blue;
		conFillColor = Color.cyan;
		conOutlineColor = Color.blue;
		drawColor = Color.blue;
		drawName = true;
		drawRPolygon = true;
		minDrawWidth = 10;
		conWidth = 8;
		nameFont = new Font("SansSerif", Font.PLAIN, 10);
	}
}
