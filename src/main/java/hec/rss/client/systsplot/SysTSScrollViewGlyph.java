/*
 * Draws the scroll window of a SysTSScrollViewData as a translucent filled rectangle across the
 * full y range between its first and last bounds, then one vertical line at the lag position and
 * one at the current slider time. Each draw asks the data object for fresh values, which also
 * advances its cached bounds. When notified by that data object the glyph repaints its viewport;
 * other notifications go to the base class.
 */
package hec.rss.client.systsplot;

import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPolygonProperties;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Observable;

/**
Draws the scroll window and time lines of a SysTSScrollViewData.
@see  SysTSScrollViewData
*/
public class SysTSScrollViewGlyph extends G2dGlyph implements NoLegend {
	
	SysTSScrollViewData _obj;

	public SysTSScrollViewGlyph(Viewport vport, SysTSScrollViewData obj,
			Scale scale) {
		super(vport, obj, scale);
		_obj = obj;
		// Dashed yellow line with no points; with only this one entry in the list, the size check
		// in draw skips the lag line's own property switch, so a second entry is needed to style
		// that line separately.
		G2dLineProperties lprop = _line.getProperties();
		lprop._drawPoints = false;
		lprop._symbolSize = 3.0f;
		lprop._fillType = 0;
		lprop.setLineColor(new Color(255, 255, 0));
		lprop._lineStylePattern = G2dLineProperties.DASH_STYLE_PATTERN;
		_drawProp.lineProperties = new ArrayList();
		_drawProp.lineProperties.add(lprop);

		G2dPolygonProperties pprop = _polygon.getProperties();
		pprop.setBackgroundColor(Color.green.darker());
		pprop.setBackgroundFill(6);
		_drawProp.polygonProperties = pprop;
	}

	public void draw(Graphics g) {
		// Taking min and max makes the rectangle span the axis's actual range whichever way it
		// runs; w2l turns both ends into pixel positions.
		double ymin = Math.min(_scale.getAxis(1).getActMax(), _scale.getAxis(1).getActMin());
		double ymax = Math.max(_scale.getAxis(1).getActMax(), _scale.getAxis(1).getActMin());
		int iymin = _scale.getAxis(1).w2l(ymin);
		int iymax = _scale.getAxis(1).w2l(ymax);
		Rectangle rect = getVisibleRect();
		double[] uddata = new double[2];
		// This call also updates the data object's cached bounds, which feeds its next reload
		// decision.
		_obj.getScrollSettings(uddata);
		double first = uddata[0];
		double last = uddata[1];
			int[] xarray = new int[4];
			int[] yarray = new int[4];
			// The four corners run from first to last across the y range, closing the window's
			// outline.
			xarray[0] = _scale.e2x(first);
			yarray[0] = iymin;
			xarray[1] = _scale.e2x(first);
			yarray[1] = iymax;
			xarray[2] = _scale.e2x(last);
			yarray[2] = iymax;
			xarray[3] = _scale.e2x(last);
			yarray[3] = iymin;
			if (_drawProp.polygonProperties.drawBackground) {
				_polygon.setProperties(_drawProp.polygonProperties);
				_polygon.setPolygonData(xarray, yarray, 4);
				// The composite is saved and restored so the alpha blend applies only to the
				// polygon and not to the time lines drawn afterwards.
				Composite _saveComposite = ((Graphics2D) g).getComposite();
				AlphaComposite ac = AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER,
						_drawProp.polygonProperties.alphaComposite);
				((Graphics2D) g).setComposite(ac);
				_polygon.drawPolygon(g, rect);
				((Graphics2D) g).setComposite(_saveComposite);
			}

			_line.clearLineData();
			if(_drawProp.lineProperties.size() >= 2)
				_line.setProperties((G2dLineProperties) _drawProp.lineProperties.get(1));
		int lagSelection = _obj.getLagSelection();
		double[] xp = new double[2];
		double[] yp = new double[2];
		if(lagSelection != Integer.MIN_VALUE) {
			xp[0] = lagSelection;
			// The line runs from row 0 to the visible rectangle's height, converted through y2n,
			// so it spans the whole plot height at that x.
			yp[0] = _scale.y2n(0);
			xp[1] = lagSelection;
			yp[1] = _scale.y2n(rect.height);
			_line.setLineData(xp, yp, 2);
			_line.drawLine(g, rect);
		}
		_line.clearLineData();
		if(!_drawProp.lineProperties.isEmpty())
			_line.setProperties((G2dLineProperties) _drawProp.lineProperties.get(0));
		// The variable is reused for the current slider time, drawn with the first line
		// properties.
		lagSelection = _obj.getRowSelection();
		xp = new double[2];
		yp = new double[2];
		if(lagSelection != Integer.MIN_VALUE) {
			xp[0] = lagSelection;
			yp[0] = _scale.y2n(0);
			xp[1] = lagSelection;
			yp[1] = _scale.y2n(rect.height);
			_line.setLineData(xp, yp, 2);
			_line.drawLine(g, rect);
		}
	}
	
	public String getToolTipText(MouseEvent evt) {
		return null;
	}

	/**
	Observer update method.  
	*/
	@Override
	public void update( Observable o, Object arg )
	{
		// Any notification from the data object triggers a repaint, whatever its argument.
		if ( o instanceof SysTSScrollViewData )
		{
			_viewport.repaint();
		}
		else
		{
			super.update( o, arg );
		}
	}

	public WorldRect getBounds() {
		if(_g2dObject != null) 
			return _g2dObject.getBounds();
		else
			return null;
	}

}
