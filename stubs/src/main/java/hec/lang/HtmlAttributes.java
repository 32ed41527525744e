// Stand-in for the maker's hec.lang.HtmlAttributes: how a line of an HTML log is shown.
package hec.lang;

import java.io.Serializable;

/** Alignment, style bits (1 bold, 2 italic), font size (-1 for none) and color of a log line. */
public class HtmlAttributes implements Serializable {
    private String _alignment = "LEFT";
    private int _lineStyle;
    private int _fontSize = -1;
    private String _lineColor = "#000000";

    public String getAlignmentString() {
        return _alignment;
    }

    public int getLineStyle() {
        return _lineStyle;
    }

    public int getFontSize() {
        return _fontSize;
    }

    public String getLineColor() {
        return _lineColor;
    }
}
