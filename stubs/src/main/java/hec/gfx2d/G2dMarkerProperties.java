// Stand-in for the maker's plot library: marker line properties.
package hec.gfx2d;

public class G2dMarkerProperties {
}
