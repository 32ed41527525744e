// Stand-in for the maker's plot library: how a line is drawn (color, width, dash pattern, point symbols,
// fill), written to and read from "key=value" lines.
package hec.gfx2d;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

import rma.swing.RmaColor;
import rma.util.RmaDrawConst;

public abstract class LineProperties implements java.io.Serializable, Cloneable {
    public String _name = "";
    public boolean _drawLine = true;
    public boolean _drawPoints;
    public Color _lineColor = Color.blue;
    public float _lineWidth = 1f;
    public float[] _lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
    public float _lineTransparency;
    public int _symbolType = 1;
    public float _symbolSize = 6;
    public Color _pointLineColor = Color.blue;
    public Color _pointFillColor = Color.blue;
    /** 0 no fill, 1 fill below the line, 2 fill above it. */
    public int _fillType;
    public Color _fillColor = Color.lightGray;
    public int _fillPattern;

    protected LineProperties() {
    }

    protected LineProperties(LineProperties p) {
        _name = p._name;
        _drawLine = p._drawLine;
        _drawPoints = p._drawPoints;
        _lineColor = p._lineColor;
        _lineWidth = p._lineWidth;
        _lineStylePattern = p._lineStylePattern;
        _lineTransparency = p._lineTransparency;
        _symbolType = p._symbolType;
        _symbolSize = p._symbolSize;
        _pointLineColor = p._pointLineColor;
        _pointFillColor = p._pointFillColor;
        _fillType = p._fillType;
        _fillColor = p._fillColor;
        _fillPattern = p._fillPattern;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name == null ? "" : name;
    }

    public boolean drawLine() {
        return _drawLine;
    }

    public boolean drawPoints() {
        return _drawPoints;
    }

    public Color getLineColor() {
        return _lineColor;
    }

    public void setLineColor(Color c) {
        _lineColor = c;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setLineWidth(float w) {
        _lineWidth = w;
    }

    /** The dash pattern (RmaDrawConst patterns; solid when null). */
    public void setLinePattern(float[] pattern) {
        _lineStylePattern = pattern;
    }

    public float[] getLinePattern() {
        return _lineStylePattern;
    }

    public int getSymbolType() {
        return _symbolType;
    }

    public float getSymbolSize() {
        return _symbolSize;
    }

    public Color getPointLineColor() {
        return _pointLineColor;
    }

    public Color getPointFillColor() {
        return _pointFillColor;
    }

    public int getFillType() {
        return _fillType;
    }

    public Color getFillColor() {
        return _fillColor;
    }

    public int getFillPattern() {
        return _fillPattern;
    }

    /** Writes the properties as "key=value" lines, then the end line when there is one. */
    public void writeProperties(BufferedWriter w, String end) {
        try {
            PropertiesSerializer.incrementRecursion();
            String in = PropertiesSerializer.getIndent();
            line(w, in, "name", _name);
            line(w, in, "drawLine", _drawLine);
            line(w, in, "drawPoints", _drawPoints);
            line(w, in, "lineColor", RmaColor.color2String(_lineColor));
            line(w, in, "lineWidth", _lineWidth);
            line(w, in, "linePattern", Arrays.toString(_lineStylePattern).replaceAll("[\\[\\] ]", ""));
            line(w, in, "lineTransparency", _lineTransparency);
            line(w, in, "symbolType", _symbolType);
            line(w, in, "symbolSize", _symbolSize);
            line(w, in, "pointLineColor", RmaColor.color2String(_pointLineColor));
            line(w, in, "pointFillColor", RmaColor.color2String(_pointFillColor));
            line(w, in, "fillType", _fillType);
            line(w, in, "fillColor", RmaColor.color2String(_fillColor));
            line(w, in, "fillPattern", _fillPattern);
            writeMore(w, in);
            PropertiesSerializer.decrementRecursion();
            if (end != null) {
                w.write(PropertiesSerializer.getIndent() + end);
                w.newLine();
            }
        } catch (IOException e) {
            System.out.println("LineProperties: can't write " + e);
        }
    }

    protected static void line(BufferedWriter w, String indent, String key, Object value) throws IOException {
        w.write(indent + key + "=" + (value == null ? "" : value));
        w.newLine();
    }

    /** Writes the properties a subclass adds. */
    protected void writeMore(BufferedWriter w, String indent) throws IOException {
    }

    /** Reads "key=value" lines up to the end line (or the end of the input). */
    public void readProperties(BufferedReader r, String end) throws IOException {
        String s;
        while ((s = r.readLine()) != null) {
            s = s.trim();
            if (end != null && s.equalsIgnoreCase(end.trim())) {
                break;
            }
            int eq = s.indexOf('=');
            if (eq > 0) {
                read(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
            }
        }
    }

    /** Takes one property; subclasses take theirs and pass the rest here. */
    protected void read(String key, String v) {
        try {
            switch (key) {
                case "name": _name = v; break;
                case "drawLine": _drawLine = Boolean.parseBoolean(v); break;
                case "drawPoints": _drawPoints = Boolean.parseBoolean(v); break;
                case "lineColor": _lineColor = color(v, _lineColor); break;
                case "lineWidth": _lineWidth = Float.parseFloat(v); break;
                case "linePattern": _lineStylePattern = pattern(v); break;
                case "lineTransparency": _lineTransparency = Float.parseFloat(v); break;
                case "symbolType": _symbolType = Integer.parseInt(v); break;
                case "symbolSize": _symbolSize = Float.parseFloat(v); break;
                case "pointLineColor": _pointLineColor = color(v, _pointLineColor); break;
                case "pointFillColor": _pointFillColor = color(v, _pointFillColor); break;
                case "fillType": _fillType = Integer.parseInt(v); break;
                case "fillColor": _fillColor = color(v, _fillColor); break;
                case "fillPattern": _fillPattern = Integer.parseInt(v); break;
                default: break;
            }
        } catch (NumberFormatException e) {
            // keep the current value
        }
    }

    private static Color color(String v, Color old) {
        Color c = RmaColor.parseColorString(v);
        return c != null ? c : old;
    }

    private static float[] pattern(String v) {
        String[] parts = v.split(",");
        float[] f = new float[parts.length];
        for (int i = 0; i < f.length; i++) {
            f[i] = Float.parseFloat(parts[i].trim());
        }
        return f;
    }
}
