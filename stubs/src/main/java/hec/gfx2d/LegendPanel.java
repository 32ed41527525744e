// Stand-in for the maker's plot library: the legend of a plot, a sample line and the name of each curve.
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LegendPanel extends JPanel {
    private final G2dPanel _panel;

    public LegendPanel(G2dPanel panel) {
        super(new FlowLayout(FlowLayout.LEFT, 10, 2));
        _panel = panel;
    }

    private final java.util.List<Viewport> _extra = new java.util.ArrayList<>();

    /** Lists the curves of a viewport not in the plot panel too. */
    public void addViewport(Viewport v) {
        if (!_extra.contains(v)) {
            _extra.add(v);
        }
        refresh();
    }

    /** Lists the curves again. */
    public void fillGlyphVector() {
        refresh();
    }

    public void refreshLegendItems() {
        refresh();
    }

    /** Lists the panel's curves again. */
    void refresh() {
        removeAll();
        java.util.List<G2dGlyph> glyphs = _panel == null ? new java.util.ArrayList<>() : _panel.glyphs();
        // a viewport the panel itself has since replaced (a plot type opened) is no longer listed
        _extra.removeIf(v -> v.getG2dPanel() == _panel && _panel != null && !_panel.getViewportVector().contains(v));
        for (Viewport v : _extra) {
            for (Object o : v.getGlyphVector()) {
                if (!glyphs.contains(o)) {
                    glyphs.add((G2dGlyph) o);
                }
            }
        }
        for (G2dGlyph g : glyphs) {
            if (!g.isLegendItemsVisible()) {
                continue;
            }
            for (G2dLine line : g.lines()) {
                add(new Item(line));
            }
        }
        revalidate();
        repaint();
    }

    /** As high as the rows the names wrap into at the plot's width. */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        int width = getParent() == null ? 0 : getParent().getWidth();
        int x = 10;
        int rows = 1;
        int h = 0;
        for (java.awt.Component c : getComponents()) {
            int w = c.getPreferredSize().width + 10;
            h = Math.max(h, c.getPreferredSize().height);
            if (x + w > width && x > 10) {
                rows++;
                x = 10;
            }
            x += w;
        }
        return width <= 0 || getComponentCount() == 0 ? d : new Dimension(d.width, 2 + rows * (h + 2));
    }

    private static final class Item extends JLabel {
        private final G2dLineProperties _p;

        Item(G2dLine line) {
            super(line.getName());
            _p = line.getProperties();
            setIconTextGap(30);
            setHorizontalTextPosition(RIGHT);
            setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 30, 0, 0));
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, Math.max(d.height, 14));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            int y = getHeight() / 2;
            g2.setColor(_p._lineColor == null ? Color.black : _p._lineColor);
            g2.setStroke(new BasicStroke(Math.max(1f, _p._lineWidth)));
            if (_p._drawLine) {
                g2.drawLine(2, y, 26, y);
            }
            if (_p._drawPoints) {
                Symbol.draw(g2, 14, y, _p._symbolType, _p._pointLineColor, _p._pointFillColor, _p._symbolSize);
            }
            g2.dispose();
        }
    }
}
