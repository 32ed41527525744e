/*
 * Holds an outline colour, a fill colour and a marker style number for one bucket curve. The glyph
 * and the table read the colours through the two getters.
 */
package hec.rss.client;

import java.awt.Color;

class FloatingWaterAccountBucketDrawingProperties
{

	private final Color fillColor, lineColor;
	@SuppressWarnings("unused")
	private final int markerStyle;

	FloatingWaterAccountBucketDrawingProperties(Color inLineColor, Color inFillColor, int inMarkerStyle)
	{
		super();
		lineColor = inLineColor;
		fillColor = inFillColor;
		markerStyle = inMarkerStyle;
	}

	/**
	 * @return the lineColor
	 */
	final Color getLineColor()
	{
		return lineColor;
	}

	/**
	 * @return the fillColor
	 */
	final Color getFillColor()
	{
		return fillColor;
	}


}
