// Stand-in for the maker's rma.util.GrayscaleColorContour: a grayscale.
package rma.util;

import java.awt.Color;

public class GrayscaleColorContour extends GradientColorContour {
    private static final Color[] COLORS = {Color.BLACK, Color.WHITE};

    @Override
    protected Color[] colors() {
        return COLORS;
    }
}
