// Stand-in for the maker's plot library: plot data.
package hec.gfx2d;

public abstract class G2dData implements G2dObject {
}
