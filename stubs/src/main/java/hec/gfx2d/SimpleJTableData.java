// Stand-in for the maker's plot library: table-backed curves.
package hec.gfx2d;

public class SimpleJTableData extends G2dData {
}
