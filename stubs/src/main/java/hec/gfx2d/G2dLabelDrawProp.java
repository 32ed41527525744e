// Stand-in for the maker's plot library: label draw properties.
package hec.gfx2d;

public class G2dLabelDrawProp {
}
