// Stand-in for the maker's UI library: a program mode that can plot data for scripts.
package hec.client;

import java.util.Vector;

import hec.gfx2d.G2dDialog;

public interface PlottableMode {
    /** Plots the data sets (colors and time window may be null). */
    G2dDialog displayPlot(Vector dataSets, String title, boolean show, Vector colors, String timeWindow);

    /** Plots the data of the named element. */
    G2dDialog displayPlot(String elementName, String title, boolean show, Vector colors, String timeWindow);
}
