// Stand-in for the maker's map library: pan tool.
package hec.map;

public class MousePanAdapter extends MapMouseAdapter {
}
