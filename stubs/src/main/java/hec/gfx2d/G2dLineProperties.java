// Stand-in for the maker's plot library: how a data line is drawn, with its label and step style.
package hec.gfx2d;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RmaDrawConst;

public class G2dLineProperties extends LineProperties {
    public static final float[] DASH_STYLE_PATTERN = RmaDrawConst.DASH_STYLE_PATTERN;
    /** Line step styles: straight between points, or steps. */
    public static final int STEP_NONE = 0;
    public static final int STEP_END_OF_PERIOD = 1;
    public static final int STEP_BEGIN_OF_PERIOD = 2;

    public boolean _autoSkipPoints;
    public String _label;
    public int _labelPosition;
    public int _labelAlignment;
    public int _lineStepStyle;

    public G2dLineProperties() {
    }

    public G2dLineProperties(G2dLineProperties p) {
        super(p);
        _autoSkipPoints = p._autoSkipPoints;
        _label = p._label;
        _labelPosition = p._labelPosition;
        _labelAlignment = p._labelAlignment;
        _lineStepStyle = p._lineStepStyle;
    }

    @Override
    public G2dLineProperties clone() {
        return new G2dLineProperties(this);
    }

    public void setDrawLine(boolean draw) {
        _drawLine = draw;
    }

    public void setDrawPoints(boolean draw) {
        _drawPoints = draw;
    }

    public void setPointLineColor(Color c) {
        _pointLineColor = c;
    }

    public void setSymbolType(int type) {
        _symbolType = type;
    }

    public void setFillType(int type) {
        _fillType = type;
    }

    public void setLineStepStyle(int style) {
        _lineStepStyle = style;
    }

    public int getLineStepStyle() {
        return _lineStepStyle;
    }

    public boolean hasLabel() {
        return _label != null && !_label.isEmpty();
    }

    public String getLabel() {
        return _label;
    }

    public int getLabelPosition() {
        return _labelPosition;
    }

    public int getLabelAlignment() {
        return _labelAlignment;
    }

    @Override
    protected void writeMore(BufferedWriter w, String indent) throws IOException {
        line(w, indent, "autoSkipPoints", _autoSkipPoints);
        line(w, indent, "lineStepStyle", _lineStepStyle);
        if (_label != null) {
            line(w, indent, "label", _label);
        }
    }

    @Override
    protected void read(String key, String v) {
        switch (key) {
            case "autoSkipPoints": _autoSkipPoints = Boolean.parseBoolean(v); break;
            case "lineStepStyle":
                try {
                    _lineStepStyle = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    // keep
                }
                break;
            case "label": _label = v; break;
            default: super.read(key, v);
        }
    }
}
