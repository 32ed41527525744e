// Stand-in for the maker's rma.util.TwoColorColorContour: a scale blended from one color to another.
package rma.util;

import java.awt.Color;

public class TwoColorColorContour extends GradientColorContour {
    private Color _minColor = Color.WHITE;
    private Color _maxColor = Color.BLACK;

    public void setMinColor(Color color) {
        _minColor = color;
    }

    public void setMaxColor(Color color) {
        _maxColor = color;
    }

    @Override
    protected Color[] colors() {
        return new Color[] {_minColor, _maxColor};
    }
}
