// Stand-in for the maker's rma.util.WaterDepthColorContour: a water-depth scale.
package rma.util;

import java.awt.Color;

public class WaterDepthColorContour extends GradientColorContour {
    private static final Color[] COLORS = {new Color(198, 219, 239), new Color(66, 146, 198), new Color(8, 48, 107)};

    @Override
    protected Color[] colors() {
        return COLORS;
    }
}
