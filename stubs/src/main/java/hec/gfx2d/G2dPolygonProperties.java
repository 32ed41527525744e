// Stand-in for the maker's plot library: polygon properties.
package hec.gfx2d;

public class G2dPolygonProperties {
}
