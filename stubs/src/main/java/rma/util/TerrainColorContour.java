// Stand-in for the maker's rma.util.TerrainColorContour: a terrain scale.
package rma.util;

import java.awt.Color;

public class TerrainColorContour extends GradientColorContour {
    private static final Color[] COLORS = {new Color(0, 128, 0), new Color(240, 230, 140), new Color(139, 69, 19), Color.WHITE};

    @Override
    protected Color[] colors() {
        return COLORS;
    }
}
