/*
 * Closed diamond path whose four corners sit at the midpoints of the sides of a w-by-h box.
 */
package hec.rss.wq.client.metstation;

import java.awt.geom.Path2D;

class Diamond extends Path2D.Double {
    public Diamond(double w, double h) {
        moveTo(0, h/2);
        lineTo(w/2, 0);
        lineTo(w, h/2);
        lineTo(w/2, h);

        closePath();
    }
}
