// Stand-in for the maker's map library: zoom tool.
package hec.map;

public class MouseZoomAdapter extends MapMouseAdapter {
}
