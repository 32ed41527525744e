// Stand-in for the maker's plot library: a filled area in pixels.
package hec.gfx2d;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class G2dPolygon implements java.io.Serializable {
    private G2dPolygonProperties _props = new G2dPolygonProperties();
    private int[] _x = new int[0];
    private int[] _y = new int[0];
    private int _n;

    public G2dPolygonProperties getProperties() {
        return _props;
    }

    public void setProperties(G2dPolygonProperties props) {
        _props = props == null ? new G2dPolygonProperties() : props;
    }

    public void setPolygonData(int[] x, int[] y, int n) {
        _x = x.clone();
        _y = y.clone();
        _n = n;
    }

    public void drawPolygon(Graphics g, Rectangle clip) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (clip != null) {
            g2.clip(clip);
        }
        if (_props.drawBackground && _props.fillColor != null) {
            g2.setColor(_props.fillColor);
            g2.fillPolygon(_x, _y, _n);
        }
        if (_props.drawOutline && _props.outlineColor != null) {
            g2.setColor(_props.outlineColor);
            g2.drawPolygon(_x, _y, _n);
        }
        g2.dispose();
    }
}
