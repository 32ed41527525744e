/*
 * Drawing properties of one kind of study object: its fill and outline colors, whether its name is
 * drawn and the name's font. The constructor loads each value from the property store under the
 * prefix, falling back to the defaults. getProperties writes the current values back under the
 * same keys, and save stores them.
 */
package hec.watershed.client;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import rma.swing.RmaColor;

/**
 * Drawing properties of a kind of study object drawn in a fill and an outline color, with its
 * name. The properties are kept under keys starting with the given prefix.
 */
abstract class StudyColorDPData extends StudyDPData implements StudyNameDrawPropData
{
	private final String _prefix;
	private final Color _defaultFill;
	public Color fillColor;
	public Color outlineColor;
	public boolean drawName;
	public Font nameFont;
	Hashtable _properties = new Hashtable();

	protected StudyColorDPData(String prefix, Color defaultFill)
	{
		_prefix = prefix;
		_defaultFill = defaultFill;
		// Defaults are set first because the stored lookups below use them as fallbacks, e.g. a
		// missing fillColor key keeps the default fill passed in.
		setDefaults();
		fillColor = RmaColor.parseColorString(_props.getProp(prefix + ".fillColor", RmaColor.color2String(fillColor)));
		outlineColor = RmaColor.parseColorString(_props.getProp(prefix + ".outlineColor", RmaColor.color2String(outlineColor)));
		// Any stored text other than "true", ignoring case, turns names off.
		drawName = Boolean.valueOf(_props.getProp(prefix + ".drawName", "true"));
		Font f = Font.decode(_props.getProp(prefix + ".nameFont", "SansSerif-plain-10"));
		// When no font can be decoded, the default font from setDefaults is kept.
		nameFont = f == null ? nameFont : f;
	}

	@Override
	public void setDefaults()
	{
		fillColor = _defaultFill;
		outlineColor = Color.black;
		drawName = true;
		nameFont = new Font("SansSerif", Font.PLAIN, 10);
	}

	@Override
	public Hashtable getProperties()
	{
		// One table is cleared and refilled on each call, so a caller holding an earlier result
		// sees it change.
		_properties.clear();
		_properties.put(_prefix + ".fillColor", RmaColor.color2String(fillColor));
		_properties.put(_prefix + ".outlineColor", RmaColor.color2String(outlineColor));
		_properties.put(_prefix + ".drawName", "" + drawName);
		// The font is written as name, style and size joined by dashes, the same form the
		// constructor decodes, e.g. "SansSerif-plain-10".
		_properties.put(_prefix + ".nameFont", nameFont.getName() + "-" + getFontStyleString(nameFont) + "-" + nameFont.getSize());
		return _properties;
	}

	@Override
	public void save()
	{
		// Each key is copied into the shared property store before the whole store is written out.
		getProperties().forEach((k, v) -> _props.setProp((String) k, (String) v));
		_props.saveProperties();
	}

	public Color getFillColor()
	{
		return fillColor;
	}

	public void setFillColor(Color color)
	{
		fillColor = color;
	}

	public Color getOutlineColor()
	{
		return outlineColor;
	}

	@Override
	public boolean isDrawName()
	{
		return drawName;
	}

	@Override
	public void setDrawName(boolean draw)
	{
		drawName = draw;
	}

	@Override
	public Font getNameFont()
	{
		return nameFont;
	}

	@Override
	public void setNameFont(Font font)
	{
		nameFont = font;
	}
}
