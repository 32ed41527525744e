/*
 * Draws one curve data object as a bucket: a filled rectangle for the water and an outline of the
 * bucket's sides and bottom. draw reads the depth, width, height and lower-left corner from the
 * data. It fills from the lower y up by the depth, then draws the outline over it in the line
 * colour from the data's drawing properties. The glyph's scale maps these plot coordinates to
 * pixels for the fill.
 */
package hec.rss.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPolygonProperties;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FloatingWaterAccountBucketGlyph extends G2dGlyph implements NoLegend
{

	private static final long serialVersionUID = -1535662973784526080L;

	private final FloatingWaterAccountCurveData _data;

	/**
	 * @param inView the G2dViewPort
	 * @param inData the bucket curve data
	 * @param inScale the scale
	 */
	public FloatingWaterAccountBucketGlyph(Viewport inView, FloatingWaterAccountCurveData inData, Scale inScale)
	{
		// Some of these line settings (blue, width 10, points drawn) are replaced on every draw,
		// which sets width 3 and the data's own line colour.
		super(inView, inData, inScale);
		_data = inData;
		G2dLineProperties lineProp = _line.getProperties();
		lineProp._drawPoints = true;
		lineProp._symbolSize = 10;
		lineProp._lineColor = Color.BLUE;
		lineProp._lineWidth = 10f;
		_line.setProperties(lineProp);
	}

	/**
	 * Draws the water fill and the bucket outline.
	 */
	public void draw(Graphics inG)
	{
		double depth = _data.getWaterDepth();
		double width = _data.getBucketWidth();
		double height = _data.getBucketHeight();
		double x1 = _data.getLeftX();
		double y1 = _data.getLowerY();
		double y2 = y1 + height;
		double bucketX1 = x1, bucketX2 = x1 + width;
		Rectangle visibleRect = getVisibleRect();

		drawTheFill(inG, bucketX1, y1, y1 + depth, bucketX2, visibleRect);

		// draw the curve
		double[] x = new double[] { bucketX1, bucketX1, bucketX2, bucketX2 };
		// The points run from the top-left down, across the bottom and up to the top-right,
		// leaving the y2 side open.
		double[] y = new double[] { y2, y1, y1, y2 };
		_line.setLineData(x, y, 4);
		_line.setLineWidth(3f);
		_line.setLineColor(_data.getDrawingProperties().getLineColor());
		_line.drawLine(inG, visibleRect);

	}

	/**
	 * Builds a four-corner polygon in pixel coordinates through _scale and fills it with the
	 * data's fill colour. draw calls it before the outline, so the outline stays visible on top.
	 */
	private void drawTheFill(Graphics g, double bucketX1, double bucketY1, double bucketY2, double bucketX2, Rectangle visibleRect)
	{
		int[] xPts = new int[4];
		int[] yPts = new int[4];
		xPts[0] = _scale.e2x(bucketX1);
		yPts[0] = _scale.n2y(bucketY1);
		xPts[1] = _scale.e2x(bucketX2);
		yPts[1] = _scale.n2y(bucketY1);
		xPts[2] = _scale.e2x(bucketX2);
		yPts[2] = _scale.n2y(bucketY2);
		xPts[3] = _scale.e2x(bucketX1);
		yPts[3] = _scale.n2y(bucketY2);

		G2dPolygonProperties polyProp = _drawProp.polygonProperties;
		polyProp.drawBackground = true;
		polyProp.fillColor = _data.getDrawingProperties().getFillColor();
		_polygon.setProperties(polyProp);
		_polygon.setPolygonData(xPts, yPts, 4);
		_polygon.drawPolygon(g, visibleRect);
	}
}
