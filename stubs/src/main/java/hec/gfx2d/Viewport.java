// Stand-in for the maker's plot library: one plot area. It keeps the glyphs drawn in it and four axes
// (0 bottom x, 1 top x, 2 left y, 3 right y), scales the axes to its data, and draws grid, glyphs,
// marker lines, tics and axis labels with Java2D. Dragging with the zoom tool zooms; a double click shows
// all the data again.
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ToolTipManager;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.heclib.util.HecTime;
import rma.services.ServiceLookup;

public class Viewport extends G2dComponent {
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
        "Nov", "Dec"};

    private final G2dPanel _panel;
    private final Axis[] _axes = new Axis[4];
    private final AxisTics[] _tics = new AxisTics[4];
    private final AxisLabel[] _labels = new AxisLabel[4];
    private final Vector<Scale> _scales = new Vector<>();
    private final Vector<G2dGlyph> _glyphs = new Vector<>();
    private final List<G2dMarkerProperties> _markers = new ArrayList<>();
    private final List<ObjectSelectionListener> _selectionListeners = new ArrayList<>();
    private boolean _gridX = true;
    private boolean _gridY = true;
    private boolean _dirty = true;
    private boolean _zoomed;
    private double _weight = 1;
    private final Rectangle _plotRect = new Rectangle();
    private int _displayUnitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
    private final Color _background = PlotDefaultsManager.getDefaults().viewportBackground;
    private java.util.TimeZone _timeZone = java.util.TimeZone.getDefault();
    private java.awt.Point _dragStart;
    private java.awt.Point _dragEnd;

    /** A viewport not yet in a plot panel. */
    public Viewport() {
        this(null);
    }

    public Viewport(G2dPanel panel) {
        _panel = panel;
        setOpaque(true);
        setBackground(Color.white);
        for (int i = 0; i < 4; i++) {
            _axes[i] = new Axis(Axis.LINEAR, "");
            _axes[i].setReversed(i >= 2);
            _tics[i] = new AxisTics(_axes[i]);
            _labels[i] = new AxisLabel();
        }
        _scales.add(new Scale("scale1", _axes[0], _axes[2]));
        _scales.add(new Scale("scale2", _axes[0], _axes[3]));
        ToolTipManager.sharedInstance().registerComponent(this);
        MouseAdapter m = new MouseAdapter() {
            private MouseAdapter tool() {
                return _panel == null ? null : _panel.tool();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (tool() != null) {
                    tool().mouseMoved(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (tool() != null) {
                    tool().mousePressed(e);
                    return;
                }
                if (_panel != null && _panel.isZoomTool()) {
                    _dragStart = e.getPoint();
                    _dragEnd = null;
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (tool() != null) {
                    tool().mouseDragged(e);
                    return;
                }
                if (_dragStart != null) {
                    _dragEnd = e.getPoint();
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (tool() != null) {
                    tool().mouseReleased(e);
                    return;
                }
                if (_dragStart != null && _dragEnd != null && Math.abs(_dragEnd.x - _dragStart.x) > 4
                        && Math.abs(_dragEnd.y - _dragStart.y) > 4) {
                    zoom(_dragStart.x, _dragStart.y, _dragEnd.x, _dragEnd.y);
                }
                _dragStart = null;
                _dragEnd = null;
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (tool() != null) {
                    tool().mouseClicked(e);
                    return;
                }
                if (e.getClickCount() == 2) {
                    zoomToAll();
                    return;
                }
                if (_panel != null && _panel.isEditable()) {
                    _panel.editPoint(Viewport.this, e.getPoint());
                    return;
                }
                for (G2dGlyph g : _glyphs) {
                    if (g.getToolTipText(e) != null) {
                        ObjectSelectionEvent ev = new ObjectSelectionEvent(g);
                        for (ObjectSelectionListener l : new ArrayList<>(_selectionListeners)) {
                            l.objectSelectionChanged(ev);
                        }
                        return;
                    }
                }
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    public G2dPanel getG2dPanel() {
        return _panel;
    }

    /** Puts a new axis in place of axis i (and in the scales using it). */
    void replaceAxis(int i, Axis axis) {
        Axis old = _axes[i];
        _axes[i] = axis;
        _tics[i] = new AxisTics(axis);
        for (Scale s : _scales) {
            for (int k = 0; k < 2; k++) {
                if (s.getAxis(k) == old) {
                    s.setAxis(axis, k);
                }
            }
        }
        setDirty();
    }

    /** Times on time axes are labelled in this zone. */
    void setTimeZone(java.util.TimeZone tz) {
        _timeZone = tz;
        repaint();
    }

    Axis axis(int i) {
        return _axes[i];
    }

    AxisTics tics(int i) {
        return _tics[i];
    }

    AxisLabel label(int i) {
        return _labels[i];
    }

    private static int index(String name) {
        if (name == null) {
            return 2;
        }
        switch (name.toLowerCase()) {
            case "x1":
            case "x":
                return 0;
            case "x2":
                return 1;
            case "y2":
                return 3;
            default:
                return 2;
        }
    }

    /** The axis "x1", "x2", "y1" or "y2". */
    public Axis getAxis(String name) {
        return _axes[index(name)];
    }

    public AxisTics getAxisTics(String name) {
        return _tics[index(name)];
    }

    public AxisLabel getAxisLabel(String name) {
        return _labels[index(name)];
    }

    /** Scale 0 maps x1 and y1, scale 1 maps x1 and y2. */
    public Scale getScale() {
        return _scales.get(0);
    }

    public Vector getScaleVector() {
        return _scales;
    }

    public Vector getGlyphVector() {
        return _glyphs;
    }

    /** The glyph that draws the object, or null. */
    public G2dGlyph getGlyphForObject(G2dObject obj) {
        for (G2dGlyph g : _glyphs) {
            if (g.getG2dObject() == obj) {
                return g;
            }
        }
        return null;
    }

    double getWeight() {
        return _weight;
    }

    void setWeight(double weight) {
        _weight = weight > 0 ? weight : 1;
    }

    /** Adds a glyph for the object, drawn with the properties, on scale 0. */
    public G2dGlyph addG2dObject(G2dObject obj, G2dLineProperties props) {
        return addG2dObject(obj, props, getScale());
    }

    /** Adds a glyph for the object; the first sets the x axis to its kind (time), and each names the empty axes. */
    public G2dGlyph addG2dObject(G2dObject obj, G2dLineProperties props, Scale scale) {
        scale = scale == null ? getScale() : scale;
        G2dGlyph g = G2dGlyphFactory.createGlyph(this, obj, scale);
        g.setLineProperties(props);
        addG2dGlyph(g);
        if (axis(0).getType() == Axis.LINEAR && obj.getXAxisType() != 0 && _glyphs.size() == 1) {
            replaceAxis(0, new Axis(obj.getXAxisType(), axis(0).getLabel()));
            replaceAxis(1, new Axis(obj.getXAxisType(), axis(1).getLabel()));
        }
        G2dPanel.labelAxes(this, obj, scale);
        return g;
    }

    public void addG2dGlyph(G2dGlyph glyph) {
        _glyphs.add(glyph);
        setDirty();
    }

    /** Puts the glyph at the position in the drawing order (0 is drawn first). */
    public void insertG2dGlyph(G2dGlyph glyph, int index) {
        _glyphs.add(Math.max(0, Math.min(index, _glyphs.size())), glyph);
        setDirty();
    }

    void removeGlyph(G2dGlyph glyph) {
        _glyphs.remove(glyph);
        setDirty();
    }

    public void addAxisMarker(G2dMarkerProperties marker) {
        _markers.add(marker);
        repaint();
    }

    public void setMajorGridXVisible(boolean visible) {
        _gridX = visible;
        repaint();
    }

    public void setMajorGridYVisible(boolean visible) {
        _gridY = visible;
        repaint();
    }

    /** Whether statistics (of several runs) are plotted here; plain plots have none. */
    public boolean containsStatistics() {
        return false;
    }

    /** Tells the selection listeners that the glyph's selection changed. */
    public void fireObjectSelectionChanged(G2dGlyph glyph) {
        ObjectSelectionEvent ev = new ObjectSelectionEvent(glyph);
        for (ObjectSelectionListener l : new ArrayList<>(_selectionListeners)) {
            l.objectSelectionChanged(ev);
        }
    }

    public void addObjectSelectionListener(ObjectSelectionListener l) {
        if (l != null && !_selectionListeners.contains(l)) {
            _selectionListeners.add(l);
        }
    }

    public void removeObjectSelectionListener(ObjectSelectionListener l) {
        _selectionListeners.remove(l);
    }

    /** Draws the viewport again. */
    public void paintGfx() {
        setDirty();
    }

    /** The axes are scaled to the data again at the next paint. */
    public void setDirty() {
        _dirty = true;
        repaint();
    }

    void setDisplayUnitsSystem(int unitSystem) {
        _displayUnitSystem = unitSystem;
        for (Scale s : _scales) {
            s.setDisplayUnitSystem(unitSystem);
        }
        repaint();
    }

    /** The data extent of the glyphs drawn on the scale. */
    private WorldRect extent(Scale s) {
        WorldRect r = null;
        for (G2dGlyph g : _glyphs) {
            if (g.getScale() != s || g.getG2dObject() == null) {
                continue;
            }
            WorldRect b = g.getG2dObject().getBounds();
            if (b == null || Double.isNaN(b.w) || Double.isInfinite(b.w)) {
                continue;
            }
            if (r == null) {
                r = new WorldRect(Math.min(b.w, b.e), Math.max(b.n, b.s), Math.max(b.w, b.e), Math.min(b.n, b.s));
            } else {
                r.w = Math.min(r.w, Math.min(b.w, b.e));
                r.e = Math.max(r.e, Math.max(b.w, b.e));
                r.s = Math.min(r.s, Math.min(b.n, b.s));
                r.n = Math.max(r.n, Math.max(b.n, b.s));
            }
        }
        return r;
    }

    boolean usesScale(int i) {
        for (G2dGlyph g : _glyphs) {
            if (g.getScale() == _scales.get(i)) {
                return true;
            }
        }
        return false;
    }

    /** Shows all the data. */
    public void zoomToAll() {
        _zoomed = false;
        setDirty();
    }

    private void zoom(int x0, int y0, int x1, int y1) {
        double e0 = _axes[0].fromDevice(Math.min(x0, x1));
        double e1 = _axes[0].fromDevice(Math.max(x0, x1));
        _axes[0].setViewLimits(e0, e1);
        for (int i = 2; i <= 3; i++) {
            _axes[i].setViewLimits(_axes[i].fromDevice(Math.max(y0, y1)), _axes[i].fromDevice(Math.min(y0, y1)));
        }
        _zoomed = true;
        repaint();
    }

    private void rescale() {
        WorldRect r1 = extent(_scales.get(0));
        WorldRect r2 = extent(_scales.get(1));
        double w = Math.min(r1 == null ? Double.NaN : r1.w, r2 == null ? Double.NaN : r2.w);
        double e = Math.max(r1 == null ? Double.NaN : r1.e, r2 == null ? Double.NaN : r2.e);
        if (r1 == null && r2 != null) {
            w = r2.w;
            e = r2.e;
        } else if (r2 == null && r1 != null) {
            w = r1.w;
            e = r1.e;
        }
        _axes[0].computeScaling(w, e);
        _axes[1].computeScaling(w, e);
        _axes[2].computeScaling(r1 == null ? Double.NaN : r1.s, r1 == null ? Double.NaN : r1.n);
        _axes[3].computeScaling(r2 == null ? Double.NaN : r2.s, r2 == null ? Double.NaN : r2.n);
        for (G2dMarkerProperties m : _markers) {
            // marker lines stay on the plot
            Axis a = _axes[m.drawOnAxis == 0 ? 0 : 2];
            if (m.markerValue < a.getViewMin() || m.markerValue > a.getViewMax()) {
                a.computeScaling(Math.min(a.getViewMin(), m.markerValue), Math.max(a.getViewMax(), m.markerValue));
            }
        }
        _dirty = false;
    }

    /** The rectangle the data is drawn in. */
    Rectangle getPlotRect() {
        return new Rectangle(_plotRect);
    }

    private String axisText(int i) {
        String t = _labels[i].getText();
        if (t == null || t.isEmpty()) {
            t = _axes[i].getLabel();
        }
        if (t != null && t.contains("%S")) {
            String units = _axes[i].getDisplayUnitsString(_displayUnitSystem);
            if (units.isEmpty() && _panel != null) {
                units = _panel.unitsFor(this, i, _displayUnitSystem);
            }
            t = t.replace("%S", units);
        }
        return t == null ? "" : t;
    }

    @Override
    protected void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (_dirty && !_zoomed) {
            rescale();
        }
        Font ticFont = getFont().deriveFont(10f);
        FontMetrics fm = g.getFontMetrics(ticFont);
        boolean y2 = usesScale(1);
        int left = 12 + ticWidth(2, fm) + (axisText(2).isEmpty() ? 0 : fm.getHeight() + 4);
        int right = y2 ? 12 + ticWidth(3, fm) + (axisText(3).isEmpty() ? 0 : fm.getHeight() + 4) : 12;
        int bottom = 8 + fm.getHeight() * (_axes[0].getType() == Axis.TIME || _axes[0].getType() == Axis.TIME_SECONDS ? 2 : 1)
                + (axisText(0).isEmpty() ? 0 : fm.getHeight() + 4);
        int top = 8;
        _plotRect.setBounds(left, top, Math.max(10, getWidth() - left - right), Math.max(10, getHeight() - top - bottom));
        Rectangle p = _plotRect;
        _axes[0].setDeviceLimits(p.x, p.x + p.width);
        _axes[1].setDeviceLimits(p.x, p.x + p.width);
        // y pixels grow downward: a y axis shows its values upward when reversed (as y axes are made)
        _axes[2].setDeviceLimits(p.y, p.y + p.height);
        _axes[3].setDeviceLimits(p.y, p.y + p.height);

        g.setColor(_background);
        g.fillRect(p.x, p.y, p.width, p.height);
        g.setFont(ticFont);
        drawXTics(g, fm, p);
        drawYTics(g, fm, p, 2);
        if (y2) {
            drawYTics(g, fm, p, 3);
        }
        for (G2dGlyph glyph : new ArrayList<>(_glyphs)) {
            Graphics2D gg = (Graphics2D) g.create();
            gg.clip(p);
            glyph.draw(gg);
            gg.dispose();
        }
        drawMarkers(g, p, fm);
        g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(1f));
        g.drawRect(p.x, p.y, p.width, p.height);
        drawAxisLabels(g, p);
        if (_dragStart != null && _dragEnd != null) {
            g.setColor(Color.gray);
            g.drawRect(Math.min(_dragStart.x, _dragEnd.x), Math.min(_dragStart.y, _dragEnd.y),
                    Math.abs(_dragEnd.x - _dragStart.x), Math.abs(_dragEnd.y - _dragStart.y));
        }
        g.dispose();
    }

    private int ticWidth(int i, FontMetrics fm) {
        int w = 0;
        for (double v : linearTics(_axes[i])) {
            w = Math.max(w, fm.stringWidth(formatValue(v, _axes[i])));
        }
        return w;
    }

    private static List<Double> linearTics(Axis a) {
        List<Double> tics = new ArrayList<>();
        double lo = Math.min(a.getViewMin(), a.getViewMax());
        double hi = Math.max(a.getViewMin(), a.getViewMax());
        double step = a.getTicStep();
        for (double v = Math.ceil(lo / step - 1e-9) * step; v <= hi + step * 1e-9 && tics.size() < 100; v += step) {
            tics.add(Math.abs(v) < step * 1e-9 ? 0 : v);
        }
        return tics;
    }

    private static String formatValue(double v, Axis a) {
        double range = Math.abs(a.getViewMax() - a.getViewMin());
        double step = Axis.niceStep(range / 6);
        int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        if (Math.abs(v) >= 1e7 || (v != 0 && Math.abs(v) < 1e-4)) {
            return String.format("%.2e", v);
        }
        return String.format("%,." + Math.min(decimals, 8) + "f", v);
    }

    private void drawXTics(Graphics2D g, FontMetrics fm, Rectangle p) {
        Axis a = _axes[0];
        int y = p.y + p.height;
        List<double[]> tics = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (a.getType() == Axis.LINEAR) {
            for (double v : linearTics(a)) {
                tics.add(new double[] {v});
                labels.add(formatValue(v, a));
            }
        } else {
            timeTics(a, tics, labels);
        }
        for (int i = 0; i < tics.size(); i++) {
            int x = a.toDevice(tics.get(i)[0]);
            if (x < p.x - 1 || x > p.x + p.width + 1) {
                continue;
            }
            if (_gridX) {
                g.setColor(new Color(225, 225, 225));
                g.drawLine(x, p.y, x, y);
            }
            g.setColor(Color.darkGray);
            g.drawLine(x, y, x, y + 4);
            String[] parts = labels.get(i).split("\n");
            for (int k = 0; k < parts.length; k++) {
                g.drawString(parts[k], x - fm.stringWidth(parts[k]) / 2, y + 4 + fm.getAscent() + k * fm.getHeight());
            }
        }
    }

    /** Tics at whole days, months or years for time axes; months for seasonal axes. */
    private static void timeTics(Axis a, List<double[]> tics, List<String> labels) {
        // seconds from 01Jan1970 are ticked as minutes from 31Dec1899 (25568 days earlier)
        double unit = a.getType() == Axis.TIME_SECONDS ? 60 : 1, base = unit == 60 ? 25568 * 1440.0 : 0;
        double lo = Math.min(a.getViewMin(), a.getViewMax()) / unit + base;
        double hi = Math.max(a.getViewMin(), a.getViewMax()) / unit + base;
        double span = hi - lo;
        if (a.getType() == Axis.SEASONAL) {
            int[] starts = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            for (int yr = (int) Math.floor(lo / 525600); yr <= (int) Math.floor(hi / 525600); yr++) {
                for (int m = 0; m < 12; m++) {
                    double v = yr * 525600.0 + starts[m] * 1440.0;
                    if (v >= lo && v <= hi) {
                        tics.add(new double[] {v});
                        labels.add(MONTHS[m]);
                    }
                }
            }
            return;
        }
        double[] steps = {60, 180, 360, 720, 1440, 2880, 7 * 1440, 14 * 1440, 30 * 1440, 91 * 1440, 182 * 1440,
            365 * 1440, 5 * 365 * 1440, 10 * 365 * 1440};
        double step = steps[steps.length - 1];
        for (double s : steps) {
            if (span / s <= 8) {
                step = s;
                break;
            }
        }
        for (double v = Math.ceil(lo / step) * step; v <= hi && tics.size() < 60; v += step) {
            HecTime t = new HecTime((int) Math.round(v), 1);
            tics.add(new double[] {(v - base) * unit});
            labels.add(step < 1440 ? t.getTime(false) + "\n" + t.date(4) : t.date(4));
        }
    }

    private void drawYTics(Graphics2D g, FontMetrics fm, Rectangle p, int i) {
        Axis a = _axes[i];
        for (double v : linearTics(a)) {
            int y = a.toDevice(v);
            if (y < p.y - 1 || y > p.y + p.height + 1) {
                continue;
            }
            if (_gridY && i == 2) {
                g.setColor(new Color(225, 225, 225));
                g.drawLine(p.x, y, p.x + p.width, y);
            }
            g.setColor(Color.darkGray);
            String s = formatValue(v, a);
            if (i == 2) {
                g.drawLine(p.x - 4, y, p.x, y);
                g.drawString(s, p.x - 6 - fm.stringWidth(s), y + fm.getAscent() / 2 - 1);
            } else {
                int x = p.x + p.width;
                g.drawLine(x, y, x + 4, y);
                g.drawString(s, x + 6, y + fm.getAscent() / 2 - 1);
            }
        }
    }

    private void drawMarkers(Graphics2D g, Rectangle p, FontMetrics fm) {
        for (G2dMarkerProperties m : _markers) {
            g.setColor(m.getLineColor() == null ? Color.red : m.getLineColor());
            g.setStroke(new BasicStroke(Math.max(1f, m.getLineWidth())));
            if (m.drawOnAxis == 0 || m.drawOnAxis == 1) {
                int x = _axes[0].toDevice(m.markerValue);
                g.drawLine(x, p.y, x, p.y + p.height);
                if (m.drawLabel && m.markerLabel != null) {
                    g.drawString(m.markerLabel, x + 3, p.y + fm.getAscent() + 2);
                }
            } else {
                int y = _axes[m.drawOnAxis == 3 ? 3 : 2].toDevice(m.markerValue);
                g.drawLine(p.x, y, p.x + p.width, y);
                if (m.drawLabel && m.markerLabel != null) {
                    g.drawString(m.markerLabel, p.x + 3, y - 3);
                }
            }
        }
        g.setStroke(new BasicStroke(1f));
    }

    private void drawAxisLabels(Graphics2D g, Rectangle p) {
        g.setColor(Color.black);
        String x = axisText(0);
        Font f = getFont().deriveFont(Font.BOLD, (float) Math.max(8, Math.min(_labels[0].getProperties().fontSize, 14)));
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();
        if (!x.isEmpty()) {
            g.drawString(x, p.x + (p.width - fm.stringWidth(x)) / 2, getHeight() - fm.getDescent() - 2);
        }
        for (int i = 2; i <= 3; i++) {
            String y = axisText(i);
            if (y.isEmpty() || (i == 3 && !usesScale(1))) {
                continue;
            }
            AffineTransform old = g.getTransform();
            int cx = i == 2 ? fm.getAscent() + 2 : getWidth() - fm.getDescent() - 2;
            g.translate(cx, p.y + p.height / 2);
            g.rotate(i == 2 ? -Math.PI / 2 : Math.PI / 2);
            g.drawString(y, -fm.stringWidth(y) / 2, 0);
            g.setTransform(old);
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        for (int i = _glyphs.size() - 1; i >= 0; i--) {
            String t = _glyphs.get(i).getToolTipText(e);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
