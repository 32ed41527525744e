// Stand-in for the maker's plot library: listener of clicks on plot glyphs.
package hec.gfx2d;

public interface ObjectSelectionListener {
    void objectSelectionChanged(ObjectSelectionEvent e);
}
