// Stand-in for the maker's map library: the colors a shape file layer is drawn with.
package hec.map.aishape;

import java.awt.Color;

public class AiShapeGlyphDataRecord extends hec.map.GlyphDataRecord {
    /** Fill color (polygons and points). */
    public void setDefaultColor(Color c) {
        _color = c;
    }

    /** Line color (lines and outlines). */
    public void setDefaultLineColor(Color c) {
        _lineColor = c;
    }

    Color color() {
        return _color;
    }

    Color lineColor() {
        return _lineColor;
    }
}
