// Stand-in for the maker's plot library: plot object selection listener.
package hec.gfx2d;

public interface ObjectSelectionListener {
}
