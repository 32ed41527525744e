// Stand-in for the maker's plot library: plot panel properties.
package hec.gfx2d;

public class G2dPanelProp {
}
