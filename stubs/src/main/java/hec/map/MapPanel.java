// Stand-in for the maker's map library: the map panel. It holds the map's layers (glyphs, drawn in order),
// the world-to-pixel scale and the canvas the layers draw on, and passes the canvas's mouse events to the
// current map tool.
package hec.map;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

public class MapPanel extends JPanel {
    private final MapScale _scale = new MapScale();
    private final MapCanvas _canvas;
    private final Vector<MapGlyph> _glyphs = new Vector<>();
    private boolean _scaleSet;
    private final JPanel _glassPane = new JPanel();
    private final JLabel _status = new JLabel();
    private final List<Function<String, Class<?>>> _toolClassLoaders = new ArrayList<>();
    private MapToolPanel _mapTools;
    private final Observable _observable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    public MapPanel() {
        super(new BorderLayout());
        _canvas = new MapCanvas(this);
        JPanel layers = new JPanel();
        layers.setLayout(new OverlayLayout(layers));
        _glassPane.setOpaque(false);
        _glassPane.setVisible(false);
        layers.add(_glassPane);
        layers.add(_canvas);
        add(layers, BorderLayout.CENTER);
        _status.setVisible(false);
        add(_status, BorderLayout.SOUTH);
    }

    /** A transparent panel over the map that tools can draw on. */
    public JComponent getGlassPane() {
        return _glassPane;
    }

    /** Shows a message below the map (none for null or empty text). */
    public void printStatus(String message) {
        _status.setText(message);
        _status.setVisible(message != null && !message.isEmpty());
    }

    /** Observers hear "zoomIn", "zoomByFactor" and "showAll" when the view changes. */
    public void addObserver(Observer o) {
        _observable.addObserver(o);
    }

    public void deleteObserver(Observer o) {
        _observable.deleteObserver(o);
    }

    void viewChanged(String how) {
        _observable.notifyObservers(how);
    }

    /** Adds a way to find map tool classes that Class.forName cannot. */
    public void addMapToolClassLoader(Function<String, Class<?>> loader) {
        _toolClassLoaders.add(loader);
    }

