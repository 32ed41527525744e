// Stand-in for the maker's plot library: drawn interpolation line.
package hec.dataui.tx.awt;

public class InterpolationLineGlyph extends hec.gfx2d.G2dGlyph {
}
