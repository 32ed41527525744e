// Stand-in for the maker's plot library: popup plot creator.
package hec.gfx2d;

public interface PopupPlotCreator {
}
