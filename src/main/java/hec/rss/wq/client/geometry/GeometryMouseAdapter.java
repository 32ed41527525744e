/*
 * Lets the user select geometry on the map either by clicking or by dragging a freehand lasso.
 * Left-button drags build the lasso twice over: as a screen path, drawn live by the LassoPanel
 * placed in the map panel's glass pane, and as a list of local points. On release those points
 * become a world-coordinate polygon handed to the GeometryMapGlyph. A release with no lasso in
 * progress does a click selection instead, and a right-button or popup-trigger release opens the
 * boundary menu. init must run before dragging so the lasso panel is in the glass pane, and abort
 * takes it out again.
 */
package hec.rss.wq.client.geometry;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import hec.map.LocalPt;
import hec.map.MapCanvas;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.RmaImage;

public class GeometryMouseAdapter extends MapMouseAdapter {
    /**
     * Stays null if the cursor image fails to load, and getCursor then returns null.
     */
    Cursor _mosueCursor;
    /**
     * True from the first left drag that finds a GeometryMapGlyph until the release that ends the
     * lasso; it decides whether a release is treated as a click or as a lasso.
     */
    boolean _drawingLasso;
    /**
     * Screen-space outline that LassoPanel reads on each repaint; an empty path paints nothing.
     */
    Path2D _lassoPath = new Path2D.Float();
    List<LocalPt> _lassoPoints = new ArrayList<>();
    private final LassoPanel _lassoPanel;
    public static final Color TRANSPARENT_COLOR = new Color(1, 255, 1, 0);

    BufferedImage img = null;

    public GeometryMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas) {
        super(mapPanel, mapCanvas);
        _drawingLasso = false;
        try {
            Image cursor = RmaImage.loadURLImage(mapCanvas, "Images/rss/wq/RegionToolCursor.gif");
            _mosueCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursor, new Point(0, 0), "Region Tool");
        } catch (Exception ex) {
            System.out.println("init:failed to find cursor image: "+"Images/rss/wq/RegionToolCursor.gif"+". Error:"+ex);
        }
        _lassoPath = new Path2D.Float();
        _lassoPanel = new LassoPanel(this);
    }

    @Override
    public void init() {
        super.init();
        JPanel glassPanel = (JPanel) _mapPanel.getGlassPane();
        glassPanel.setLayout(new BorderLayout());
        glassPanel.add(_lassoPanel, BorderLayout.CENTER);
        glassPanel.setVisible(true);
    }

    @Override
    public void abort() {
        super.abort();
        JPanel glassPanel = (JPanel) _mapPanel.getGlassPane();
        glassPanel.remove(_lassoPanel);
        glassPanel.setVisible(false);
    }

    @Override
    public Cursor getCursor() {
        return _mosueCursor;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        // The lasso starts on the first drag event, not on press: with no points yet, or no lasso
        // active, control falls to the branch below, which resets the path and points and records
        // the start point.
        if (SwingUtilities.isLeftMouseButton(e) && !_lassoPoints.isEmpty() && _drawingLasso) {
            _lassoPath.lineTo(e.getX(), e.getY());
            _lassoPoints.add(new LocalPt(e.getX(), e.getY()));
        } else if (SwingUtilities.isLeftMouseButton(e)) {
            GeometryMapGlyph gg =
                    (GeometryMapGlyph) _mapPanel.findGlyphOfClass(GeometryMapGlyph.class, true);
            // With no geometry glyph on the map there is nothing to select, so no lasso starts and
            // no repaint is done.
            if (gg == null) {
                return;
            }
            _lassoPath = new Path2D.Float();
            _lassoPoints.clear();
            _lassoPath.moveTo(e.getX(), e.getY());
            _lassoPoints.add(new LocalPt(e.getX(), e.getY()));
            _drawingLasso = true;
        }
        // Repaints the glass pane synchronously so the lasso follows the pointer while dragging.
        _mapPanel.getGlassPane().paintImmediately(_mapPanel.getVisibleRect());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        GeometryMapGlyph gg = (GeometryMapGlyph) _mapPanel.findGlyphOfClass(GeometryMapGlyph.class, true);
        if (gg == null) {
            return;
        }
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
            gg.boundaryPopupMenu(new LocalPt(e.getX(), e.getY()), e.getModifiers());
            return;
        }
        // A release without a lasso is a click; holding Shift or Ctrl keeps the existing selection
        // instead of clearing it first.
        if (!_drawingLasso) {
            if (!e.isShiftDown() && !e.isControlDown())
                gg.clearSelection();
            gg.objectSelect(new LocalPt(e.getX(), e.getY()), e.getModifiers());
            return;
        }
        MapScale ms = _mapPanel.scale(gg);
        List<Coordinate> coordinateList = new ArrayList<>();
        double[] xy = new double[2];
        WorldPt wp = new WorldPt();
        for (LocalPt lp : _lassoPoints) {
            ms.lp2wp(lp, wp);
            coordinateList.add(new Coordinate(wp.e, wp.n));
        }
        // Repeats the first coordinate to close the ring, as a JTS polygon shell requires.
        if (coordinateList.size() > 0)
            coordinateList.add(coordinateList.get(0));
        // A closed ring needs at least four coordinates, so at least three lasso points: 3 points
        // give 4 coordinates and a triangle, while 2 points give 3 and the lasso is dropped
        // without selecting. The path and points stay until the next drag restarts them.
        if (coordinateList.size() < 4) {
            _drawingLasso = false;
            return;
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        Coordinate[] ca = new Coordinate[coordinateList.size()];
        ca = coordinateList.toArray(ca);
        Polygon polygon = geometryFactory.createPolygon(ca);
        // The outline is cleared and repainted before selection so the lasso disappears once the
        // polygon is built.
        _lassoPath.reset();
        _lassoPoints.clear();
        _mapPanel.getGlassPane().paintImmediately(_mapPanel.getVisibleRect());
        gg.selectElements(polygon);
        _drawingLasso = false;
    }
 
}
