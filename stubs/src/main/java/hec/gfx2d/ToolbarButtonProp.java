// Stand-in for the maker's plot library: toolbar button properties.
package hec.gfx2d;

public class ToolbarButtonProp {
}
