// Stand-in for the maker's plot library: draws one plottable object in a viewport through a scale, one
// line a curve; redraws when the object (an Observable) changes.
package hec.gfx2d;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;


import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;

public class G2dGlyph implements Observer {
    protected Viewport _viewport;
    protected G2dObject _g2dObject;
    protected Scale _scale;
    protected G2dLine _line;
    protected G2dLine[] _lineArray;
    protected G2dGlyphDrawProp _drawProp = new G2dGlyphDrawProp();
    protected G2dPolygon _polygon = new G2dPolygon();
    private boolean _legendItemsVisible = true;

    public G2dGlyph(Viewport viewport, G2dObject obj, Scale scale) {
        _viewport = viewport;
        _g2dObject = obj;
        _scale = scale;
        _line = new G2dLine(firstLineProperties());
        _line.setScale(scale);
        if (obj != null) {
            _line.setName(obj.getName());
        }
        if (obj instanceof Observable) {
            ((Observable) obj).addObserver(this);
        }
    }

    /** The properties of the first curve (the rest get the next default colors). */
    void setLineProperties(G2dLineProperties props) {
        if (props != null) {
            if (_drawProp.lineProperties == null || _drawProp.lineProperties.isEmpty()) {
                _drawProp.lineProperties = new java.util.ArrayList<>();
                _drawProp.lineProperties.add(props);
            } else {
                _drawProp.lineProperties.set(0, props);
            }
            _line.setProperties(props);
            _lineArray = null;
        }
    }

    public G2dObject getG2dObject() {
        return _g2dObject;
    }

    public G2dLine getLine() {
        return _line;
    }

    public Scale getScale() {
        return _scale;
    }

    public G2dGlyphDrawProp getProperties() {
        return _drawProp;
    }

    public void setProperties(G2dGlyphDrawProp props) {
        if (props != null) {
            _drawProp = props;
            _line.setProperties(firstLineProperties());
            _polygon.setProperties(props.polygonProperties);
            _lineArray = null;
        }
    }

    public void setLegendItemsVisible(boolean visible) {
        _legendItemsVisible = visible;
    }

    boolean isLegendItemsVisible() {
        return _legendItemsVisible && !(this instanceof NoLegend);
    }

    /** One line a curve of the object, named after the curve. */
    protected void buildLineArray() {
        int n = _g2dObject instanceof G2dData ? ((G2dData) _g2dObject).getCurveCount() : 1;
        _lineArray = new G2dLine[Math.max(0, n)];
        Color[] colors = G2dPanel.getLineColors();
        for (int i = 0; i < _lineArray.length; i++) {
            G2dLineProperties p;
            List<G2dLineProperties> all = _drawProp.lineProperties;
            if (i == 0) {
                p = firstLineProperties();
            } else if (all != null && i < all.size() && all.get(i) != null) {
                p = all.get(i);
            } else {
                p = new G2dLineProperties(firstLineProperties());
                Color c = colors[(indexOfColor(firstLineProperties()._lineColor) + i) % colors.length];
                p._lineColor = c;
                p._pointLineColor = c;
                p._pointFillColor = c;
            }
            _lineArray[i] = i == 0 ? _line : new G2dLine(p);
            _lineArray[i].setScale(_scale);
            _lineArray[i].setName(_g2dObject instanceof G2dData ? ((G2dData) _g2dObject).getCurveName(i)
                    : _g2dObject == null ? "" : _g2dObject.getName());
        }
    }

    /** The first curve's line properties (made when there are none). */
    protected G2dLineProperties firstLineProperties() {
        if (_drawProp.lineProperties == null) {
            _drawProp.lineProperties = new java.util.ArrayList<>();
        }
        if (_drawProp.lineProperties.isEmpty() || _drawProp.lineProperties.get(0) == null) {
            if (_drawProp.lineProperties.isEmpty()) {
                _drawProp.lineProperties.add(new G2dLineProperties());
            } else {
                _drawProp.lineProperties.set(0, new G2dLineProperties());
            }
        }
        return _drawProp.lineProperties.get(0);
    }

    private static int indexOfColor(Color c) {
        Color[] colors = G2dPanel.getLineColors();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i].equals(c)) {
                return i;
            }
        }
        return 0;
    }

    /** The lines, one a curve. */
    G2dLine[] lines() {
        if (_lineArray == null) {
            buildLineArray();
        }
        return _lineArray;
    }

    /** Listeners told when the glyph's properties dialog is closed with OK. */
    protected List getOKListeners() {
        return new ArrayList<>();
    }

    /** Draws the object's curves. */
    public void draw(Graphics g) {
        if (!(_g2dObject instanceof G2dData)) {
            return;
        }
        G2dData d = (G2dData) _g2dObject;
        G2dLine[] lines = lines();
        Rectangle r = getVisibleRect();
        for (int c = 0; c < lines.length; c++) {
            if (!d.isCurveDrawn(c)) {
                continue;
            }
            double[][] xy = d.curveData(c);
            lines[c].setLineData(xy[0], xy[1], Math.min(xy[0].length, xy[1].length));
            lines[c].drawLine(g, r);
        }
    }

    /** The plot area of the viewport. */
    public Rectangle getVisibleRect() {
        return _viewport == null ? new Rectangle() : _viewport.getPlotRect();
    }

    /** Draws the viewport again. */
    public void repaint() {
        if (_viewport != null) {
            _viewport.setDirty();
        }
    }

    /** Pixels a point of symbol size (1 on the screen). */
    public double getDeviceResolution() {
        return 1.0;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (_viewport != null) {
            _viewport.setDirty();
        }
    }

    /** The name and value of the data point under the mouse, or null. */
    public String getToolTipText(MouseEvent e) {
        if (e == null) {
            return null;
        }
        LocalPt p = new LocalPt(e.getX(), e.getY());
        G2dLine[] lines = lines();
        for (G2dLine l : lines) {
            WorldPt w = new WorldPt();
            double d = l.getNearestDataPt(p, w);
            if (d >= 0 && d <= 5) {
                String x = _scale.getAxis(0).getType() == 0 ? format(w.e)
                        : new hec.heclib.util.HecTime((int) w.e, 1).dateAndTime(4);
                return l.getName() + " [" + x + ", " + format(w.n) + "]";
            }
        }
        return null;
    }

    private static String format(double v) {
        return new java.text.DecimalFormat("0.###").format(v);
    }
}
