// Stand-in for the maker's plot library: title draw properties.
package hec.gfx2d;

public class TitleDrawProp {
}
