// Stand-in for the maker's rma.util.PrecipColorContour: a precipitation scale.
package rma.util;

import java.awt.Color;

public class PrecipColorContour extends GradientColorContour {
    private static final Color[] COLORS = {new Color(255, 255, 204), new Color(65, 182, 196), new Color(37, 52, 148)};

    @Override
    protected Color[] colors() {
        return COLORS;
    }
}
