// Stand-in for the maker's map library: map tool.
package hec.map;

public class MapMouseAdapter extends java.awt.event.MouseAdapter {
}
