// Stand-in for the maker's data editing library: draws a time series being verified (revised and estimated lines) and marks its selected points.
package hec.dataui.tx.awt;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;

import hec.geometry.Scale;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Symbol;
import hec.gfx2d.TimeSeriesGlyph;
import hec.gfx2d.Viewport;
import rma.util.RMAConst;

public class VerifyTimeSeriesGlyph extends TimeSeriesGlyph {
    protected VerifyTimeSeriesDataSet _verifyTsData;
    protected G2dLine _revisedLine;
    protected G2dLine _estimateLine;
    /** The line whose points are selected. */
    protected G2dLine _selectedLine;
    /** The time indexes of the selected points; the first _nselect are used. */
    protected int[] _timeIndexes = new int[0];
    protected int _nselect;

    public VerifyTimeSeriesGlyph(Viewport viewport, VerifyTimeSeriesDataSet data, Scale scale) {
        super(viewport, data, scale);
        _verifyTsData = data;
    }

    private void makeLines() {
        if (_revisedLine == null) {
            java.util.List<G2dLineProperties> props = _drawProp.lineProperties;
            _revisedLine = new G2dLine(props != null && !props.isEmpty() ? props.get(0) : new G2dLineProperties());
            _estimateLine = new G2dLine(props != null && props.size() > 1 ? props.get(1) : new G2dLineProperties());
            _revisedLine.setScale(_scale);
            _estimateLine.setScale(_scale);
            _selectedLine = _revisedLine;
        }
    }

    /** Draws the revised line, then the selected points. */
    @Override
    public void draw(Graphics g) {
        makeLines();
        Rectangle r = getVisibleRect();
        double[] x = _verifyTsData.getXValues();
        double[] y = _verifyTsData.getYValues(0);
        _revisedLine.setLineData(x, y, Math.min(x.length, y.length));
        _revisedLine.drawLine(g, r);
        drawSelected(g, r);
    }

    /** Marks the selected points with the selected line's symbols. */
    protected void drawSelected(Graphics g, Rectangle boundsRect) {
        if (_selectedLine == null || _nselect <= 0) {
            return;
        }
        int[] times = _verifyTsData.getTimes();
        double[] vals = _selectedLine == _estimateLine ? _verifyTsData.getEstimateData() : _verifyTsData.getRevisedData();
        G2dLineProperties p = _selectedLine.getProperties();
        for (int i = 0; i < _nselect; i++) {
            int index = _verifyTsData.getValueIndex(_timeIndexes[i]);
            if (index >= 0 && RMAConst.isValidValue(vals[index])) {
                Symbol.draw2(g, _scale.e2x(times[_timeIndexes[i]]), _scale.n2y(vals[index]), Math.max(1, p._symbolType),
                        p._pointLineColor, p._pointFillColor, Math.max(6, p._symbolSize), getDeviceResolution());
            }
        }
    }

    /** The time indexes (table rows) of the selected points. */
    public int[] getSelectedPoints() {
        return Arrays.copyOf(_timeIndexes, _nselect);
    }

    /** The time index of the point within a few pixels of (x, y), or -1. */
    int findPoint(int x, int y) {
        int[] times = _verifyTsData.getTimes();
        double[] vals = _verifyTsData.getRevisedData();
        int best = -1;
        double bestDist = 6;
        for (int i = 0; i < times.length; i++) {
            int k = _verifyTsData.getValueIndex(i);
            if (k < 0 || !RMAConst.isValidValue(vals[k])) {
                continue;
            }
            double d = Math.hypot(_scale.e2x(times[i]) - x, _scale.n2y(vals[k]) - y);
            if (d <= bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** Selects the point (adding it to the selection when asked). */
    void selectPoint(int timeIndex, boolean add) {
        if (!add) {
            _nselect = 0;
        }
        if (timeIndex < 0) {
            return;
        }
        for (int i = 0; i < _nselect; i++) {
            if (_timeIndexes[i] == timeIndex) {
                return;
            }
        }
        if (_nselect >= _timeIndexes.length) {
            _timeIndexes = Arrays.copyOf(_timeIndexes, Math.max(8, _timeIndexes.length * 2));
        }
        _timeIndexes[_nselect++] = timeIndex;
    }

    VerifyTimeSeriesDataSet data() {
        return _verifyTsData;
    }

    Scale scale() {
        return _scale;
    }

    Viewport viewport() {
        return _viewport;
    }
}
