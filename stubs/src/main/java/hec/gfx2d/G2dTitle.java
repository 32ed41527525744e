// Stand-in for the maker's plot library: plot title.
package hec.gfx2d;

public class G2dTitle extends G2dLabel {
}
