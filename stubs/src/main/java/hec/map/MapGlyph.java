// Stand-in for the maker's map library: a map layer that draws its data object in world coordinates
// through the map's scale, keeps what is selected in it, and answers tool tips and clicks.
package hec.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import hec.lang.NamedType;

public abstract class MapGlyph {
    /** The color drawn in XOR mode for rubber-banding. */
    protected static final Color XOR_COLOR = Color.white;

    /** An object selected in a glyph (editing: selected for dragging its points). */
    public static class Selection {
        public MapGlyph glyph;
        public Object object;
        public boolean editing;

        public Selection(MapGlyph glyph, Object object, boolean editing) {
            this.glyph = glyph;
            this.object = object;
            this.editing = editing;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Selection && ((Selection) o).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    public MapPanel _mapPanel;
    protected float _glyphLevel;
    /** Cleared to stop a paint in progress. */
    protected boolean _paintOk = true;
    protected MapGlyph _parentGlyph;
    private final MapObjectInterface _map;
    private boolean _shown = true;
    private final List<Selection> _selections = new ArrayList<>();

    /** A layer given its panel and data later. */
    protected MapGlyph() {
        this(null, null);
    }

    protected MapGlyph(MapPanel mapPanel, MapObjectInterface map) {
        _mapPanel = mapPanel;
        _map = map;
        if (map != null && map.getMapIdentifier() != null) {
            _shown = map.getMapIdentifier().getMapShown();
        }
    }

    public MapObjectInterface getMap() {
        return _map;
    }

    /** The data the layer draws (its map object). */
    protected Object getDataObject() {
        return _map;
    }

    public MapPanel getMapPanel() {
        return _mapPanel;
    }

    public String getName() {
        return _map == null ? getClass().getSimpleName() : _map.getName();
    }

    public String getDescription() {
        return _map == null || _map.getMapIdentifier() == null ? "" : _map.getMapIdentifier().getDescription();
    }

    public boolean isShown() {
        return _shown;
    }

    public void setShown(boolean shown) {
        _shown = shown;
        if (_map != null && _map.getMapIdentifier() != null) {
            _map.getMapIdentifier().setMapShown(shown);
        }
    }

    public void setGlyphLevel(int level) {
        _glyphLevel = level;
    }

    /**
     * Whether the user holds the write lock of the layer's data, so it may be edited: the current
     * module of the application's frame decides (MapApplicationModule.hasWriteLock); without an
     * application frame the layer is editable.
     */
    public boolean isWriteLocked() {
        hec.appInterface.ApplicationFrame f = hec.appInterface.AppDaddy.getFrame();
        if (f instanceof hec.map.appInterface.MapApplicationFrame) {
            hec.appInterface.ApplicationModule m = ((hec.map.appInterface.MapApplicationFrame) f).getCurrentModule();
            if (m instanceof hec.map.appInterface.MapApplicationModule) {
                return ((hec.map.appInterface.MapApplicationModule) m).hasWriteLock(this);
            }
        }
        return true;
    }

    /** Draws the layer. */
    public abstract void draw(Graphics g, MapScale scale);

    /** The extent of the layer's data, or null. */
    public WorldRect getBounds() {
        return _map == null ? null : _map.getExtent();
    }

    /** Sub-layers drawn as part of this one. */
    public Vector<MapGlyph> glyphVector() {
        return new Vector<>();
    }

    /** This layer or the first sub-layer that is of the named class or of a subclass of it. */
    public MapGlyph findGlyphOfClass(String className) {
        if (isOfClass(this, className)) {
            return this;
        }
        for (MapGlyph g : glyphVector()) {
            MapGlyph found = g.findGlyphOfClass(className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the layer is of the named class or of a subclass of it. */
    static boolean isOfClass(MapGlyph g, String className) {
        for (Class<?> c = g.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Called once the layer is on the map with the others (to find the layers it works with). */
    protected void init() {
    }

    /** Rebuilds what the layer draws from its data. */
    public void reInit() {
        if (_mapPanel != null) {
            _mapPanel.paintMap();
        }
    }

    // ---- selection ----

    /** The object at the pixel, selected (adding to the selection with shift or control). */
    public NamedType objectSelect(LocalPt pt, int modifiers) {
        NamedType o = findObject(pt);
        if (!isShiftDown(modifiers) && !isControlDown(modifiers)) {
            clearSelection();
        }
        if (o != null) {
            Selection s = new Selection(this, o, false);
            if (!_selections.contains(s)) {
                _selections.add(s);
            }
        }
        return o;
    }

    /** The object at the pixel, or null. */
    public NamedType findObject(LocalPt pt) {
        return null;
    }

    public NamedType getSelectedObject() {
        return _selections.isEmpty() || !(_selections.get(0).object instanceof NamedType) ? null
                : (NamedType) _selections.get(0).object;
    }

    public NamedType[] getSelections() {
        List<NamedType> l = new ArrayList<>();
        for (Selection s : _selections) {
            if (s.object instanceof NamedType) {
                l.add((NamedType) s.object);
            }
        }
        return l.toArray(new NamedType[0]);
    }

    public boolean containsSelection(Object o) {
        for (Selection s : _selections) {
            if (s.object == o) {
                return true;
            }
        }
        return false;
    }

    public void clearSelection() {
        _selections.clear();
    }

    /** Unselects the object of that name. */
    public void clearSelection(String name) {
        _selections.removeIf(s -> s.object instanceof NamedType && name != null
                && name.equals(((NamedType) s.object).getName()));
    }

    /** Shows the popup menu for what is at the pixel; false when the layer has nothing there. */
    public boolean objectPopupMenu(LocalPt pt, int modifiers) {
        return false;
    }

    /** Opens what is at the pixel (a double click); false when the layer has nothing there. */
    public boolean objectDoubleClick(LocalPt pt, int modifiers) {
        return false;
    }

    /** The tool tip for the world point, or null. */
    public String getToolTipText(WorldPt p, MouseEvent e) {
        return null;
    }

    /** The drawing attributes of the layer's model, or null. */
    public ModelDrawingAttributeSet getAttributeSet() {
        return null;
    }

    // ---- helpers ----

    protected static boolean isShiftDown(int modifiers) {
        return (modifiers & (InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK)) != 0;
    }

    protected static boolean isControlDown(int modifiers) {
        return (modifiers & (InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK)) != 0;
    }

    /** The world point in pixels (layers here share the map's coordinate system). */
    protected LocalPt transformPointToLocal(hec.geometry.WorldPt p) throws hec.map.crs.CRSException {
        return _mapPanel.scale(this).wp2lp(p);
    }

    /** Draws the line as a band width pixels to each side, filled and outlined (either color may be null). */
    protected void drawLine(Graphics g, WorldLine line, MapScale scale, double width, Color fill, Color outline) {
        drawLine(g, line, scale, width, fill, outline, false, null, 0, false);
    }

    /** As above, and when vertexEdit marks each point with a square of vertexSize pixels. */
    protected void drawLine(Graphics g, WorldLine line, MapScale scale, double width, Color fill, Color outline,
            boolean vertexEdit, Color vertexColor, int vertexSize, boolean editing) {
        if (line == null || line.pts.size() < 2) {
            return;
        }
        int n = line.pts.size();
        int[] x = new int[2 * n];
        int[] y = new int[2 * n];
        int np = line.getLocalRegionArrays(scale, x, y, Math.max(0.5, width));
        if (np > 0) {
            if (fill != null) {
                g.setColor(fill);
                g.fillPolygon(x, y, np);
            }
            if (outline != null) {
                g.setColor(outline);
                g.drawPolygon(x, y, np);
            }
        }
        if (vertexEdit) {
            g.setColor(vertexColor == null ? Color.black : vertexColor);
            int h = Math.max(1, vertexSize);
            for (Object o : line.pts) {
                WorldPt p = (WorldPt) o;
                g.fillRect(scale.e2x(p.e) - h, scale.n2y(p.n) - h, 2 * h, 2 * h);
            }
        }
    }

    /**
     * Writes text along the line, centered at coord (0..1 along it), turned to follow the line and set off
     * width/2 pixels to one side (position 1 above, otherwise below), in the color given (black when none), as
     * the element's other labels are.
     */
    protected void drawConformingString(Graphics g, MapScale scale, WorldLine line, String text, double coord,
            int width, java.awt.Font font, Color color, int position, float level) {
        if (line == null || line.pts.size() < 2 || text == null || text.isEmpty() || coord < 0 || coord > 1) {
            return;
        }
        WorldPt at = new WorldPt();
        WorldPt slope = new WorldPt();
        line.getSlopeAtCoord(coord, at, slope);
        double dx = scale.e2x(at.e + slope.e) - scale.e2x(at.e);
        double dy = scale.n2y(at.n + slope.n) - scale.n2y(at.n);
        double angle = Math.atan2(dy, dx);
        if (angle > Math.PI / 2 || angle < -Math.PI / 2) {
            angle += Math.PI;
        }
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
        try {
            if (font != null) {
                g2.setFont(font);
            }
            java.awt.FontMetrics fm = g2.getFontMetrics();
            int tw = fm.stringWidth(text);
            int off = width / 2 + 2;
            g2.translate(scale.e2x(at.e), scale.n2y(at.n));
            g2.rotate(angle);
            int y = position == 1 ? -off - fm.getDescent() : off + fm.getAscent();
            g2.setColor(color == null ? Color.black : color);
            g2.drawString(text, -tw / 2, y);
        } finally {
            g2.dispose();
        }
    }
}
