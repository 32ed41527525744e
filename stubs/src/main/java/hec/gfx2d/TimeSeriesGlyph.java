// Stand-in for the maker's plot library: draws a time series.
package hec.gfx2d;

import hec.geometry.Scale;

public class TimeSeriesGlyph extends G2dGlyph {
    public TimeSeriesGlyph(Viewport viewport, TimeSeriesDataSet data, Scale scale) {
        super(viewport, data, scale);
        _line = new G2dTimeSeriesLine(firstLineProperties());
        _line.setScale(scale);
        _line.setName(data.getName());
    }
}
