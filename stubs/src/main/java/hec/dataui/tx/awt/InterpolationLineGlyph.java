// Stand-in for the maker's data editing library: draws the interpolation line.
package hec.dataui.tx.awt;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;

public class InterpolationLineGlyph extends G2dGlyph implements NoLegend {
    private final InterpolationLineData _lineData;

    public InterpolationLineGlyph(Viewport viewport, InterpolationLineData data, Scale scale) {
        super(viewport, data, scale);
        _lineData = data;
    }

    /** {times, values} of the line drawn, or null. */
    public double[][] getInterpolationLine() {
        return _lineData.line();
    }

    InterpolationLineData lineData() {
        return _lineData;
    }

    Scale scale() {
        return _scale;
    }
}
