// Stand-in for the maker's plot library: table-backed step curves.
package hec.gfx2d;

public class SimpleJTableStepData extends SimpleJTableData {
}
