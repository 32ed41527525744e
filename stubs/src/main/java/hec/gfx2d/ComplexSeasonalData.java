// Stand-in for the maker's plot library: seasonal curves.
package hec.gfx2d;

public class ComplexSeasonalData extends SimpleSeasonalData {
}
