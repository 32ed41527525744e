// Stand-in for the maker's plot library: table-backed seasonal curves.
package hec.gfx2d;

public class SimpleJTableSeasonalData extends SimpleJTableData {
}
