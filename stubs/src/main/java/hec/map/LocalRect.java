// Stand-in for the maker's map library: local (pixel) rectangle.
package hec.map;

public class LocalRect {
}
