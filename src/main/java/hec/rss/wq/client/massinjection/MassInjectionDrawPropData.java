/*
 * Keeps the mass injection drawing settings (color, whether to draw the name, name font) as one
 * cached instance per map scale. getInstance creates an instance on first request, and the
 * constructor reads each value from the inherited drawProperties under keys prefixed with the
 * scale. save writes them back under the same keys. getProperties lists the same values under
 * unprefixed keys. copyTo copies one instance's settings onto the cached instance of another
 * scale.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.wq.client.WaterQualityDPData;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import rma.swing.RmaColor;

@SuppressWarnings("serial")
public class MassInjectionDrawPropData extends WaterQualityDPData
{
	final private static Color defaultColor = Color.BLACK;
	final private static Boolean defaultDrawName = Boolean.TRUE;
	final private static Font defaultFont =Font.decode("SansSerif-plain-10");
	
	Hashtable _properties = new Hashtable();
	/**
	 * Shared by every caller, so two getInstance calls with the same scale return the same object.
	 */
	private static Map<Integer, MassInjectionDrawPropData> instances = new HashMap<Integer, MassInjectionDrawPropData>(); // key is the scale

	private Color _color = Color.BLACK;
	public Font _nameFont;
	public boolean _drawName;

	private MassInjectionDrawPropData(int scale)
	{
		load(scale);
	}

	/**
	 * Overwrites the target scale's cached instance, so later getInstance(scale) calls see the
	 * copied values until save or another copy changes them.
	 */
	public static MassInjectionDrawPropData copyTo(int scale, MassInjectionDrawPropData src)
	{
		MassInjectionDrawPropData result = getInstance(scale);
		result._drawName = src._drawName;
		result._color = new Color(src._color.getRGB());
		result._properties = new Hashtable(src._properties);
		result._nameFont = new Font(src._nameFont.getFontName(), src._nameFont.getStyle(), src._nameFont.getSize());
		
		return result;
	}
	
	private void load(int scale)
	{
		// Keys carry the scale as a prefix; scale 3 reads "3-MassInjectionDPData.color". A missing
		// key falls back to the default.
		_color = RmaColor.parseColorString(drawProperties.getProp(scale + "-MassInjectionDPData.color", RmaColor.color2String(defaultColor)));
		_drawName = Boolean.valueOf(drawProperties.getProp(scale + "-MassInjectionDPData.drawName", "true"));
		_nameFont = Font.decode(drawProperties.getProp(scale + "-MassInjectionDPData.font", "SansSerif-plain-10"));
	}

	public void save(int scale)
	{
		if(drawProperties == null)
			return;
		drawProperties.setProp(scale + "-MassInjectionDPData.drawName", "" + _drawName);
		// The font is written as name-style-size, the form that load passes to Font.decode.
		drawProperties.setProp(scale + "-MassInjectionDPData.font", _nameFont.getName() + "-" + getFontStyleString(_nameFont) + "-" + _nameFont.getSize());
		drawProperties.setProp(scale + "-MassInjectionDPData.color", RmaColor.color2String(_color));
		drawProperties.saveProperties(0);
	}
	
	/**
	 * Changes only the in-memory values; nothing is persisted until save is called.
	 */
	@Override
	public void setDefaults()
	{
		_color = defaultColor;
		_nameFont  = defaultFont;
		_drawName = defaultDrawName;
	}

	public static MassInjectionDrawPropData getInstance(int scale)
	{
		return instances.computeIfAbsent(scale, MassInjectionDrawPropData::new);
	}

	/**
	 * Returns the same table object each time, cleared and refilled from the current fields, so an
	 * earlier result changes on the next call.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable getProperties()
	{
		_properties.clear();
		_properties.put("MassInjectionDPData.color", RmaColor.color2String(_color));
		_properties.put("MassInjectionDPData.font", _nameFont.getName() + "-" + getFontStyleString(_nameFont) + "-" + _nameFont.getSize());
		_properties.put("MassInjectionDPData.drawName", "" + _drawName);
		return _properties;
	}

	public void setColor(Color aColor)
	{
		_color = aColor;
	}

	public Color getColor()
	{
		return _color;
	}
	
	public void setNameFont(Font font)
	{
		_nameFont = font;
	}

	public Font getNameFont()
	{
		return _nameFont;
	}
	
	public void setDrawName(boolean showName)
	{
		_drawName = showName;
	}
	
	public boolean getDrawName()
	{
		return _drawName;
	}
	
}
