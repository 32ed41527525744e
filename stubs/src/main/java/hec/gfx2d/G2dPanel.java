// Stand-in for the maker's plot library: a plot panel. It lays out a title, an optional toolbar, one or
// more viewports stacked top to bottom and a legend, and puts the objects it is given in them: each
// object becomes a glyph drawn against axes scaled to the data, in a color of its own or of the line
// properties given with it.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import hec.data.Parameter;
import hec.geometry.Axis;
import hec.geometry.AxisProp;
import hec.geometry.Scale;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

public class G2dPanel extends JPanel implements ObjectSelectionListener {
    /** Legend positions (SwingConstants compass values). */
    public static final int LEGEND_TOP = SwingConstants.NORTH;
    public static final int LEGEND_RIGHT = SwingConstants.EAST;
    public static final int LEGEND_BOTTOM = SwingConstants.SOUTH;
    public static final int LEGEND_LEFT = SwingConstants.WEST;

    private static final Color[] LINE_COLORS = {Color.blue, Color.red, new Color(0, 150, 0), Color.magenta,
        Color.orange, Color.cyan.darker(), Color.black, Color.pink.darker(), Color.gray, new Color(128, 64, 0)};

    private G2dPanelProp _props = new G2dPanelProp();
    private final G2dTitle _title = new G2dTitle();
    private ViewportToolbar _toolbar;
    private LegendPanel _legend;
    private final JPanel _plotArea = new JPanel(new GridBagLayout());
    private final Vector<Viewport> _viewports = new Vector<>();
    private final Vector<Object> _plotObjects = new Vector<>();
    private final Vector<Object> _lineProps = new Vector<>();
    private final Map<String, Scale> _scaleTable = new HashMap<>();
    private final List<ObjectSelectionListener> _selectionListeners = new ArrayList<>();
    private int _displayUnitSystem = rma.services.ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
    private boolean _zoomTool;
    private java.awt.event.MouseAdapter _tool;
    private boolean _legendVisible = true;
    private int _legendPosition = LEGEND_BOTTOM;
    private int _viewportSpacing = 4;

