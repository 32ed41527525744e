// Stand-in for the maker's plot library: paired data curves.
package hec.gfx2d;

public class PairedDataSet extends G2dData {
}
