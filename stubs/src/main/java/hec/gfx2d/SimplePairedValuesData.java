// Stand-in for the maker's plot library: paired values curves.
package hec.gfx2d;

public class SimplePairedValuesData extends G2dData {
}
