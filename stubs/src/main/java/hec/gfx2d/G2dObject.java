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

    void load();

    void unload();
}
