// Stand-in for the maker's plot library: drawn plot data.
package hec.gfx2d;

public class G2dGlyph {
}