    Class<?> findToolClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            for (Function<String, Class<?>> loader : _toolClassLoaders) {
                Class<?> c = loader.apply(name);
                if (c != null && c.getName().equals(name)) {
                    return c;
                }
            }
            throw e;
        }
    }

    /** Makes the tool panel's selected tool the map's current tool; listeners to "mapTools" show the panel. */
    public void setMapTools(MapToolPanel tools) {
        MapToolPanel old = _mapTools;
        _mapTools = tools;
        if (tools != null) {
            tools.activate();
        }
        firePropertyChange("mapTools", old, tools);
    }

    /** Replaces the layers by one per map object (existing layers of the same objects are kept). */
    public void resetManagerMaps(Vector<?> managers) {
        Vector<MapGlyph> layers = new Vector<>();
        Vector<MapGlyph> made = new Vector<>();
        for (Object m : managers) {
            if (m == null) {
                continue;
            }
            MapGlyph glyph = null;
            for (MapGlyph g : _glyphs) {
                if (g.getDataObject() == m) {
                    glyph = g;
                    break;
                }
            }
            if (glyph == null) {
                glyph = MapGlyphFactory.newMapGlyph(this, m);
                if (glyph != null) {
                    made.add(glyph);
                }
            }
            if (glyph != null) {
                layers.add(glyph);
            }
        }
        _scaleSet &= made.size() < layers.size(); // only layers new to the map (another watershed's): show them all
        _glyphs.clear();
        _glyphs.addAll(layers);
        for (MapGlyph g : made) {
            g.init();
        }
        paintMap();
    }

    /** The map's world-to-pixel transform. */
    public MapScale scale() {
        return _scale;
    }

    /** The transform for a layer (every layer shares the map's). */
    public MapScale scale(MapGlyph glyph) {
        return _scale;
    }

    public MapCanvas viewport() {
        return _canvas;
    }

    public JComponent getViewportPanel() {
        return _canvas;
    }

    /** The map's layers, in drawing order (the list itself). */
    public Vector<MapGlyph> managerGlyphList() {
        return _glyphs;
    }

    /** The layers and their sub-layers, in drawing order. */
    public Vector<MapGlyph> cloneCombinedGlyphList() {
        Vector<MapGlyph> v = new Vector<>();
        for (MapGlyph g : new Vector<>(_glyphs)) {
            v.add(g);
            v.addAll(g.glyphVector());
        }
        return v;
    }

    /** The first layer (or sub-layer) of the class or of a subclass of it. */
    public MapGlyph findGlyphOfClass(String className) {
        for (MapGlyph g : new Vector<>(_glyphs)) {
            MapGlyph found = MapGlyph.isOfClass(g, className) ? g : g.findGlyphOfClass(className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first layer (or sub-layer) that is of the class (or, when asked, of a subclass). */
    public MapGlyph findGlyphOfClass(Class<?> c, boolean includeSubclasses) {
        for (MapGlyph g : cloneCombinedGlyphList()) {
            if (includeSubclasses ? c.isInstance(g) : g.getClass() == c) {
                return g;
            }
        }
        return null;
    }

    public MapGlyph findGlyphOfClass(String className, boolean includeSubclasses) {
        if (!includeSubclasses) {
            for (MapGlyph g : cloneCombinedGlyphList()) {
                if (g.getClass().getName().equals(className)) {
                    return g;
                }
            }
            return null;
        }
        try {
            return findGlyphOfClass(Class.forName(className), true);
        } catch (ClassNotFoundException e) {
            return findGlyphOfClass(className);
        }
    }

    /** The layer's place in the drawing order (labels of higher layers go on top). */
    public int getGlyphLevel(MapGlyph glyph) {
        int i = _glyphs.indexOf(glyph);
        return i < 0 ? _glyphs.size() : i;
    }

    /** Redraws every shown layer into the canvas's image and shows it. */
    public void paintMap() {
        if (!_scaleSet && _canvas.getWidth() > 0) {
            showAll();
            return;
        }
        _canvas.repaintMap();
    }

    /** Shows the image already drawn again. */
    public void paintImage() {
        _canvas.repaint();
    }

    /** Painting is done on the event thread, so it is always complete here. */
    public void waitforPaintComplete() {
    }

    /** Shows all the layers' data. */
    public void showAll() {
        WorldRect all = new WorldRect();
        for (MapGlyph g : cloneCombinedGlyphList()) {
            if (!g.isShown()) {
                continue;
            }
            WorldRect b = g.getBounds();
            if (b != null && !Double.isNaN(b.w) && !Double.isNaN(b.n)) {
                all.grow(new WorldPt(b.w, b.n));
                all.grow(new WorldPt(b.e, b.s));
            }
        }
        _scale.setViewSize(_canvas.getWidth(), _canvas.getHeight());
        if (!Double.isNaN(all.w)) {
            double padE = Math.max(1e-6, (all.e - all.w) * 0.05);
            double padN = Math.max(1e-6, (all.n - all.s) * 0.05);
            _scale.zoomTo(new WorldRect(all.w - padE, all.n + padN, all.e + padE, all.s - padN));
            _scaleSet = true;
        }
        _canvas.repaintMap();
        viewChanged("showAll");
    }

    /** Puts the world point at the canvas's top left corner. */
    public void setOrigin(hec.geometry.WorldPt origin, boolean repaint) {
        _scale.setOrigin(origin);
        _scaleSet = true;
        if (repaint) {
            paintMap();
        }
    }

    /** The map has no scroll bars; the canvas always shows the whole view. */
    public void resetScrollbars() {
    }

    void canvasResized() {
        _scale.setViewSize(_canvas.getWidth(), _canvas.getHeight());
        if (!_scaleSet) {
            showAll();
        }
    }
}
