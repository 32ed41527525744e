// Stand-in for the maker's plot library: plot symbols.
package hec.gfx2d;

public class Symbol {
}
