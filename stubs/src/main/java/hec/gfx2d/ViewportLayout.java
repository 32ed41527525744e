// Stand-in for the maker's plot library: viewport layout.
package hec.gfx2d;

public class ViewportLayout {
}
