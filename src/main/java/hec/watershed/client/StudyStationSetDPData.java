/*
 * Adds an observed-station color and a met-station color to the color settings of
 * StudyColorDPData. The constructor passes the observed color as the superclass's base color, then
 * reads both station colors from the shared properties under keys prefixed with the class name.
 * setDefaults resets both colors and getProperties adds them, each after calling the superclass's
 * version. The setters change only the in-memory values that StudySystemGlyph reads on its next
 * draw.
 */
package hec.watershed.client;

import java.awt.Color;

import rma.swing.RmaColor;

/**
 * Drawing properties of the study's stations: observed and met stations in their own colors. One
 * shared instance, returned by getData.
 */
public class StudyStationSetDPData extends StudyColorDPData implements StationSetDrawPropData
{
	private static final Color OBS_COLOR = new Color(37, 143, 203);
	private static final Color MET_COLOR = new Color(164, 94, 200);
	private Color _metStationColor = MET_COLOR;
	private Color _obsStationColor = OBS_COLOR;

	static StudyStationSetDPData _data = new StudyStationSetDPData();

	protected StudyStationSetDPData()
	{
		// The observed color doubles as the base color given to the superclass.
		super("StudyStationSetDPData", OBS_COLOR);
		// A stored color text wins; the constants are the fallback when the key is absent.
		_metStationColor = RmaColor.parseColorString(_props.getProp("StudyStationSetDPData.metStationColor", RmaColor.color2String(MET_COLOR)));
		_obsStationColor = RmaColor.parseColorString(_props.getProp("StudyStationSetDPData.obsStationColor", RmaColor.color2String(OBS_COLOR)));
	}

	public static StudyStationSetDPData getData()
	{
		return _data;
	}

	@Override
	public void setDefaults()
	{
		super.setDefaults();
		// Only the in-memory values are reset; nothing is written to the properties here.
		_metStationColor = MET_COLOR;
		_obsStationColor = OBS_COLOR;
	}

	@Override
	public java.util.Hashtable getProperties()
	{
		java.util.Hashtable props = super.getProperties();
		// Written as color text, the form the constructor parses back.
		props.put("StudyStationSetDPData.metStationColor", RmaColor.color2String(_metStationColor));
		props.put("StudyStationSetDPData.obsStationColor", RmaColor.color2String(_obsStationColor));
		return props;
	}

	@Override
	public Color getMetStationColor()
	{
		return _metStationColor;
	}

	@Override
	public void setMetStationColor(Color color)
	{
		_metStationColor = color;
	}

	@Override
	public Color getObservedStationColor()
	{
		return _obsStationColor;
	}

	@Override
	public void setObservedStationColor(Color color)
	{
		_obsStationColor = color;
	}
}
