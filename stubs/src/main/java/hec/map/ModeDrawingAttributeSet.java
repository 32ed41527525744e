// Stand-in for the maker's map library: mode drawing attributes.
package hec.map;

public class ModeDrawingAttributeSet {
}
