// Stand-in for the maker's plot library: glyph draw properties.
package hec.gfx2d;

public class G2dGlyphDrawProp {
}
