// Stand-in for the maker's plot library: glyph factory.
package hec.gfx2d;

public class G2dGlyphFactory {
}
