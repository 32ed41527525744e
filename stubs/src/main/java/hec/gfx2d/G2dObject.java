// Stand-in for the maker's plot library: plottable object.
package hec.gfx2d;

public interface G2dObject {
}