    public G2dPanel() {
        super(new BorderLayout());
        _plotArea.setOpaque(false);
        add(_title, BorderLayout.NORTH);
        add(_plotArea, BorderLayout.CENTER);
        _title.setVisible(false);
        _plotArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JPopupMenu m = getPopupMenu();
            if (m != null) {
                m.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /** The menu the plot pops up (null for none): plotting it in a window of its own. */
    public JPopupMenu getPopupMenu() {
        JPopupMenu m = new JPopupMenu();
        JMenuItem plot = new JMenuItem("Plot in a Window");
        plot.addActionListener(a -> showPopupPlot());
        m.add(plot);
        return m;
    }

    /** Lists the curves in the legend again. */
    public void repaintLegend() {
        if (_legend != null) {
            _legend.refresh();
        }
    }

    private int _closestPointNumber = -1;
    private java.awt.geom.Point2D.Double _closestPoint;

    /**
     * On an editable plot, a click in a viewport picks the data point nearest the click's x on
     * the first curve there and moves it to the click's y: the point's index and new value are
     * then getClosestPointNumber and getClosestPoint, and pointAdded is called.
     */
    void editPoint(Viewport viewport, Point p) {
        if (!isEditable() || viewport == null || viewport.getScale() == null) {
            return;
        }
        hec.geometry.Scale scale = viewport.getScale();
        double x = scale.x2e(p.x);
        double y = scale.y2n(p.y);
        for (Object o : viewport.getGlyphVector()) {
            G2dObject obj = ((G2dGlyph) o).getG2dObject();
            if (!(obj instanceof G2dData)) {
                continue;
            }
            double[] xs = ((G2dData) obj).getXValues();
            if (xs == null || xs.length == 0) {
                continue;
            }
            int best = 0;
            for (int i = 1; i < xs.length; i++) {
                if (Math.abs(xs[i] - x) < Math.abs(xs[best] - x)) {
                    best = i;
                }
            }
            _closestPointNumber = best;
            _closestPoint = new java.awt.geom.Point2D.Double(xs[best], y);
            pointAdded(p, new ArrayList(getPlotObjects()));
            return;
        }
    }

    /** Called when a point was placed on an editable plot; subclasses write it back. */
    public void pointAdded(Point point, ArrayList plotobjects) {
    }

    /** The index of the data point last edited, or -1. */
    public int getClosestPointNumber() {
        return _closestPointNumber;
    }

    /** The data x and the new y of the point last edited, or null. */
    public java.awt.geom.Point2D.Double getClosestPoint() {
        return _closestPoint;
    }

    /** Drops the point last edited (it is not written back). */
    public void removePoint() {
        _closestPointNumber = -1;
        _closestPoint = null;
        repaint();
    }

    private boolean _showStatistics = true;

    /** Shows or hides the statistics curves (of several runs) the viewports plot. */
    public void showStatistics(boolean show) {
        _showStatistics = show;
        setDirty();
        repaint();
    }

    public boolean isShowStatistics() {
        return _showStatistics;
    }

    /** Whether the plotted data can be edited in the plot; plain plots can't. */
    public boolean isEditable() {
        return false;
    }

    public static Color[] getLineColors() {
        return LINE_COLORS.clone();
    }

    /** A toolbar with a pointer and a zoom tool. */
    public static ViewportToolbarProp createDefaultToolbarProperties() {
        ViewportToolbarProp p = new ViewportToolbarProp();
        ToolbarButtonProp pointer = new ToolbarButtonProp();
        pointer.up = "Images/Point.gif";
        pointer.on = "Images/Point.gif";
        pointer.adapter = "hec.gfx2d.G2dPointerAdapter";
        pointer.toolTipText = "Select";
        p.addButtonProp(pointer);
        ToolbarButtonProp zoom = new ToolbarButtonProp();
        zoom.up = "Images/ZoomUp.gif";
        zoom.on = "Images/ZoomDown.gif";
        zoom.adapter = G2dZoomAdapter.class.getName();
        zoom.toolTipText = "Zoom";
        p.addButtonProp(zoom);
        return p;
    }

    // ---- configuration ----

    public G2dPanelProp getProperties() {
        return _props;
    }

    /** Takes the settings and makes one empty viewport a plot property set. */
    public void configurePanel(G2dPanelProp props) {
        _props = props == null ? new G2dPanelProp() : props;
        _viewports.clear();
        List<G2dPlotProp> plots = _props.plotProps();
        if (plots.isEmpty()) {
            plots = new ArrayList<>();
            plots.add(new G2dPlotProp());
        }
        for (G2dPlotProp pp : plots) {
            Viewport v = new Viewport(this);
            applyPlotProp(v, pp);
            _viewports.add(v);
        }
        _title.setVisible(_props.hasTitle && _props.title != null && !_props.title.isEmpty());
        if (_props.hasTitle && _props.title != null && !_props.title.isEmpty()) {
            _title.setText(_props.title);
        }
        if (_props.hasToolbar) {
            getViewportToolbar().configureToolbar(_props.toolbarProp != null ? _props.toolbarProp
                    : createDefaultToolbarProperties());
        } else if (_toolbar != null) {
            remove(_toolbar);
            _toolbar = null;
        }
        _legendVisible = _props.hasLegend;
        if (_props.legendProp != null) {
            _legendPosition = _props.legendProp.layoutPosition;
        }
        relayout();
    }

    private static void applyPlotProp(Viewport v, G2dPlotProp pp) {
        Axis x = v.axis(0);
        x.setAxisProp(copy(pp.x1AxisProp));
        typed(v, 0, pp.x1AxisProp);
        typed(v, 1, pp.x1AxisProp);
        v.axis(2).setAxisProp(copy(pp.y1AxisProp));
        v.axis(3).setAxisProp(copy(pp.y2AxisProp));
        v.setMajorGridXVisible(pp.viewportDrawProp.drawMajorXGrid);
        v.setMajorGridYVisible(pp.viewportDrawProp.drawMajorYGrid);
        v.setWeight(pp.weight);
        v.label(0).getProperties().fontSize = pp.x1LabelProp.fontSize;
        v.label(2).getProperties().fontSize = pp.y1LabelProp.fontSize;
    }

    private static AxisProp copy(AxisProp p) {
        return p == null ? new AxisProp() : p;
    }

    /** Sets the axis type and fixed limits of the properties. */
    private static void typed(Viewport v, int i, AxisProp p) {
        Axis a = v.axis(i);
        Axis typed = new Axis(p.type, a.getLabel());
        v.replaceAxis(i, typed);
        typed.setAxisProp(p);
        if (!p.isDefaultLimits) {
            typed.setMinimumLimit(p.min);
            typed.setMaximumLimit(p.max);
            typed.setAutomaticMinimumOff();
            typed.setAutomaticMaximumOff();
        }
    }

    private void relayout() {
        _plotArea.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        for (int i = 0; i < _viewports.size(); i++) {
            Viewport v = _viewports.get(i);
            c.gridy = i;
            c.weighty = v.getWeight();
            c.insets = new Insets(i == 0 ? 0 : _viewportSpacing, 0, 0, 0);
            _plotArea.add(v, c);
            v.setDisplayUnitsSystem(_displayUnitSystem);
        }
        if (getLayout() instanceof GridBagLayout) {
            // A caller that lays the panel out on a grid puts the title at column 1, row 0.
            remove(_plotArea);
            add(_plotArea, gridCell(1, 1, 1, 1));
        }
        if (_legend != null) {
            remove(_legend);
        }
        if (_legendVisible) {
            if (_legend == null) {
                _legend = new LegendPanel(this);
            }
            add(_legend, legendConstraint());
            _legend.refresh();
        }
        revalidate();
        repaint();
    }

    private Object legendConstraint() {
        boolean grid = getLayout() instanceof GridBagLayout;
        switch (_legendPosition) {
            case LEGEND_RIGHT:
                return grid ? gridCell(2, 1, 0, 1) : BorderLayout.EAST;
            case LEGEND_LEFT:
                return grid ? gridCell(0, 1, 0, 1) : BorderLayout.WEST;
            default:
                return grid ? gridCell(1, 2, 1, 0) : BorderLayout.SOUTH;
        }
    }

    private static GridBagConstraints gridCell(int x, int y, double weightx, double weighty) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = weightx;
        c.weighty = weighty;
        c.fill = GridBagConstraints.BOTH;
        return c;
    }

    private void ensureViewport() {
        if (_viewports.isEmpty()) {
            _viewports.add(new Viewport(this));
            relayout();
        }
    }

    // ---- objects ----

    /** The objects plotted (replaces the current ones); they go into the configured viewports. */
    public void setPlotObjects(List objects) {
        setPlotObjects(objects, null);
    }

    public void setPlotObjects(List objects, List lineProperties) {
        ensureViewport();
        for (Viewport v : _viewports) {
            for (Object g : new ArrayList<Object>(v.getGlyphVector())) {
                v.removeGlyph((G2dGlyph) g);
            }
        }
        _plotObjects.clear();
        _lineProps.clear();
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Object props = lineProperties != null && i < lineProperties.size() ? lineProperties.get(i) : null;
                place((G2dObject) objects.get(i), props);
            }
        }
        refreshLegend();
    }

    /** The objects drawn in the viewports (also those added to a viewport itself), time windows aside. */
    public Vector getPlotObjects() {
        Vector<Object> objs = new Vector<>();
        for (Viewport v : _viewports) {
            for (Object g : v.getGlyphVector()) {
                G2dObject o = ((G2dGlyph) g).getG2dObject();
                if (o != null && !(o instanceof TimeWindowPlotData) && !objs.contains(o)) {
                    objs.add(o);
                }
            }
        }
        return objs;
    }

    /** The line properties of the objects, in their order. */
    public Vector getLinePropertyObjects() {
        Vector<G2dLineProperties> v = new Vector<>();
        for (Viewport vp : _viewports) {
            for (Object g : vp.getGlyphVector()) {
                v.add(((G2dGlyph) g).getLine().getProperties());
            }
        }
        return v;
    }

    public void addPlotObject(G2dObject obj) {
        addPlotObject(obj, null, true);
    }

    public void addPlotObject(G2dObject obj, G2dLineProperties props, boolean useNextLegendName) {
        ensureViewport();
        place(obj, props);
        refreshLegend();
    }

    /**
     * Puts the object in the first viewport whose x axis is named as the object's (else the first), on the
     * right axis when its y axis name differs.
     */
    private G2dGlyph place(G2dObject obj, Object props) {
        Viewport v = _viewports.get(0);
        for (Viewport w : _viewports) {
            if (obj.getXAxisName() != null && obj.getXAxisName().equalsIgnoreCase(w.axis(0).getLabel())) {
                v = w;
                break;
            }
        }
        return place(v, obj, props, null);
    }

    private G2dGlyph place(Viewport v, G2dObject obj, Object props, Scale scale) {
        if (scale == null) {
            scale = v.getScale();
            String first = firstYAxisName(v);
            if (first != null && obj.getYAxisName() != null && !first.equalsIgnoreCase(obj.getYAxisName())) {
                scale = (Scale) v.getScaleVector().get(1);
            }
        }
        G2dGlyph g = v.addG2dObject(obj, lineProps(props, _plotObjects.size()), scale);
        _plotObjects.add(obj);
        _lineProps.add(g.getLine().getProperties());
        return g;
    }

    private static String firstYAxisName(Viewport v) {
        for (Object g : v.getGlyphVector()) {
            G2dGlyph glyph = (G2dGlyph) g;
            if (glyph.getScale() == v.getScale() && glyph.getG2dObject() != null) {
                return glyph.getG2dObject().getYAxisName();
            }
        }
        return null;
    }

    static void labelAxes(Viewport v, G2dObject obj, Scale scale) {
        if (v.axis(0).getLabel().isEmpty() && obj.getXAxisName() != null && obj.getXAxisType() == 0) {
            v.axis(0).setLabel(obj.getXAxisName());
        }
        int yi = scale == v.getScale() ? 2 : 3;
        if (v.axis(yi).getLabel().isEmpty() && obj.getYAxisName() != null) {
            v.axis(yi).setLabel(obj.getYAxisName());
        }
        if (obj instanceof G2dData) {
            G2dData d = (G2dData) obj;
            if (v.axis(0).getParameterId() < 0 && d.getXParameterId() >= 0 && d.getXAxisType() == 0) {
                v.axis(0).setParameterId(d.getXParameterId());
            }
            if (v.axis(yi).getParameterId() < 0 && d.getYParameterId() >= 0) {
                v.axis(yi).setParameterId(d.getYParameterId());
            }
        }
    }

    /** Line properties from a G2dLineProperties, a Color, or the next default color. */
    private G2dLineProperties lineProps(Object props, int index) {
        if (props instanceof G2dLineProperties) {
            return (G2dLineProperties) props;
        }
        G2dLineProperties p = new G2dLineProperties();
        Color c = props instanceof Color ? (Color) props : LINE_COLORS[index % LINE_COLORS.length];
        p._lineColor = c;
        p._pointLineColor = c;
        p._pointFillColor = c;
        return p;
    }

    /** Units of the data's parameter on a viewport axis, for "%S" in its label. */
    String unitsFor(Viewport v, int axis, int unitSystem) {
        for (Object o : v.getGlyphVector()) {
            G2dGlyph g = (G2dGlyph) o;
            if (!(g.getG2dObject() instanceof G2dData)) {
                continue;
            }
            G2dData d = (G2dData) g.getG2dObject();
            boolean onRight = g.getScale() != v.getScale();
            int param = axis == 0 ? d.getXParameterId() : (axis == 3) == onRight ? d.getYParameterId() : -1;
            if (param >= 0) {
                return Parameter.getUnitsStringForSystem(param, unitSystem);
            }
        }
        return "";
    }

    public void removeGlyph(G2dGlyph glyph) {
        for (Viewport v : _viewports) {
            v.removeGlyph(glyph);
        }
        _plotObjects.remove(glyph.getG2dObject());
        refreshLegend();
    }

    // ---- building ----

    public void buildComponents(List objects) {
        buildComponents(objects, null, true, true);
    }

    public void buildComponents(List objects, List lineProperties) {
        buildComponents(objects, lineProperties, true, true);
    }

    public void buildComponents(List objects, boolean hasLegend, boolean hasTitle) {
        buildComponents(objects, null, hasLegend, hasTitle);
    }

    /** One viewport with the objects (each with its line properties or color), legend and title as asked. */
    public void buildComponents(List objects, List lineProperties, boolean hasLegend, boolean hasTitle) {
        G2dPanelProp p = new G2dPanelProp();
        p.hasLegend = hasLegend;
        p.hasTitle = hasTitle;
        p.hasToolbar = false;
        if (hasTitle && objects != null && !objects.isEmpty()) {
            p.title = ((G2dObject) objects.get(0)).getName();
        }
        configurePanel(p);
        setPlotObjects(objects, lineProperties);
    }

    /** The viewports and curves of the layout. */
    public void buildComponents(PlotLayout layout) {
        G2dPanelProp p = new G2dPanelProp();
        p.hasLegend = layout.hasLegend();
        p.hasToolbar = layout.hasToolbar();
        p.hasTitle = layout.getTitle() != null && !layout.getTitle().isEmpty();
        p.title = layout.getTitle();
        for (ViewportLayout vl : layout.viewports()) {
            G2dPlotProp pp = new G2dPlotProp();
            pp.weight = vl.getWeight();
            p.addPlotProp(pp);
        }
        configurePanel(p);
        _plotObjects.clear();
        for (int i = 0; i < layout.viewports().size(); i++) {
            ViewportLayout vl = layout.viewports().get(i);
            Viewport v = _viewports.get(i);
            for (String axis : new String[] {"X1", "Y1", "Y2"}) {
                int ai = axis.equals("X1") ? 0 : axis.equals("Y1") ? 2 : 3;
                if (vl.getAxisLabel(axis) != null) {
                    v.axis(ai).setLabel(vl.getAxisLabel(axis));
                }
                v.axis(ai).setReversed(vl.isAxisReversed(axis));
            }
            for (ViewportLayout.Curve c : vl.curves()) {
                Scale s = "Y2".equalsIgnoreCase(c.axis) ? (Scale) v.getScaleVector().get(1) : v.getScale();
                place(v, c.data, c.props == null || c.props.isEmpty() ? null : c.props.get(0), s);
            }
            for (ViewportLayout.Marker m : vl.markers()) {
                G2dMarkerProperties mp = m.props != null ? m.props : new G2dMarkerProperties();
                mp.markerValue = m.value;
                mp.drawOnAxis = m.axis.toUpperCase().startsWith("X") ? 0 : m.axis.equalsIgnoreCase("Y2") ? 3 : 2;
                v.addAxisMarker(mp);
            }
        }
        refreshLegend();
    }

    /** An empty plot with one viewport, a legend and a toolbar. */
    public void buildDefaultComponents() {
        G2dPanelProp p = new G2dPanelProp();
        p.hasTitle = false;
        configurePanel(p);
    }

    /**
     * Adds a viewport at row with the time axis and y axes and scales given (one scale a y axis);
     * returns it.
     */
    public Viewport buildPlotComponents(int column, int row, int columns, double weight, Axis[] xAxes, Axis[] yAxes,
            Scale[] scales, boolean[] showXTics, boolean[] showXLabels, boolean isLast, boolean[] alternateSide,
            boolean[] showYLabels, boolean hasTics) {
        Viewport v = new Viewport(this);
        v.setWeight(weight);
        if (xAxes != null && xAxes.length > 0 && xAxes[0] != null) {
            v.replaceAxis(0, xAxes[0]);
        }
        for (int i = 0; yAxes != null && i < yAxes.length && i < 2; i++) {
            if (yAxes[i] != null) {
                v.replaceAxis(2 + i, yAxes[i]);
            }
        }
        for (int i = 0; scales != null && i < scales.length && i < 2; i++) {
            if (scales[i] != null) {
                v.getScaleVector().set(i, scales[i]);
            }
        }
        while (_viewports.size() <= row) {
            _viewports.add(null);
        }
        _viewports.set(row, v);
        relayout2();
        return v;
    }

    private void relayout2() {
        Vector<Viewport> live = new Vector<>();
        for (Viewport v : _viewports) {
            if (v != null) {
                live.add(v);
            }
        }
        _viewports.clear();
        _viewports.addAll(live);
        relayout();
    }

    public void addScaleToTable(String name, Scale scale) {
        _scaleTable.put(name, scale);
    }

    /** Empties the plot. */
    public void clearPanel() {
        setPlotObjects(new Vector<>());
        for (Viewport v : _viewports) {
            v.zoomToAll();
        }
    }

    /** Redraws the plot. */
    public void paintGfx() {
        for (Viewport v : _viewports) {
            v.setDirty();
        }
        refreshLegend();
        revalidate();
        repaint();
    }

    public void setDirty() {
        for (Viewport v : _viewports) {
            v.setDirty();
        }
    }

    public void zoomToAll() {
        resetAllDataLimits();
    }

    /** Sets the axis limits of every viewport to its data's. */
    public void resetAllDataLimits() {
        for (Viewport v : _viewports) {
            v.zoomToAll();
        }
    }

    public void setDisplayUnitsSystem(int unitSystem) {
        _displayUnitSystem = unitSystem;
        for (Viewport v : _viewports) {
            v.setDisplayUnitsSystem(unitSystem);
        }
    }

    public void setTimeZone(TimeZone tz) {
        for (Viewport v : _viewports) {
            v.setTimeZone(tz == null ? TimeZone.getDefault() : tz);
        }
    }

    /** Draws the time window's start and end as marker lines in every viewport. */
    public void plotTimeWindow(TimeWindowPlotData window) {
        ensureViewport();
        for (Viewport v : _viewports) {
            v.addG2dGlyph(G2dGlyphFactory.createGlyph(v, window, v.getScale()));
        }
    }

    // ---- parts ----

    public Viewport[] getViewports() {
        ensureViewport();
        return _viewports.toArray(new Viewport[0]);
    }

    /** The viewports (the panel's own list). */
    public Vector getViewportVector() {
        return _viewports;
    }

    /** The first viewport's axis tics: 0 bottom x, 1 top x, 2 left y, 3 right y. */
    public AxisTics getAxisTics(int i) {
        ensureViewport();
        return _viewports.get(0).tics(i);
    }

    public AxisTics getViewportAxisTics(Viewport v, int i) {
        return v.tics(i);
    }

    public Axis getViewportAxis(Viewport v, int i) {
        return v.axis(i);
    }

    public AxisLabel getViewportAxisLabel(Viewport v, int i) {
        return v.label(i);
    }

    public G2dTitle getTitlePanel() {
        return _title;
    }

    public void setTitle(String title) {
        _title.setText(title);
        _title.setVisible(title != null && !title.isEmpty());
        revalidate();
    }

    public LegendPanel getLegendPanel() {
        return _legend;
    }

    public void setLegendPanel(LegendPanel legend) {
        if (_legend != null) {
            remove(_legend);
        }
        _legend = legend;
        _legendVisible = legend != null;
        relayout();
    }

    public void setLegendVisible(boolean visible) {
        _legendVisible = visible;
        relayout();
    }

    public boolean isLegendVisible() {
        return _legendVisible && _legend != null;
    }

    /** Puts the legend at a side (SwingConstants NORTH, EAST, SOUTH or WEST). */
    public void moveLegendToPosition(int position) {
        _legendPosition = position;
        relayout();
    }

    /** Makes sure the legend lists every curve. */
    public void addLegendContainers() {
        refreshLegend();
    }

    private void refreshLegend() {
        if (_legend != null) {
            _legend.refresh();
        }
        repaint();
    }

    List<G2dGlyph> glyphs() {
        List<G2dGlyph> l = new ArrayList<>();
        for (Viewport v : _viewports) {
            for (Object g : v.getGlyphVector()) {
                l.add((G2dGlyph) g);
            }
        }
        return l;
    }

    public ViewportToolbar getViewportToolbar() {
        if (_toolbar == null) {
            _toolbar = new ViewportToolbar(this);
            add(_toolbar, BorderLayout.WEST);
        }
        return _toolbar;
    }

    /** Puts the pointer and zoom tools in the toolbar. */
    public void createDefaultMapTools(ViewportToolbar toolbar) {
        toolbar.configureToolbar(createDefaultToolbarProperties());
    }

    /** Adds a tool button to the toolbar. */
    public void addTool(ToolbarButtonProp prop) {
        ViewportToolbarProp p = _props.toolbarProp != null ? _props.toolbarProp : new ViewportToolbarProp();
        p.addButtonProp(prop);
        _props.toolbarProp = p;
        getViewportToolbar().configureToolbar(p);
    }

    /** Makes the named mouse tool (a MouseAdapter with a no-argument constructor) act on the viewports; null for none. */
    void setTool(String adapterClass) {
        _tool = null;
        if (adapterClass != null) {
            try {
                _tool = (java.awt.event.MouseAdapter) Class.forName(adapterClass).getConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                _tool = null;
            }
        }
    }

    /** The mouse tool other than pointer and zoom, or null. */
    java.awt.event.MouseAdapter tool() {
        return _tool;
    }

    void setZoomTool(boolean zoom) {
        _zoomTool = zoom;
    }

    boolean isZoomTool() {
        return _zoomTool;
    }

    public void setLabelFontSizes(int size, int min, int max, int tiny) {
        for (Viewport v : _viewports) {
            for (int i = 0; i < 4; i++) {
                v.label(i).getProperties().fontSize = size;
            }
        }
        repaint();
    }

    public void setTicFontSizes(int size, int min, int max, int tiny) {
        repaint();
    }

    public void setHorizontalViewportSpacing(int spacing) {
        _viewportSpacing = spacing;
        relayout();
    }

    /** Passes a viewport's selection on to the panel's listeners. */
    @Override
    public void objectSelectionChanged(ObjectSelectionEvent e) {
        for (ObjectSelectionListener l : new ArrayList<>(_selectionListeners)) {
            l.objectSelectionChanged(e);
        }
    }

    public void addObjectSelectionListener(ObjectSelectionListener l) {
        _selectionListeners.add(l);
        for (Viewport v : _viewports) {
            v.addObjectSelectionListener(l);
        }
    }

    public void removeObjectSelectionListener(ObjectSelectionListener l) {
        _selectionListeners.remove(l);
        for (Viewport v : _viewports) {
            v.removeObjectSelectionListener(l);
        }
    }

    // ---- popup plot ----

    /** Makes the panel's popup plots; by default a copy of the panel (copyToPopupPlot). */
    protected PopupPlotCreator m_popupPlotCreator = panel -> panel.copyToPopupPlot();
    private final java.util.List<G2dDialog> _popupWindows = new java.util.ArrayList<>();

    /** A plot dialog showing the same objects, made by m_popupPlotCreator. */
    protected G2dDialog createPopupPlot() {
        return m_popupPlotCreator.createPopupPlot(this);
    }

    /** Keeps a popup plot of this panel, so closePopupWindows closes it with the panel. */
    public void addPopupWindow(G2dDialog dialog) {
        if (dialog != null && !_popupWindows.contains(dialog)) {
            _popupWindows.add(dialog);
        }
    }

    /** Closes the popup plots kept by addPopupWindow. */
    public void closePopupWindows() {
        for (G2dDialog d : new java.util.ArrayList<>(_popupWindows)) {
            d.dispose();
        }
        _popupWindows.clear();
    }

    /** A plot dialog with a copy of the panel's viewports and curves. */
    public G2dDialog copyToPopupPlot() {
        G2dDialog d = new G2dDialog(javax.swing.JOptionPane.getFrameForComponent(this), "", false);
        G2dPanel p = d.getPlotpanel();
        G2dPanelProp props = new G2dPanelProp();
        props.hasTitle = false;
        for (Viewport v : _viewports) {
            G2dPlotProp pp = new G2dPlotProp();
            pp.x1AxisProp.name = v.axis(0).getLabel();
            pp.x1AxisProp.type = v.axis(0).getType();
            pp.y1AxisProp.name = v.axis(2).getLabel();
            pp.y1AxisProp.isReversed = v.axis(2).getReversed();
            pp.weight = v.getWeight();
            props.addPlotProp(pp);
        }
        p.configurePanel(props);
        for (int i = 0; i < _viewports.size(); i++) {
            Viewport from = _viewports.get(i);
            Viewport to = p._viewports.get(i);
            for (Object o : from.getGlyphVector()) {
                G2dGlyph g = (G2dGlyph) o;
                boolean right = g.getScale() != from.getScale();
                p.place(to, g.getG2dObject(), new G2dLineProperties(g.getLine().getProperties()),
                        right ? (Scale) to.getScaleVector().get(1) : to.getScale());
            }
        }
        p.setDisplayUnitsSystem(_displayUnitSystem);
        p.refreshLegend();
        d.setSize(Math.max(500, getWidth()), Math.max(400, getHeight()));
        d.setLocationRelativeTo(this);
        return d;
    }

    /** Shows the plot in a window of its own. */
    public void showPopupPlot() {
        createPopupPlot().setVisible(true);
    }

    /** Wraps data containers so layouts can take them directly. */
    static G2dObject wrap(Object data) {
        if (data instanceof TimeSeriesContainer) {
            return new TimeSeriesDataSet((TimeSeriesContainer) data);
        }
        if (data instanceof PairedDataContainer) {
            return new PairedDataSet((PairedDataContainer) data);
        }
        return (G2dObject) data;
    }
}
