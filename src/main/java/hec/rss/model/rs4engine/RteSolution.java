/*
 * Supplies the row-major flat offset: row times width plus col.
 */
package hec.rss.model.rs4engine;

public class RteSolution {

    /** Row-major flattened index helper. */
    public static int flatIndex(final int row, final int col, final int width) {
        return row * width + col;
    }

}
