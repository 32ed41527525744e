// Stand-in for the maker's plot library: line index of a location.
package hec.gfx2d;

public class LocationIndex {
}
