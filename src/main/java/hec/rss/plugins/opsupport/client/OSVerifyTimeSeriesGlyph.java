/*
 * Time-series glyph that draws its selected points using the selected-draw line properties
 * supplied by its OSVerifyTSDataSet.
 */
package hec.rss.plugins.opsupport.client;

import hec.dataui.tx.awt.VerifyTimeSeriesGlyph;
import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Symbol;
import hec.gfx2d.Viewport;
import hec.rss.plugins.opsupport.model.OSVerifyTSDataSet;

import java.awt.Graphics;
import java.awt.Rectangle;

import rma.util.RMAConst;

public class OSVerifyTimeSeriesGlyph 
	extends VerifyTimeSeriesGlyph
{
	
	private G2dLineProperties _selectedPointProperties;

	public OSVerifyTimeSeriesGlyph(Viewport viewport, OSVerifyTSDataSet ds,
			Scale scale)
	{
		super(viewport, ds, scale);
	}

	/**
	 * Draws a symbol at each selected time that has a valid value on the selected line, either the
	 * estimate or the revised line. Nothing is drawn unless both a revised line and a selected
	 * line exist and at least one point is selected.
	 */
	protected void drawSelected(Graphics g, Rectangle boundsRect)
	{
		if (_revisedLine == null || _selectedLine == null || _nselect <= 0) return;

		final int[] times;
		double[] vals = null;
		times = _verifyTsData.getTimes();
		if (_selectedLine == _estimateLine)
		{
			_verifyTsData.getEstimateQuality();
			vals = _verifyTsData.getEstimateData();
		}
		else
		{
			// must be revised line
			_verifyTsData.getRevisedQuality();
			vals = _verifyTsData.getRevisedData();
		}
		OSVerifyTSDataSet ds = (OSVerifyTSDataSet) getG2dObject();
		G2dLineProperties selectionProperties = ds.getSelectedDrawProperties();
		Rectangle rect = new Rectangle(boundsRect);
		// Grows the test rectangle by the symbol size on every side, so symbols centered just
		// outside the bounds are still drawn. A size of 6 widens a 100-pixel-wide rectangle to
		// 112.
		rect.grow((int)selectionProperties.getSymbolSize(),(int)selectionProperties.getSymbolSize());

		for (int i = 0; i < _nselect; ++i)
		{
			int timeIndex = _timeIndexes[i];
			// Each selected entry is a time index, which getValueIndex maps to a data index. A
			// result of -1 or an invalid value skips the point.
			int index = _verifyTsData.getValueIndex(timeIndex);
			if( index != -1 && RMAConst.isValidValue(vals[index]) )
			{
				double t = times[timeIndex];
				double v = vals[index];
				// The glyph's scale turns the time into an x pixel and the value into a y pixel.
				int x = _scale.e2x(t);
				int y = _scale.n2y(v);
				if (rect.contains(x,y))
					Symbol.draw2(g, x, y, selectionProperties._symbolType,
						selectionProperties._pointLineColor, selectionProperties._pointFillColor,
						selectionProperties._symbolSize, getDeviceResolution());
				
			}
		}

	}
	
}
