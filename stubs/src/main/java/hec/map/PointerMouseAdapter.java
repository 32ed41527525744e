// Stand-in for the maker's map library: pointer tool.
package hec.map;

public class PointerMouseAdapter extends MapMouseAdapter {
}
