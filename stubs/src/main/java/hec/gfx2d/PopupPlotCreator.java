// Stand-in for the maker's plot library: makes the separate plot window a plot panel pops up.
package hec.gfx2d;

public interface PopupPlotCreator {
    G2dDialog createPopupPlot(G2dPanel plotPanel);
}
