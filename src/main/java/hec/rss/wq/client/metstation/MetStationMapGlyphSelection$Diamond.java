/*
 * Diamond-shaped path whose four corners touch the midpoints of the bounding box's sides.
 */
package hec.rss.wq.client.metstation;

import java.awt.geom.Path2D;

class MetStationMapGlyphSelection$Diamond extends Path2D.Double {

    /**
     * With width and height 16, the corners are (0,8), (8,0), (16,8) and (8,16).
     */
    public MetStationMapGlyphSelection$Diamond(double width, double height) {
        moveTo(0, height / 2);
        lineTo(width / 2, 0);
        lineTo(width, height / 2);
        lineTo(width / 2, height);
        closePath();
    }
}
