// Stand-in for the maker's map library: how a map layer is drawn, written as "key=value" lines.
package hec.map;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.swing.RmaColor;

public class GlyphDataRecord implements java.io.Serializable {
    protected Color _color = Color.lightGray;
    protected Color _lineColor = Color.darkGray;

    public void write(BufferedWriter w) throws IOException {
        w.write("GlyphColor=" + RmaColor.color2String(_color));
        w.newLine();
        w.write("GlyphLineColor=" + RmaColor.color2String(_lineColor));
        w.newLine();
    }
}
