// Stand-in for the maker's map library: map application frame.
package hec.map.appInterface;

public interface MapApplicationFrame {
}
