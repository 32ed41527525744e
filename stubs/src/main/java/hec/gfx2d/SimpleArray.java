// Stand-in for the maker's plot library: x-y curve.
package hec.gfx2d;

public class SimpleArray extends G2dData {
}
