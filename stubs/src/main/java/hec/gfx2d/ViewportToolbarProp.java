// Stand-in for the maker's plot library: viewport toolbar properties.
package hec.gfx2d;

public class ViewportToolbarProp {
}
