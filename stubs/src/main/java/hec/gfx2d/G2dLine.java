// Stand-in for the maker's plot library: a drawn data line. It keeps its points in data (world)
// coordinates, in pieces; a value that is not a number or is infinite breaks the line. Drawing goes through
// the line's scale, with its properties' color, width, dashes, steps, point symbols and fill.
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import hec.geometry.IScale;
import hec.geometry.LocalPt;
import hec.geometry.WorldPt;
import rma.swing.RmaColor;

public class G2dLine implements java.io.Serializable {
    protected G2dLineProperties _props;
    protected transient IScale _scale;
    protected final List<double[][]> _pieces = new ArrayList<>();
    private String _name = "";
    private String _label = "";
    private String _fillType = "";

    public G2dLine() {
        this(new G2dLineProperties());
    }

    public G2dLine(G2dLineProperties props) {
        _props = props == null ? new G2dLineProperties() : props;
    }

    public G2dLineProperties getProperties() {
        return _props;
    }

    public void setProperties(G2dLineProperties props) {
        _props = props == null ? new G2dLineProperties() : props;
    }

    public void setScale(IScale scale) {
        _scale = scale;
    }

    public IScale getScale() {
        return _scale;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name == null ? "" : name;
    }

    public void setLineLabel(String label) {
        _label = label == null ? "" : label;
    }

    public String getLineLabel() {
        return _label;
    }

    public void setLineWidth(float width) {
        _props._lineWidth = width;
    }

    public void setLineColor(Color c) {
        _props._lineColor = c;
    }

    public String getLineColorString() {
        return RmaColor.color2String(_props._lineColor);
    }

    /** The fill color, as RmaColor writes colors. */
    public void setFillColor(String color) {
        Color c = RmaColor.parseColorString(color);
        if (c != null) {
            _props._fillColor = c;
        }
    }

    /** "below" or "above" fills the area between the line and the bottom or top of the plot. */
    public void setFillType(String fill) {
        _fillType = fill == null ? "" : fill;
        _props._fillType = "below".equalsIgnoreCase(_fillType) ? 1 : "above".equalsIgnoreCase(_fillType) ? 2 : 0;
    }

    public void clearLineData() {
        _pieces.clear();
    }

    /** Replaces the data with the first n points. */
    public void setLineData(double[] x, double[] y, int n) {
        clearLineData();
        addLineData(x, y, n);
    }

    /** Adds the first n points as another piece of the line. */
    public void addLineData(double[] x, double[] y, int n) {
        n = Math.min(n, Math.min(x.length, y.length));
        if (n > 0) {
            double[][] p = new double[2][n];
            System.arraycopy(x, 0, p[0], 0, n);
            System.arraycopy(y, 0, p[1], 0, n);
            _pieces.add(p);
        }
    }

    private static boolean ok(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && v > -3.0e38;
    }

    /** Draws the line through its scale, clipped to the rectangle. */
    public void drawLine(Graphics g, Rectangle clip) {
        if (_scale == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        if (clip != null) {
            g2.clip(clip);
        }
        Color lc = _props._lineColor == null ? Color.black : _props._lineColor;
        if (_props._lineTransparency > 0) {
            // a percentage: the plot of a collection's members sets 50 to 90
            lc = new Color(lc.getRed(), lc.getGreen(), lc.getBlue(),
                    Math.max(0, Math.min(255, (int) (255 * (1 - _props._lineTransparency / 100)))));
        }
        float[] dash = _props._lineStylePattern;
        boolean solid = dash == null || dash.length < 2 || dash[1] == 0;
        g2.setStroke(solid ? new BasicStroke(Math.max(0.5f, _props._lineWidth))
                : new BasicStroke(Math.max(0.5f, _props._lineWidth), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        10f, dash, 0f));
        for (double[][] p : _pieces) {
            List<int[]> run = new ArrayList<>();
            for (int i = 0; i <= p[0].length; i++) {
                boolean good = i < p[0].length && ok(p[0][i]) && ok(p[1][i]);
                if (good) {
                    int x = _scale.e2x(p[0][i]);
                    int y = _scale.n2y(p[1][i]);
                    if (_props._lineStepStyle != 0 && !run.isEmpty()) {
                        int[] last = run.get(run.size() - 1);
                        run.add(_props._lineStepStyle == G2dLineProperties.STEP_END_OF_PERIOD
                                ? new int[] {last[0], y} : new int[] {x, last[1]});
                    }
                    run.add(new int[] {x, y});
                } else if (!run.isEmpty()) {
                    drawRun(g2, run, lc, clip);
                    run.clear();
                }
            }
        }
        g2.dispose();
    }

    private void drawRun(Graphics2D g2, List<int[]> run, Color lc, Rectangle clip) {
        int n = run.size();
        int[] xs = new int[n];
        int[] ys = new int[n];
        for (int i = 0; i < n; i++) {
            xs[i] = run.get(i)[0];
            ys[i] = run.get(i)[1];
        }
        if (_props._fillType != 0 && clip != null && n > 1) {
            int edge = _props._fillType == 1 ? clip.y + clip.height : clip.y;
            int[] fx = new int[n + 2];
            int[] fy = new int[n + 2];
            System.arraycopy(xs, 0, fx, 0, n);
            System.arraycopy(ys, 0, fy, 0, n);
            fx[n] = xs[n - 1];
            fy[n] = edge;
            fx[n + 1] = xs[0];
            fy[n + 1] = edge;
            g2.setColor(_props._fillColor == null ? Color.lightGray : _props._fillColor);
            g2.fillPolygon(fx, fy, n + 2);
        }
        if (_props._drawLine && n > 1) {
            g2.setColor(lc);
            g2.drawPolyline(xs, ys, n);
        }
        if (_props._drawPoints || n == 1) {
            Shape old = g2.getClip();
            g2.setStroke(new BasicStroke(1f));
            for (int i = 0; i < n; i++) {
                Symbol.draw(g2, xs[i], ys[i], _props._drawPoints ? _props._symbolType : 1, _props._pointLineColor,
                        _props._pointFillColor, _props._drawPoints ? _props._symbolSize : 2);
            }
            g2.setClip(old);
        }
    }

    /** Whether the point is within a few pixels of the line. */
    public boolean contains(LocalPt pt) {
        LocalPt near = getNearestDataPt(pt);
        return near != null && Math.hypot(near.x - pt.x, near.y - pt.y) <= 5;
    }

    /** The data point drawn nearest the pixel, in pixels, or null when the line has none. */
    public LocalPt getNearestDataPt(LocalPt pt) {
        WorldPt w = new WorldPt();
        return getNearestDataPt(pt, w) == Double.NEGATIVE_INFINITY ? null
                : new LocalPt(_scale.e2x(w.e), _scale.n2y(w.n));
    }

    /** Puts the data point drawn nearest the pixel in found; returns its pixel distance (-infinity if none). */
    public double getNearestDataPt(LocalPt pt, WorldPt found) {
        if (_scale == null) {
            return Double.NEGATIVE_INFINITY;
        }
        double best = Double.POSITIVE_INFINITY;
        for (double[][] p : _pieces) {
            for (int i = 0; i < p[0].length; i++) {
                if (!ok(p[0][i]) || !ok(p[1][i])) {
                    continue;
                }
                double d = Math.hypot(_scale.e2x(p[0][i]) - pt.x, _scale.n2y(p[1][i]) - pt.y);
                if (d < best) {
                    best = d;
                    found.init(p[0][i], p[1][i]);
                }
            }
        }
        return best == Double.POSITIVE_INFINITY ? Double.NEGATIVE_INFINITY : best;
    }
}
