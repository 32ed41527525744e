/*
 * Legend icon for the met station layer: a 16 by 16 filled white square with the shared diamond
 * shape drawn on top. The diamond takes its color from the draw properties for the map's nearest
 * scale.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.client.WaterQualityDPData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

class MetStationMapGlyphSelection$MetIcon implements Icon {

    private Color backgroundColor;

    public MetStationMapGlyphSelection$MetIcon() {
        backgroundColor = Color.white;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Fallback color, used when no draw-property data exists for the nearest scale.
        Color diamondColor = new Color(162, 94, 200);
        int scale = WaterQualityDPData.getNearestScale();
        StationSetDrawPropData ssdpd = StationSetDrawPropData.getInstance(scale);
        if (ssdpd != null) {
            diamondColor = ssdpd.getMetStationColor();
        }
        g.setColor(backgroundColor);
        g.translate(x, y);
        g.fillRect(0, 0, getIconWidth(), getIconHeight());
        g.setColor(diamondColor);
        ((Graphics2D) g).fill(MetStationMapGlyphSelection.diamondShape);
        g.translate(-x, -y);

    }

    /**
     * Matches the 16-unit diamond, so the shape fills the icon exactly.
     */
    @Override
    public int getIconWidth() {
        return 16;
    }

    @Override
    public int getIconHeight() {
        return 16;
    }

}
