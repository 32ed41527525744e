// Stand-in for the maker's plot library: plot line.
package hec.gfx2d;

public class G2dLine {
}
