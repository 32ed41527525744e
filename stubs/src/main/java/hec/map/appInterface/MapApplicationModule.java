// Stand-in for the maker's map library: map application module.
package hec.map.appInterface;

public interface MapApplicationModule {
}
