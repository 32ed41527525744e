// Stand-in for the maker's plot library: plot viewport.
package hec.gfx2d;

public class Viewport extends G2dComponent {
}
