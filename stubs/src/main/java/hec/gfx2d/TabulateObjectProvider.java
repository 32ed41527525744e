// Stand-in for the maker's plot library: tabulate object provider.
package hec.gfx2d;

public interface TabulateObjectProvider {
}
