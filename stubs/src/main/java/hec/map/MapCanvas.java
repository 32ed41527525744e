// Stand-in for the maker's map library: the component the map is drawn on. Layers draw into an image
// (redrawn by MapPanel.paintMap) that the canvas shows; labels are placed after the layers, highest level
// first, leaving out those that would overlap. The current map tool gets the canvas's mouse events.
package hec.map;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class MapCanvas extends JPanel {
    private final MapPanel _panel;
    private BufferedImage _image;
    private final List<MapLabelItem> _labels = new ArrayList<>();
    private boolean _painting;
    private MapMouseAdapter _tool;

    MapCanvas(MapPanel panel) {
        _panel = panel;
        setBackground(Color.white);
        setOpaque(true);
        ToolTipManager.sharedInstance().registerComponent(this);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                _panel.canvasResized();
                repaintMap();
            }
        });
    }

    /** Makes the tool the one that gets the mouse. */
    void setMapTool(MapMouseAdapter tool) {
        if (_tool != null) {
            _tool.abort();
            removeMouseListener(_tool);
            removeMouseMotionListener(_tool);
            removeKeyListener(_tool);
        }
        _tool = tool;
        if (tool != null) {
            addMouseListener(tool);
            addMouseMotionListener(tool);
            addKeyListener(tool);
            tool.init();
            setCursor(tool.getCursor());
        }
    }

    private BufferedImage image() {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        if (_image == null || _image.getWidth() != w || _image.getHeight() != h) {
            _image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }
        return _image;
    }

    /** Graphics drawing into the map image (what the canvas shows after the next repaint). */
    public Graphics getBufferedGraphics() {
        Graphics2D g = image().createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    /** Draws every shown layer, then the labels, into the image and shows it. */
    void repaintMap() {
        Graphics2D g = (Graphics2D) getBufferedGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, image().getWidth(), image().getHeight());
        _labels.clear();
        _painting = true;
        try {
            for (MapGlyph glyph : new ArrayList<>(_panel.managerGlyphList())) {
                if (glyph.isShown()) {
                    glyph._paintOk = true;
                    glyph.draw(g, _panel.scale(glyph));
                }
            }
            placeLabels(g);
        } finally {
            _painting = false;
            g.dispose();
        }
        repaint();
    }

    private void placeLabels(Graphics2D g) {
        _labels.sort((a, b) -> Float.compare(b._level, a._level));
        List<Rectangle> placed = new ArrayList<>();
        for (MapLabelItem item : _labels) {
            if (item._font != null) {
                g.setFont(item._font);
            }
            FontMetrics fm = g.getFontMetrics();
            Rectangle r = item.bounds(fm);
            boolean free = true;
            for (Rectangle p : placed) {
                if (p.intersects(r)) {
                    free = false;
                    break;
                }
            }
            if (free) {
                item.draw(g, r, fm);
                placed.add(r);
            }
        }
        _labels.clear();
    }

    /** A label for this paint (drawn straight away outside a paint). */
    public void addMapLabelItem(MapLabelItem item) {
        if (_painting) {
            _labels.add(item);
            return;
        }
        Graphics g = getBufferedGraphics();
        if (item._font != null) {
            g.setFont(item._font);
        }
        FontMetrics fm = g.getFontMetrics();
        item.draw(g, item.bounds(fm), fm);
        g.dispose();
        repaint();
    }

    /** The map scale (1 : value) on the screen. */
    public double computeMapScale() {
        return _panel.scale().mapScale();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_image != null) {
            g.drawImage(_image, 0, 0, null);
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        WorldPt p = _panel.scale().lp2wp(new LocalPt(e.getX(), e.getY()));
        List<MapGlyph> glyphs = _panel.cloneCombinedGlyphList();
        for (int i = glyphs.size() - 1; i >= 0; i--) {
            if (!glyphs.get(i).isShown()) {
                continue;
            }
            String t = glyphs.get(i).getToolTipText(p, e);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
