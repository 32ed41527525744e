// Stand-in for the maker's plot library: a glyph left out of the legend.
package hec.gfx2d;

public interface NoLegend {
}
