// Stand-in for the maker's plot library: plot label.
package hec.gfx2d;

public class G2dLabel extends G2dComponent {
}
