// Stand-in for the maker's UI library: data list listener.
package hec.event;

public interface DataListListener {
}
