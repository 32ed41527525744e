// Stand-in for the maker's plot library: line properties.
package hec.gfx2d;

public class G2dLineProperties {
}
