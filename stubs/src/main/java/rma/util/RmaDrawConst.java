// Stand-in for the maker's rma.util.RmaDrawConst: the dash patterns of line styles.
package rma.util;

public final class RmaDrawConst {
    public static final float[] SOLID_STYLE_PATTERN = {10f, 0f};
    public static final float[] DASH_STYLE_PATTERN = {8f, 4f};
    public static final float[] DOT_STYLE_PATTERN = {2f, 3f};
    public static final float[] DASHDOT_STYLE_PATTERN = {8f, 3f, 2f, 3f};
    public static final float[] DASHDOTDOT_STYLE_PATTERN = {8f, 3f, 2f, 3f, 2f, 3f};

    private RmaDrawConst() {
    }
}
