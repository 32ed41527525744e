/*
 * Keeps the reach cell drawing color for each map scale. There is one shared instance per scale,
 * held in a static map and created on first request by reading the scale-prefixed key from the
 * draw properties. The panel edits the color through getColor and setColor, save writes it back
 * under the same key, and copyFrom copies a color and property table onto a scale's instance.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.client.WaterQualityDPData;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import rma.swing.RmaColor;

public class ReachCellsDrawPropData extends WaterQualityDPData {
	Hashtable _properties = new Hashtable<>();
    private static Map<Integer, ReachCellsDrawPropData> instances = new HashMap<>();
	private Color _color = Color.black;

	private ReachCellsDrawPropData(final int scale) {
		load(scale);
	}

	/**
	 * The copy is the cached instance for the scale, so its earlier state is overwritten and every
	 * holder of that instance sees the change.
	 */
	public static ReachCellsDrawPropData copyFrom(final int scale, final ReachCellsDrawPropData other) {
		final ReachCellsDrawPropData copy = getInstance(scale);
		copy._color = new Color(other._color.getRGB());
		copy._properties = new Hashtable<>(other._properties);
		return copy;
	}

	/**
	 * Black is the fallback when the scale has no stored color.
	 */
	private void load(final int scale) {
		// The key is prefixed with the scale, e.g. scale 3 reads "3-ReachCellDPData.color". Light
		// gray is used when the key is absent.
		_color = RmaColor.parseColorString(drawProperties.getProp(scale + "-ReachCellDPData.color", RmaColor.color2String(Color.black)));
	}

	public void save(final int scale) {
		if ( drawProperties == null ) {
			return;
		}
		drawProperties.setProp(scale + "-ReachCellDPData.color", RmaColor.color2String(_color));
		drawProperties.saveProperties(0);
	}

	@Override
	public void setDefaults() {
		_color = Color.black;
	}

	public static ReachCellsDrawPropData getInstance(final int scale) {
		return instances.computeIfAbsent(scale, ReachCellsDrawPropData::new);
	}

	public Hashtable getProperties() {
		_properties.clear();

		_properties.put("ReachCellDPData.color", RmaColor.color2String(_color));
		
		return _properties;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		_color = color;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return _color;
	}
}
