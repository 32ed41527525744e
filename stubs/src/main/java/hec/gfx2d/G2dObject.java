// Stand-in for the maker's plot library: something a plot can draw.
package hec.gfx2d;

import hec.geometry.WorldRect;

public interface G2dObject {
    String getName();

    /** The data's extent (w, e along x; s, n along y), or null when it has none. */
    WorldRect getBounds();

    /** Data with the same axis name share an axis. */
    String getXAxisName();

    String getYAxisName();

    /** 0 linear, 1 time (minutes), 2 time within a year. */
    int getXAxisType();

    int getYAxisType();

    /** The number of curves drawn. */
    default int getCurveCount() {
        return 1;
    }

    /** The y values of a curve (null when the object has none). */
    default double[] getYValues(int curve) {
        return null;
    }

    /** The y parameter (hec.data.Parameter id), -1 when unknown. */
    default int getYParameterId() {
        return -1;
    }

    /** Hours the data times are ahead of GMT. */
    default int getGmtOffset() {
        return 0;
    }

    /** The name used to look up the line style: the y axis name. */
    default String getLineStyleName() {
        return getYAxisName();
    }

    void load();

    void unload();
}
