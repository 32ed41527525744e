// Stand-in for the maker's map library: a text label placed on the map at a pixel point; labels of higher
// level are drawn over those below, and a label is left out where it would overlap one already placed.
package hec.map;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class MapLabelItem {
    /** Where the label sits relative to its point. */
    public static final String[] POSITION_STRINGS = {"Above", "Right", "Below", "Left", "Center"};

    final String _text;
    final int _x;
    final int _y;
    final int _position;
    final int _offset;
    final float _level;
    final Font _font;
    final Color _color;
    final Color _background;
    final boolean _boxed;

    /** A label with no box, its text starting at (x, y) on its baseline. */
    public MapLabelItem(String text, int x, int y, float level, Font font, Color color, Color background, Graphics g) {
        this(text, x, y, AT_BASELINE, 0, level, font, color, background, false, g);
    }

    /** The position of a label written from its point along its baseline. */
    private static final int AT_BASELINE = 5;

    /** A label with no box. */
    public MapLabelItem(String text, int x, int y, int position, int offset, float level, Font font, Color color,
            Color background, Graphics g) {
        this(text, x, y, position, offset, level, font, color, background, false, g);
    }

    public MapLabelItem(String text, int x, int y, int position, int offset, float level, Font font, Color color,
            Color background, boolean boxed, Graphics g) {
        _text = text == null ? "" : text;
        _x = x;
        _y = y;
        _position = position;
        _offset = offset;
        _level = level;
        _font = font;
        _color = color == null ? Color.black : color;
        _background = background;
        _boxed = boxed;
    }

    Rectangle bounds(FontMetrics fm) {
        int w = fm.stringWidth(_text);
        int h = fm.getHeight();
        switch (_position) {
            case 0:
                return new Rectangle(_x - w / 2, _y - _offset - h, w, h);
            case 1:
                return new Rectangle(_x + _offset, _y - h / 2, w, h);
            case 2:
                return new Rectangle(_x - w / 2, _y + _offset, w, h);
            case 3:
                return new Rectangle(_x - _offset - w, _y - h / 2, w, h);
            case AT_BASELINE:
                return new Rectangle(_x, _y - fm.getAscent(), w, h);
            default:
                return new Rectangle(_x - w / 2, _y - h / 2, w, h);
        }
    }

    void draw(Graphics g, Rectangle r, FontMetrics fm) {
        if (_background != null) {
            g.setColor(_background);
            g.fillRect(r.x - 1, r.y, r.width + 2, r.height);
        }
        if (_boxed) {
            g.setColor(_color);
            g.drawRect(r.x - 1, r.y, r.width + 2, r.height);
        }
        g.setColor(_color);
        g.drawString(_text, r.x, r.y + fm.getAscent());
    }
}
