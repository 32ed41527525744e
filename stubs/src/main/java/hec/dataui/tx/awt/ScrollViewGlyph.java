// Stand-in for the maker's plot library: drawn scroll view window.
package hec.dataui.tx.awt;

public class ScrollViewGlyph extends hec.gfx2d.G2dGlyph {
}
