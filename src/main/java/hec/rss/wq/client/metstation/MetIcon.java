/*
 * A 16-by-16 icon that paints the shared 16-by-16 diamond shape in the owning selection's
 * observerdColor, on a transparent background. ObservedMetStationMapGlyphSelection shows it in a
 * label on its extra panel.
 */
package hec.rss.wq.client.metstation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

class MetIcon implements Icon {

    private Color background;
    private ObservedMetStationMapGlyphSelection owner;

    MetIcon(ObservedMetStationMapGlyphSelection owner) {
        this.owner = owner;
        background = new Color(0, 0, 0, 0);
    }

    @Override
    public void paintIcon(Component comp, Graphics g, int x, int y) {
        g.setColor(background);
        // Paints at the given x and y.
        g.translate(x, y);
        // The background has alpha 0, so under the default composite this fill leaves the area
        // looking unchanged.
        g.fillRect(0, 0, getIconWidth(), getIconHeight());
        g.setColor(owner.observerdColor);

        ((Graphics2D)g).fill(ObservedMetStationMapGlyphSelection.diamond);
        // Puts the caller's Graphics origin back where it was.
        g.translate(-x, -y);
    }

    @Override
    public int getIconWidth() {
        return 16;
    }

    @Override
    public int getIconHeight() {
        return 16;
    }
}
