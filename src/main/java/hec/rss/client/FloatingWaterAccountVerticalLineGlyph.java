/*
 * Draws the marker as a line from the y-axis minimum to its maximum at the marker data's current x
 * value. The constructor sets point drawing, a symbol size of 10, blue and width 10 on the line
 * properties. Each draw call then reloads the two line points from the current axis range and sets
 * the width to 5 and the color to green before drawing.
 */
package hec.rss.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FloatingWaterAccountVerticalLineGlyph extends G2dGlyph implements NoLegend {

	private static final long serialVersionUID = -1588612974581245782L;
	private FloatingWaterAccountVerticalLineData _data;

	public FloatingWaterAccountVerticalLineGlyph(Viewport parentViewport,
			FloatingWaterAccountVerticalLineData data, Scale scale) {
		super(parentViewport, data, scale);
		_data = data;
		G2dLineProperties properties = _line.getProperties();
		properties._drawPoints = true;
		properties._symbolSize = 10;
		properties._lineColor = Color.BLUE;
		properties._lineWidth = 10;
		_line.setProperties(properties);
	}

	public void draw(Graphics g) {
		// Draw a vertical line spanning the y axis at the current time step
		double min = _scale.getAxis(1).getMin();
		double max = _scale.getAxis(1).getMax();
		// Both points share the same x. For example, x = 1200 with a y axis from 0 to 100 gives a
		// segment from (1200, 0) to (1200, 100).
		double[] xValues = { _data.getXValue(), _data.getXValue() };
		double[] yValues = { min, max };
		_line.setLineData(xValues, yValues, xValues.length);
		// These setters run on every draw after the constructor's properties, so the drawn line
		// uses width 5 and green.
		_line.setLineWidth(5);
		_line.setLineColor(Color.green);

		Rectangle bounds = getVisibleRect();
		_line.drawLine(g, bounds);

	}
}
