// Stand-in for the maker's rma.util.RGBColorContour: a red-green-blue scale.
package rma.util;

import java.awt.Color;

public class RGBColorContour extends GradientColorContour {
    private static final Color[] COLORS = {Color.BLUE, Color.GREEN, Color.RED};

    @Override
    protected Color[] colors() {
        return COLORS;
    }
}
