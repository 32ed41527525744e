// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeriesGlyph: draws a SimpleDSSTimeSeries.
package mil.army.usace.hec.rmi.gfx2d;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dTimeSeriesLine;
import hec.gfx2d.Viewport;

/** Draws the series as a time-series line. */
public class SimpleDSSTimeSeriesGlyph extends G2dGlyph
{
	public SimpleDSSTimeSeriesGlyph(Viewport viewport, SimpleDSSTimeSeries data, Scale scale)
	{
		super(viewport, data, scale);
		_line = new G2dTimeSeriesLine(firstLineProperties());
		_line.setScale(scale);
		_line.setName(data.getName());
	}
}
