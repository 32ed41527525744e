/*
 * Paints the lasso that GeometryMouseAdapter is building from inside the map panel's glass pane,
 * as a closed shape filled with translucent cyan and outlined in darker cyan.
 */
package hec.rss.wq.client.geometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

class LassoPanel extends JComponent {
    final GeometryMouseAdapter mouseAdapter;

    LassoPanel(GeometryMouseAdapter mouseAdapter){
        super(); this.mouseAdapter = mouseAdapter;
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A null or empty path, as after the adapter resets it on release, paints nothing.
        if(mouseAdapter._lassoPath == null|| mouseAdapter._lassoPath.getPathIterator(null).isDone()){
            return;
        }
        // Closes a copy so the adapter's open path can keep growing with lineTo while dragging.
        Path2D.Float lassoPath = new Path2D.Float();
        lassoPath.append(mouseAdapter._lassoPath, false);
        lassoPath.closePath();
        Graphics2D g2d = (Graphics2D)g;
        Color c = Color.CYAN.darker();
        Color c2 = Color.cyan.brighter();
        // An alpha of 100 out of 255 lets the map show through the fill.
        g2d.setColor(new Color(c2.getRed(),c2.getGreen(),c2.getBlue(), 100));
        g2d.fill(lassoPath);
        g2d.setColor(c);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.draw(lassoPath);
        g2d.dispose();
    }
}
