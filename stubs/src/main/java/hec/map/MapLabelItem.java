// Stand-in for the maker's map library: map label.
package hec.map;

public class MapLabelItem {
}
